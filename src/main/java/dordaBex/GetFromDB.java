/*
 * Reads test-execution data from a SQL database for a test runner: browser options, datasheets and
 * their parameters, step sections, retry and screenshot settings, assertions, test instance states
 * and the linked test-management details. Most methods pass a query string, built by the shared
 * Queries instance or written inline, to DbConnection.viewTable. They then either return the
 * ResultSet to the caller or fold its rows into a simple value, list or map. Four methods first
 * turn the result into a JTable with Generate.Table and read cells from its model. The update
 * methods write statuses through prepared statements, and a test-instance update then asks the
 * local data object to refresh an external database. Callers pass an open Connection on every
 * call, and the class keeps no connection of its own.
 */
package dordaBex;

import dataBase.DbConnection;
import dataBase.Get;
import dataBase.GetFromLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;

import main.BuildTableModel;
import main.Generate;
import main.StepObject;

/**
 * Holds the query builder, the table generator, an optional table model and the local data helper;
 * instances differ only in the model given to the constructor.
 */
public class GetFromDB {

    /**
     * Builds most of the SQL strings used below, so changing a query usually means changing
     * Queries rather than this class.
     */
    Queries queries = new Queries();
    /**
     * Static, so one generator is shared by every GetFromDB; GetGlobalDatasheetParameterPID
     * declares a local Generate that hides this one.
     */
    static Generate generate = new Generate();
    /**
     * Left null by the no-argument constructor; only GetGlobalDatasheetParameterPID reads this
     * field, because the other table-building methods create their own local model.
     */
    BuildTableModel btm;
    /**
     * Public and called by UpdateTestInstanceStatus after every instance status update, whether or
     * not that update succeeded.
     */
    public GetFromLocal localData = new GetFromLocal();

    public GetFromDB(){
    }
    public GetFromDB(BuildTableModel btm)
    {
        this.btm = btm;
    }

    /**
     * Gets the browser option name for a specific browser.
     * @param  con  Database connection object.
     * @param  browserName  Value of the string.
     * @param  projectId  Id of the project.
     * @return <code>ResultSet</code> object with data of Micro Focus UFT browser options.
     * @throws SQLException
     */
    public ResultSet GetBrowserOption(Connection con, String browserName, int projectId) throws SQLException
    {
        // The ResultSet is returned open, so the caller must read it and close it.
        return DbConnection.viewTable(con, queries.GetBrowserOptions(browserName, projectId));
    }

    /**
     * Gets the Id and Name of the local datasheet of a test case
     * @param   con sql
     *            connection
     * @param   testCaseId id of test case to be processed.
     * @return <code>DataSheet</code> object with the Id and Name of the local datasheet.
     */

    public DataSheet GetLocalDatasheetId(Connection con, int testCaseId) throws SQLException
    {
        // The DataSheet is returned even when no row matches, keeping its default id and name, so
        // callers always get a non-null object.
        DataSheet ds = new DataSheet();

        // The try-with-resources closes the result set once the first row is read; any further
        // rows are ignored.
        try (ResultSet localDatasheet = DbConnection.viewTable(con, queries.GetLocalDataSheetId(testCaseId))){
            if(localDatasheet.next()){
                ds.setId(localDatasheet.getInt("Id"));
                ds.setName(localDatasheet.getString("Name"));
            }
        }

        return ds;
    }

    public Integer GetGlobalDatasheetIdByTestSetId(Connection con, int testSetId) throws SQLException
    {
        // A null result means either no matching test set row or a NULL GlobalsheetId;
        // GetGlobalDatasheetParameter treats null as no linked global sheet.
        Integer globalDatasheetId = null;

        try (ResultSet testSet = DbConnection.viewTable(con, queries.GetGlobalDataSheetIdByTestSetId(testSetId))){
            if(testSet.next()){
                // Reading through getObject keeps SQL NULL as null, whereas getInt would turn it
                // into 0.
                globalDatasheetId = (Integer) testSet.getObject("GlobalsheetId");
            }
        }

        return globalDatasheetId;
    }

    /**
     * generates a query to Get LocalDataSheet Parameters
     * @param   con sql
     *            connection and Id the test case selected
     * @param   id of dataSheet to be processed.
     * @return <code>ResultSet</code> object with data of Micro Focus UFT LocalDataSheet parameters.
     */

    public ResultSet GetLocalDatasheet(Connection con, int Id) throws SQLException
    {
        return DbConnection.viewTable(con, queries.GetLocalDataSheet(Id));
    }

    /**
     * generates a query to get the skip of the parameters in case there is
     * any skipped parameter iteration
     * return <code>ResultSet</code> with the result of the query.
     * @param -con SQL -connection.
                     -Id of the datasheet selected.
     */
    public ResultSet GetSkippedParameters(Connection con, int Id, int iteration) throws SQLException
    {
        // The iteration number narrows the skip rows to a single iteration of the given datasheet.
        return DbConnection.viewTable(con, queries.GetSkippedParameters(Id, iteration));
    }

    /**
     * generates a query to get the test section, initial, body or final
     * return <code>ResultSet</code> with the result of the query.
     * @param -con SQL -connection, testId of the test selected,
     *                                 - stepSection -int -step section
     */
    public ResultSet GetInitialBodyOrFinal(Connection con, int testId, int stepSection) throws SQLException
    {
        // stepSection selects which of the test's section ids the query filters on.
        return DbConnection.viewTable(con, queries.GetInitialBodyOrFinal(testId, stepSection));
    }

    /**
     * Returns a raw HashMap whose keys are the three section names and whose values are Integer
     * ids.
     */
    public HashMap GetTestSections(Connection con, int testId) throws SQLException
    {
        HashMap<String, Integer> stepSection=new HashMap<>();

        ResultSet result=DbConnection.viewTable(con, queries.GetStepSections(testId));
        // Each row overwrites the same three keys, so the last row wins, and with no rows the map
        // comes back empty. Integer.parseInt throws NumberFormatException when a section column is
        // NULL or not numeric.
        while(result.next())
        {
            String initialSec=result.getString("InitialSection");
            String bodySec=result.getString("BodySection");
            String finalSec=result.getString("FinalSection");
            stepSection.put("InitialSection", Integer.parseInt(initialSec));
            stepSection.put("BodySection", Integer.parseInt(bodySec));
            stepSection.put("FinalSection", Integer.parseInt(finalSec));
        }
        return stepSection;
    }

    public int GetFirstDTNotSkipped(Connection con, int testCaseId) throws SQLException{
        // Stays 0 when the query returns no rows or only null cells in the first column.
        int firstIterationNotSkipped = 0;
        String query = queries.GetFirstDTNotSkipped(testCaseId);
        ResultSet firstNotSkipped = DbConnection.viewTable(con, query);
        BuildTableModel btm = new BuildTableModel();
        JTable firstIteration_table = generate.Table(firstNotSkipped,btm);

        // The loop keeps the last non-null value of column 0. For example, rows 2, null and 5 give
        // 5.
        for (int i = 0; i < firstIteration_table.getRowCount(); i++){
            Object value = firstIteration_table.getModel().getValueAt(i, 0);
            if(value != null){
                firstIterationNotSkipped = Integer.parseInt(value.toString());
            }
        }

        return firstIterationNotSkipped;
    }

    public int GetLastDTNotSkipped(Connection con, int testCaseId) throws SQLException{
        // Stays 0 when the query returns no rows or only null cells in the first column.
        int lastIterationNotSkipped = 0;
        String query = queries.GetLastDTNotSkipped(testCaseId);
        ResultSet lastNotSkipped = DbConnection.viewTable(con, query);
        BuildTableModel btm = new BuildTableModel();
        JTable lastIteration_table = generate.Table(lastNotSkipped,btm);

        // As in GetFirstDTNotSkipped, the loop keeps the last non-null value of column 0 rather
        // than the first.
        for (int i = 0; i < lastIteration_table.getRowCount(); i++){
            Object value = lastIteration_table.getModel().getValueAt(i, 0);
            if(value != null){
                lastIterationNotSkipped = Integer.parseInt(value.toString());
            }
        }

        return lastIterationNotSkipped;
    }

    /**
     * returns the steps of a component
     * @param -con SQL -connection.
                     throws to be catched
     */
    public ResultSet GetComponentSteps(Connection con, int testId, StepObject objeto) throws SQLException
    {
        return DbConnection.viewTable(con, queries.GetComponentSteps(testId, objeto));
    }

    /**
     * returns the parameter value stored in the database
     * @param -con SQL -connection.
                     throws to be catched
     */
    public ResultSet GetParameterValueFromDB(Connection con, int Id, StepObject objeto, StepObject componente) throws SQLException
    {
        // Both StepObjects are handed to the query builder, which uses them to locate the
        // parameter within the component.
        return DbConnection.viewTable(con, queries.GetParameterValueFromDB(Id, objeto, componente));
    }


    /**
     * returns the datasheet from the test iteration
     * @param -con SQL -connection, QUERY depending of action Id.
                     throws to be catched
     */
    public ResultSet GetDatasheetIteration(Connection con, String parameterName, int actualIteration, int Id) throws SQLException
    {

        // Looks up one parameter's value for the given iteration of the datasheet identified by
        // Id.
        return DbConnection.viewTable(con, queries.GetDatasheetIteration(parameterName, actualIteration, Id));
    }

    /**
     * returns the value of the parameter from the Global Datasheet
     * @param -con SQL -connection, QUERY depending of action Id.
                     throws to be catched
     */
    public ResultSet GetGlobalDatasheetParameter(Connection con, String key, int projectId, Integer globalDatasheetId) throws SQLException
    {
        ResultSet globalParameter;

        // A null id means no global sheet is linked, so the lookup is by key and project only.
        // Otherwise it is also restricted to that sheet.
        if(globalDatasheetId == null)
        {
            globalParameter=DbConnection.viewTable(con, queries.GetGlobalDatasheetParameter(key, projectId));
        }
        else
        {
            globalParameter=DbConnection.viewTable(con, queries.GetGlobalDatasheetParameterWithDatasheetId(key, projectId, globalDatasheetId));
        }

        return globalParameter;
    }

    /**
     * returns the CA action
     * @param  con SQL -connection, QUERY depending of action Id.
                     throws to be catched
     */
    public ResultSet GetCA(Connection con, StepObject step, int Id) throws SQLException{

        return DbConnection.viewTable(con, queries.GetCA(step, Id));
    }

    /**
     * returns the CA component
     * @param  con SQL -connection, QUERY depending of action Id.
     * throws to be catched
     */
    public ResultSet GetCAComponent(Connection con, StepObject component, int Id) throws SQLException{

        return DbConnection.viewTable(con, queries.GetCAComponent(component, Id));
    }

    /**
     * generate the query to get the steps of the test case selected
     * @param  con SQL -connection, QUERY depending of action Id.
                     throws to be catch
     */
    public ResultSet GetTestCaseWithoutIteration(Connection con, int Id) throws SQLException{

        return DbConnection.viewTable(con, queries.GetTestCaseWithoutIteration(Id));
    }

    /**
     * generate the query to get the failed test instances
     * @param  con SQL -connection, QUERY depending of action Id.
                     throws to be catch
     */
    public ResultSet GetFailedTestInstances(int idTS, Connection conect) throws SQLException
    {
        // Unlike most methods here, the test set id comes before the connection in the parameter
        // list.
        return DbConnection.viewTable(conect, queries.GetFailedTestInstances(idTS));

    }

    public ResultSet GetTypeOfRetry(int idTS, Connection conect) throws SQLException
    {
        return DbConnection.viewTable(conect, queries.TypeOfRetry(idTS));
    }

    public ResultSet GetRetryCount(int idTS, Connection conect) throws SQLException
    {
        return DbConnection.viewTable(conect, queries.GetRetryCount(idTS));

    }

    public int GetActionRetriesCount(Connection con, int projectId ) throws SQLException {
        // Defaults to 1 retry count when the setting row is missing, its value is empty, or the
        // value cannot be read or parsed.
        int actionRetriesCounter = 1;

        ResultSet result=DbConnection.viewTable(con, queries.GetActionRetriesCount(projectId));

        try
        {
            String value = "";

            // Only the first row is read.
            if(result.next())
            {
                value = result.getString("value");
            }

            // If the column is SQL NULL, getString returns null and isEmpty throws
            // NullPointerException. That exception is caught below, so the default of 1 is kept.
            if(!value.isEmpty())
            {
                actionRetriesCounter = Integer.parseInt(value);
            }
        }catch (Exception ex)
        {
            // Read and parse failures are printed and swallowed. A SQLException from viewTable
            // above is outside the try and still propagates.
            System.out.println(ex.getMessage());
        }

        return actionRetriesCounter;
    }

    public int GetTestCaseType(Connection con, int id) throws SQLException {
        // Returns 0 when no row matches; if several rows match, the last one wins.
        int tctype = 0;
        ResultSet resultado = DbConnection.viewTable(con, queries.GetTestCaseType(id));
        while (resultado.next()) {
            tctype = resultado.getInt("testcasetype");
        }
        return tctype;
    }

    public String GetUriFromDB(Connection con, int id) throws SQLException {
        // Returns an empty string when the id matches no row; the last row wins otherwise.
        String uri = "";
        ResultSet resultado = DbConnection.viewTable(con, queries.GetUriFromDB(id));
        while (resultado.next()) {
            uri = resultado.getString("uri");
        }
        return uri;
    }

    public ArrayList<Assertion> GetAssertionByStep(Connection con, int stepid) throws SQLException
    {
        ResultSet resultado = DbConnection.viewTable(con, queries.GetAssertionByStep(stepid));
        ArrayList<Assertion> assertions = new ArrayList<>();

        // One Assertion is built per row, in the order the query returns them.
        while (resultado.next())
        {
            int assertionType = resultado.getInt("AssertionType");
            String expected = resultado.getString("Expected");
            int id = resultado.getInt("Id");

            assertions.add(new Assertion(id, assertionType, expected));
        }

        return assertions;
    }

    public boolean GetScreenShotConfig(Connection con, int projectId) throws SQLException{
        // Defaults to true, so screenshots stay enabled unless the project has a Screenshots
        // setting that parses to false.
        boolean screenshot = true;

        // Reads the project's Screenshots row from ProjectSettings with an inline query rather
        // than through Queries.
        ResultSet result=DbConnection.viewTable(con, "SELECT VALUE FROM [dbo].ProjectSettings WHERE ProjectId ="+projectId+"AND Name LIKE 'Screenshots'");

        try
        {
            String value = "";

            if(result.next())
            {
                value = result.getString("value");
            }

            if(!value.isEmpty())
            {
                // Boolean.parseBoolean returns true only for the text "true", ignoring case. Any
                // other value, such as "1" or "yes", gives false.
                screenshot = Boolean.parseBoolean(value);
            }
        }catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }

        return screenshot;
    }

    /**
     * Verify that a paramater exist in a datasheet
     * @param con Connection
     * @param datasheetId int
     * @param parameterName String
     * @return True if the parameter exist in the datasheet else return false
     * @throws Exception
     */
    public boolean VerifyDatasheetParameterExist(Connection con, int datasheetId, String parameterName) throws Exception {
        Boolean parameterExists = false;
        try
        {
            // The query returns the datasheet's parameters, and the name is matched afterwards in
            // Java rather than in SQL.
            String query = queries.VerifyDatasheetParameterExist(datasheetId);
            ResultSet result = DbConnection.viewTable(con, query);
            BuildTableModel btm = new BuildTableModel();
            JTable table = generate.Table(result,btm);
            Get get = new Get();
            // Get.GetParameterValue reads the parameter names out of the generated table.
            List<String> parametersInDatasheet = get.GetParameterValue(table);

            for (String parameter : parametersInDatasheet) {
                // The match ignores case, and the loop does not stop early. The result is true if
                // any name matches.
                if (parameter.equalsIgnoreCase(parameterName)) {
                    parameterExists = true;
                }
            }

            return parameterExists;
        }
        catch (Exception ex)
        {
            // Any failure is rethrown as a plain Exception that carries only the original message,
            // not its type or stack trace.
            throw new Exception(ex.getMessage());
        }
    }

    /*
    paramaters:
    con -SQL connection
    key -parameter
    projectId -project that that belongs to
    testSetId -test set whose global sheet is used
    */
    public ResultSet GetGlobalDatasheetParameterPID(Connection con, String key, int projectId, int testSetId) throws SQLException {
        // This local generator is used instead of the shared static one for the table built below.
        Generate generate = new Generate();
        // Fetches the whole TestExecution row for the test set so its global sheet id can be read
        // from the table model.
        ResultSet getTestSet = DbConnection.viewTable(con, "SELECT * from TestExecution where id ="+ testSetId);

        // Create table
        JTable testSetTable=generate.Table(getTestSet,btm);
        //get the value of GlobalSheetId
        Object globalSheetId = testSetTable.getModel().getValueAt(0,11);
        
        // The cell at row 0, column index 11, is taken as the test set's global sheet id. When it
        // is set, the lookup is restricted to that sheet.
        if(globalSheetId != null){
            // The key is quoted inside the SQL text after escapeSql doubles its single quotes. The
            // sheet id is parsed from the cell's text.
            return DbConnection.viewTable(con, "SELECT value from GlobalDatasheet where \"key\" ='" + escapeSql(key.toString()) + "' and ProjectId = " + projectId + " AND GlobalSheetId = " + Integer.parseInt(globalSheetId.toString()) + ";");
        }

        // With no global sheet on the test set, only entries whose GlobalSheetId is NULL are
        // matched for the key and project.
        return DbConnection.viewTable(con, "SELECT value from GlobalDatasheet where \"key\" ='"+escapeSql(key.toString())+"' and ProjectId = "+ projectId + " AND GlobalSheetId IS NULL;");
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // Returns null for null input. Otherwise each ' becomes '', so it's turns into it''s,
        // which SQL reads back as one quote inside a literal.
        return value == null ? null : value.replace("'", "''");
    }

    public ResultSet GetTestInstanceSteps(Connection con, int Id) throws SQLException{
        return DbConnection.viewTable(con, queries.GetTestInstanceSteps(Id));
    }

    public int GetIsProjectSetting(Connection con, String configurationId) throws SQLException
    {
        // Stays -1 when the configuration has no BrowserOptionsByProject rows. GetProjectOptions
        // then returns null.
        int count = -1;

        String query = "SELECT COUNT(*) as counter FROM BrowserOptionsByProject as BoByP " +
        " INNER JOIN dbo.[HOSTCONFIGURATION] as HC " +
        " ON HC.Id = BoByP.ConfigurationId " +
        " WHERE ConfigurationId ="+configurationId;

        // The first count checks only whether the configuration has any joined option rows at all.
        int hasConfiguration = GetQueryCount(con,query);

        if(hasConfiguration > 0)
        {
            query = "SELECT COUNT(BoByP.IsProjectSetting) as counter " +
            "FROM BrowserOptionsByProject as BoByP  INNER JOIN dbo.[HOSTCONFIGURATION] as HC " +
            " ON HC.Id = BoByP.ConfigurationId " +
            "WHERE ConfigurationId = "+ configurationId + " " +
            "AND isProjectSetting = 1";

            // The second count is the number of option rows flagged isProjectSetting = 1, so it
            // can be 0, 1 or more.
            count = GetQueryCount(con, query);
        }

        return count;
    }

    public int GetQueryCount(Connection con, String query) throws SQLException{
        int count = 0;
        // Runs the query on a Statement of its own instead of viewTable. The query must alias its
        // count column as counter.
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(query);

        // Keeps the last row's counter and returns 0 when the query yields no rows.
        while (rs.next())
        {
            count = rs.getInt("counter");
        }

        return count;
    }

    /**
     * Get browser options for project
     * @param con
     * @param browserName
     * @param projectId
     * @param configurationId
     * @return <code>ResultSet</code> with the browser options, or null if the configuration has none
     * @throws SQLException
     */
    public ResultSet GetProjectOptions(Connection con, String browserName, int projectId, String configurationId) throws SQLException
    {
        ResultSet BrowserOptions = null;

        // -1 means no options for this configuration. 1 means use the project-wide options whose
        // ConfigurationId is NULL. Any other count, for example 0 or 2 flagged rows, uses the
        // options tied to the configuration.
        int projectSetting = GetIsProjectSetting(con,configurationId);

        if(projectSetting != -1)
        {
            String query;

            if(projectSetting ==1)
            {
                // Project-wide branch: options for the named browser that belong to the project
                // and have no configuration.
                query = "SELECT BO.OptionName AS OptionName, " +
                        "BObyP.Value as Default_Value " +
                        "FROM BrowserOptionsByProject BObyP " +
                        "INNER JOIN BrowserOptions BO " +
                        " ON BO.Id = BObyP.BrowserOptionId " +
                        "LEFT JOIN BROWSER " +
                        " ON BROWSER.Id = BO.BrowserId " +
                        "WHERE BROWSER.Name='"+escapeSql(browserName)+"' " +
                        "AND BObyP.ProjectId = "+projectId+" " +
                        "AND BObyP.ConfigurationId IS NULL";
            }
            else
            {
                // Configuration branch: options for the named browser that are tied to this
                // configuration id, without a project filter.
                query = "SELECT BO.OptionName AS OptionName, " +
                        "BObyP.Value as Default_Value " +
                        "FROM BrowserOptionsByProject BObyP " +
                        "INNER JOIN BrowserOptions BO " +
                        " ON BO.Id = BObyP.BrowserOptionId " +
                        "LEFT JOIN BROWSER " +
                        " ON BROWSER.Id = BO.BrowserId " +
                        "WHERE BROWSER.Name='"+escapeSql(browserName)+"' " +
                        "AND BObyP.ConfigurationId ="+configurationId;
            }

            // The returned ResultSet is open and must be closed by the caller.
            BrowserOptions= DbConnection.viewTable(con, query);
            return BrowserOptions;
        }

        return BrowserOptions;
    }

    public int GetDriverInitRetriesCount(Connection con, int projectId ) throws SQLException {
        // Defaults to 1, like GetActionRetriesCount, when the setting is missing, empty, NULL or
        // not numeric.
        int driverInitCounter = 1;

        ResultSet result=DbConnection.viewTable(con, queries.GetDriverInitRetriesCount(projectId));

        try
        {
            String value = "";

            if(result.next())
            {
                value = result.getString("value");
            }

            if(!value.isEmpty())
            {
                driverInitCounter = Integer.parseInt(value);
            }
        }catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }

        return  driverInitCounter;
    }


    /// <summary>
    /// Update the status of the Test Set Execution.
    /// </summary>
    public void UpdateTestSetStatus(int testSetId, Connection conn)
    {
        // SQL errors are logged and printed but not thrown, so callers cannot tell whether the
        // update happened.
        String sql = queries.UpdateTestSetStatus(testSetId);
        try (PreparedStatement pstmt = conn.prepareStatement(sql))
        {
            pstmt.executeUpdate();
        }
        catch (SQLException e) {
            Logger.Log.WriteLog("Error while updating main.Test Set Status: " + e.getMessage());
            System.out.println(e.getMessage());
        }
    }

    /// <summary>
    /// Updates the status of the test instance, then the external DB.
    /// </summary>
    /// <param name="conn">The connection.</param>
    public void UpdateTestInstanceStatus(int testInstanceId, Connection conn)
    {
        // Same error handling as UpdateTestSetStatus: failures are logged and printed, not thrown.
        String sql = queries.UpdateTestInstanceStatus(testInstanceId);

        try (PreparedStatement pstmt = conn.prepareStatement(sql))
        {
            pstmt.executeUpdate();
        }
        catch (SQLException e) {
            Logger.Log.WriteLog("Error while trying to update test instances: "+ e.getMessage());
            System.out.println(e.getMessage());
        }

        // Runs after the local update whether it succeeded or not, because any SQLException above
        // has already been caught.
        localData.UpdateExternalDB(conn, testInstanceId);
    }

    public String InstancesByTestCaseType(int testExecutionId, Connection conn, String instances, String testType)
    {
        PreparedStatement ps = null;
        String query;

            try
            {
                // The built query has one placeholder, which is filled with the execution id as a
                // string.
                query = queries.InstancesByTestCaseType(instances, testType);
                ps = conn.prepareStatement(query);
                ps.setString(1, Integer.toString(testExecutionId));
                ResultSet rsInstances = ps.executeQuery();

                String instancesSelected = "";
                // Only the first column of the last row is returned, and the result is an empty
                // string when there are no rows.
                while (rsInstances.next()) {
                    instancesSelected = rsInstances.getString(1);
                }

                return instancesSelected;

            } catch (SQLException e) {
                // On a SQL error the message goes to stderr, and the method falls through to
                // return an empty string.
                System.err.println("Error: " + e.getMessage());
            } finally {

                try {
                    // The prepared statement is closed in finally whether the query succeeded or
                    // failed.
                    if (ps != null) {
                        if (ps != null) {
                            ps.close();
                        }
                    }
                } catch (SQLException ex) {
                    System.err.println("Error: " + ex.getMessage());
                }
            }

        return "";
    }

    /**
     * generate the query to get the failed test instances
     * @param  con SQL -connection, QUERY depending of action Id.
     * throws to be catch
     */
    public ResultSet FailedTestInstances(int idTS, String instances, Connection conect) throws SQLException{
        // The instances string is passed to the query builder together with the test set id.
        String query = queries.FailedInstances(idTS, instances);
        return DbConnection.viewTable(conect, query);
    }

    public ResultSet TestInstances_Status(int Id_TestSet, Connection conect) throws SQLException{
        // Uses an inline query whose columns are read by position. TC.Name and TS.Name both come
        // back as Name, so callers should use indexes.
        String query = "SELECT TI.Number, TC.Name,TS.Name, TI.ReportPath, TI.Duration,TI.Id " +
                "FROM TestInstance TI " +
                "INNER JOIN TESTCASE TC ON TI.TestId = TC.Id " +
                "INNER JOIN StatusTestInstance TS ON TI.StatusId = TS.Id " +
                "WHERE TestExecutionId = "+Id_TestSet;
        return DbConnection.viewTable(conect, query);
    }

    // Test Case Type of a component
    public int GetComponentTestType(Connection con, int componentId) throws SQLException
    {
        // Returns 0 when the component matches no row; the last row wins otherwise.
        int ctype = 0;
        ResultSet resultado = DbConnection.viewTable(con, queries.GetComponentTestType(componentId));
        while (resultado.next())
        {
            ctype = resultado.getInt("TestCaseType");
        }
        return ctype;
    }

    public ArrayList<TestInstance> GetQTestInstanceDetails(Connection con, String instances) throws SQLException {
        // Each returned row is one test instance carrying Id, TestId, HostConfigurationId,
        // ReportPath, StatusId and the run id.
        ResultSet existingQTestInstances = DbConnection.viewTable(con, queries.GetQTestExistingInstances(instances));
        //Model the data
        //TestInstanceId Test instanceId ReportPath StatusId qTestId
        ArrayList<TestInstance> instanceList = new ArrayList<>();

        // Remembers the TestInstanceId of the previous hybrid configuration row. Consecutive rows
        // for the same instance are merged into the last list entry instead of adding a new one,
        // and the value carries across outer rows.
        int lastTestInstance = 0;
        while (existingQTestInstances.next())
        {
            int instanceId = existingQTestInstances.getInt("Id");
            int testId = existingQTestInstances.getInt("TestId");
            String hostConfigId = existingQTestInstances.getString("HostConfigurationId");

            // One test-type lookup is made per instance, and an instance whose test has no type
            // row adds nothing to the list.
            ResultSet resTestType = DbConnection.viewTable(con, queries.GetTestCaseType(testId));
            if (resTestType.next()){
                int testType = resTestType.getInt("TestCaseType");
                // A non-hybrid test gives at most one list entry per instance.
                if (testType != TestType.Hybrid.getType()){
                    // With no host configuration, the entry takes its report path, status and run
                    // id from the instance row and is labeled Default.
                    if (hostConfigId == null)
                    {
                        TestInstance tempInstance = new TestInstance();
                        tempInstance.setReportPath(existingQTestInstances.getString("ReportPath"));
                        tempInstance.setStatusId(existingQTestInstances.getInt("StatusId"));
                        tempInstance.setQTestRunId(existingQTestInstances.getString("QTestRunId"));
                        tempInstance.setConfigurationName("Default");
                        instanceList.add(tempInstance);
                    }
                    else
                    {
                        // Only the first configuration row is used, and nothing is added when
                        // there is none.
                        ResultSet instancesConfigurations = DbConnection.viewTable(con, queries.GetQTestConfigurations(instanceId));
                        TestInstance tempInstance = new TestInstance();

                        if (instancesConfigurations.next())
                        {
                            tempInstance.setReportPath(instancesConfigurations.getString("ReportPath"));
                            tempInstance.setQTestRunId(instancesConfigurations.getString("QTestRunId"));
                            tempInstance.setStatusId(instancesConfigurations.getInt("StatusId"));

                            String confName = instancesConfigurations.getString("Name");
                            String hostName = instancesConfigurations.getString("HostName");
                            String port = instancesConfigurations.getString("Port");
                            // For example, name A, host h and port 4444 give "Config Name: A
                            // HostName: h Port: 4444".
                            String newConfig = "Config Name: "+confName+" "+
                                    "HostName: "+ hostName +" "+"Port: "+port;
                            tempInstance.setConfigurationName(newConfig);

                            instanceList.add(tempInstance);
                        }
                    }
                } else {
                    // Hybrid tests make one detail query per configuration row, so one instance
                    // can yield several entries or one merged entry.
                    ResultSet instancesConfigurations = DbConnection.viewTable(con, queries.GetQTestConfigurations_Hybrid(instanceId));
                    while (instancesConfigurations.next())
                    {
                        int testInstanceId = instancesConfigurations.getInt("TestInstanceId");
                        String hostConfigurationId = instancesConfigurations.getString("HostConfigurationId");

                        ResultSet instanceDetails = DbConnection.viewTable(con, queries.GetQTestInstanceDetails(testInstanceId, hostConfigurationId));
                        // For the same instance as the previous row, each detail row pops the last
                        // entry, appends its configuration text and pushes it back, so the entry
                        // stays last.
                        if (lastTestInstance == testInstanceId){
                            while (instanceDetails.next())
                            {
                                TestInstance instance = instanceList.get(instanceList.size()-1);
                                instanceList.remove(instanceList.size()-1);

                                String oldConfiguration = instance.ConfigurationName;
                                String confName = instanceDetails.getString("Name");
                                String hostName = instanceDetails.getString("HostName");
                                String port = instanceDetails.getString("Port");
                                String platformName = instanceDetails.getString("platformName"); // Adding platform here
                                // In Java source "\\n" is a backslash followed by n, two literal
                                // characters rather than a line break, so segments are joined by
                                // that marker.
                                String newConfig = oldConfiguration + " Config Name:"+confName+" "+
                                        "HostName: "+ hostName +" "+"Port: "+port+" "+"Platform: "+platformName + "\\n";

                                instance.setConfigurationName(newConfig);
                                instanceList.add(instance);
                            }
                        } else {
                            // For a new instance, each detail row becomes its own entry whose
                            // label starts fresh without the earlier text.
                            while (instanceDetails.next())
                            {
                                TestInstance tempInstance = new TestInstance();

                                tempInstance.setReportPath(instanceDetails.getString("ReportPath"));
                                tempInstance.setQTestRunId(instanceDetails.getString("QTestRunId"));
                                tempInstance.setStatusId(instanceDetails.getInt("StatusId"));

                                String confName = instanceDetails.getString("Name");
                                String hostName = instanceDetails.getString("HostName");
                                String port = instanceDetails.getString("Port");
                                String platformName = instanceDetails.getString("platformName"); // Adding platform here
                                String newConfig = "Config Name:"+confName+" "+
                                        "HostName: "+ hostName +" "+"Port: "+port+" "+"Platform: "+platformName + "\\n";
                                tempInstance.setConfigurationName(newConfig);
                                instanceList.add(tempInstance);
                            }
                        }

                        // Updated after every configuration row, including rows whose detail query
                        // returned nothing.
                        lastTestInstance = testInstanceId;
                    }
                }

            }



        }
        return instanceList;
    }

    public HashMap GetQTestCredentials(Connection con, String loggedUser) throws SQLException
    {
        // The logged-in user name is bound to the query's single placeholder.
        PreparedStatement statement = con.prepareStatement(queries.GetQTestCredentials());
        statement.setString(1, loggedUser);
        ResultSet rawCredentials = statement.executeQuery();
        HashMap<String, String> credentials = new HashMap<>();

        // Each row overwrites the three keys, so the last row wins. With no row, the map is empty
        // rather than null.
        while (rawCredentials.next())
        {
            credentials.put("QTest_User", rawCredentials.getString("QTest_User"));
            credentials.put("QTest_Password", rawCredentials.getString("QTest_Password"));
            credentials.put("QTest_Token", rawCredentials.getString("QTest_Token"));
        }
        return credentials;
    }

    public String[] GetQTestProject(Connection con, int projectId) throws SQLException
    {
        ResultSet rawProjectData = DbConnection.viewTable(con, queries.GetQTestProject(projectId));
        // Slot 0 holds the project domain and slot 1 the project key. Both stay null when no row
        // matches, and the last row wins otherwise.
        String[] projectDetails = new String[2];

        while (rawProjectData.next())
        {
            projectDetails[0] = rawProjectData.getString("QTest_ProjectDomain");
            projectDetails[1] = rawProjectData.getString("QTest_ProjectKey");
        }

        return projectDetails;
    }

    //GetConfigurations
    public ResultSet getConfigurations_Hybrid(Connection con, int testInstanceId) throws SQLException {
        return DbConnection.viewTable(con, queries.GetConfiguration_Hybrid(testInstanceId));
    }

    public ArrayList<String> GetEncryptedParameters (Connection con, int datasheetId) throws SQLException{
        ResultSet queryResponse = DbConnection.viewTable(con, queries.GetEncryptedParameters(datasheetId));
        ArrayList<String> encryptedParameters = new ArrayList<>();

        // Collects the Name of each row, one entry per returned parameter, in query order.
        while(queryResponse.next())
        {
            encryptedParameters.add(queryResponse.getString("Name"));
        }

        return encryptedParameters;
    }

    public ArrayList<String> GetEncryptedGlobalParameter (Connection con, int projectId) throws SQLException{
        ResultSet queryResponse = DbConnection.viewTable(con, queries.GetEncryptedGlobalParameters(projectId));
        ArrayList<String> encryptedParameters = new ArrayList<>();

        // Collects the Key column of each row, so the list holds global datasheet keys, not
        // values.
        while(queryResponse.next())
        {
            encryptedParameters.add(queryResponse.getString("Key"));
        }

        return encryptedParameters;
    }

    public String GetEncrKey (Connection con, int projectId) throws  SQLException
    {
        ResultSet response = DbConnection.viewTable(con, queries.GetEncryptionKey(projectId));
        // An empty string is returned when the project has no such setting; only the first row is
        // read.
        String key = "";

        if(response.next())
        {
            key = response.getString("value");
        }

        return key;
    }

    public User getUser(Connection connection, String username) throws SQLException {
        User user = null;
        // The username is bound to the prepared query's placeholder.
        PreparedStatement statement = connection.prepareStatement(queries.GetUser(true));
        statement.setString(1, username);
        ResultSet rs_Users = statement.executeQuery();

        // Only the first matching row is mapped, and the method returns null when no user matches.
        if(rs_Users.next()) {
            user =  new User();
            user.setId(rs_Users.getInt("Id"));
            user.setUsername(rs_Users.getString("UserName"));
            user.setPassword(rs_Users.getString("Password"));
            user.setSiteAdmin(rs_Users.getBoolean("SiteAdmin"));
            user.setActivated(rs_Users.getBoolean("Activated"));
            return user;
        }

        return user;
    }
}
