/*
 * Holds one run of a test case inside a test execution: stored ids, user, status and connection
 * objects, each with a plain getter and setter. The display getters for description, tester, name,
 * configuration name, status name and configuration details build their text from the linked
 * TestCase, Username, RemoteConnection and TestInstanceStatus. They do not read their own backing
 * fields, so setting those fields does not change what the getters return. Missing links fall back
 * to the inherited Empty helper.
 */
package dordaBex;

import java.util.ArrayList;
import java.util.Collection;

public class TestInstance extends ComponentEntity {

    public int TestId;
    public TestCase TestCase;
    public int TestExecutionId;
    public TestExecution TestSet;
    public int Number;
    public String Username;
    public String UserFullname;
    public int StatusId;
    public TestInstanceStatus Status;
    public int HostConfigurationId;
    public RemoteConnection Configuration;
    public String ReportPath;

    public String TestDescription;
    public String TesterName;
    public String Name;
    public String ConfigurationName;
    public String StatusName;
    public String ConfigurationDetails;
    /**
     * Starts as an empty list so steps can be added to a fresh instance without a null check.
     */
    public Collection<TestInstanceStep> TestInstanceSteps = new ArrayList<>();

    public String QTestRunId;


    public int getTestId() {
        return TestId;
    }

    public void setTestId(int testId) {
        TestId = testId;
    }

    public TestCase getTestCase() {
        return TestCase;
    }

    public void setTestCase(TestCase testCase) {
        TestCase = testCase;
    }

    public int getTestExecutionId() {
        return TestExecutionId;
    }

    public void setTestExecutionId(int testExecutionId) {
        TestExecutionId = testExecutionId;
    }

    public TestExecution getTestSet() {
        return TestSet;
    }

    public void setTestSet(TestExecution testSet) {
        TestSet = testSet;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }


    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserFullname() {
        return UserFullname;
    }

    public void setUserFullname(String userFullname) {
        UserFullname = userFullname;
    }

    public int getStatusId() {
        return StatusId;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }

    public TestInstanceStatus getStatus() {
        return Status;
    }

    public void setStatus(TestInstanceStatus status) {
        Status = status;
    }

    public int getHostConfigurationId() {
        return HostConfigurationId;
    }

    public void setHostConfigurationId(int hostConfigurationId) {
        HostConfigurationId = hostConfigurationId;
    }

    public RemoteConnection getConfiguration() {
        return Configuration;
    }

    public void setConfiguration(RemoteConnection configuration) {
        Configuration = configuration;
    }

    public String getReportPath() {
        return ReportPath;
    }

    public void setReportPath(String reportPath) {
        ReportPath = reportPath;
    }

    public String getTestDescription() {
        // Reads the linked TestCase's Description, not the TestDescription field set below; with
        // no TestCase the result comes from Empty(null).
        return TestCase != null ? TestCase.Description : Empty(null);
    }

    public void setTestDescription(String testDescription) {
        TestDescription = testDescription;
    }

    
    public String getTesterName() {
        // Uses the login Username, not UserFullname or TesterName; when Username is null, Empty
        // receives that null.
        return Username != null ? Username : Empty(Username);
    }

    public void setTesterName(String testerName) {
        TesterName = testerName;
    }

    @Override
    public String getName() {
        // Overrides the inherited name with the linked TestCase's Name, so setName only updates a
        // field this getter does not read.
        return TestCase != null ? TestCase.Name : Empty(null);
    }

    @Override
    public void setName(String name) {
        Name = name;
    }

    public String getConfigurationName() {
        // Prefers the connection's Alias and falls back to its Name when Alias is null or empty,
        // e.g. an empty Alias with Name "Grid-1" gives "Grid-1"; with no connection at all the
        // result is "Default".
        return Configuration != null ? isNullOrEmpty(Configuration.Alias) ? Configuration.Name : Configuration.Alias : "Default";
    }

    public void setConfigurationName(String configurationName) {
        ConfigurationName = configurationName;
    }

    public String getStatusName() {
        // Takes the name from the linked status object rather than from StatusId or the StatusName
        // field.
        return Status != null ? Status.Name : Empty(null);
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    public String getConfigurationDetails() {
        if (Configuration != null) {
            // Builds a three-line tooltip with one label per line; a missing hostname, platform,
            // browser or browser version is replaced by Empty of that value.
            String tooltip = "HostName: " + (isNullOrEmpty(Configuration.Hostname) ? Empty(Configuration.Hostname) : Configuration.Hostname);
            tooltip += "\nPlatform: " + (Configuration.Platform != null ? Configuration.Platform.Name : Empty(null));
            // Browser name and version share the third line, separated by one space, e.g.
            // "Browser: Chrome 120".
            tooltip += "\nBrowser: " + (Configuration.Browser != null ? Configuration.Browser.Name : Empty(null)) + " " + (isNullOrEmpty(Configuration.BrowserVersion) ? Empty(Configuration.BrowserVersion) : Configuration.BrowserVersion);

            return tooltip;
        }

        // With no connection the result is Empty(null) rather than the labelled lines.
        return Empty(null);
    }

    public void setConfigurationDetails(String configurationDetails) {
        ConfigurationDetails = configurationDetails;
    }

    public String getQTestRunId() {
        return QTestRunId;
    }

    public void setQTestRunId(String QTestRunId) {
        this.QTestRunId = QTestRunId;
    }
}
