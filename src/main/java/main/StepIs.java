/*
 * Resolves and runs one test step, or each sub-step of a component step, by replacing datasheet
 * references in the step's value, locator or API body with values fetched through GetFromDB, then
 * handing the step to Execute. TestCase and Component classify a step by whether its value and
 * locator start with or contain the local prefix LocalDs or the global prefix GlobalDS, and
 * whether its action starts with "CUSTOM". They then dispatch to one resolver method. The current
 * iteration and the list of encrypted parameter names live in per-thread statics, so helper StepIs
 * instances created on the same thread share them. Most lookups query twice: once to test for a
 * row, then again for a fresh ResultSet that becomes a JTable read at actualRow.
 */
package main;

import dataBase.Get;
import dataBase.GetDataSheetName;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import report.TestReporter;

import dordaBex.DriverHandlerAPI;
import dordaBex.DriverHandlerSource;
import dordaBex.DynamicTCDriverHandler;
import dordaBex.ExecutionDetails;
import dordaBex.GetFromDB;
import dordaBex.TestType;

public class StepIs {
	/**
	 * The step being run. In Component it is the parent step whose component sub-steps are fetched
	 * and run one by one.
	 */
	StepObject objeto;
	String LocalDs ;
	/**
	 * Per-thread so parallel executions keep separate iterations. get() unboxes the value, so
	 * getActualIteration throws NullPointerException on a thread where setActualIteration never
	 * ran; both constructors set it.
	 */
	private static ThreadLocal<Integer> actualIteration = new ThreadLocal<>();
	int Id;
	TestReporter tr;
	int projectId ;
	Connection con;
	Generate generate;
	Execute execute ;
	GetFromDB DB ;
	BuildTableModel btm;
	GetDataSheetName gdsn ;
	/**
	 * Row index passed to the Get readers. Component rewrites it to row - 1 and then parameterRow
	 * - 1, and the resolver methods read whatever was written last.
	 */
	int actualRow ;
	/**
	 * Shared between Component and the resolvers: Component fills it from the component parameter
	 * table, and resolvers copy it into the step value when componentId > 0. CustomAction
	 * overwrites it with the step value.
	 */
	String parameterValue;
	String GlobalDS;
	DriverHandlerSource driver;
	ResultSet resultadoInitial ;
	Get get ;
	int stepSection ;
	String testSuiteReportPath ;
	int testInstanceId ;
	/**
	 * Set only by the second constructor. setDriver dereferences it without a check, so only call
	 * setDriver when it is non-null.
	 */
	DynamicTCDriverHandler payload;
	RemoteExecution hybridExecution ;
	/**
	 * Stored only by the first constructor. With the second constructor these fields stay null and
	 * feed every later datasheet lookup.
	 */
	Integer globalDatasheetId;
	Integer localDatasheetId;
	/**
	 * Names of encrypted parameters for the step now being resolved on this thread.
	 * searchForEncryptedParameters replaces the list before each step is resolved rather than
	 * adding to it.
	 */
	public static ThreadLocal<ArrayList<String>> encryptedParameterNames = new ThreadLocal<> ();  
	
	/**
	 * Stores the step context and creates fresh helper objects. It also sets the calling thread's
	 * iteration, so constructing any instance overwrites the iteration seen by every other StepIs
	 * on that thread.
	 */
	public StepIs( DriverHandlerSource driver, ResultSet resultadoInitial, StepObject step, Connection con, String LocalDs, int actualIteration, int Id, TestReporter tr, int projectId, int actualRow, String GlobalDS, int stepSection, String testSuiteReportPath, int testInstanceId, Integer localDatasheetId, Integer globalDatasheetId ){
		this.objeto = step;
		this.LocalDs = LocalDs ;
		setActualIteration(actualIteration);
		this.Id = Id ;
		this.tr = tr;
		this.projectId = projectId ;
		this.generate = new Generate();
		// The Execute helper gets the datasheet ids given to this constructor, so Execute and this
		// instance's lookups use the same sheets.
		this.execute = new Execute( globalDatasheetId, localDatasheetId);
		this.DB = new GetFromDB();
		this.btm = new BuildTableModel();
		this.con = con;
		this.gdsn = new GetDataSheetName();
		this.actualRow = actualRow ;
		this.GlobalDS = GlobalDS ;
		this.driver = driver;
		this.resultadoInitial = resultadoInitial;
		this.get = new Get();
		this.stepSection = stepSection;
		this.testSuiteReportPath = testSuiteReportPath;
		this.testInstanceId = testInstanceId;
		this.localDatasheetId = localDatasheetId;
		this.globalDatasheetId = globalDatasheetId;
	}
	
	/**
	 * Constructor for runs that carry a driver payload or a remote hybrid execution. When payload
	 * is non-null, Execute takes its datasheet ids from it. Otherwise Execute gets the datasheet
	 * id fields, which are still null at this point.
	 */
	public StepIs( DriverHandlerSource driver, ResultSet resultadoInitial, StepObject step, Connection con, String LocalDs, int actualIteration, int Id, TestReporter tr, int projectId, int actualRow, String GlobalDS, int stepSection, String testSuiteReportPath, int testInstanceId, DynamicTCDriverHandler payload, RemoteExecution hybridExecution){
		this.objeto = step;
		this.LocalDs = LocalDs ;
		setActualIteration(actualIteration);
		this.Id = Id ;
		this.tr = tr;
		this.projectId = projectId ;
		this.generate = new Generate();
		if(payload != null){
			this.execute = new Execute( payload.globalDatasheetId, payload.localDatasheetId);
		}
		else {
			this.execute = new Execute( globalDatasheetId, localDatasheetId);
		}
		this.DB = new GetFromDB();
		this.btm = new BuildTableModel();
		this.con = con;
		this.gdsn = new GetDataSheetName();
		this.actualRow = actualRow ;
		this.GlobalDS = GlobalDS ;
		this.driver = driver;
		this.resultadoInitial = resultadoInitial;
		this.get = new Get();
		this.stepSection = stepSection;
		this.testSuiteReportPath = testSuiteReportPath;
		this.testInstanceId = testInstanceId;
		this.payload = payload;
		this.hybridExecution = hybridExecution;
	}
	
	/**
	 * Returns the iteration stored for the calling thread.
	 */
	public static int getActualIteration() {
		return actualIteration.get();
	}
	public static void setActualIteration(int actualIteration1) {
		actualIteration.set(actualIteration1);
	}
	
	/**
	 * Runs an API step. When the value contains LocalDs, it drops the value's last character and
	 * swaps each <DT_name> placeholder for that iteration's datasheet value. For example
	 * "/users/<DT_id>;" becomes "/users/<DT_id>", then "/users/42" if DT_id holds 42. Placeholders
	 * without a row stay as they are. The body and expected reply are substituted only when either
	 * contains "DT_".
	 */
	public void API() throws Exception{
		// Uses a local Execute and GetFromDB, not the fields, built from this instance's datasheet
		// ids.
		Execute execute = new Execute(globalDatasheetId, localDatasheetId);
		GetFromDB DB = new GetFromDB();
		DriverHandlerAPI driverApi = new DriverHandlerAPI();
		//DT Path
		if(objeto.getValue().contains(LocalDs)){
			// Removes the final character before placeholders are resolved.
			String uri = objeto.getValue().substring(0,objeto.getValue().length()-1);
			ArrayList<String> param = getDTNameInUri(uri);
			for(String parametro: param){
				// Only the first returned row is used.
				ResultSet r = DB.GetDatasheetIteration(con, parametro, getActualIteration(), Id);
				if(r.next()){
					// replaceAll treats "$" and "\" in the datasheet value as replacement syntax,
					// so such values are not inserted literally.
					uri = uri.replaceAll("<"+parametro+">", r.getString("Value"));
				}
			}
			// Stores the resolved URI on the step as well as passing it to StepAPI.
			objeto.setValue(uri);
			if(objeto.getUserSays().contains("DT_") || objeto.getBotSays().contains("DT_")){
				ChangeDTinJson(objeto,getActualIteration(),con,Id);
			}
			execute.StepAPI(objeto,driverApi,tr,projectId, getActualIteration(), Id, con, testInstanceId, uri );
		}
		//Not DT
		else{
			if(objeto.getUserSays().contains("DT_") || objeto.getBotSays().contains("DT_")){
				ChangeDTinJson(objeto,getActualIteration(),con,Id);
			}
			// Without a datasheet reference, StepAPI receives an empty URI argument, not the step
			// value.
			execute.StepAPI(objeto,driverApi,tr,projectId, getActualIteration(), Id, con, testInstanceId, ""  );
		}
	}
	/**
	 * Collects placeholder names with their angle brackets removed. Only lowercase letters may
	 * follow "DT_": "<DT_userid>" yields "DT_userid", while "<DT_userId>" or "<DT_id2>" do not
	 * match and remain in the URI. A repeated placeholder appears once per occurrence.
	 */
	private ArrayList<String> getDTNameInUri(String uri) {
		ArrayList<String> matches = new ArrayList<>();
		Pattern p = Pattern.compile("<DT_[a-z]*>");
		Matcher m = p.matcher(uri);
		while (m.find()) {
		    String param = m.group();
		    param = param.replaceAll("<", "");
		    param =param.replaceAll(">", "");
		    matches.add(param);
		}
		return matches;
	}

	/**
	 * Substitutes datasheet values into a step's userSays and botSays according to its action. Get
	 * and Delete use the whole userSays or botSays as a parameter name. Put and Post substitute
	 * inside comma-separated pieces. Any other action leaves the step unchanged. When a lookup
	 * returns several rows, the last one wins; with no row, Get and Delete keep the original text.
	 */
	public void ChangeDTinJson(StepObject paso, int actualIteration, Connection con, int Id) throws SQLException{
        // Builds the rejoined body for Put and Post; the other actions never touch it.
        String userSays = "";
        GetFromDB DB = new GetFromDB();
        switch(paso.getAction()){
		case "Get":
			// The entire userSays text is the parameter name, so it must be exactly the datasheet
			// parameter name.
			ResultSet r = DB.GetDatasheetIteration(con, paso.getUserSays() , actualIteration, Id);
			while(r.next()){
				paso.setUserSays(r.getString("Value"));
			}
			break;
		case "Put":
			// Splitting on commas means only the first quoted placeholder per piece is replaced.
			String lineas[]=paso.getUserSays().split(",");
			for(int i=0; i<lineas.length;i++){
				if(lineas[i].contains("DT_") ){
					// Matches a placeholder including its quotes, so a piece like
					// "name":"<DT_name>" with the value Ann becomes "name":"Ann".
					Pattern p = Pattern.compile("\"<DT_.*.>\"");
					Matcher m = p.matcher(lineas[i]);
					if (m.find()) {
					    String param = m.group();
					    param = param.replaceAll("<", "");
					    param =param.replaceAll(">", "");
					    param =param.replaceAll("\"", "");
					    r = DB.GetDatasheetIteration(con, param, actualIteration, Id);
					    // If no row is found, the quoted placeholder is replaced by an empty
					    // string, with no quotes.
					    String value = "";
					    while(r.next()){
					    	value = "\""+r.getString("Value")+"\"";
					    }
					    lineas[i] = lineas[i].replace(m.group(), value);
					}
				}
				// The last piece is appended without a comma, so the join reproduces the original
				// separators with no trailing comma.
				if(i == (lineas.length-1)){
					userSays = userSays + lineas[i];
				}
				else{
				userSays = userSays + lineas[i] + ",";
				}
			}
			paso.setUserSays(userSays);
			// Only Put also resolves the expected reply, using the whole botSays as the parameter
			// name.
			if(paso.getBotSays().contains("DT_")){
				r = DB.GetDatasheetIteration(con, paso.getBotSays() , actualIteration, Id);
				while(r.next()){
					paso.setBotSays(r.getString("Value"));
				}
			}
			break;
		case "Post":
			lineas=paso.getUserSays().split(",");
			for(int i=0; i<lineas.length;i++){
				if(lineas[i].contains("DT_") ){
					Pattern p = Pattern.compile("\"<DT_.*.>\"");
					Matcher m = p.matcher(lineas[i]);
					if (m.find()) {
					    String param = m.group();
					    param = param.replaceAll("<", "");
					    param =param.replaceAll(">", "");
					    param =param.replaceAll("\"", "");
					    r = DB.GetDatasheetIteration(con, param, actualIteration, Id);
					    String value = "";
					    while(r.next()){
					    	value = "\""+r.getString("Value")+"\"";
					    }
					    lineas[i] = lineas[i].replace(m.group(), value);
					}
				}
				if(i == (lineas.length-1)){
					userSays = userSays + lineas[i];
				}
				else{
				userSays = userSays + lineas[i] + ",";
				}
			}
			paso.setUserSays(userSays);
			break;
		case "Delete":
			// Delete resolves only botSays; its userSays is left as is.
			r = DB.GetDatasheetIteration(con, paso.getBotSays() , actualIteration, Id);
			while(r.next()){
				paso.setBotSays(r.getString("Value"));
			}
			break;
        } 
	}
	/**
	 * Picks the driver for a component's test type in a hybrid run. It reuses the driver cached in
	 * payload.drivers or builds one and caches it. Every component of the same type therefore
	 * shares one driver for the rest of the run.
	 */
	public void setDriver(int testCaseType) throws Exception {
		if(payload.drivers.containsKey(testCaseType)){
			driver = payload.drivers.get(testCaseType);
			
		}
		else{
			DynamicTCDriverHandler newDriver = new DynamicTCDriverHandler();
			driver = newDriver.SetDriver(testCaseType, payload);
			payload.drivers.put(testCaseType, driver);
		}
	}
	/**
	 * Switches to the remote driver for a component's test type. The step-failure flag from the
	 * current driver is carried to the new one, so an earlier failure is not lost. On a cache
	 * miss, types other than Chatbot and API get a new remote driver. Types 1 and 4 use the web
	 * execution details, 2 and 6 mobile native, and 7 desktop; any other type passes null details.
	 * On a miss for Chatbot or API, the current driver stays.
	 */
	public void setRemoteDriver(int testCaseType, int testInstanceId) throws Exception{
		boolean pastFailed = false;
		if(driver!= null){
			// With no current driver, the carried flag is false.
			pastFailed = driver.getStepFailure();
		}
		if(hybridExecution.getDrivers().containsKey(testCaseType)){
			driver = hybridExecution.getDrivers().get(testCaseType);
			driver.setStepFailure(pastFailed);
		}
		else{
			if ( (testCaseType != TestType.Chatbot.getType() && testCaseType != TestType.API.getType()) ){
				//Generate new Driver for components
				ExecutionDetails  execution = null;
				//Set Execution Details for specific test type
				switch (testCaseType) {
				case 1 :
					execution = hybridExecution.jsonV.getExecutions().getWeb();
					break;
				case 2 :
					execution = hybridExecution.jsonV.getExecutions().getMobileNative();
					break;
				case 4 : 
					execution = hybridExecution.jsonV.getExecutions().getWeb();
					break;
				case 6: 
					execution = hybridExecution.jsonV.getExecutions().getMobileNative();
					break;
				case 7 : 
					execution = hybridExecution.jsonV.getExecutions().getDesktop();
					break;
				default:
					break;
				}
				// Builds a platform session from the hybrid run's settings, but with this
				// component's test type and execution details.
				RemoteExecution remoteExecution = new RemoteExecution(hybridExecution.TestInstanceId, execution, hybridExecution.jsonV, hybridExecution.driver, hybridExecution._cloudPlatform, hybridExecution.connection, hybridExecution.TestCaseName, hybridExecution.TestCaseName, hybridExecution.testSuiteReportPath, testCaseType, hybridExecution.rowEM2, hybridExecution.driverRetriesCounter);
				driver = remoteExecution.SetPlatform();
				driver.setStepFailure(pastFailed);
				// The new driver becomes the hybrid run's current driver and is cached under the
				// type for later components.
				hybridExecution.driver = driver;
				hybridExecution.drivers.put(testCaseType, driver);
			}
		}
	}
	/**
	 * Runs a component step: writes its report header, selects the driver for the component's test
	 * type, then fetches and runs each sub-step row in order. A sub-step's parameter and resolver
	 * are chosen from parameterValue, not from the step's own value as in TestCase.
	 */
	public void Component() throws Exception {
		tr.writeComponentHeader(objeto.stepNumber, objeto.description,
				objeto.action.toString(), objeto.componentId);
		// Driver switching happens only for a hybrid payload, or for a remote hybrid execution
		// with a positive instance id. Otherwise the driver given to the constructor is used for
		// every sub-step.
		if(payload!= null && TestType.Hybrid.getType() == payload.testCaseType){
			int componentType = DB.GetComponentTestType(con, objeto.componentId);
			setDriver(componentType);
		}
		else if(hybridExecution!= null && testInstanceId > 0){
			int componentType = DB.GetComponentTestType(con, objeto.componentId);
			setRemoteDriver(componentType, testInstanceId);
		}
		ResultSet componentSteps = DB.GetComponentSteps(con, Id, objeto);
		JTable componentStepsTable = generate.Table(componentSteps, btm);
		for (int row = 0; row < componentStepsTable.getRowCount(); row++) {
			// When the driver reports steps to skip, this row is consumed without running and the
			// counter goes down by one.
			if(driver!= null && driver.skipNextStep()){
				driver.decreaseStepsToSkip();
			}
			else{
			// Passed along with row to Get.Steps and kept in the field for later reads.
			actualRow = row - 1;
			StepObject componente = get.Steps(componentStepsTable, actualRow, row,objeto.getStepNumber(), objeto.getDescription(), objeto.screenshot,
					objeto.getObjectDictionary(), objeto.getComponentId(), objeto.stepSection, objeto.getId());
			ResultSet parameterValueFromDB = DB.GetParameterValueFromDB(con, Id,
					objeto, componente);
			// The first query only tests for a row; a fresh result set is fetched because the
			// cursor has already moved.
			if (parameterValueFromDB.next()) {
				parameterValueFromDB = DB.GetParameterValueFromDB(con, Id, objeto,
						componente);
				JTable parameterValueTable = generate.Table(parameterValueFromDB, btm);
				// The counter advances by two each pass and each pass overwrites the sub-step's
				// value, so the last row visited decides the value.
				for (int parameterRow = 0; parameterRow < parameterValueTable.getRowCount(); parameterRow++, parameterRow++) {
					actualRow = parameterRow - 1;
					parameterValue = get.GetParameterValue(parameterValueTable, actualRow,
							parameterRow);
					componente.setValue(parameterValue);
				}
			}
			else {
				// With no parameter row, parameterValue is empty and the resolvers below see no
				// datasheet prefix in it.
				parameterValue = "";
			}
			// Get encrypted values
			boolean value_LDS = componente.getValue().toString().startsWith(LocalDs);
			boolean value_GDS = componente.getValue().toString().startsWith(GlobalDS);
			searchForEncryptedParameters( value_LDS, value_GDS, componente );
			// Check if step should be skipped
			componente.ValidateActionIfValueExistSkip(parameterValue);
			if(!componente.getSkipStep()){
			ResultSet resultado = DB.GetTestCaseWithoutIteration(con, Id);
			String array[] = null;
			boolean VerifyPropertyIsLocalDatasheet = false, VerifyPropertyIsGlobalDatasheet = false;
			// Strip the <"..."> wrapper from the value
			String robotKeyFromDS = componente.getValue().toString();
			
			// A value wrapped as <"..."> is unwrapped, so <"ENTER"> becomes ENTER before dispatch.
			if( robotKeyFromDS.startsWith("<\"") && robotKeyFromDS.endsWith("\">") ) { 
				componente.setValue(robotKeyFromDS.substring(2,robotKeyFromDS.length()-2));
			}
			// For Verify Property, parameterValue has the form property:name. When name starts
			// with GlobalDS, it is resolved below and rejoined as property:value.
			if (componente.getAction().equalsIgnoreCase("Verify Property")) {
				array = parameterValue.split(":");
				if (array.length > 1 && array[1].startsWith(LocalDs)) {
					VerifyPropertyIsLocalDatasheet = true;
				} else if (array.length > 1 && array[1].startsWith(GlobalDS)) {
					VerifyPropertyIsGlobalDatasheet = true;
				}
			}
			if (VerifyPropertyIsGlobalDatasheet) {
				resultado = DB.GetGlobalDatasheetParameter(con,	array[1], projectId, globalDatasheetId);
				if (resultado.next()) {
					resultado = DB.GetGlobalDatasheetParameter(con,
							array[1], projectId, globalDatasheetId);
					JTable table2 = generate.Table(resultado, btm);
					Object globalValue = get.GlobalParameter(table2,
							actualRow, 1);
					execute.StepFromDTComponente(componente, objeto,
							driver, array[0]+":"+globalValue, tr, con, Id,
							getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
					// Returning here also leaves the row loop, so no later sub-step of this
					// component runs.
					return; // the step ran with the global value
				}
			}
				// The first matching branch wins. When both parameter and locator are local, the
				// first branch fails because the locator contains LocalDs, the second fails
				// because the parameter starts with LocalDs, and the third runs. Every branch
				// before the final else excludes CUSTOM actions, so all custom actions end up in
				// the else.
				if ( parameterValue.toString().startsWith(LocalDs)
						&& !componente.getAction().toString().startsWith("CUSTOM") 
						&& !componente.getLocatorValue().toString().startsWith(LocalDs)
						&& !componente.getLocatorValue().toString().contains(LocalDs)) {
					ParameterValueIsLocalDatasheet(componente);
				} else if ( !parameterValue.toString().startsWith(LocalDs)
						&& !parameterValue.toString().startsWith(GlobalDS)
						&& !componente.getAction().toString().startsWith("CUSTOM") 
						&& (componente.getLocatorValue().toString().startsWith(LocalDs)
								|| componente.getLocatorValue().toString().contains(LocalDs))
						&& !componente.getLocatorValue().toString().startsWith(GlobalDS)
						&& !componente.getLocatorValue().toString().contains(GlobalDS)) {
					LocatorTypeIsLocalDataSheet( componente );
				} else if (parameterValue.toString().startsWith(LocalDs)
						&& !componente.getAction().toString().startsWith("CUSTOM")
						&& (componente.getLocatorValue().toString().startsWith(LocalDs)
								|| componente.getLocatorValue().toString().contains(LocalDs))) {
					ParameterAndLocatorTypeAreLocalDataSheet(componente);
				} else if ( parameterValue.toString().startsWith(GlobalDS)
						&& !componente.getAction().toString().startsWith("CUSTOM")
						&& !componente.getLocatorValue().startsWith(LocalDs)
						&& !componente.getLocatorValue().toString().contains(GlobalDS)) {
					ParameterValueIsGlobalDatasheet(componente);
				} else if ( !parameterValue.toString().startsWith(GlobalDS) && !parameterValue.toString().startsWith(LocalDs)
						&& !componente.getAction().toString().startsWith("CUSTOM")
						&& (componente.getLocatorValue().toString().startsWith(GlobalDS)
								|| componente.getLocatorValue().toString().contains(GlobalDS))) {
					LocatorTypeIsGlobalDataSheet(componente);
				} else if (parameterValue.toString().startsWith(GlobalDS)
						&& !componente.getAction().toString().startsWith("CUSTOM")
						&& (componente.getLocatorValue().toString().startsWith(GlobalDS)
								|| componente.getLocatorValue().toString().contains(GlobalDS)
								|| componente.getLocatorValue().toString().startsWith(LocalDs)
								|| componente.getLocatorValue().toString().contains(LocalDs))) {
					ParameterAndLocatorTypeAreGlobalDataSheet( componente );
				} else { // desktop
					if(objeto.getTestCaseType() == TestType.Desktop.getType()){
						execute.Step(componente, objeto, driver, parameterValue, tr, GlobalDS, LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);
					}
					else if ( componente.getAction().toString().startsWith("CUSTOM") ){ // CUSTOM ACTION
						CustomAction(componente);
					}else{
						execute.Step(componente, objeto, driver, parameterValue, tr, GlobalDS, LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);
					}
				}
			
		}
		}
		}
	}

	/**
	 * Resolves a step whose value names a local datasheet parameter. A component step first takes
	 * parameterValue as its value, so that parameter name is the one looked up. With a row for
	 * this iteration, column 1 at actualRow becomes the value and locatorValue is copied into
	 * userSays. Without a row, the step runs with its unresolved value.
	 */
	public void ParameterValueIsLocalDatasheet(StepObject step) throws Exception {
		if (step.componentId > 0) {
			step.setValue(parameterValue);
		}
		ResultSet resultadoDT = DB.GetDatasheetIteration(con, 
				step.value, getActualIteration(), Id);
		if (resultadoDT.next()) {
			resultadoDT = DB.GetDatasheetIteration(con, 
					step.value, getActualIteration(), Id);
			JTable tableDT = generate.Table(resultadoDT, btm);
			Object DT = get.DataSheet(tableDT,actualRow, 1);
			step.userSays = step.locatorValue;
			execute.StepFromDTComponente( step,objeto,driver,DT,tr,con,Id,getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
		}else{
			execute.Step( step,objeto,driver,step.getValue(),tr,GlobalDS,LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);
		}
	}

	/**
	 * Resolves a local datasheet reference in the locator. An Xpath locator with a datasheet
	 * reference is rebuilt by gdsn.fromXpath and stored in userSays. Any other non-null locator
	 * type takes the second branch, because || binds looser than &&, and the whole locator value
	 * is looked up as a local parameter name. With a row, the resolved text goes to userSays;
	 * otherwise the step runs unresolved.
	 */
	public void LocatorTypeIsLocalDataSheet(StepObject step) throws Exception {
		if (step.getLocatorType().equals("Xpath")	&& (	step.getLocatorValue().contains(LocalDs) 
				|| objeto.getLocatorValue().contains(GlobalDS))) {
			String data = gdsn.fromXpath(con, step,getActualIteration(), Id, btm, actualRow, driver, tr, GlobalDS, LocalDs, projectId, globalDatasheetId, localDatasheetId);
			if (step.componentId > 0) {
				step.setValue(parameterValue);
			}
			step.setUserSays(data);
			execute.StepFromDTComponente(step, objeto,driver, data, tr, con, Id,getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
		} else if ( step.getLocatorType() != null ||  step.getLocatorType().equals("Xpath")
			&& (!step.getLocatorValue().contains(LocalDs)
			&& !step.getLocatorValue().contains(GlobalDS))){
				ResultSet resultadoDT = DB.GetDatasheetIteration(con, 
					step.getLocatorValue(), getActualIteration(), Id);
				if (resultadoDT.next()) {
					resultadoDT = DB.GetDatasheetIteration(con,
							step.getLocatorValue(), getActualIteration(), Id);
					JTable tableDT = generate.Table(resultadoDT, btm);
					Object DT = get.DataSheet(tableDT, actualRow, 1);
					step.setUserSays(DT.toString());
					execute.StepFromDTComponente(step, objeto,
							driver, DT, tr, con, Id,
							getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
				} else {
					execute.Step( step,objeto,driver,step.getValue(),tr,GlobalDS,LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);
				}
		}
	}

	/**
	 * Resolves both a local value and a local locator. The value is resolved first into
	 * stepValueDT, which stays "" when there is no row, and that result is what the final branch
	 * passes on. The locator query is opened early but read only in the last branch.
	 */
	public void ParameterAndLocatorTypeAreLocalDataSheet(StepObject step) throws Exception {
		Object stepValueDT = "";
		ResultSet stepValueResult = DB.GetDatasheetIteration(con, 
				step.getValue(), getActualIteration(), Id);
		ResultSet stepLocatorResult = DB.GetDatasheetIteration(con, 
				step.getLocatorValue(), getActualIteration(), Id);
		if (stepValueResult.next()) {
			stepValueResult = DB.GetDatasheetIteration(con, 
					step.getValue(), getActualIteration(), Id);
			JTable tableDT = generate.Table(stepValueResult, btm);
			stepValueDT = get.DataSheet(tableDT, actualRow, 1);
		}
		if (step.getLocatorType().equals("Xpath")	&& (	step.getLocatorValue().contains(LocalDs) 
				|| step.getLocatorValue().contains(GlobalDS))) {
			// The Xpath path sends fromXpath's text, not stepValueDT, as the step data.
			String data = gdsn.fromXpath(con, step,getActualIteration(), Id, btm, actualRow, driver, tr, GlobalDS, LocalDs, projectId, globalDatasheetId, localDatasheetId);
			if (step.componentId > 0) {
				step.setValue(parameterValue);
			}
			step.setUserSays(data);
			execute.StepFromDTComponente( step, objeto, driver, data, tr, con, Id, getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
		} else if ( step.getLocatorType() == null && (!step.getLocatorType().toString().equals("Xpath")
						|| step.getLocatorValue().toString().contains(LocalDs)
						|| step.getLocatorValue().toString().contains(GlobalDS))) {
			execute.Step( step, objeto, driver, parameterValue, tr, GlobalDS, LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);			
		} else {
				// The locator is checked for a global reference before a local one. If both
				// appear, the global value wins; if no row is found, userSays keeps its earlier
				// text.
				if(step.getLocatorValue().contains(GlobalDS)){
					ResultSet resultadoGDT = DB.GetGlobalDatasheetParameter(con, step.getLocatorValue(), projectId, globalDatasheetId);
					if(resultadoGDT.next()){
						 resultadoGDT = DB.GetGlobalDatasheetParameter(con, step.getLocatorValue(), projectId, globalDatasheetId);
						 JTable table2 = generate.Table(resultadoGDT, btm);
						 Object globalValueForLocator = get.GlobalParameter(table2, actualRow, 1);
						 if (step.componentId > 0) {
								step.setValue(parameterValue);
						 }
						 step.setUserSays(globalValueForLocator.toString());
					}
				} else if(step.getLocatorValue().contains(LocalDs)){
					if ( stepLocatorResult.next()) {
						stepLocatorResult = DB.GetDatasheetIteration(con, 
								step.getLocatorValue(), getActualIteration(), Id);
						JTable tableDT = generate.Table(stepLocatorResult, btm);
						Object DT = get.DataSheet(tableDT, actualRow, 1);
						if (step.componentId > 0) {
							step.setValue(parameterValue);
						}
						step.setUserSays(DT.toString());
					}
				}	
				// Every path through this else branch runs here with the value resolved at the
				// top.
				execute.StepFromDTComponente(step, objeto,
						driver, stepValueDT, tr, con, Id,
						getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
		}
	}

	/**
	 * Resolves a step whose value names a global datasheet parameter, in the same way
	 * ParameterValueIsLocalDatasheet handles a local one. This replaces the resultadoInitial
	 * field, so the constructor's result set is no longer held. A missing row runs the step with
	 * the raw name.
	 */
	public void ParameterValueIsGlobalDatasheet(StepObject step) throws Exception {
		if (step.componentId > 0) {
			step.setValue(parameterValue);
		}
		resultadoInitial = DB.GetGlobalDatasheetParameter(con,
				step.value, projectId, globalDatasheetId);
		if (resultadoInitial.next()) {
			resultadoInitial = DB.GetGlobalDatasheetParameter(con,
					step.value, projectId, globalDatasheetId);
			JTable table2 = generate.Table(resultadoInitial, btm);
			Object globalValue = get.GlobalParameter(table2, actualRow, 1);
			execute.StepFromDTComponente(step, objeto, driver, globalValue, tr, con, Id,getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
		}else{
			execute.Step( step,objeto,driver,step.value,tr,GlobalDS,LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);	
		}
	}

	/**
	 * Resolves a global datasheet reference in the locator. Xpath locators with a datasheet
	 * reference go through fromXpath. Any other non-null locator type has its full locator value
	 * looked up as a global parameter; the result goes to userSays and is also passed as the step
	 * data. Without a row, the step runs with its value.
	 */
	public void LocatorTypeIsGlobalDataSheet(StepObject step) throws Exception {
		if (step.getLocatorType().equals("Xpath")	&& (	step.getLocatorValue().contains(LocalDs) 
				|| step.getLocatorValue().contains(GlobalDS))) {
			String data = gdsn.fromXpath(con, step,	getActualIteration(), Id, btm, actualRow, driver, tr, GlobalDS, LocalDs, projectId, globalDatasheetId, localDatasheetId);
			if (step.componentId > 0) {
				step.setValue(parameterValue);
			}
			step.setUserSays(data);
			execute.StepFromDTComponente( step, objeto, driver, data, tr, con, Id, getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection); 
		} else if ( step.getLocatorType() != null ||  step.getLocatorType().equals("Xpath")
			&& (!step.getLocatorValue().contains(LocalDs)
			&& !step.getLocatorValue().contains(GlobalDS))) {
				ResultSet resultado = DB.GetGlobalDatasheetParameter(con,
						step.getLocatorValue(), projectId, globalDatasheetId);
				if (resultado.next()) {
					resultado = DB.GetGlobalDatasheetParameter(con,
							step.getLocatorValue(), projectId, globalDatasheetId);
					JTable table2 = generate.Table(resultado, btm);
					Object globalValue = get.GlobalParameter(table2, actualRow, 1);
					if (step.componentId > 0) {
						step.setValue(parameterValue);
					}
					step.setUserSays(globalValue.toString());
					execute.StepFromDTComponente( step, objeto, driver, globalValue, tr, con, Id, getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection); 
				}
				else{
					if (step.componentId > 0) {
						step.setValue(parameterValue);
					}
					execute.Step( step,objeto,driver,step.getValue(),tr,GlobalDS,LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);
				}
		}
	}

	/**
	 * Resolves both a global value and a datasheet locator. globalValue defaults to the step's
	 * value as it was before a component step takes parameterValue. It is replaced only when the
	 * lookup, using the possibly replaced value, finds a row. The locator is then resolved as in
	 * ParameterAndLocatorTypeAreLocalDataSheet.
	 */
	public void ParameterAndLocatorTypeAreGlobalDataSheet(StepObject step)throws Exception {
		Object globalValue = step.getValue();
		if (step.componentId > 0) {
			step.setValue(parameterValue);
		}
		ResultSet resultado = DB.GetGlobalDatasheetParameter(con, step.getValue(), projectId, globalDatasheetId);
		if ( resultado.next()) {
			resultado = DB.GetGlobalDatasheetParameter(con,
					step.getValue(), projectId, globalDatasheetId);
			JTable table2 = generate.Table(resultado, btm);
			globalValue = get.GlobalParameter(table2, actualRow, 1);
		}
		// Both locator queries are opened before branching; each is read only in the matching
		// global or local branch below.
		ResultSet globalLocatorResult = DB.GetGlobalDatasheetParameter(con, step.getLocatorValue(), projectId, globalDatasheetId);
		ResultSet resultadoDT = DB.GetDatasheetIteration(con, 
				step.getLocatorValue(), getActualIteration(), Id);
		if (step.getLocatorType().equals("Xpath") && ( step.getLocatorValue().contains(LocalDs) || step.getLocatorValue().contains(GlobalDS) )) {
			String data = gdsn.fromXpath(con, step,	getActualIteration(), Id, btm, actualRow, driver, tr, GlobalDS, LocalDs, projectId, globalDatasheetId, localDatasheetId);
			if (step.componentId > 0) {
				step.setValue(parameterValue);
			}
			step.setUserSays(data);
			execute.StepFromDTComponente(  step, objeto,driver,globalValue,tr,con,Id, getActualIteration(),GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection  ); 
		} else if ( step.getLocatorType() == null && (!step.getLocatorType().equals("Xpath")
						|| step.getLocatorValue().contains(LocalDs)
						|| step.getLocatorValue().contains(GlobalDS))) {
			execute.Step( step, objeto, driver, step.getValue(), tr, GlobalDS, LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);		
		}
		else{
			if( step.getLocatorValue().contains(GlobalDS) ){
				if ( globalLocatorResult.next()) {
					globalLocatorResult = DB.GetGlobalDatasheetParameter(con,
							step.getLocatorValue(), projectId, globalDatasheetId);
					JTable table2 = generate.Table(globalLocatorResult, btm);
					Object globalValueForLocator = get.GlobalParameter(table2, actualRow, 1);
					if (step.componentId > 0) {
						step.setValue(parameterValue);
					}
					step.setUserSays(globalValueForLocator.toString());
				}		
			}
			else if(step.getLocatorValue().contains(LocalDs)){
				if ( resultadoDT.next() ) {
						resultadoDT = DB.GetDatasheetIteration(con, 
							step.getLocatorValue(), getActualIteration(), Id);
						JTable tableDT = generate.Table(resultadoDT, btm);
					Object DT = get.DataSheet(tableDT,
						actualRow, 1);
					
					if (step.componentId > 0) {
						step.setValue(parameterValue);
					}
					step.setUserSays(DT.toString());
				}							
			}
			// Runs with globalValue whether or not a locator row was found.
			execute.StepFromDTComponente( step, objeto, driver, globalValue, tr, con, Id, getActualIteration(), GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
		}
		
	}

	/**
	 * Loads the custom action definition, from the component table when componentId is non-zero
	 * and from the test case table otherwise. It then resolves the step's parameters and runs the
	 * action. For a comma-separated value, each trimmed piece is kept or replaced by its datasheet
	 * value and followed by a comma. So "a, X" with X resolving to 5 becomes "a,5,". A single
	 * value has no trailing comma, and a null value becomes "".
	 */
	public void CustomAction(StepObject step) throws Exception {
		ResultSet resultadoCA = null;
			if (step.componentId != 0) {
				resultadoCA = DB.GetCAComponent(con, step, Id);
			} else {
				resultadoCA = DB.GetCA(con, step, Id);
			}
			JTable table2 = generate.Table(resultadoCA, btm);
			CustomActionFromDb CA = get.CustomAction(table2,actualRow, 1);
			// Overwrites the shared parameterValue field with the step's own value.
			parameterValue = step.getValue();
			String parameterVal = "";
			if (parameterValue != null && parameterValue.toString().contains(",")) {
				String params[] = parameterValue.split(",");
				for (String parameter : params) {
					String param = parameter.trim();
					if (!param.startsWith(LocalDs)
							&& !param.startsWith(GlobalDS)) {
						parameterVal = parameterVal
								+ param.toString() + ",";
					}
					else {
						if (param.startsWith(LocalDs)) {
							ResultSet resultadoDT = DB.GetDatasheetIteration(con,
							param, getActualIteration(), Id);
							if (resultadoDT.next()) {
								resultadoDT = DB.GetDatasheetIteration(con,
								param.trim(), getActualIteration(), Id);
								JTable tableDT = generate.Table(resultadoDT, btm);
								parameterVal = parameterVal
								+ get.DataSheet(tableDT,actualRow, 1).toString() + ",";
							}
							else{
								// A datasheet reference without a row is kept as written.
								parameterVal = parameterVal + param.trim().toString()+ ",";
							}
						}
						if (param.startsWith(GlobalDS)) {
							ResultSet resultado = DB.GetGlobalDatasheetParameter(con,
							param, projectId, globalDatasheetId);
							if (resultado.next()) {
								resultado = DB.GetGlobalDatasheetParameter(con,
								param, projectId, globalDatasheetId);
								JTable tableGDT = generate.Table(resultado, btm);
								parameterVal = parameterVal
								+ get.GlobalParameter(tableGDT,actualRow, 1) + ",";
							}
							else{
								parameterVal = parameterVal + param.toString()+ ",";
							}
						}
					}
				}
			} else if (parameterValue != null && parameterValue.toString().startsWith(LocalDs)) {
				ResultSet resultadoDT = DB.GetDatasheetIteration(con,
				parameterValue.toString(), getActualIteration(), Id);
				if (resultadoDT.next()) {
					resultadoDT = DB.GetDatasheetIteration(con,
					parameterValue.toString(), getActualIteration(), Id);
					JTable tableDT = generate.Table(resultadoDT, btm);
					parameterVal = get.DataSheet(tableDT, actualRow,1).toString();
				}
				else{
					parameterVal = parameterValue.toString();
				}
			} else if (parameterValue != null && parameterValue.startsWith(GlobalDS)) {
				ResultSet resultado = DB.GetGlobalDatasheetParameter(con,
				parameterValue.toString(), projectId, globalDatasheetId);
				if (resultado.next()) {
					resultado = DB.GetGlobalDatasheetParameter(con,
					parameterValue.toString(), projectId, globalDatasheetId);
					JTable tableGDT = generate.Table(resultado, btm);
					parameterVal = get.GlobalParameter(tableGDT, actualRow,1).toString();
				}
				else{
					parameterVal = parameterValue.toString();
				}
			} else if (parameterValue != null) {
				parameterVal = parameterValue.toString();
			}
			// The resolved list replaces the step value and is also passed separately to
			// StepCAcomponent.
			step.setValue(parameterVal);
			execute.StepCAcomponent(step, objeto, driver, CA, con, tr, Id, getActualIteration(),parameterVal, GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
	}

	/**
	 * Runs a test case step that is not part of a component. It unwraps <"..."> values, sends API
	 * steps to API, and collects encrypted parameter names. It then dispatches on the step's own
	 * value and locator prefixes, in the same order as Component. Each resolver runs on a fresh
	 * StepIs built with the first constructor, which gets this instance's datasheet ids but not
	 * payload or hybridExecution. The new instance's parameterValue starts null.
	 */
	public void TestCase(int testCaseType) throws Exception {
		String array[] = null;
		boolean VerifyPropertyIsLocalDS = false, VerifyPropertyIsGlobalDS = false;
		if (objeto.getAction().equals("Verify Property")) {
			array = objeto.getValue().split(":");
			if (array.length > 1 && array[1].startsWith(LocalDs)) {
				VerifyPropertyIsLocalDS = true;
			} else if (array.length > 1 && array[1].startsWith(GlobalDS)) {
				VerifyPropertyIsGlobalDS = true;
			}
		}
		String robotKeyFromDS = objeto.getValue().toString();
		// Unwraps <"..."> before the flags below are computed, so value_LDS and value_GDS see the
		// bare text.
		if( robotKeyFromDS.startsWith("<\"") && robotKeyFromDS.endsWith("\">") ) { 
			objeto.setValue(robotKeyFromDS.substring(2,robotKeyFromDS.length()-2));
		}
		if (objeto.getAction().equalsIgnoreCase("Verify Property")) {
			array = objeto.getValue().split(":");
			if (array.length > 1 && array[1].startsWith(LocalDs)) {
				VerifyPropertyIsLocalDS = true;
			} else if (array.length > 1 && array[1].startsWith(GlobalDS)) {
				VerifyPropertyIsGlobalDS = true;
			}
		}
		if(testCaseType == TestType.API.getType()){
			StepIs stepIs = new StepIs(driver, resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
			stepIs.API();
			// API steps skip encrypted-name collection and the datasheet dispatch below.
			return; // an API step runs only as API
		}
		
		boolean value_LDS = objeto.getValue().toString().startsWith(LocalDs);
		boolean value_GDS = objeto.getValue().toString().startsWith(GlobalDS);
		boolean locator_sw_LDS = objeto.getLocatorValue().toString().startsWith(LocalDs);
		boolean locator_c_LDS = objeto.getLocatorValue().toString().contains(LocalDs);
		boolean customAction = objeto.getAction().toString().startsWith("CUSTOM");
		// Get encrypted values
		searchForEncryptedParameters( value_LDS, value_GDS, objeto );
		if ( value_LDS
				&& !customAction
				&& !locator_sw_LDS
				&& !locator_c_LDS) {
			StepIs stepIs = new StepIs(driver, resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
			stepIs.ParameterValueIsLocalDatasheet(objeto);
		} else {
			boolean locator_sw_GDS = objeto.getLocatorValue().toString().startsWith(GlobalDS);
			boolean locator_c_GDS = objeto.getLocatorValue().toString().contains(GlobalDS);			
			if (!value_LDS
					&& !value_GDS
					&& !customAction 
					&& (locator_sw_LDS || locator_c_LDS )
					&& !locator_sw_GDS
					&& !locator_c_GDS) {
				StepIs stepIs = new StepIs( driver, resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
				stepIs.LocatorTypeIsLocalDataSheet( objeto );
			} else if ( value_LDS
					&& !customAction  
					&& (locator_sw_LDS || locator_c_LDS)
					) {
				StepIs stepIs = new StepIs(driver, resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
				stepIs.ParameterAndLocatorTypeAreLocalDataSheet(objeto);
			} else if ( value_GDS
					&& !customAction
					&& !locator_sw_LDS 
					&& !locator_c_GDS) {
				StepIs stepIs = new StepIs(driver, resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
				stepIs.ParameterValueIsGlobalDatasheet(objeto);
			} else if (!value_GDS 
					&& !value_LDS
					&& !customAction
					&& (locator_sw_GDS || locator_c_GDS) 
					) {
				StepIs stepIs = new StepIs(driver,resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
				stepIs.LocatorTypeIsGlobalDataSheet( objeto );
			} else if ( value_GDS
					&& !customAction
					&& (locator_sw_GDS  
					|| locator_c_GDS 
					|| locator_sw_LDS
					|| locator_c_LDS)
					) {
				StepIs stepIs = new StepIs(driver,resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
				stepIs.ParameterAndLocatorTypeAreGlobalDataSheet(objeto);
			} else if ( customAction ) { 
				StepIs stepIs = new StepIs(driver,resultadoInitial, objeto, con, LocalDs, getActualIteration(), Id, tr, projectId, actualRow, GlobalDS, stepSection, testSuiteReportPath, testInstanceId, localDatasheetId, globalDatasheetId);
				stepIs.CustomAction(objeto);
			} else if ( testCaseType != TestType.API.getType() ) {
				execute.StepObjeto(objeto,driver,parameterValue,tr,GlobalDS,LocalDs, con, projectId, getActualIteration(), Id, testInstanceId, testSuiteReportPath, stepSection);		
			}
	}
	}
	/**
	 * Gathers encrypted parameter names and stores them for the current thread. Local names are
	 * fetched by test case Id when the value or locator starts with LocalDs, and global names by
	 * project when either starts with GlobalDS. The locator is checked only with startsWith, not
	 * contains. When nothing is found, an empty list is stored, so the previous step's names never
	 * carry over.
	 */
	public void searchForEncryptedParameters( boolean value_LDS, boolean value_GDS, StepObject step ) throws SQLException{
		ArrayList<String> encryptedNames = new ArrayList<>();
		if(value_LDS || step.getLocatorValue().toString().startsWith(LocalDs)){
			ArrayList<String> encryptedParams = DB.GetEncryptedParameters(con, Id);
			if(encryptedParams.size()>=1){
				encryptedNames.addAll(encryptedParams);
			}
		}
		if(value_GDS || step.getLocatorValue().toString().startsWith(GlobalDS)){
			ArrayList<String> encryptedParams = DB.GetEncryptedGlobalParameter(con, projectId);
			if(encryptedParams.size()>=1){
				encryptedNames.addAll(encryptedParams);
			}
		}
		if(encryptedNames.size()<1){
			StepIs.encryptedParameterNames.set(new ArrayList<String>() );
		}
		else {
			// Stores a copy, so the thread's list is separate from the local list built here.
			StepIs.encryptedParameterNames.set((ArrayList<String>)encryptedNames.clone());
		}
	}
}
