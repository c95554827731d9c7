/*
 * Runs one test case end to end inside the TestManagerExecution constructor: it reads the case
 * settings from the JsonValues object, loads project settings and the local datasheet through
 * GetFromDB, and writes a report header. It then picks a driver setup by test case type.
 * Single-driver types get one driver from SetDriver, Hybrid cases get a DynamicTCDriverHandler
 * payload holding per-browser options, and API cases run without a driver. A Section then runs the
 * Initial, Body and Final parts against the driver, reporter and payload. Afterwards drivers or
 * cloud sessions are closed and the report is finalized, and failures are reported in the same way
 * before cleanup.
 */
package main;

import dataBase.Get;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;

import report.FinishReport;
import report.TestReporter;

import dordaBex.ApplicationTypeEnum;
import dordaBex.ConfigurationHelper;
import dordaBex.DesktopDriverHandler;
import dordaBex.DriverHandler;
import dordaBex.DriverHandlerAPI;
import dordaBex.DriverHandlerSource;
import dordaBex.DriverType;
import dordaBex.DynamicTCDriverHandler;
import dordaBex.EntityEnum;
import dordaBex.GetFromDB;
import dordaBex.JsonOutAPI;
import dordaBex.MobileDriverHandler;
import dordaBex.TestType;
import dordaBex.Utility;
import dordaBex.iOSDriverHandler;

public class TestManagerExecution {

    /**
     * Static, so the local datasheet prefix set by the latest constructed run is visible to every
     * instance and to any class that reads it.
     */
    public static String LOCALDS = "";

    ConfigurationHelper _configHelper;

    /**
     * Defaults only; both this and the retry counter are overwritten from the project settings in
     * the database before any driver is created.
     */
    boolean screenshot = true;
    int driverInitRetriesCounter = 1;
    Connection connection;
    String loggedUser;
    Boolean parameterExists = false;

    public JsonValues jsonV;

    ArrayList<JsonOutAPI> ListJOut = new ArrayList<JsonOutAPI>();

    public TestManagerExecution() {
    }

    /**
     * Chooses the driver kind from the inputs: when no app path, activity or package is given it
     * builds a web or desktop driver, otherwise a mobile one. It returns null rather than throwing
     * when no branch matches, for example a cloud type other than the one checked below, or a
     * platform other than android or ios, so the caller must check the result.
     */
    public DriverHandlerSource SetDriver(Boolean closeBrowser, Boolean stopAtFirstFailure, int timeOutLimit, String portNumber, String TestCaseReportDirectory, String errorReportDirectory, String browser, String username, String authKey, String version, int duration, String deviceName, String deviceBrand, String location, Boolean highLight, String cloudType, String platformName, String AppPath, String activityName, String packageName, String UDID, List<String> def_options, int projectId, Integer localDatasheetId, Integer globalDatasheetId) throws Exception {

        // valueOf is case-sensitive and throws IllegalArgumentException unless browser exactly
        // names a DriverType constant, even for mobile runs, which is why the constructor maps
        // Internet Explorer to IE first.
        DriverType driverType = DriverType.valueOf(browser);
        DriverHandlerSource driver = null;

        if (AppPath.isEmpty() && activityName.isEmpty() && packageName.isEmpty()) {
            if (browser.equalsIgnoreCase("Desktop")) {

                // The desktop handler is created once, without the retry loop or the database
                // connection that the web handler gets.
                driver = new DesktopDriverHandler(driverType, portNumber, platformName, deviceName, deviceBrand, version,
                        cloudType, username, authKey, UDID, location, duration,
                        TestCaseReportDirectory, errorReportDirectory, closeBrowser,
                        stopAtFirstFailure, highLight, timeOutLimit, def_options, "", projectId, localDatasheetId, globalDatasheetId, loggedUser, jsonV);
            } else {
                // Retry driver creation only while the port is still in use
                for (int i = 1; i <= driverInitRetriesCounter; i++) {
                    try {
                        driver = new DriverHandler(driverType, portNumber, platformName, deviceName, deviceBrand, version,
                                cloudType, username, authKey, UDID, location, duration,
                                TestCaseReportDirectory, errorReportDirectory, closeBrowser,
                                stopAtFirstFailure, highLight, timeOutLimit, def_options, "", projectId, localDatasheetId, globalDatasheetId, connection, loggedUser, jsonV);
                        break;
                    } catch (Exception ex) {
                        // With driverInitRetriesCounter at 3, attempts one and two swallow a
                        // port-in-use error and try again at once, while attempt three rethrows
                        // it; any other error is rethrown on the first attempt. If the counter is
                        // 0 or less the loop never runs and driver stays null.
                        if (!ex.getMessage().contains("Address already in use:") || i == driverInitRetriesCounter) {
                            throw ex;
                        }
                    } catch (Throwable e) {
                        // Errors that are not Exceptions are passed up without any retry.
                        throw e;
                    }
                }
            }
        } else {
            // An app, activity or package was given, so this is a mobile run; a non-empty cloud
            // type selects a remote device, otherwise a local android device on the given port.
            if (cloudType != null && !cloudType.isEmpty()) {
                if (cloudType.equalsIgnoreCase("pCloudy")) {
                    if (platformName.equalsIgnoreCase("android")) {
                        driver = new MobileDriverHandler(highLight, ApplicationTypeEnum.Native, stopAtFirstFailure, timeOutLimit, username, authKey, platformName, version, duration, deviceName, deviceBrand, location, projectId, localDatasheetId, globalDatasheetId, jsonV, def_options, "");
                        ((MobileDriverHandler) driver).LaunchAndroidDriver(AppPath, packageName, activityName, AppPath);
                    } else if (platformName.equalsIgnoreCase("ios")) {
                        driver = new iOSDriverHandler(projectId, localDatasheetId, globalDatasheetId, highLight, ApplicationTypeEnum.Native, stopAtFirstFailure, timeOutLimit, errorReportDirectory, jsonV);
                        // The package name doubles as the iOS bundle identifier.
                        String bundleId = packageName;
                        ((iOSDriverHandler) driver).LaunchiOSDriver(cloudType, deviceName, AppPath, portNumber, bundleId, deviceBrand, version, username, authKey, UDID, location, duration);
                    }
                }
            } else {
                // Without a cloud type only android is handled; an ios platform falls through and
                // the method returns null.
                if (platformName.equalsIgnoreCase("android")) {
                    driver = new MobileDriverHandler(highLight, ApplicationTypeEnum.Native, stopAtFirstFailure, timeOutLimit, projectId, localDatasheetId, globalDatasheetId, jsonV, def_options, "");
                    ((MobileDriverHandler) driver).LaunchAndroidDriver(deviceName, AppPath, portNumber, packageName, activityName);
                }
            }
        }

        return driver;
    }

    /**
     * All work happens in this constructor, so creating an instance runs the test; the connection
     * passed in is kept in the field that SetDriver forwards to the web handler.
     */
    public TestManagerExecution(JsonValues jsonV, Connection conexion) throws Exception {

        Get get = new Get();

        this.jsonV = jsonV;

        // Shadows the field of the same name; the field is assigned from it further down, before
        // SetDriver reads it.
        String loggedUser = jsonV.getLoggedUser();
        int Id = jsonV.getId();
        String TestCaseName = jsonV.getName();
        String TestCaseDescription = jsonV.getDescription();
        String TestCaseAUT = jsonV.getAut();
        String LocalDs = jsonV.getPrefixParameter();
        String GlobalDS = jsonV.getPrefixGlobalParameter();
        String browser = jsonV.getBrowser();
        int projectId = jsonV.getProjectId();
        String platformName = jsonV.getPlatform();
        String deviceName = jsonV.getDeviceName();
        String deviceBrand = jsonV.getDeviceBrand();
        String version = jsonV.getVersion();
        String cloudType = jsonV.getCloudType();
        String username = jsonV.getUsername();
        String authKey = jsonV.getAuthKey();
        String UDID = jsonV.getUdid();
        String location = jsonV.getLocation();
        int duration = jsonV.getDuration();
        String AppPath = jsonV.getApp();
        String activityName = jsonV.getActivityName();
        String packageName = jsonV.getPackageName();

        FinishReport FR = null;

        TestReporter tr = null;
        DriverHandlerSource driver = null;

        String TestCaseReportDirectory = ConfigurationHelper.GetStringKey(Constants.TCREPORT_DIRECTORY);
        // Built with Windows separators from the configured report directory, so a directory X
        // gives X\Reports\Execution Errors\; the catch block writes initialization errors here.
        String errorReportDirectory = TestCaseReportDirectory + "\\Reports\\Execution Errors\\"; // para los reportes de error de ejecucion
        connection = conexion;
        this.loggedUser = loggedUser;
        HashMap<String, List<String>> browserOptionsMap = new HashMap<>();
        // A default payload is created up front so the catch block and the Section call always
        // have a non-null object; Hybrid cases replace it with a configured one.
        DynamicTCDriverHandler payload = new DynamicTCDriverHandler();

        try {

            _configHelper = new ConfigurationHelper();

            LOCALDS = LocalDs;
            // The port is fixed here and passed to every driver kind.
            String portNumber = "4723";
            boolean closeBrowser = ConfigurationHelper.GetBoolKey(Constants.CLOSE_BROWSER_AUTOMATICALY);
            boolean stopAtFirstFailure = ConfigurationHelper.GetBoolKey(Constants.STOP_AT_FIRST_FAILURE);
            boolean highLight = ConfigurationHelper.GetBoolKey(Constants.HIGHLIGHT_OPTIONS);
            boolean cloudSession = false;
            int actualIteration = 1;

            int timeOutLimit = ConfigurationHelper.GetIntKey(Constants.TIMEOUT_MILLISECONDS);

            //GET CONFIGURATIONS FROM BASE
            BuildTableModel btm = new BuildTableModel();
            FR = new FinishReport();
            Generate generate = new Generate();
            GetFromDB DB = new GetFromDB(btm);

            // Project settings must be loaded before SetDriver, which depends on the retry count
            // read here.
            screenshot = DB.GetScreenShotConfig(conexion, projectId);
            driverInitRetriesCounter = DB.GetDriverInitRetriesCount(conexion, projectId);
            /**
             * Import Local datasource into a JTable
             */
            ResultSet localDatasheet = DB.GetLocalDatasheet(conexion, Id);
            JTable tableLD = generate.Table(localDatasheet, btm);

            // Obtain datasheet current in execution
            Integer localDatasheetId = DB.GetLocalDatasheetId(conexion, Id).getId();
            // Only the local datasheet id is looked up; the global id stays 0 for both SetDriver
            // and the payload.
            Integer globalDatasheetId = 0;
            //Checks iteration locally. Do not consult DS if null.
            String iteration = get.Iteration(tableLD, 0, 1);

            // The reporter exists before any driver is built, so a failure in driver setup can
            // still be written into the report by the catch block.
            tr = new TestReporter(ConfigurationHelper.GetStringKey(Constants.TCREPORT_DIRECTORY) + "\\", "TestManagerReport.html", EntityEnum.TestCase);
            // A null browser is reported as Hybrid.
            tr.configBrowser = browser == null ? "Hybrid" : browser;
            tr.testName = TestCaseName;
            tr.testDescription = TestCaseDescription;
            tr.AUT = TestCaseAUT;
            tr.writeShortHeader();

            List<String> def_options = null;
            boolean dtInAPI = false;

            int testCaseType = DB.GetTestCaseType(conexion, Id);
            payload.setTestCaseType(testCaseType);

            // Only test case types that are neither API nor Hybrid get a single driver created
            // here.
            if (TestType.API.getType() != testCaseType && (testCaseType != TestType.Hybrid.getType())) {

                // Without a configuration id the browser's own option set is loaded; otherwise the
                // project options for that configuration are used, and a null result leaves
                // def_options null.
                if (jsonV.getConfigurationId() == 0) {

                    ResultSet browserOptions = DB.GetBrowserOption(conexion, browser, projectId);
                    JTable OptionsTable = generate.Table(browserOptions, btm);
                    def_options = get.BrowserOptions(OptionsTable);
                } else {
                    String browserTemp = browser;
                    // Android and ios runs look up options under the name Mobile; browser is
                    // restored right after so SetDriver still receives the original value.
                    browser = (platformName.equalsIgnoreCase("Android") || platformName.equalsIgnoreCase("ios")) ? "Mobile" : browser;
                    ResultSet resultOptions = DB.GetProjectOptions(conexion, browser, projectId, String.valueOf(jsonV.getConfigurationId()));
                    if (resultOptions != null) {
                        JTable OptionsTable = generate.Table(resultOptions, btm);
                        def_options = get.BrowserOptions(OptionsTable);
                    }
                    browser = browserTemp;
                }

                // Renamed after the options lookup, so options are still found under the full name
                // while DriverType.valueOf gets the short one.
                if (browser.equals("Internet Explorer")) {
                    browser = "IE";
                }

                driver = SetDriver(closeBrowser, stopAtFirstFailure, timeOutLimit, portNumber, TestCaseReportDirectory, errorReportDirectory, browser, username, authKey, version, duration, deviceName, deviceBrand, location, highLight, cloudType, platformName, AppPath, activityName, packageName, UDID, def_options, projectId, localDatasheetId, globalDatasheetId);

                // A null here means SetDriver found no matching branch; throwing sends control to
                // the catch block, which writes an initialization error report because driver is
                // null.
                if (driver == null)
                    throw new Exception("The " + platformName + " driver could not be created");
                // A cloud session changes cleanup later: it is released instead of calling Quit.
                if (driver.getpCloudySession() != null) {
                    cloudSession = true;
                }
            }

            if (testCaseType == TestType.Hybrid.getType()) {
                try {
                    // Only options for the web browser of a Hybrid case are fetched, keyed by that
                    // browser's name; an IndexOutOfBoundsException while reading them is printed
                    // and the run continues without those options.
                    if (jsonV.getExecutions().getWeb() != null) {
                        String newBrowser = jsonV.getExecutions().getWeb().getBrowser();
                        if (!newBrowser.isEmpty()) {
                            ResultSet browserOptions = DB.GetBrowserOption(conexion, newBrowser, projectId);
                            JTable OptionsTable = generate.Table(browserOptions, btm);
                            browserOptionsMap.put(newBrowser, get.BrowserOptions(OptionsTable));
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {
                    System.err.println(ex.getMessage());
                }

                // initialize payload
                payload = new DynamicTCDriverHandler(closeBrowser, stopAtFirstFailure, timeOutLimit, portNumber, TestCaseReportDirectory, errorReportDirectory, browser, username, authKey, version, duration, deviceName, deviceBrand, location, highLight, cloudType, platformName, AppPath, activityName, packageName, UDID, browserOptionsMap, projectId, jsonV, driverInitRetriesCounter, conexion, testCaseType, localDatasheetId, globalDatasheetId);
            }

            if (testCaseType == TestType.API.getType()) {

                closeBrowser = false;

                if (dtInAPI) {
                    DriverHandlerAPI driverApi = new DriverHandlerAPI();
                    if (ListJOut.size() != 0) {
                        driverApi.updateJsonOutListWithDT(ListJOut, conexion);
                    }
                }
            }

            // Both ids are copied onto whichever payload is in use, the default one included.
            payload.globalDatasheetId = globalDatasheetId;
            payload.localDatasheetId = localDatasheetId;

            // The Section shares this payload, and closeHybridDrivers later reads the drivers map
            // of the same object.
            Section section = new Section(conexion, iteration, Id, projectId, globalDatasheetId, GlobalDS, localDatasheetId, LocalDs, actualIteration, testCaseType, "", 0, payload);

            if (iteration.equals("null")) {
                // Execute only Initial once
                section.Initial(driver, tr);
            } else {
                // Each section runs only when the database reports a positive count for it under
                // these keys.
                HashMap<String, Integer> testSections = DB.GetTestSections(conexion, Id);
                // Execute Initial section once before the first iteration
                if (testSections.get("InitialSection") > 0) {
                    section.setActualIteration(DB.GetFirstDTNotSkipped(conexion, Id));
                    section.Initial(driver, tr);
                }

                if (testSections.get("BodySection") > 0) {
                    // Body is handed iteration 1, unlike Initial and Final, which use the first
                    // and last rows the database reports as not skipped.
                    section.setActualIteration(1);
                    section.Body(driver, tr);
                }

                if (testSections.get("FinalSection") > 0) {
                    // Execute Final section once after finishing the last iteration
                    section.setActualIteration(DB.GetLastDTNotSkipped(conexion, Id));
                    section.Final(driver, tr);
                }
            }

            if (testCaseType != TestType.API.getType() && testCaseType != TestType.Hybrid.getType()) {

                // Errors while releasing the cloud session are ignored so the report is still
                // finalized.
                if (cloudSession) {
                    try {
                        driver.getpCloudySession().releaseSessionNow();
                        driver.getpCloudySession().getConnector().revokeTokenPrivileges(driver.getpCloudySession().getAuthToken());
                    } catch (Exception e) {

                    }
                } else if (closeBrowser) {
                    driver.Quit();
                }
            } else {
                // API and Hybrid cases have no single driver; closeHybridDrivers acts only for
                // Hybrid, so API cases close nothing here.
                closeHybridDrivers(testCaseType, payload);
            }

            Runtime rt = Runtime.getRuntime();
            // On non-Unix hosts the desktop driver process named in the command is force-killed
            // after every run, whether or not a desktop driver was used.
            if (!get.PlatformIsUnix()) {
                rt.exec("taskkill /F /IM Winium.Desktop.Driver.exe");
            }

            FR.FinalizeReport(tr);

        } catch (Exception ex) {
            // The payload's type is used because testCaseType is declared inside the try block;
            // Hybrid drivers are closed even when the failure came from a section.
            closeHybridDrivers(payload.testCaseType, payload); // the hybrid components' drivers
            // Both objects exist only when the failure happened after the reporter was created, so
            // earlier failures skip the report and rely on the error report below.
            if (tr != null && FR != null) {
                tr.writeError(ex.getMessage());
                FR.FinalizeReport(tr);
                if (driver != null) {
                    driver.Quit(); //cerrar Navegador
                }
            }
            /*
                Si el mensaje en la excepción es Stop from API no se hace nada más.
                Si el driver es nulo hubo un error de inicialización que hay que reportar.
             */
            if (!"Stop from API".equals(ex.getMessage())) {
                if (driver == null) {
                    // The location, duration and platform are passed so the error report
                    // identifies the device that failed to start.
                    Utility.SetErrorReport(errorReportDirectory, null, location, duration, platformName, "", ex.getMessage());
                } else {
                    driver.Quit();
                }
            }
            //Quita la bandera de detener la ejecucion // quit the flag to stopping execution
            String filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
            filePathString += File.separator + "StopExecution.txt";
            File f = new File(filePathString);
            // The flag file lives in the user's default directory; if it is present it is deleted
            // and the JVM exits with status 0, ending the run after the error.
            if (f.exists() && !f.isDirectory()) {
                f.delete();
                System.exit(0);
            }

        }
    }

    /**
     * Acts only for Hybrid cases: it releases the mobile component's cloud session if one exists,
     * ignoring errors, then quits every driver in the payload when the payload's closeBrowser flag
     * is set. Other test case types are left untouched.
     */
    private void closeHybridDrivers(int testCaseType, DynamicTCDriverHandler payload) {
        if (testCaseType == TestType.Hybrid.getType()) {
            if (payload.drivers.containsKey(TestType.Mobile.getType()) && payload.drivers.get(TestType.Mobile.getType()).getpCloudySession() != null) {
                try {
                    payload.drivers.get(TestType.Mobile.getType()).getpCloudySession().releaseSessionNow();
                    payload.drivers.get(TestType.Mobile.getType()).getpCloudySession().getConnector().revokeTokenPrivileges(payload.drivers.get(TestType.Mobile.getType()).getpCloudySession().getAuthToken());
                } catch (Exception e) {
                }
            }
            if (payload.closeBrowser) {
                payload.drivers.forEach((tcType, openDriver) -> openDriver.Quit());
            }
        }
    }
}
