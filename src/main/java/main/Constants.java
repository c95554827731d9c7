/*
 * Holds string keys and fixed values shared across the package: entity and data type names,
 * configuration keys, connection string templates, Selenium tag and attribute values, and UI tab
 * names. Most fields are static and not final, so any code in the package can reassign them for
 * every reader. The default browser, by contrast, lives on each instance. The four version parts
 * start null and stay null until their static setters run.
 */
package main;

class Constants {

	static String COMPANY_LOGO = "company_logo";
	static String TITLE = "STM Console";	
	static String COMPONENT_TYPE_NAME="Component";	
	static String FOLDER_TYPE_NAME = "Folder";	
	static String TEST_CASE_TYPE_NAME = "TestCase";	
	static String SAVE = "Save";	
	static String LOCALHOST = "LOCALHOST";
	
	static String TITLE_EDIT_USER = "Edit User";
	/**
	 * Backslashes are doubled in Java source, so the stored value holds a single backslash before
	 * the instance name.
	 */
	static String DB_SQLEXPRESS = ".\\SQLEXPRESS";
	
	static String DB_VERSION = "v11";	
	static String DEFAULT_CONNECTIONSTRING = "Server=.\\SQLEXPRESS;Initial Catalog=STA.Db;User Id=stadbadmin; Password=<PASSWORD>";
	
	/**
	 * Both templates carry a {0} slot for a server name; the first appends a named instance after
	 * that slot and the second does not.
	 */
	static String SQL_CONNECTIONSTRING = "Server={0}\\SQLEXPRESS;Initial Catalog=STA.Db;User Id=stadbadmin; Password=<PASSWORD>"; 
	static String NO_SQL_CONNECTIONSTRING = "Server={0};Initial Catalog=STA.Db;User Id=stadbadmin; Password=<PASSWORD>";
	
	
	static String IP_ADDRESS_REGEX = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$";
	
	/**
	 * This field and the ones grouped with it hold the names of configuration keys, not their
	 * values.
	 */
	static String TIMEOUT_MILLISECONDS="TimeOutMiliseconds";
	
	static String CONFIG_KEY_LOGGED_USER = "LoggedUser";
	static String CONFIG_KEY_LOGGED_PROJECT = "LoggedProject"; 
	
	static String PARAMETER_PREFIX = "Parameter_Name_Variable";
	static String GLOBAL_PARAMETER_PREFIX = "GP_Prefix_Variable";
	
	// Configuration key for the report directory
	static String REPORT_DIRECTORY = "ReportDirectory";
	
	// Configuration key for the test case report directory
	static String TCREPORT_DIRECTORY = "TestCaseReportDirectory";
	static String LOG_DIRECTORY = "AuditDirectory";	
	static String SCREENSHOT_OPTIONS = "Screenshots";
	static String HIGHLIGHT_OPTIONS = "Highlight";
	static String DISPLAYREPORT_OPTIONS = "DisplayReport";
	static String CONNECTION = "Connetion";
	static String JAVA_COMPILE_FOLDER_KEY = "JavaCABuild";
	static String CLOSE_BROWSER_AUTOMATICALY = "CloseBrowserAutomaticaly";
	static String STOP_AT_FIRST_FAILURE = "StopAtFirstFailure";
	
	
	static String ACTION_RUN = "Run";

	static String ENTITY_TEST_CASE = "TestCase";		
	static String ENTITY_TEST_CASE_FOLDER = "TestFolder";
	static String ENTITY_TEST_SET = "TestExecution";
	static String ENTITY_TEST_SET_FOLDER = "TestExecutionFolder";
	static String ENTITY_COMPONENT = "Component";
	static String ENTITY_COMPONENT_FOLDER = "ComponentFolder";				
	static String ENTITY_CUSTOM_ACTION = "CustomAction";
	static String ENTITY_CUSTOM_ACTION_FOLDER = "CustomActionFolder";			
	static String ENTITY_DATATAYPE_TEST_CASE_STEP = "STA.DataTypes.Tests.TestStep";
	static String ENTITY_DATATYPE_COMPONENT_STEP = "STA.DataTypes.Components.ComponentStep";
	static String ENTITY_DATATAYPE_TEST_IN_SET = "STA.DataTypes.Execution.TestInstance";
	
	static String SELENIUM_ATTRIBUTE_TEXT = "text";
	static String SELENIUM_ATTRIBUTE_SUBMIT = "submit";
	static String SELENIUM_ATTRIBUTE_BUTTON = "button";
	static String SELENIUM_ATTRIBUTE_CHECKBOX = "checkbox";
	static String SELENIUM_ATTRIBUTE_PASSWORD = "password";
	
	static String SELENIUM_TAG_INPUT = "input";
	static String SELENIUM_TAG_IFRAME = "iframe";
	static String SELENIUM_TAG_FRAME = "frame";
	
	static String SELENIUM_ATTRIBUTE_TYPE = "type";
	static String SELENIUM_XPATH = "//*";	
	static String SELENIUM_LOCATOR_SEPARATOR = "<@@@>";
	
	/**
	 * Pairs a description with a file pattern, separated by "|".
	 */
	static String STM_FILTER = "STM Files (*.stm)|*.stm";
	static String EXPORT_PROJECT_TITLE = "Export Project";
	
	static String MENU_ADD_GLOBAL_PARAMETER = "Global Datasheet Parameter";
	static String MENU_ADD_TEST_CASE_PARAMETER = "Local Datasheet Parameter";
	
	static String DEFAULT_PROJECT_LANGUAGE = "C#";
	static String PROJECT_SETTINGS_LANGUAGE = "LanguageType";	
	
	static String TAB_TEST_CASES = "tbpTestCases";		
	static String TAB_COMPONENTS = "tbpComponents";
	static String TAB_TEST_SETS = "tbpTestSets";
	static String TAB_CAs = "tbpCustomActions";
	/**
	 * Unlike the static members, each instance carries its own default browser, which starts as
	 * null.
	 */
	public String DefaultBrowser ;
	
	
	/**
	 * @return the DefaultBrowser
	 */
	public String getDefaultBrowser() {
		return this.DefaultBrowser;
	}


	/**
	 * @param DefaultBrowser the DefaultBrowser to set
	 */
	public void setDefaultBrowser(String DefaultBrowser) {
		this.DefaultBrowser = DefaultBrowser;
	}


	/**
	 * Ties each constant to a fixed int: Id gives 0 and StepNumber gives 1.
	 */
	public enum StepCells {
		Id(0),
		StepNumber(1);
		
		private final int value;
		
		private StepCells(int newValue) {
			 value = newValue;
		}
		
		public int getValue() {
			 return value; 
		}
	};
	
	
	/**
	 * These are shared by the whole program through static accessors; a caller that reads one
	 * before its setter runs gets null.
	 */
	static String VersionMajor;
	static String VersionMinor;
	static String VersionBuild;
	static String VersionRevision;
	
	
	/**
	 * @return the versionMajor
	 */
	public static String getVersionMajor() {
		return VersionMajor;
	}


	/**
	 * @param versionMajor the versionMajor to set
	 */
	public static void setVersionMajor(String versionMajor) {
		VersionMajor = versionMajor;
	}


	/**
	 * @return the versionMinor
	 */
	public static String getVersionMinor() {
		return VersionMinor;
	}


	/**
	 * @param versionMinor the versionMinor to set
	 */
	public static void setVersionMinor(String versionMinor) {
		VersionMinor = versionMinor;
	}


	/**
	 * @return the versionBuild
	 */
	public static String getVersionBuild() {
		return VersionBuild;
	}


	/**
	 * @param versionBuild the versionBuild to set
	 */
	public static void setVersionBuild(String versionBuild) {
		VersionBuild = versionBuild;
	}


	/**
	 * @return the versionRevision
	 */
	public static String getVersionRevision() {
		return VersionRevision;
	}


	/**
	 * @param versionRevision the versionRevision to set
	 */
	public static void setVersionRevision(String versionRevision) {
		VersionRevision = versionRevision;
	}
}
