/*
 * Runs a test set end to end and writes its HTML suite report. The constructor does all of the
 * work. It picks the report folder, then runs the non-desktop test instances on a thread pool,
 * with an optional whole-set retry. Desktop instances run afterwards, one at a time. Last, it
 * reads every instance status back from the database into the suite report and pushes the statuses
 * to qTest. Each test instance is executed by an ExecutionThread. The threads share the static
 * report path, the synchronized instancesMap and the static step list in Execute, and
 * setup_Execution writes the collected steps and statuses only after every thread has ended.
 */
package main;

import dataBase.DbConnection;
import dataBase.Get;
import dataBase.GetFromLocal;
import dataBase.Save;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import report.FinishReport;
import report.TestReporter;
import report.TestSetReporter;

import dordaBex.ConfigurationHelper;
import dordaBex.DriverHandlerAPI;
import dordaBex.DriverHandlerSource;
import dordaBex.DriverType;
import dordaBex.EntityEnum;
import dordaBex.ExecutionDetails;
import dordaBex.Executions;
import dordaBex.GetFromDB;
import dordaBex.JsonOutAPI;
import dordaBex.LocatorTypesEnum;
import dordaBex.Logger;
import dordaBex.Queries;
import dordaBex.RemoteConnection;
import dordaBex.SeleniumAction;
import dordaBex.TestInstance;
import dordaBex.TestInstanceStep;
import dordaBex.TestType;
import dordaBex.cloudPlatforms;

/**
 * Holds the settings that are shared by every test instance launched from one test set run.
 */
public class TestSetExecution {

    /**
     * hostName, portNumber and platform are handed to every ExecutionThread. For web and mobile
     * test cases, run() replaces the thread's own copies with values from that instance's host
     * configuration.
     */
    String hostName = "";
    String portNumber = "";
    String platform = "";
    String deviceName = "";
    String deviceVersion = "";
    String cloudType = "";
    String username = "";
    String authKey = "";
    boolean close = false;
    /**
     * Static, so it is shared by every thread and every TestSetExecution in the JVM. SetReportPath
     * writes it, and each ExecutionThread reads it when it opens its report, so each new run
     * overwrites the path of the previous one.
     */
    public static String testSuiteReportDirectoryPath = "";
    /**
     * Mirror of the suite folder, assigned together with testSuiteReportDirectoryPath in
     * SetReportPath.
     */
    public static String testSetExecutionPathImg ="";
    JsonValues jsonV;
    Queries queries = new Queries();
    /**
     * Maps test instance ID to test case ID. Worker threads fill it concurrently through
     * UpdateInstanceMap, which is why it is synchronized. setup_Execution reads its keys to decide
     * which instance statuses to recompute. Nothing in this class clears it, so entries from
     * earlier passes stay.
     */
    private Map<Integer, Integer> instancesMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * The whole execution happens inside the constructor, so when it returns every instance has
     * run and the report is closed. The retry settings are read before any instance runs.
     */
    public TestSetExecution(JsonValues jsonV, Connection conexion) throws Exception {
        GetFromDB DB = new GetFromDB();
        Get get = new Get();
        BuildTableModel btm = new BuildTableModel(); //Creates an empty table to set its values.
        Generate generate = new Generate();
        this.jsonV = jsonV;

        int IdTS = jsonV.getId();
        int projectId = jsonV.getProjectId();
        String testSetName = jsonV.getName();
        String testSetDescription = jsonV.getDescription();
        String testSetAUT = jsonV.getAut();
        int threadLimit = jsonV.getThreadLimit();
        // Reads the retry type from row 0, column 1 of the query result. "Final" reruns the failed
        // instances after a whole pass (the loop below). "Immediately" is checked per instance in
        // ExecutionThread.run.
        String typeOfRetry = get.Iteration(generate.Table(DB.GetTypeOfRetry(IdTS, conexion), btm), 0, 1);
        int retryCounterInitial = 0;
        // parseInt throws if the retry count is missing or not numeric, and that aborts the
        // constructor before anything is executed.
        int retryCounterMax = Integer.parseInt(get.Iteration(generate.Table(DB.GetRetryCount(IdTS, conexion), btm), 0, 1));

        // Send non-desktop Test Instances to execute
        String TestInstances = DB.InstancesByTestCaseType(IdTS, conexion, jsonV.getTestInstances(), "0,1,2,3,4,5,6");
        // Removes a trailing comma and the whitespace around it, so "12, 13, " becomes "12, 13".
        // This trimmed list limits FailedTestInstances to this set's instances. The first pass
        // uses the untrimmed string.
        String testInstancesFromTALOS = TestInstances.replaceAll("\\s*,\\s*$", "");
        // Must run before setup_Execution, because every thread copies the static report path when
        // it creates its test case report.
        SetReportPath(IdTS, projectId, conexion);

        // An empty list means the set has no instances of types 0–6, so the pass and its retries
        // are skipped.
        if (!TestInstances.isEmpty()) {
            do {
                setup_Execution(TestInstances, threadLimit, conexion, jsonV);
                // Trace with a retry count of 2: pass 1, fetch failed, check 0<2; pass 2, fetch,
                // check 1<2; pass 3. No fetch follows, since 2<2 is false, and the loop stops. So
                // at most three passes run. An empty failed list ends the loop early.
                if (typeOfRetry.equals("Final") && retryCounterInitial < retryCounterMax) {
                    // The next pass runs only the instances that the database reports as failed
                    // among the trimmed original list.
                    TestInstances = get.Iteration(generate.Table(DB.FailedTestInstances(IdTS, testInstancesFromTALOS, conexion), btm), 0, 1);
                }
            } while (typeOfRetry.equals("Final") && !TestInstances.equals("") && retryCounterInitial++ < retryCounterMax);
        }

        // Send Desktop (Windows) Test Instances to execute
        String desktopTestInstances = DB.InstancesByTestCaseType(IdTS, conexion, jsonV.getTestInstances(), "7, 8").replaceAll("\\s*,\\s*$", "");

        // Types 7 and 8 run after all other instances with a thread limit of one, so
        // setup_Execution runs them inline on this thread, in list order. No retry loop applies to
        // them.
        if (!desktopTestInstances.isEmpty()) {
        	setup_Execution(desktopTestInstances, 1, conexion, jsonV);
		}

		// Write Test Suite Report
		JTable table = generate.Table(DB.TestInstances_Status(IdTS, conexion), btm);
		// The suite report is written into the same timestamped folder as the per-instance
		// reports.
		String suiteReportPath = testSuiteReportDirectoryPath + "TestSuiteReport.html";

		TestSetReporter tsr = new TestSetReporter(suiteReportPath);

		tsr.setTestName(testSetName);
		tsr.setTestSuiteDescription(testSetDescription);
		tsr.setUser(jsonV.getDB_User());
		tsr.setAUT(testSetAUT);
		tsr.setAUTversion(jsonV.getAutVersion());
		// The header must be written before the rows. The main information, chart, script and
		// close calls follow the rows.
		tsr.writeHeader();

		int totalDuration = 0;
		int pending = 0;
		int noExecuted = 0;
		int passed = 0;
		int failed = 0;

		// Column layout of the status query: 0 number, 1 name, 2 status text, 3 stored report
		// path, 4 duration as hh:mm:ss, 5 test instance ID.
		for (int row = 0; row < table.getRowCount(); row++) {
			String number = table.getModel().getValueAt(row, 0).toString();
			String name = table.getModel().getValueAt(row, 1).toString();
			String status = table.getModel().getValueAt(row, 2).toString();
			// Null cells are replaced so that toString cannot fail. The path read here is
			// overwritten a few lines below.
			String reportPath = table.getModel().getValueAt(row, 3) == null ? "" : table.getModel().getValueAt(row, 3).toString();
			// A null duration counts as zero time.
			String duration = table.getModel().getValueAt(row, 4) == null ? "00:00:00" : table.getModel().getValueAt(row, 4).toString();
			String tcId = table.getModel().getValueAt(row, 5).toString();
			Boolean tcResult = status.equals("Passed");
			// Non-empty only for Pending or Incomplete, upper-cased. This takes precedence over
			// pass/fail when the row is counted.
			String tsResult = (status.equals("Pending") || status.equals("Incomplete")) ? status.toUpperCase() : "";
			// The link is rebuilt from the folder and the instance ID, which matches the file name
			// that run() gives each TestReporter. The stored path is ignored.
			reportPath = testSuiteReportDirectoryPath + tcId + ".html";
			tsr.writeRow(number, name, tcResult, reportPath, tsResult, duration, tcId);

			// For example, "01:02:03" becomes 3600 + 120 + 3 = 3723 seconds. Any duration without
			// three colon-separated numbers throws here.
			String[] time = duration.split(":");
			int hours = Integer.parseInt(time[0]);
			int min = Integer.parseInt(time[1]);
			int seconds = Integer.parseInt(time[2]);
			totalDuration += (hours * 3600) + (min * 60) + seconds;

			// Each row lands in exactly one bucket. Any status other than Passed, Pending or
			// Incomplete counts as failed.
			if (tsResult.equals("PENDING"))
				pending++;
			else if (tsResult.equals("INCOMPLETE"))
				noExecuted++;
			else if (tcResult)
				passed++;
			else if (!tcResult)
				failed++;
		}
		// Return protocol: "QTest not linked" means nothing is reported, an empty string means
		// every update succeeded, and any other text is the collected error messages.
		String qTestUpload = updateQTestInstances(conexion, jsonV.getLoggedUser(), jsonV.getProjectId());
		if (!qTestUpload.equalsIgnoreCase("QTest not linked")) {
			if (qTestUpload.equalsIgnoreCase("")) {
				System.out.println("QTest Status Updated successfully.");
			} else {
				System.out.println(qTestUpload);
			}
		}
		// Turns total seconds back into a clock string: 3723 gives "01:02:03". Hours do not wrap,
		// so 100000 seconds gives "27:46:40".
		String duration = String.format("%1$02d:%2$02d:%3$02d", totalDuration / 3600, (totalDuration % 3600) / 60,
				(totalDuration % 3600) % 60);

		tsr.writeMainInformation();
		tsr.chartInformation(passed, failed, pending, noExecuted, duration);
		tsr.writeJavascriptCode(suiteReportPath);
		tsr.close();
	}
	/*Sets the directory where the test suite report and the test case reports are stored:
	 *the configured (or mapped) path + \Reports\TestSets\<TestSetID>\<timestamp>\
	 *On Unix platforms the separators are converted to '/'.
	 */
	public void SetReportPath(int testSetId, int projectId, Connection connection) {
		// Each settings row holds a path in its Value column, either as "local" or as
		// "local>mapped". The folder built from it ends with Reports, TestSets, the set ID and a
		// timestamp.
		try {
			String mappedPath;
			Get get = new Get();
			String query = queries.ProjectSettings(projectId);
			Date now = new Date();

			// The stamp has one-second resolution, so two runs of the same set started within the
			// same second share a folder.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_YYYY_hh_mm_ss");

			String timeStamp = dateFormat.format(now);
			String newPath = "";
			mappedPath = "";
			Statement st2 = connection.createStatement();
			ResultSet rs2 = st2.executeQuery(query);
			// Every row rewrites the folder, so the last row decides. mappedPath keeps a value
			// from an earlier row if a later row has no '>'.
			while (rs2.next()) {
				newPath = rs2.getString("Value");
				// "A>B" splits into newPath "A" and mappedPath "B". Text after a second '>' is
				// dropped.
				if (newPath.contains(">")) {
					final String[] array = newPath.split(">");
					newPath = array[0];
					mappedPath = array[1];
				}
				// The mapped part is used only on non-Unix platforms when one exists. Otherwise
				// the local part is used.
				if ((!get.PlatformIsUnix()) && (mappedPath.length() > 0)) {

					testSuiteReportDirectoryPath = mappedPath + "\\Reports\\TestSets\\" + testSetId + "\\" + timeStamp + "\\";
				} else {
					testSuiteReportDirectoryPath = newPath + "\\Reports\\TestSets\\" + testSetId + "\\" + timeStamp + "\\";
				}
			}
			if (get.PlatformIsUnix()) {
				// The first replace collapses a doubled backslash into one, and the second turns
				// every backslash into '/'. So "\\srv\R\Reports\TestSets\5\stamp\" becomes
				// "/srv/R/Reports/TestSets/5/stamp/".
				testSuiteReportDirectoryPath = testSuiteReportDirectoryPath.replace("\\\\", "\\").replace("\\", "/");
			}
			testSetExecutionPathImg=testSuiteReportDirectoryPath;

		} catch (Exception ex) {
			// On any failure the static path keeps whatever it held before, which may be an
			// earlier run's folder or "".
			System.err.println("Error: " + ex.getMessage());
		}
	}

	/**
	 * Builds a pooled worker with the same settings that setup_Execution assigns inline when there
	 * is only one thread. A new setting has to be added in both places.
	 */
	private ExecutionThread createThread(int rowEM, String testInstanceSplit[], String testStepId,
			BuildTableModel btm, JTable tableExecutionManager, Connection connection, String hostName, String port,
			 String platform, JsonValues jsonValues) {
		ExecutionThread thread = new ExecutionThread();
		thread.setRowEM2(rowEM);
		thread.setTestInstanceSplited(testInstanceSplit);
		thread.setStepId(testStepId);
		thread.setBtm(btm);
		thread.setTableEM(tableExecutionManager);
		thread.setConEM(connection);
		thread.setBrowser(jsonValues.getBrowser());
		thread.setHostName(hostName);
		thread.setPortNumber(port);
		thread.setPlatform(platform);
		thread.setJsonValues(jsonValues);
		thread.setTestCaseName(jsonValues.getName());
		thread.setTestCaseDescription(jsonValues.getDescription());
		thread.setTestCaseAUT(jsonValues.getAut());
		thread.setGlobalDS(jsonValues.getPrefixGlobalParameter());
		thread.setLocalDs(jsonValues.getPrefixParameter());
		thread.setCloseBrowser(jsonValues.isCloseBrowser());
		thread.setHighlight(jsonValues.isHighLight());
		thread.setStopAtFirstFailure(jsonValues.isStopAtFirstFailure());
		thread.setTimeOutLimit(jsonValues.getTimeOutLimit());
		thread.setExternalDBCatalogName(jsonValues.getExternalDBCatalogName());
		thread.setExternalDBTableName(jsonValues.getExternalDBTableName());
		thread.setExternalDBServerName(jsonValues.getExternalDBServerName());

		return thread;
	}

	/**
	 * Runs one batch of instances and then persists its results. This method returns only after
	 * every worker has ended and the steps and statuses are written.
	 */
	private void setup_Execution(String instances, int threadLimit, Connection connection, JsonValues jsonValues)
			throws SQLException, InterruptedException {
		Get get = new Get();
		Generate generate = new Generate();
		BuildTableModel btm = new BuildTableModel();

		// Workers pick their instance ID by table row index from this array, so row i of the
		// TestInstanceId query is paired with the i-th ID of the comma list.
		String[] testInstanceSplited = instances.split(",");

		ResultSet testExecution = DbConnection.viewTable(connection, queries.TestInstanceId(instances));
		JTable tableExecutionManager = generate.Table(testExecution, btm);
		// Pool size is the smaller of the limit and the row count: a limit of 4 with 2 rows gives
		// 2. Executors.newFixedThreadPool rejects a size below one with IllegalArgumentException,
		// for example when no row comes back.
		int numOfThreads = Math.min(threadLimit, tableExecutionManager.getRowCount());
		ExecutorService execServ = Executors.newFixedThreadPool(numOfThreads);
		for (int rowEM = 0; rowEM < tableExecutionManager.getRowCount(); rowEM++) {
			// The index of the previous row, -1 for the first. It is passed with the current index
			// to the Get lookups.
			int actualRowEM = rowEM - 1;

			String testStepId = get.TestStepId(tableExecutionManager, actualRowEM, rowEM);  //with this we get the test case
			// With one thread the task runs synchronously on the calling thread. The pool is still
			// created and shut down, but it receives no tasks.
			if (numOfThreads == 1) {
				ExecutionThread noThread = new ExecutionThread();
				noThread.setRowEM2(rowEM);
				noThread.setTestInstanceSplited(testInstanceSplited);
				noThread.setStepId(testStepId);
				noThread.setBtm(btm);
				noThread.setTableEM(tableExecutionManager);
				noThread.setConEM(connection);
				noThread.setBrowser(jsonValues.getBrowser());
				noThread.setHostName(hostName);
				noThread.setPortNumber(portNumber);
				noThread.setPlatform(platform);
				noThread.setJsonValues(jsonValues);
				noThread.setTestCaseName(jsonValues.getName());
				noThread.setTestCaseDescription(jsonValues.getDescription());
				noThread.setTestCaseAUT(jsonValues.getAut());
				noThread.setGlobalDS(jsonValues.getPrefixGlobalParameter());
				noThread.setLocalDs(jsonValues.getPrefixParameter());
				noThread.setCloseBrowser(jsonValues.isCloseBrowser());
				noThread.setHighlight(jsonValues.isHighLight());
				noThread.setStopAtFirstFailure(jsonValues.isStopAtFirstFailure());
				noThread.setTimeOutLimit(jsonValues.getTimeOutLimit());
				noThread.setExternalDBCatalogName(jsonValues.getExternalDBCatalogName());
				noThread.setExternalDBTableName(jsonValues.getExternalDBTableName());
				noThread.setExternalDBServerName(jsonValues.getExternalDBServerName());
				noThread.run();
			} else {
				ExecutionThread execs = createThread(rowEM, testInstanceSplited, testStepId, btm, tableExecutionManager, connection, hostName, portNumber, platform, jsonValues );
				// A 2-second pause before each submission staggers the starts, so n instances take
				// about 2n seconds just to be queued.
				Thread.sleep(2000);
				execServ.execute(execs);

			}
		}
		// shutdown lets queued tasks finish. The loop that follows returns only once every task
		// has ended, and it polls without sleeping.
		execServ.shutdown();
		while (!execServ.isTerminated()) {
			//spin in circles to wait running
		}
		// A fresh ExecutionThread serves only as a holder for its GetFromDB. It is given the
		// external datasheet table settings before the results are written.
		ExecutionThread  execUpdate = new ExecutionThread();
		execUpdate.DB.localData = new GetFromLocal(jsonValues.getExternalDBServerName(), jsonValues.getExternalDBCatalogName(), jsonValues.getExternalDBTableName());
		// Runs only after all workers end, so the shared step list and instancesMap are complete
		// for this batch.
		execUpdate.UpdateTestInstancesResult(jsonValues.getId(), instancesMap, connection,instances);
	}

	/**
	 * One worker per test instance row. The setters must fill every input before run() is called.
	 * run() then derives the host, cloud and app fields for that instance and keeps them in this
	 * object.
	 */
	class ExecutionThread implements Runnable {
		String[] testInstanceSplited;
		int rowEM2;
		String testStepId;
		JTable tableEM;
		BuildTableModel btm;
		Connection conEM;
		String browser;
		String browserVersion;
		String hostName;
		String portNumber;
		String platform;
		String deviceName;
		String deviceVersion;
		String deviceBrand;
		String UDID;
		String hostConfigurationId;
		String appName;
		String appActivity;
		String appPackage;
		String cloudId;
		String cloudType;
		String user;
		String authKey;
		/**
		 * Cloud provider name chosen from the cloud type. It stays "" when no provider applies.
		 */
		String platformBox="";
		private String _cloudDetails="";
		private cloudPlatforms _cloudPlatform = new cloudPlatforms();
		String bundleId="";
		boolean close;
		String TestCaseName;
		String TestCaseDescription;
		String TestCaseAUT;
		String parameterValue = null;
		Integer globalDatasheetId;
		Integer localDatasheetId;
		String LocalDs;
		String GlobalDS;
		String gtiId;
		String testSuiteReportDirectoryPath = "";
		/**
		 * Set in run() from the static suite folder and used for this instance's report file and
		 * its stored path.
		 */
		String testSuiteReportPath = "";
		boolean _closeBrowser;
		boolean _stopAtFirstFailure;
		boolean _highLight;
		int _timeOutLimit;
		boolean _false;
		String gtExternalServerName;
		String gtExternalCatalogName;
		String gtExternalTableName;

		Boolean parameterExists = false;
		int Id;
		JsonValues jsonV;
		JSONObject jsonTS;
		GetFromDB DB = new GetFromDB();
		/**
		 * Replaced in run() by the project's driver-init retry count before any driver is created.
		 */
		private int driverRetriesCounter = 1;
		/**
		 * Counts immediate retries for this worker. It is a field, so it survives the recursive
		 * run() calls that perform each retry.
		 */
		private int retryCounterInitial = 0;

		public void setCloseBrowser(boolean close) {
			_closeBrowser = close;
		}

		public void setJsonValues(JsonValues jsonValues) {
			this.jsonV = jsonValues;
		}

		public void setStopAtFirstFailure(boolean stopAtFirstFailure) {
			_stopAtFirstFailure = stopAtFirstFailure;
		}

		public void setHighlight(boolean highlight) {
			_highLight = highlight;
		}

		public void setTimeOutLimit(int timeOutLimit) {
			_timeOutLimit = timeOutLimit;
		}

		public void setLocalDs(String LocalDs) {
			this.LocalDs = LocalDs;
		}

		public void setGlobalDS(String GlobalDS) {
			this.GlobalDS = GlobalDS;
		}

		public void setTestCaseName(String TestCaseName) {
			this.TestCaseName = TestCaseName;
		}

		public void setTestCaseDescription(String TestCaseDescription) {
			this.TestCaseDescription = TestCaseDescription;
		}

		public void setTestCaseAUT(String TestCaseAUT) {
			this.TestCaseAUT = TestCaseAUT;
		}

		public void setJSONObject(JSONObject json) {
			this.jsonTS = json;
		}

		public void setId(int Id) {
			this.Id = Id;
		}

		public void setClose(boolean close) {
			this.close = close;
		}

		public void setBrowser(String browser) {
			this.browser = browser;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public void setPortNumber(String portNumber) {
			this.portNumber = portNumber;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public void setBtm(BuildTableModel btm) {
			this.btm = btm;
		}

		public void setStepId(String testStepId) {
			this.testStepId = testStepId;
		}

		public void setTestInstanceSplited(String tis[]) {
			testInstanceSplited = tis;
		}

		public void setRowEM2(int rowEM2) {
			this.rowEM2 = rowEM2;
		}

		public void setTableEM(JTable tableEM) {
			this.tableEM = tableEM;
		}

		public void setConEM(Connection conEM) {
			this.conEM = conEM;
		}

		public void setTestInstanceId(String gtiId) {
			this.gtiId = gtiId;
		}

		public void setExternalDBCatalogName(String gtExternalCatalogName) {
			this.gtExternalCatalogName = gtExternalCatalogName;
		}

		public void setExternalDBTableName(String gtExternalTableName) {
			this.gtExternalTableName = gtExternalTableName;
		}

		public void setExternalDBServerName(String gtExternalServerName) {
			this.gtExternalServerName = gtExternalServerName;
		}

		public void setRetryCounterInitial(){
		}


		/**
		 * Executes one test instance. It reads its configuration by test case type, opens a
		 * report, creates drivers, runs the datasheet sections, then records the duration and
		 * status. The finally block closes everything and may run the instance again right away
		 * when the retry type is "Immediately".
		 */
		@Override
		public void run() {

			int actualRowEM, projectId = 0, actualIteration = 1;
			String hora1[] = null, testCaseId = null;
			long start = 0;
			String TestInstances = null, TestSetName = null, TestSetAUT = null, TestSetAUTVersion = null, TestSetDescription = null;
			String ServerTS = null, TestSetUSer = null, LocalDsTS = null, GlobalDSTS = null, TestInstanceId = null;
			int IdTS = 0;
			boolean screenshot = true;
			GetFromDB DB = new GetFromDB();
			new GetFromLocal(gtExternalServerName, gtExternalCatalogName, gtExternalTableName);
			boolean cloudSession = false;
			String mappedPath = "";
			ResultSet testConfig, recordsLocalDT;
			DriverHandlerSource driver = null;
			FinishReport FR = new FinishReport();
			TestReporter tr = null;
			Generate generate = new Generate();
			Save save = new Save();
			JTable tableEM2, tableLD;
			String skip = "0";
			Section section = null;

			RemoteExecution hybrid_remote_details = null;

			boolean isMobile = false;
			try {
				IdTS = jsonV.getId();  //Test Set ID
				TestInstances = jsonV.getTestInstances(); //Test instance IDs
				TestSetName = jsonV.getName();  // Test Set Name
				TestSetAUT = jsonV.getAut();  // Test Set Aut
				TestSetAUTVersion = jsonV.getAutVersion(); //Test Set Aut version
				TestSetDescription = jsonV.getDescription(); //Test Set Description
				ServerTS = jsonV.getServer(); //Server acronym
				TestSetUSer = jsonV.getLoggedUser(); // User from trxn
				LocalDsTS = jsonV.getPrefixParameter(); // Local datasheet prefix
				GlobalDSTS = jsonV.getPrefixGlobalParameter(); //Global datasheet prefix

				// The instance is chosen by this worker's row index in the comma list that
				// setup_Execution split.
				TestInstanceId = testInstanceSplited[rowEM2]; //The test instance ID to run
				projectId = jsonV.getProjectId(); // Project ID.

				actualRowEM = rowEM2 - 1;
				testCaseId = testStepId; //test case ID to execute
				boolean testInstanceResult = true;
				String loggedUser = jsonV.getLoggedUser(); //The user Name who launch Trxn
				// Execute is built with the local datasheet of this test case and the global
				// datasheet of the set. Its static step list collects the step results that are
				// written after the batch.
				localDatasheetId = DB.GetLocalDatasheetId(conEM, Integer.parseInt(testCaseId)).getId(); // Get local datasheet of the actual test case
				globalDatasheetId = DB.GetGlobalDatasheetIdByTestSetId(conEM, IdTS); // Get global datasheet of the actual test set
				Execute exe = new Execute(localDatasheetId,globalDatasheetId); // prepare the execution DS.

				Get get = new Get();
				// Start cont time execution.
				start = System.currentTimeMillis();
				// The type decides the branch below. API cases skip host configuration, Hybrid
				// cases read one configuration per component, and every other type reads a single
				// host configuration.
				int testCaseType = DB.GetTestCaseType(conEM, Integer.parseInt(testCaseId)); // Get TC type
				String query = queries.HostConfiguration(TestInstanceId); //Retrieves the host configuration of the test instance.

				int _duration = 0;
				// Web/Mobile
				if (testCaseType != TestType.API.getType() && testCaseType != TestType.Hybrid.getType()) {
					testConfig = DbConnection.viewTable(conEM, query);
					tableEM2 = generate.Table(testConfig, this.btm);

					// Same value as actualRowEM. The Get lookups take the previous and the current
					// row index.
					int actualRowEM2 = rowEM2 - 1;
					user = get.HostUser(tableEM2, actualRowEM, rowEM2);
					browser = get.TestBrowserName(tableEM2, actualRowEM2, rowEM2);
					browserVersion = get.BrowserVersion(tableEM2, actualRowEM2, rowEM2);
					hostName = get.Name(tableEM2, actualRowEM2, rowEM2);
					portNumber = get.PortNumber(tableEM2, actualRowEM2, rowEM2);
					platform = get.Platform(tableEM2, actualRowEM2, rowEM2);
					deviceVersion = get.DeviceVersion(tableEM2, actualRowEM2, rowEM2);
					deviceName = get.DeviceName(tableEM2, actualRowEM2, rowEM2, platform);
					deviceBrand = get.DeviceBrand(tableEM2, actualRowEM, rowEM2);
					UDID = get.UDID(tableEM2, actualRowEM, rowEM2);
					hostConfigurationId = get.ConfigurationId(tableEM2, actualRowEM, rowEM2);
					appName = "";
					appActivity = "";
					appPackage = "";
					// Fall back to the device brand when there is no device name
					if (StringUtils.isBlank(deviceName))
						deviceName = deviceBrand;
					cloudId = get.CloudId(tableEM2, actualRowEM, rowEM2);

					// Mobile platforms derive the app and cloud details. isMobile later makes the
					// option lookup use "Mobile" instead of the browser name.
					if (platform.equalsIgnoreCase("Android") || platform.equalsIgnoreCase("ios")) {
						_duration = ExecutionIsAndroidOrIOS(tableEM2, actualRowEM, _duration);
						isMobile=true;
					} else
						ExecutionIsSeleniumBox(tableEM2, actualRowEM);

					// Hybrid
				} else if (testCaseType == TestType.Hybrid.getType()) {
					// One row per component configuration of this hybrid instance. Each row is
					// turned into an ExecutionDetails.
					ResultSet rawConfigs = DB.getConfigurations_Hybrid(conEM, Integer.parseInt(TestInstanceId));
					Executions execs = new Executions();

					while (rawConfigs.next()) {
						String hostConfigurationId = rawConfigs.getString("HostConfigurationId");

						ResultSet configuration = DbConnection.viewTable(conEM,
								queries.HostConfiguration_Hybrid(rawConfigs.getString("TestInstanceId"),
										hostConfigurationId));
						BuildTableModel btm = new BuildTableModel();
						tableEM2 = generate.Table(configuration, btm);

						// Unlike the single-configuration path, the details object is built with
						// rowEM2 + 1.
						ExecutionDetails detailsConf = new ExecutionDetails(tableEM2, rowEM2 + 1);
						detailsConf.setDef_options(
								getDefaultOptions(conEM, detailsConf.getBrowser(), projectId, hostConfigurationId));

						String pltfrm = detailsConf.getPlatform();
						if (pltfrm.equalsIgnoreCase("Android") || pltfrm.equalsIgnoreCase("ios")) {
							ExecutionIsAndroidOrIOS_Hybrid(detailsConf, tableEM2, actualRowEM);
						} else
							ExecutionIsSeleniumBox_Hybrid(detailsConf, tableEM2, actualRowEM);

						// Component types 1 and 4 are treated as web, 2 and 6 as mobile native, 5
						// as API and 7 as desktop. Any other type falls back to web.
						int type = Integer.parseInt(rawConfigs.getString("ComponentType"));
						switch (type) {
						case 1:
						case 4:
							execs.setWeb(detailsConf);
							break;
						case 2:
						case 6:
							execs.setMobileNative(detailsConf);
							break;
						case 5:
							execs.setAPI(detailsConf);
							break;
						case 7:
							execs.setDesktop(detailsConf);
							break;
						default:
							execs.setWeb(detailsConf);
							break;
						}
					}
					// jsonV is the same JsonValues object that every worker received, so this
					// assignment is visible to all of them.
					jsonV.set_executions(execs);
				}

				recordsLocalDT = DB.GetLocalDatasheet(conEM, Integer.parseInt(testCaseId)); // Get local datasheet for actual TC.
				tableLD = generate.Table(recordsLocalDT, this.btm);
				// Row 0, column 1 of the local datasheet. The string "null" means the case has no
				// datasheet, and then only the initial section runs.
				String iteration = get.Iteration(tableLD, 0, 1); //Get the number of iteration refered to DS.
				screenshot = DB.GetScreenShotConfig(conEM, projectId);
                driverRetriesCounter = DB.GetDriverInitRetriesCount(conEM, projectId);
				Date now = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_YYYY_hh_mm_ss");
				String timeStamp = dateFormat.format(now);
				query = queries.TestInstanceNameDescAut(TestInstanceId);
				String instanceName = "", instanceDescription = "", instanceAUT = "";
				Statement st = conEM.createStatement();
				ResultSet rs1n = st.executeQuery(query);
				// If the query returns several rows, the last row's name, description and AUT are
				// used.
				while (rs1n.next()) {
					instanceName = rs1n.getString("Name");
					instanceDescription = rs1n.getString("Description");
					instanceAUT = rs1n.getString("AUT");
				}

				// mkdirs creates missing parent folders too. A failure is only printed, and the
				// run continues.
				testSuiteReportPath = TestSetExecution.testSuiteReportDirectoryPath;
				File dir1 = new File(this.testSuiteReportPath);
				if (!dir1.exists()) {
					try {
						dir1.mkdirs();
					} catch (Exception ex) {
						System.err.println("Error: " + ex.getMessage());
					}
				}

				// TestCase HTML
				tr = new TestReporter(testSuiteReportPath, TestInstanceId + ".html",EntityEnum.TestCase);
				// Hybrid reports show "Hybrid" in place of a browser name.
				tr.configBrowser =  testCaseType != TestType.Hybrid.getType() ? browser : "Hybrid";
				tr.testName = instanceName; // TestInstance Name
				tr.testDescription = instanceDescription; //TestInstance Description
				tr.AUT = instanceAUT;
				tr.writeShortHeader();

				// Web/Mobile
				if (testCaseType != TestType.Hybrid.getType()) {
					// Options are looked up as "Mobile" for mobile platforms. The real browser
					// name is restored right after the lookup.
					String browserTemp = browser;
					browser = isMobile?"Mobile":browser;
                    List<String> def_options = getDefaultOptions(conEM, browser, projectId, hostConfigurationId);
					browser=browserTemp;
					// Renamed so that DriverType.valueOf finds a constant. valueOf throws
					// IllegalArgumentException for any other unmatched name, and the catch block
					// then records the instance as failed.
					if (browser.equals("Internet Explorer")) {
						browser = "IE";
					}

					DriverType driverType = null;

					// Driver type is not needed for API Test Cases
					if (testCaseType != TestType.API.getType()) {
                        driverType = DriverType.valueOf(browser);
					}

					RemoteConnection remoteC = new RemoteConnection();

					remoteC.setPort(portNumber);
					remoteC.setBrowserName(browser);
                    remoteC.setBrowserVersion(browserVersion);
					remoteC.setDisplayFullPlatform(platform);
					remoteC.setHostname(hostName);
					remoteC.setDeviceName(deviceName);
					remoteC.setDeviceVersion(deviceVersion);

					if (testCaseType != TestType.API.getType()) {
						// API cases get no driver, so driver stays null for them and the status
						// update below is skipped.
						RemoteExecution remoteExecution = new RemoteExecution(hostName, browser, platform, driver, driverType, projectId, def_options, loggedUser, _duration, remoteC, driverRetriesCounter, platformBox, cloudSession, TestInstanceId, conEM, cloudId, cloudType, rowEM2, _cloudDetails, _cloudPlatform, instanceName, appName, appActivity, appPackage, bundleId, authKey, user, portNumber, deviceName, deviceVersion, deviceBrand, UDID, testSuiteReportPath, _closeBrowser, _stopAtFirstFailure, _highLight, _timeOutLimit, browserVersion, TestCaseName, hostConfigurationId, jsonV);

						remoteExecution.globalDatasheetId = globalDatasheetId;
                        remoteExecution.datasheetId = localDatasheetId;

						// SetPlatform returns the driver that the sections run against.
						driver = remoteExecution.SetPlatform();
					}
				}
				// Hybrid drivers
				else {
					// Hybrid drivers are created per component inside this RemoteExecution. Its
					// driver field supplies the driver used for the status check.
					hybrid_remote_details = new RemoteExecution(TestInstanceId, jsonV, driver, _cloudPlatform,
							conEM, instanceName, TestCaseName, testSuiteReportPath, testCaseType, rowEM2,driverRetriesCounter);
				}

				actualIteration = 1;
				SeleniumAction action = null;
				LocatorTypesEnum locatorType = null;
				boolean dtInAPI = false;
				// Execute Test Case
				section = new Section(conEM, iteration, Integer.parseInt(testCaseId), projectId, globalDatasheetId, GlobalDS, localDatasheetId, LocalDs, actualIteration, testCaseType, TestSetExecution.testSuiteReportDirectoryPath, Integer.parseInt(TestInstanceId), hybrid_remote_details);
				// Section order: initial, body, final. A section runs only if the case defines
				// steps in it.
				if (iteration.equals("null")) {
					section.Initial(driver, tr);
				} else {
					HashMap<String, Integer> testSections = DB.GetTestSections(conEM, Integer.parseInt(testCaseId));
					if (testSections.get("InitialSection") > 0) {
						// The initial section runs at the first datasheet row that is not skipped,
						// the body starts at row 1, and the final section runs at the last row
						// that is not skipped.
						section.setActualIteration(DB.GetFirstDTNotSkipped(conEM, Integer.parseInt(testCaseId)));
						section.Initial(driver, tr);
					}

					if (testSections.get("BodySection") > 0) {
						section.setActualIteration(1);
						section.Body(driver, tr);
					}

					if (testSections.get("FinalSection") > 0) {
						section.setActualIteration(DB.GetLastDTNotSkipped(conEM, Integer.parseInt(testCaseId)));
						section.Final(driver, tr);
					}
				}

				if (testCaseType == TestType.API.getType()) {
					// Clearing the flag keeps the quit step here and in closeAll from running for
					// API cases.
					_closeBrowser = false;
					if (dtInAPI == true) {
						DriverHandlerAPI driverApi = new DriverHandlerAPI();
						if (ListJOut.size() != 0)
							driverApi.updateJsonOutListWithDT(ListJOut, conEM);
					}
				}


				if (cloudSession){
					try{
						driver.getpCloudySession().releaseSessionNow();
						driver.getpCloudySession().getConnector().revokeTokenPrivileges(driver.getpCloudySession().getAuthToken());
					}
					catch(Exception ex1){

					}
				}
				// Stores the path of this instance's report file, as suite folder + instance ID +
				// ".html".
				DbConnection.viewTable(conEM,queries.UpdateTestInstanceReportPath(testSuiteReportPath + TestInstanceId + ".html",TestInstanceId)); // updates with the path where the report was stored.

				// CloseDriver when user trxn option closeBrowser = true.
				if (_closeBrowser) {
					// Non-hybrid cases quit their single driver. Hybrid cases release and quit
					// every component driver, then keep the hybrid driver for the status check.
					if (testCaseType != TestType.Hybrid.getType()) {
						driver.Quit();
					} else if (testCaseType == TestType.Hybrid.getType()) {
						closeHybridDrivers(testCaseType, hybrid_remote_details, jsonV);
						driver = hybrid_remote_details.driver;
					}
				} else if (testCaseType == TestType.Hybrid.getType()) {
					driver = hybrid_remote_details.driver;
				}

				// End cont time execution
				long end = System.currentTimeMillis();
				// For example, 3,723,500 ms gives 1 hour, 62 − 60 = 2 minutes and 3723 − 3720 = 3
				// seconds, printed as "01:02:03".
				long millis = end - start;
				String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
						TimeUnit.MILLISECONDS.toMinutes(millis)
								- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
						TimeUnit.MILLISECONDS.toSeconds(millis)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

				DbConnection.viewTable(conEM, queries.UpdateTestInstanceDuration(hms, TestInstanceId));
				FR.FinalizeReport(tr);

				// Update the test instance status
				if (testCaseType != TestType.API.getType()) {
					// A failed step writes status 3. Otherwise the instance gets status 2 and the
					// set is updated too. API instances are left for the status recomputation
					// after the batch.
					if (driver.getStepFailure()) {
						DbConnection.viewTable(conEM, queries.UpdateTestInstanceStatusId3(TestInstanceId));

					} else {
						DbConnection.viewTable(conEM,queries.UpdateTestExecutionStatusId2(IdTS));
						DbConnection.viewTable(conEM, queries.UpdateTestInstanceStatusId2(TestInstanceId));

					}
				}
			} catch (Exception ex) {
				// Any failure in the run lands here. The instance still goes through closeAll and
				// the retry check in the finally block.
				ex.printStackTrace();

				// A "Stop from API" message produces only a console line, with no error report and
				// no driver cleanup.
				if (!"Stop from API".equals(ex.getMessage())) {
					ex.printStackTrace(System.err);

					if (_closeBrowser && driver != null) {
						try {
							driver.Quit();
						} catch (Exception quit) {
						}
					}
					driver = null;
					mappedPath = "";
					// start is reset, so the duration that closeAll stores after a failure covers
					// only the time since the error.
					start = System.currentTimeMillis();
					if (tr != null) {
						// The report is written to only if it was opened before the failure.
						tr.writeError(ex.getMessage());
					}
					FR = new FinishReport();

				} else {
					System.out.println("API Test Case not executed");
				}
				Logger.Log.WriteLog("Error while trying to execute a test set: " + ex.getMessage());

			} finally {

				try {
					// Runs on both success and failure. It stores the report path and duration,
					// finalizes the report and records the instance in instancesMap.
					closeAll(TestInstanceId, IdTS, mappedPath, cloudSession, driver, start, FR, tr,
							testSuiteReportPath, testCaseId);
					// Validate Retry Option
					ResultSet status = GetInstanceStatus(TestInstanceId, conEM);
					String stat = new Get().Iteration(generate.Table(status, this.btm), 0, 1);
					// Status "1" (pending), "3" or "4" is a candidate for an immediate retry.
					// Status "2", passed, never is.
					if (stat.equalsIgnoreCase("1") || stat.equalsIgnoreCase("3") || stat.equalsIgnoreCase("4")){
						ResultSet typeOf = GetTypeOfRetry(IdTS, conEM);
						String typeOfRetry = new Get().Iteration(generate.Table(typeOf, this.btm), 0, 1);
						if (typeOfRetry.equalsIgnoreCase("Immediately")){
							ResultSet count = GetRetryCount(IdTS, conEM);
							String retryCount = new Get().Iteration(generate.Table(count, this.btm), 0, 1);
							// With a retry count of 2 this instance runs at most three times for
							// this worker. Each retry is a nested run() call from inside this
							// finally block.
							if (retryCounterInitial < Integer.parseInt(retryCount)){
								retryCounterInitial = retryCounterInitial + 1;
								int retriedInstance = Integer.parseInt(TestInstanceId);
								// Removes this instance's already collected steps from the shared
								// static list, so only the retried run's steps are written. The
								// copy into an effectively final local is required by the lambda.
								Execute._TestInstanceSteps.removeIf(step -> step.getTestInstanceID() == retriedInstance);
								run();
							}
						}
					}
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}
		}

		/**
		 * Returns the browser options configured for the project and host configuration. It
		 * returns null when the lookup yields no ResultSet.
		 */
		private List<String> getDefaultOptions(Connection conEM, String browser, int projectId, String hostConfigurationId) throws SQLException {
			Generate generate = new Generate();
			Get get = new Get();
			List<String> def_options = null;
			ResultSet ResultOptions = DB.GetProjectOptions(conEM,browser,projectId,hostConfigurationId);
			if (ResultOptions != null) {
				JTable OptionsTable = generate.Table(ResultOptions, btm);
				def_options = get.BrowserOptions(OptionsTable);
			}
			return def_options;
		}

		/**
		 * Releases the mobile component's cloud session first, ignoring any errors. Then, only if
		 * the set asks to close browsers, it quits every driver the hybrid execution opened.
		 */
		private void closeHybridDrivers(int testCaseType, RemoteExecution hybrid_remote_details, JsonValues jsonV) {
			if (testCaseType == TestType.Hybrid.getType()) {
				if (hybrid_remote_details.getDrivers().containsKey(TestType.Mobile.getType())) {
					if (hybrid_remote_details.getDrivers().get(TestType.Mobile.getType()).getpCloudySession() != null) {
						try {
							hybrid_remote_details.getDrivers().get(TestType.Mobile.getType()).getpCloudySession()
									.releaseSessionNow();
							hybrid_remote_details.getDrivers().get(TestType.Mobile.getType())
									.getpCloudySession().getConnector()
									.revokeTokenPrivileges(hybrid_remote_details.getDrivers()
											.get(TestType.Mobile.getType()).getpCloudySession().getAuthToken());
						} catch (Exception ex1) {
						}
					}
				}
				if (jsonV.isCloseBrowser()) {
					hybrid_remote_details.getDrivers().forEach(
							(tcType, openDriver) -> openDriver.Quit());
				}
			}
		}

		/**
		 * These three helpers run single queries whose first row, column 1 the retry check in
		 * run() reads.
		 */
		private ResultSet GetInstanceStatus(String testInstanceId, Connection conect) throws SQLException {
			return DbConnection.viewTable(conect, queries.GetInstanceStatus(testInstanceId));
		}

		private ResultSet GetRetryCount(int idTS, Connection conect) throws SQLException {
			return DbConnection.viewTable(conect, queries.GetRetryCount(idTS));
		}

		private ResultSet GetTypeOfRetry(int idTS, Connection conect) throws SQLException {
			return DbConnection.viewTable(conect, queries.TypeOfRetry(idTS));
		}

		/**
		 * Shared cleanup for both outcomes of run(). Cloud sessions are released and quit errors
		 * are swallowed, so cleanup continues to the duration update and the map entry.
		 */
		private void closeAll(String TestInstanceId, int IdTS, String mappedPath, boolean cloudSession, DriverHandlerSource driver, long start, FinishReport FR, TestReporter tr, String testSuiteReportPath, String testCaseId) throws Exception {
			Get get = new Get();


			if (cloudSession){
				try{
					driver.getpCloudySession().releaseSessionNow();
					driver.getpCloudySession().getConnector().revokeTokenPrivileges(driver.getpCloudySession().getAuthToken());
				}
				catch(Exception ex1){

				}
			}
			// A non-empty mappedPath is stored as given. Otherwise the stored path is suite folder
			// + instance ID + ".html".
			if (mappedPath.length() > 0) {
				DbConnection.viewTable(this.conEM, queries.UpdateTestInstanceReportPath(mappedPath, TestInstanceId));
			} else {
				DbConnection.viewTable(this.conEM,
						queries.UpdateTestInstanceReportPath(testSuiteReportPath + TestInstanceId + ".html", TestInstanceId));
			}
			if (_closeBrowser)
				try {
					driver.Quit();
				} catch (Exception ep) {
				}
			long end = System.currentTimeMillis();
			long millis = end - start;
			String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
					TimeUnit.MILLISECONDS.toMinutes(millis)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
					TimeUnit.MILLISECONDS.toSeconds(millis)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

			DbConnection.viewTable(this.conEM,
					queries.UpdateTestInstanceDuration(hms, TestInstanceId));
			FR.FinalizeReport(tr);


			// Recording the instance last puts it into the set of statuses that
			// UpdateTestInstancesResult recomputes.
			UpdateInstanceMap(TestInstanceId, testCaseId);
		}

		/**
		 * Deletes the existing steps for the batch before inserting the collected ones, so a rerun
		 * replaces rows and does not duplicate them. Instance statuses and then the set status are
		 * recomputed afterwards.
		 */
		private void UpdateTestInstancesResult(int testSetId, Map<Integer, Integer> instancesMap, Connection conexion, String instances) throws SQLException {
			deleteSteps(instances, conexion);
            if(Execute._TestInstanceSteps.size()>0) {
            	for (Iterator<TestInstanceStep> steps = Execute._TestInstanceSteps.iterator(); steps.hasNext();) {
            		TestInstanceStep step = steps.next();
            		insertTIStep(step.getTestInstanceID(), step, conexion);
				}
            }
            // Clearing the shared list keeps the next pass, whether a retry or the desktop batch,
            // from inserting these steps again.
            Execute._TestInstanceSteps.clear();

			// Keys include instances from earlier passes of the same TestSetExecution, because the
			// map is never cleared here.
			for (int testInstanceId : instancesMap.keySet())
				DB.UpdateTestInstanceStatus(testInstanceId, conexion);

			DB.UpdateTestSetStatus(testSetId, conexion);
		}

		/**
		 * The raw comma list is handed to the query builder. An SQL failure is only printed, so
		 * the inserts still follow.
		 */
		public void deleteSteps(String testInstances, Connection conn) {
            String sql = queries.DeleteInstanceSteps(testInstances);
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.executeUpdate();
            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }
        }

        /**
         * Inserts one step row. The parameter indices bind to the SQL from InsertTIStep, so the
         * order of the set calls below does not matter. A failure is printed and the next step is
         * still attempted.
         */
        public void insertTIStep(int testInstanceId, TestInstanceStep step, Connection conn) {
            String sql = queries.InsertTIStep();
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setInt(1, testInstanceId);
                pstmt.setInt(2, step.Iteration);
                pstmt.setDouble(3, step.StepNumber);
                pstmt.setString(4, step.Description);
                pstmt.setString(5, step.Action);
                pstmt.setString(6, step.getValue());
                // Null locator type, comments, duration, input and output are stored as "".
                // Description, action, value, locator and status are passed as they are.
                if(step.LocatorType!=null)
                	pstmt.setString(7, step.LocatorType);
                else
					pstmt.setString(7, "");
                pstmt.setString(8, step.Locator);
                pstmt.setString(9, step.Status);
                if(step.Input!=null)
                	pstmt.setString(12, step.Input);
                else
					pstmt.setString(12, "");
                if(step.Output!=null)
                	pstmt.setString(13, step.Output);
                else
					pstmt.setString(13, "");
                if(step.Comments!=null)
                	pstmt.setString(10, step.Comments);
                else
					pstmt.setString(10,"");
                if(step.Duration!=null)
                	pstmt.setString(11, step.Duration);
                else
					pstmt.setString(11,"");
                pstmt.executeUpdate();
            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }
        }

		/**
		 * Collected API JSON output entries used when datasheet values are written back.
		 */
		private ArrayList<JsonOutAPI> ListJOut = new ArrayList<>();

		/**
		 * Replaces datasheet placeholders in a step's request and response text with the values of
		 * the given iteration. Each action type substitutes different fields, and any other action
		 * leaves the step unchanged.
		 */
		public void ChangeDTinJson(StepObject paso, int actualIteration, Connection con, int Id) throws SQLException {
			String userSays = "";
			ResultSet r;
			GetFromDB DB = new GetFromDB();

			switch (paso.getAction()) {

			// The whole userSays text is used as the parameter name. If several rows come back,
			// the last value wins.
			case "Get":
				r = DB.GetDatasheetIteration(con, paso.getUserSays(), actualIteration, Id);
				while (r.next())
					paso.setUserSays(r.getString("Value"));
				break;
			case "Put":
				// The body is split on commas and each piece is checked for a quoted "<DT_...>"
				// placeholder.
				String[] lineas = paso.getUserSays().split(",");
				int i;
				for (i = 0; i < lineas.length; i++) {
					if (lineas[i].contains("DT_")) {
						// The greedy pattern matches from the first quoted "<DT_" to the last
						// ">\"" in the piece. Angle brackets and quotes are stripped to get the
						// name: "\"<DT_User>\"" becomes DT_User.
						Pattern p = Pattern.compile("\"<DT_.*.>\"");
						Matcher m = p.matcher(lineas[i]);
						if (m.find()) {
							String param = m.group();
							param = param.replaceAll("<", "");
							param = param.replaceAll(">", "");
							param = param.replaceAll("\"", "");
							r = DB.GetDatasheetIteration(con, param, actualIteration, Id);
							String value = "";
							// The value is re-quoted. When no row matches, the placeholder is
							// replaced by an empty string, not by "".
							while (r.next())
								value = "\"" + r.getString("Value") + "\"";
							lineas[i] = lineas[i].replace(m.group(), value);
						}
					}

					// Pieces are rejoined with commas, so a body without placeholders comes back
					// unchanged.
					if (i == lineas.length - 1)
						userSays = userSays + lineas[i];
					else
						userSays = userSays + lineas[i] + ",";
				}
				paso.setUserSays(userSays);
				// For Put, a botSays containing "DT_" is replaced as a whole by its datasheet
				// value.
				if (paso.getBotSays().contains("DT_")) {
					r = DB.GetDatasheetIteration(con, paso.getBotSays(), actualIteration, Id);
					while (r.next())
						paso.setBotSays(r.getString("Value"));
				}
				break;
			// Post substitutes the same way as Put but leaves botSays untouched.
			case "Post":
				lineas = paso.getUserSays().split(",");
				for (i = 0; i < lineas.length; i++) {
					if (lineas[i].contains("DT_")) {
						Pattern p = Pattern.compile("\"<DT_.*.>\"");
						Matcher m = p.matcher(lineas[i]);
						if (m.find()) {
							String param = m.group();
							param = param.replaceAll("<", "");
							param = param.replaceAll(">", "");
							param = param.replaceAll("\"", "");
							r = DB.GetDatasheetIteration(con, param, actualIteration, Id);
							String value = "";
							while (r.next())
								value = "\"" + r.getString("Value") + "\"";
							lineas[i] = lineas[i].replace(m.group(), value);
						}
					}

					if (i == lineas.length - 1)
						userSays = userSays + lineas[i];
					else
						userSays = userSays + lineas[i] + ",";
				}
				paso.setUserSays(userSays);
				break;
			// Delete replaces botSays as a whole, without checking for "DT_".
			case "Delete":
				r = DB.GetDatasheetIteration(con, paso.getBotSays(), actualIteration, Id);
				while (r.next())
					paso.setBotSays(r.getString("Value"));
				break;

			}
		}

        /**
         * Fills the app, credential and cloud fields for an Android or iOS instance. It returns
         * _duration, which is unchanged unless one provider branch replaces it with the parsed
         * port number.
         */
        public int ExecutionIsAndroidOrIOS(JTable tableEM2, int actualRowEM, int _duration) throws SQLException {
            Get get = new Get();
            //if it has a cloudid we retrieve the configuration
            if ((cloudId != null) && (!cloudId.isEmpty())) {
                ResultSet r = _cloudPlatform.getConfigurationValues(conEM, cloudId);
                _cloudPlatform.setConfigurationValues(r);
                String value = _cloudPlatform._cloudValue;
                cloudType = _cloudPlatform._cloudType;
                platformBox = _cloudPlatform.selectCloudPlatform(cloudType);

                // The host table's auth column is taken as the app details.
                _cloudDetails = get.Auth(tableEM2, actualRowEM, rowEM2);//app name

                if (platformBox.equalsIgnoreCase("SauceLabs") || platformBox.equalsIgnoreCase("BrowserStack")) {
                    appName = _cloudDetails;
                } else if (platformBox.equalsIgnoreCase("Pcloudy")) {
                    // The credential value must have at least three '|' parts: the first is the
                    // user, the third is the key, and the second is ignored here.
                    if (value.contains("|") && (platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios"))) {
                        String[] cred = value.split("\\|");
                        user = cred[0].trim();
                        authKey = cred[2].trim();
                        //if it is already an app name/path, we just assign it
                        if (_cloudDetails.contains(".apk") || _cloudDetails.contains(".ipa")) {
                            // "app|bundle" gives both the app and the bundle ID. Without a '|',
                            // the whole text is the app.
                            if (_cloudDetails.contains("|")) {
                                String[] details = _cloudDetails.split("\\|");
                                appName = details[0];
                                bundleId = details[1];
                            } else {
                                appName = _cloudDetails;
                            }

                        } else {
                            //else we have to create the app with the bundle id
                            _cloudPlatform.setMobileDetails(_cloudDetails);
                            if (platform.equalsIgnoreCase("Android") ) {
                                appActivity = _cloudPlatform._activityName;
                                appPackage = _cloudPlatform._packageName;
                            } else if (platform.equalsIgnoreCase("ios")){
                                bundleId = _cloudPlatform._bundleId;
                            }
                        }
                        // For this provider the port column holds a number that is returned as the
                        // duration. parseInt throws if it is not numeric.
                        _duration = Integer.parseInt(portNumber);
                    }

                } else{
                    if(platformBox.equalsIgnoreCase("gigafox")){
                        appName = _cloudDetails;
                        // This provider takes the user from the second '|' part and the key from
                        // the third.
                        String[] cred = value.split("\\|");
                        user = cred[1].trim();
                        authKey = cred[2].trim();
                        if (platform.equalsIgnoreCase("ios")) {
                            bundleId = _cloudPlatform._bundleId;
                        }
                    }

                }

            } else {
                cloudType = get.CloudType(tableEM2, actualRowEM, rowEM2);
                _cloudDetails = get.AppDetails(tableEM2, actualRowEM, rowEM2);
                platformBox = _cloudPlatform.selectCloudPlatform(cloudType);
                // No provider means a local device. A path ending in .apk or .ipa is installed as
                // the app, and anything else is parsed into app identifiers.
                if (platformBox.isEmpty()) {
                    if (_cloudDetails.endsWith(".apk") || _cloudDetails.endsWith(".ipa")) {
                        appName = _cloudDetails;
                    } else {
                        _cloudPlatform.setMobileDetails(_cloudDetails);
                        if (platform.equalsIgnoreCase("Android")) {
                            appActivity = _cloudPlatform._activityName;
                            appPackage = _cloudPlatform._packageName;
                        } else if (platform.equalsIgnoreCase("ios")) {
                            bundleId = _cloudPlatform._bundleId;
                        }
                    }
                } else if (platformBox.equalsIgnoreCase("SauceLabs") || platformBox.equalsIgnoreCase("BrowserStack")) {
                    appName = _cloudDetails;

                } else {
                    if (platformBox.equalsIgnoreCase("Pcloudy")) {
                        // A mobile browser session needs only the key, so the whole details text
                        // is the key.
                        if (browser.equalsIgnoreCase("chrome") || browser.equalsIgnoreCase("safari")) {
                            authKey = _cloudDetails;
                        } else {
                            if (_cloudDetails.endsWith(".apk") || _cloudDetails.endsWith(".ipa")) {
                                // The app format is "key|app": the key comes first and the app
                                // path second.
                                String[] _auth = _cloudDetails.split("\\|");
                                authKey = _auth[0];
                                appName = _auth[1];
                            } else {
                                _cloudPlatform.setMobileDetails(_cloudDetails);
                                if (platform.equalsIgnoreCase("android")) {
                                    appActivity = _cloudPlatform._activityName;
                                    appPackage = _cloudPlatform._packageName;
                                } else if (platform.equalsIgnoreCase("ios")) {
                                    bundleId = _cloudPlatform._bundleId;
                                }
                            }
                        }

                    } else{
                        if(platformBox.equalsIgnoreCase("gigafox")){
                            appName = _cloudDetails;
                        }
                    }
                }
            }
            return _duration;
        }
		/**
		 * Same decisions as ExecutionIsAndroidOrIOS, but for one hybrid component. Results go into
		 * the ExecutionDetails, not into this worker's fields, so several components can hold
		 * different settings.
		 */
		public void ExecutionIsAndroidOrIOS_Hybrid(ExecutionDetails execDetails, JTable tableEM2, int actualRowEM) throws SQLException {
			String cloudDetails, platformBox;
			Get get = new Get();

			if ((execDetails.getCloudId() != null) && (!execDetails.getCloudId().isEmpty())) {

				ResultSet r = _cloudPlatform.getConfigurationValues(conEM, execDetails.getCloudId());
				_cloudPlatform.setConfigurationValues(r);
				String value = _cloudPlatform._cloudValue;
				execDetails.setCloudType(_cloudPlatform._cloudType);
				execDetails.setPlatformBox(_cloudPlatform.selectCloudPlatform(execDetails.getCloudType()));
				platformBox = execDetails.getPlatformBox();

				execDetails.setCloudDetails(get.Auth(tableEM2, actualRowEM, rowEM2));
				cloudDetails=execDetails.getCloudDetails();

				if (platformBox.equalsIgnoreCase("SauceLabs") || platformBox.equalsIgnoreCase("BrowserStack")) {
					execDetails.setApp(cloudDetails);
				} else if (platformBox.equalsIgnoreCase("Pcloudy")) {
					String platform = execDetails.getPlatform();
					if (value.contains("|") && (platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios"))) {

						String[] cred = value.split("\\|");
						execDetails.setUser(cred[0].trim());
						execDetails.setAuthKey(cred[2].trim());
						if (cloudDetails.contains(".apk") || cloudDetails.contains(".ipa")) {
							// Only the part before a '|' is used as the app. A bundle ID after it
							// is ignored in this variant.
							execDetails.setApp(cloudDetails.split("\\|")[0]);

						} else {
							_cloudPlatform.setMobileDetails(cloudDetails);
							if (platform.equalsIgnoreCase("Android")) {
								execDetails.setActivityName( _cloudPlatform._activityName);
								execDetails.setPackageName(_cloudPlatform._packageName);
							} else if (platform.equalsIgnoreCase("ios"))
								execDetails.setBundleId(_cloudPlatform._bundleId);
						}
						execDetails.setDuration(Integer.parseInt(execDetails.getPortNumber()));
					}

				}
			} else {
				execDetails.setCloudType(get.CloudType(tableEM2, actualRowEM, rowEM2));
				execDetails.setCloudDetails(get.AppDetails(tableEM2, actualRowEM, rowEM2));
				cloudDetails = execDetails.getCloudDetails();

				execDetails.setPlatformBox(_cloudPlatform.selectCloudPlatform(execDetails.getCloudType()));
				platformBox = execDetails.getPlatformBox();

				if (platformBox.isEmpty()) {
					if ((cloudDetails.endsWith(".apk")) || (cloudDetails.endsWith(".ipa"))) {
						execDetails.app = cloudDetails;
					} else {
						_cloudPlatform.setMobileDetails(execDetails.getCloudDetails());
						String platform=execDetails.getPlatform();
						if (platform.equalsIgnoreCase("Android")) {
							execDetails.setActivityName(_cloudPlatform._activityName);
							execDetails.setPackageName(_cloudPlatform._packageName);
						} else if (platform.equalsIgnoreCase("ios"))
							execDetails.setBundleId(_cloudPlatform._bundleId);
					}
				} else if (platformBox.equalsIgnoreCase("SauceLabs") || platformBox.equalsIgnoreCase("BrowserStack")) {
					execDetails.setApp(execDetails.getCloudDetails());
				} else if (platformBox.equalsIgnoreCase("Pcloudy")) {
					String browser=execDetails.getBrowser();
					if(browser.equalsIgnoreCase("chrome")||browser.equalsIgnoreCase("safari")){
						execDetails.setAuthKey(execDetails.getCloudDetails());
					} else if((execDetails.getCloudDetails().endsWith(".apk"))||(execDetails.getCloudDetails().endsWith(".ipa"))){
							String[] _auth = execDetails.getCloudDetails().split("\\|");
							execDetails.setAuthKey(_auth[0]);
							execDetails.setApp(_auth[1]);
						}
					else{
						_cloudPlatform.setMobileDetails(execDetails.getCloudDetails());
						 if (execDetails.getPlatform().equalsIgnoreCase("android")) {
							 execDetails.setActivityName(_cloudPlatform._activityName);
							 execDetails.setPackageName(_cloudPlatform._packageName);
						} else if (execDetails.getPlatform().equalsIgnoreCase("ios"))
							execDetails.setBundleId(_cloudPlatform._bundleId);
					}
				}
			}
		}

		/**
		 * Resolves the provider for a non-mobile host. A case-insensitive match of the remote-box
		 * name is stored in one lowercase spelling.
		 */
		public void ExecutionIsSeleniumBox(JTable tableEM2, int actualRowEM) throws SQLException {
			Get get = new Get();
			if ((cloudId != null) && (!cloudId.isEmpty())) {
				ResultSet r = _cloudPlatform.getConfigurationValues(conEM, cloudId);
				_cloudPlatform.setConfigurationValues(r);
				String value = _cloudPlatform._cloudValue;
				cloudType = _cloudPlatform._cloudType;
				platformBox = _cloudPlatform.selectCloudPlatform(cloudType);
				if (platformBox.equalsIgnoreCase("SeleniumBox")) {
					platformBox = "seleniumbox";
				}
			} else {
				cloudType = get.CloudType(tableEM2, actualRowEM, rowEM2);
				_cloudDetails = get.AppDetails(tableEM2, actualRowEM, rowEM2);
				platformBox = _cloudPlatform.selectCloudPlatform(cloudType);
				if (platformBox.equalsIgnoreCase("SeleniumBox")) {
					platformBox = "seleniumbox";
				}
			}
		}

		/**
		 * Hybrid form of ExecutionIsSeleniumBox, writing the cloud type, details and provider into
		 * the component's ExecutionDetails.
		 */
		public void ExecutionIsSeleniumBox_Hybrid(ExecutionDetails execDetails, JTable tableEM2, int actualRowEM) throws SQLException {
			String platformBox, cloudValues;
			Get get = new Get();
			if ((execDetails.getCloudId() != null) && (!execDetails.getCloudId().isEmpty())) {
				ResultSet r = _cloudPlatform.getConfigurationValues(conEM, execDetails.getCloudId());
				_cloudPlatform.setConfigurationValues(r);
				cloudValues = _cloudPlatform._cloudValue;

				execDetails.setCloudType(_cloudPlatform._cloudType);
				execDetails.setPlatformBox(_cloudPlatform.selectCloudPlatform(execDetails.getCloudType()));

				if (execDetails.getPlatformBox().equalsIgnoreCase("SeleniumBox"))
					execDetails.setPlatformBox("seleniumbox");
			} else {
				execDetails.setCloudType(get.CloudType(tableEM2, actualRowEM, rowEM2));
				execDetails.setCloudDetails(get.AppDetails(tableEM2, actualRowEM, rowEM2));
				execDetails.setPlatformBox(_cloudPlatform.selectCloudPlatform(execDetails.getCloudType()));
				platformBox = execDetails.getPlatformBox();

				if (platformBox.equalsIgnoreCase("SeleniumBox"))
					execDetails.setPlatformBox("seleniumbox");
			}
		}

		/**
		 * A retried instance replaces its own entry, so each instance appears once. A null or
		 * non-numeric ID throws NumberFormatException.
		 */
		public void UpdateInstanceMap(String TestInstanceId, String testCaseId) {
			instancesMap.put(Integer.parseInt(TestInstanceId), Integer.parseInt(testCaseId));
		}

	}
	/**
	 * Reports the status of every linked instance of the set to qTest. The message starts as
	 * "QTest not linked" and becomes "" once linked instances are found, and then collects the
	 * error text of each failed update.
	 */
	public String updateQTestInstances(Connection con, String loggedUser, int projectId) throws Exception {
		GetFromDB db = new GetFromDB();
		ArrayList<TestInstance> instances;
		HashMap<String, String> qTestCredentials;
		String[] projectDetails;
		String message = "QTest not linked";

		try {
			instances = db.GetQTestInstanceDetails(con, jsonV.getTestInstances());

			if (instances.size() != 0) {
				System.out.println("QTest Upload Started...");

				message = "";

				qTestCredentials = db.GetQTestCredentials(con, loggedUser);
				projectDetails = db.GetQTestProject(con, projectId);

				for (TestInstance instance : instances) {
					// The stored run ID is '@'-separated: part 0 is the run ID, part 1 the run
					// name, part 3 the test case version. Fewer than four parts throws, and the
					// exception is caught below.
					String[] qTestIds = instance.QTestRunId.split("@");
					String status = "";

					// StatusId 1 is sent as PENDING and 2 as PASSED. Every other value is sent as
					// FAILED.
					if (instance.StatusId == 1)
						status = "PENDING";
					else if (instance.StatusId == 2)
						status = "PASSED";
					else
						status = "FAILED";

					message += Update_QTest_Status(qTestCredentials, projectDetails, qTestIds, status, instance);
				}
			}
		} catch (Exception ex) {
			// A known null-reference message is explained to the user. Any other failure prints
			// its stack trace. Either way the current message is returned.
			if (ex.getMessage() != null && ex.getMessage().toLowerCase()
					.contains("object reference not set to an instance of an object"))
				System.out.println(
						"If you add any new test instance after connected to test suite again you should link to test suite");
			else
				ex.printStackTrace();
		}

		return message;
	}

	/**
	 * Posts one automation log for a test run and returns "" on a 2xx response. Otherwise it
	 * returns the error text. The access token comes from the logged user's stored credentials.
	 */
	public String Update_QTest_Status(HashMap<String, String> qTestCredentials, String[] projectDetails, String[] qTestIds, String status, TestInstance instance) throws Exception {
		String accessToken = qTestCredentials.get("QTest_Token");
		String configurationName = instance.ConfigurationName;
		String reportPath = instance.ReportPath;
		// Doubles backslashes so the Windows path stays valid inside the hand-built JSON note.
		reportPath = reportPath.replace("\\", "\\\\");

		URL uri = new URL(projectDetails[0]);
		// Keeps only the scheme, host and port of the stored project URL, and drops its path.
		String url = uri.getProtocol() + "://" + uri.getAuthority();

		int qtestProjectId = Integer.parseInt(projectDetails[1]);
		// projectDetails[1] must be the numeric qTest project ID. parseInt throws on anything
		// else.
		int testRunId = Integer.parseInt(qTestIds[0]);  // qtestRunID
		int testCaseVersionId = Integer.parseInt(qTestIds[3]);
		String qTestRunName = qTestIds[1];

		DateTimeFormatter format = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
		String result = "";
		String encoded = "";
		// Start and end both use the current local time with "Z" appended. Only the status,
		// version, configuration name and report path vary.
		String requestBody = "{\"test_case_version_id\":" + testCaseVersionId + ",\"exe_start_date\":\"" + LocalDateTime.now().format(format) + "Z\",\"exe_end_date\":\"" + LocalDateTime.now().format(format) + "Z\",\"status\":\"" + status + "\",\"build_number\":\"\",\"note\":\"" + configurationName + " \\n Report Path: " + reportPath + "\",\"automation_content\":\"automation content\"}";

		// Send HTTP Post request to update test instance status in Qtest
		try {
			// The run ID and project ID go into the path of the auto-test-logs endpoint.
			HttpPost request = new HttpPost(url + "/api/v3/projects/" + qtestProjectId + "/test-runs/" + testRunId + "/auto-test-logs");
			request.addHeader("Authorization", "bearer " + accessToken);
			request.addHeader("Content-Type", "application/json");

			request.setEntity(new StringEntity(requestBody));

			// Execute with Proxy
			if (ConfigurationHelper.isProxyEnabled()) {
				// Proxy credentials are sent as a Basic Proxy-Authorization header on this
				// request, with the proxy host and port taken from the configured proxy URL.
				String userName = ConfigurationHelper.getProxyCredentials("proxyUserName");
				String password = ConfigurationHelper.getProxyCredentials("proxyPassword");
				HashMap<String, String> proxyValues = ConfigurationHelper.proxyValues();
				String unPwd = userName + ":" + password;

				URL proxyURL = new URL(proxyValues.get("proxyaddress")); // the proxy address is expected to be a URL
				String proxyAddr = proxyURL.getHost();
				// java.net.URL.getPort returns -1 when the proxy URL has no explicit port.
				int port = proxyURL.getPort();
				boolean byPassOnLocal = Boolean.parseBoolean(proxyValues.get("bypassonlocal"));
				// Base64 of "user:password", as Basic authentication requires.
				encoded = Base64.getEncoder().encodeToString(unPwd.getBytes()); // here we pass the credentials
				HttpHost proxy = new HttpHost(proxyAddr, port);
				RequestConfig requestConfig = RequestConfig.custom().setProxy(proxy).build();

				request.setConfig(requestConfig);
				request.addHeader("Proxy-Authorization", "Basic " + encoded);
			}

			// Try-with-resources closes both the response and the client after each call.
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
					CloseableHttpResponse response = httpClient.execute(request)) {

				if (response != null) { // set status code:
					if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
						// The success body is read and discarded, and "" signals success.
						EntityUtils.toString(response.getEntity());
						return "";
					} else {
						String resultStr = EntityUtils.toString(response.getEntity());

						// A missing test run is replaced by a hint naming the run. Any other error
						// body is returned as it is.
						if (resultStr.toLowerCase().contains("not found test run with id = ")) {
							result = "Test-run is not found for " + qTestRunName + ". Please update manually in qTest and then link again";
						} else {
							result = resultStr;
						}
					}
				}
			} catch (Exception ex) {
				// Transport failures return the exception message. A null response leaves the
				// result as "".
				result = ex.getMessage();
			}

			System.out.println(result);
			return result;
		} catch (Exception ex) {
			// Failures while building the request, such as a bad proxy URL, also return only the
			// message.
			result = ex.getMessage();
			return result;
		}

	}


}
