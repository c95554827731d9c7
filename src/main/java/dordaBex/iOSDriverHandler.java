/*
 * Runs recorded test steps against an iOS app through Appium. A launch method builds
 * DesiredCapabilities for a local server or a remote device host, merges the user's options into
 * them and opens the IOSDriver held in driver. PerformAction then sends each step's SeleniumAction
 * to a private handler, which finds elements with FindElement, acts through the shared driver and
 * element fields, and writes its outcome into the shared ar result via setActionResultValues. Most
 * handlers end with checkStopFileExists, which quits the session and exits the process once
 * StopExecution.txt appears in the user's default directory; a launch method must run before any
 * step.
 */
package dordaBex;

import com.ssts.pcloudy.Version;
import com.ssts.pcloudy.appium.PCloudyAppiumSession;

import dataBase.Get;

import io.appium.java_client.MobileBy;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.pagefactory.AppiumFieldDecorator;
import io.appium.java_client.touch.offset.PointOption;

import java.awt.Desktop;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import main.CastToSeleniumAction;
import main.Execute;
import main.JsonValues;
import main.Main;
import main.StepObject;
import main.StringHelper;
import main.TestSetExecution;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.PageFactory;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.testng.Assert;

import report.TestSuiteReporter;

/**
 * One instance holds one driver session plus the state of the step being run. Every step rewrites
 * these fields without synchronisation, so one instance should run steps from one thread at a
 * time.
 */
public class iOSDriverHandler extends DriverHandlerSource {

    /**
     * Null until one of the launch methods assigns it. The reinstall branch of Navigate can
     * replace it with a new session.
     */
    IOSDriver driver = null;
    /**
     * The element most recently located by a handler. Highlighting and ScreenShotOnError read it
     * after the handler returns, so it can still hold an element from an earlier step.
     */
    MobileElement element = null;
    /**
     * Result of the current step. ActionResultInit resets it at the start of each PerformAction,
     * and the handlers fill it in.
     */
    ActionResult ar;
    /**
     * filePathString holds the stop-file path built in PerformAction. packageName and activityName
     * are set by the package~activity form of Navigate, and workingDirectory is copied from
     * _filePath.
     */
    String filePathString = "", workingDirectory = "", activityName = "", packageName = "";
    SelectElement elementSelect;
    File stopFile;
    /**
     * Both constructors overwrite this default; a limit of zero or less becomes 5.
     * WaitForCondition uses it as its WebDriverWait timeout.
     */
    long _timeOutLimit = 30;
    WebDriverWait waitVar;//Defines the WebDriverWait object to wait for the a element...
    /**
     * A non-empty value makes PerformAction skip the action entirely and fail the step, with this
     * text as the comment.
     */
    String driverError = ""; //Empty String: Nothing happens, the Driver continue to fetch the driver process...
    
    /**
     * Copied from PerformAction's testInstanceId so ScreenShotOnError can pass it to
     * Utility.ScreenShot.
     */
    int testInsId = 0;

    /**
     * When true, every error result produced by setActionResultValues also sets _stepFailure.
     */
    private boolean _stopAtFirstFailure;
    private boolean _highLight;
    /**
     * Once true, PerformAction reports later steps as "Step not executed" instead of running them,
     * unless their stepSection is 3.
     */
    private boolean _stepFailure;
    /**
     * Starts empty. ScreenShotOnError normalises its separators on Unix before passing it on as
     * the screenshot path.
     */
    private String _filePath = "";
    private ApplicationTypeEnum _appType;
    /**
     * Server address of the last launch that stored one. Navigate's reinstall branch reconnects to
     * it.
     */
    private String _remoteAddress;
    /**
     * Copied from each step's screenshot flag and passed as the takeScreenshot argument on most
     * success paths.
     */
    private boolean _takeScreenshotToStep = false;

    /**
     * getScreenShotFileName reports "N/A" while this still holds the empty literal.
     */
    String scrImgFile = "";
    /**
     * Prefix for the cloud launch error report. It is joined directly to "Error_Report.html", so
     * it needs a trailing separator: "C:/reports/" gives "C:/reports/Error_Report.html".
     */
    private String _errorReportDirectory;
    /**
     * Passed to Utility.ScreenShot. Only the constructor that takes a JsonValues sets it.
     */
    public JsonValues jsonV;
    /**
     * Extra capability strings from the user. Each launch method turns them into a map with
     * getCustomOptions and copies the entries into its capabilities.
     */
    public List<String> options;
    /**
     * Handed to Utility.ScreenShot together with the driver when an error screenshot is taken.
     */
    public PCloudyAppiumSession pCloudySession;

    @Override
    public void setStepFailure(boolean stepFailure) {
        _stepFailure = stepFailure;
    }

    @Override
    public boolean getStepFailure() {
        return _stepFailure;
    }

    @Override
    public String getScreenShotFileName() {
        return scrImgFile != "" ? scrImgFile : "N/A";
    }

    /**
     * A timeOutLimit of zero or less falls back to 5. The options list starts empty, so launch
     * methods add no custom capabilities until a caller fills it.
     */
    public iOSDriverHandler(int projectId, Integer dataSheetId, Integer globalDatasheetId, boolean highLight, ApplicationTypeEnum appType, boolean stopAtFirstFailure, long timeOutLimit, String errorDirectory, JsonValues jsonV) {
        super(projectId, dataSheetId, globalDatasheetId);
        this._highLight = highLight;
        this._appType = appType;
        this._stopAtFirstFailure = stopAtFirstFailure;
        this._timeOutLimit = timeOutLimit > 0 ? timeOutLimit : 5;
        this._errorReportDirectory = errorDirectory;
        this.jsonV = jsonV;
        options = new ArrayList<String>();
    }

    /**
     * A null options list is replaced by an empty one, so the launch methods can call
     * options.size() safely. jsonV stays null with this constructor.
     */
    public iOSDriverHandler(int projectId, Integer dataSheetId, Integer globalDatasheetId, boolean highLight, ApplicationTypeEnum appType, boolean stopAtFirstFailure, long timeOutLimit, String errorDirectory, List<String> options) {
        super(projectId, dataSheetId, globalDatasheetId);
        this._highLight = highLight;
        this._appType = appType;
        this._stopAtFirstFailure = stopAtFirstFailure;
        this._timeOutLimit = timeOutLimit > 0 ? timeOutLimit : 5;
        this._errorReportDirectory = errorDirectory;

        this.options = options == null ? new ArrayList<String>() : options;
    }

 // iOSDriver
    public IOSDriver LaunchiOSDriver(RemoteConnection con, String app, String testName) throws MalformedURLException {
        // Stored so the reinstall branch of Navigate can open a new session on the same server.
        this._remoteAddress = con.Hostname;
        DesiredCapabilities caps = new DesiredCapabilities();
        caps.setCapability("name", testName);
        caps.setCapability("platformName", "iOS");
        caps.setCapability("appiumVersion", "1.8.1");
        caps.setCapability("deviceOrientation", "portrait");
        caps.setCapability("deviceName", con.deviceName);
        caps.setCapability("platformVersion", con.deviceVersion);
        caps.setCapability("testobject_app_id", "1");

        // A value ending in ".ipa" or ".zip" is sent as the app package ("build.ipa" goes under
        // "app"). Any other value, such as an identifier string, is sent under the
        // "testobject_api_key" key instead.
        if (app.endsWith(".ipa") || app.endsWith(".zip")) {
            caps.setCapability("app", app);
        } else {
            caps.setCapability("testobject_api_key", app);
        }

        // User options are applied last. Because setCapability replaces an existing key, an option
        // such as deviceOrientation=landscape overrides the fixed value set above.
        if (options.size() > 0) {
            new DriverBuilder(DriverType.Mobile);
            Map<String, String> customOptions = getCustomOptions(options.toArray(new String[]{}));
            if (customOptions != null) {
                customOptions.entrySet().forEach((x) -> {
                    caps.setCapability(x.getKey(), x.getValue());
                });
            }
        }
        // new URL throws MalformedURLException when the hostname is not a well-formed URL. In that
        // case no session is opened and driver keeps its previous value.
        driver = new IOSDriver(new URL(_remoteAddress), caps);
        PageFactory.initElements(driver, new AppiumFieldDecorator(driver));
        return driver;
    }
    

    /**
     * Uses the device and os_version keys taken from the connection. _remoteAddress is left
     * unchanged here, so Navigate's reinstall branch reconnects to whatever address an earlier
     * launch stored.
     */
    public IOSDriver LaunchiOSDriverBrowserStack(RemoteConnection connection, String app) throws MalformedURLException {
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("device", connection.deviceName);
        capabilities.setCapability("os_version", connection.deviceVersion);
        capabilities.setCapability("app", app);
        if (options.size() > 0) {
            new DriverBuilder(DriverType.Mobile);
            Map<String, String> customOptions = getCustomOptions(options.toArray(new String[]{}));
            if (customOptions != null) {
                customOptions.entrySet().forEach((x) -> {
                    capabilities.setCapability(x.getKey(), x.getValue());
                });
            }
        }
        // The connection's Hostname field must be a complete server URL, because it is passed to
        // new URL unchanged.
        driver = new IOSDriver(new URL(connection.Hostname), capabilities);
        return driver;
    }
    
    /**
     * Sends the connection's User and Password as the username and apiKey capabilities, merges the
     * user options, and prints the new driver to standard output. Like the other remote launchers,
     * it does not set _remoteAddress.
     */
    public IOSDriver LaunchiOSGigafox (RemoteConnection con, String app, String activityName, String packageName) throws MalformedURLException {

        String gigafoxUrl = con.getHostname();
        URL url = new URL(gigafoxUrl);
        DesiredCapabilities caps = new DesiredCapabilities();
        caps.setCapability("gigafox:username", con.User);
        caps.setCapability("gigafox:apiKey", con.Password);
        if (options.size() > 0) {
            new DriverBuilder(DriverType.Mobile);
            Map<String, String> customOptions = getCustomOptions(options.toArray(new String[]{}));
            if (customOptions != null) {
                customOptions.entrySet().forEach((x) -> {
                    caps.setCapability(x.getKey(), x.getValue());
                });
            }
        }
        driver = new IOSDriver(url, caps);
        System.out.println(driver);
        return driver;
    }

    public IOSDriver LaunchiOSDriver(String cloudType, String deviceName, String appName, String port, String bundleId, String deviceBrand, String version, String email, String authKey, String UDID, String location, int duration) throws Exception {
        String platformName = "iOS";
        // cloudType must not be null, since isEmpty is called on it directly.
        boolean cloud = !cloudType.isEmpty();
        DesiredCapabilities caps = new DesiredCapabilities();
        if (!cloud) {
            this._remoteAddress = String.format("http://%s:%s/wd/hub", location, port);
            // The app path takes priority. The bundleId is used only when appName is empty, and
            // the local mode throws when both are empty.
            if (!appName.isEmpty()) {
                caps.setCapability("app", appName);
            } else {
                if (!bundleId.isEmpty()) {
                    caps.setCapability("bundleId", bundleId);
                } else {
                    throw new Exception("For iOS execution, app name or bundleId is mandatory!!");
                }

            }
            caps.setCapability("platformVersion", version);
            caps.setCapability("udid", UDID);
            caps.setCapability("automationName", "XCUITest");
            caps.setCapability("platformName", "ios");
            caps.setCapability("deviceName", deviceBrand);
            caps.setCapability("autoLaunch", true);
            caps.setCapability("autoScroll", true);

        } else {

            // Books a device and prepares the app. A non-empty returned message means setup
            // failed; it is thrown inside the try below so the same report path handles it.
            pCloudyEntity pCloudyObject = this.createPCloudyObject(email, authKey, platformName, version, duration, "", deviceName, deviceBrand, location);
            String message = this.pCloudySetUpForNativeApp(pCloudyObject, appName);
            String testSuiteReportFile = "";
            String testSuiteReportPath = "";
            try {
                if (!message.isEmpty()) {
                    throw new Exception(message);
                }
                if (!bundleId.isEmpty()) {
                    caps.setCapability("bundleId", bundleId);
                }
                caps.setCapability("UDID", UDID);
                // Device name and platform come from the booked device rather than from the
                // deviceName argument.
                caps.setCapability("deviceName", this.getBookedDevice().capabilities.deviceName);
                caps.setCapability("platformName", this.getBookedDevice().capabilities.platformName);
                caps.setCapability("newCommandTimeout", 600);
                caps.setCapability("launchTimeout", 90000);
                caps.setCapability("usePrebuiltWDA", false);
                caps.setCapability("acceptAlerts", true);
                // Devices older than 9.3 are rejected. A booked version of 9.2 compares below 9.3,
                // gives a negative result and throws.
                if (this.getBookedDevice().getVersion().compareTo(new Version("9.3")) < 0) {
                    throw new Exception("IosSafari automation based on Instruments is not supported. Please run on newer devices with XCUITest.");
                }
                caps.setCapability("automationName", "XCUITest");
                // The booked session's endpoint becomes the server address used to open the driver
                // below.
                this._remoteAddress = this.getEndpoint().toString();

            } catch (Exception e) {
                testSuiteReportPath = this._errorReportDirectory;
                testSuiteReportFile = testSuiteReportPath + "Error_Report.html";
                File dir = new File(testSuiteReportPath);
                // mkdir creates only the last directory level, and its boolean result is not
                // checked.
                dir.mkdir();
                TestSuiteReporter tsr = new TestSuiteReporter(testSuiteReportFile);
                tsr.testName = "";
                tsr.testSuiteDescription = "";
                tsr.AUT = "";
                tsr.AUTversion = "";
                tsr.user = "";
                // Booking can fail before a device is assigned, so every device field falls back
                // to "NA" when getBookedDevice returns null.
                String manufacturer = this.getBookedDevice() != null ? this.getBookedDevice().manufacturer : "NA";
                String model = this.getBookedDevice() != null ? this.getBookedDevice().model : "NA";
                String osVersion = this.getBookedDevice() != null ? this.getBookedDevice().version : "NA";
                tsr.writeCloudErrorHeader(location, Integer.toString(duration), platformName, appName, manufacturer, model, osVersion);
                tsr.writeError("ERROR: " + e.getMessage(), "");
                File htmlFile = new File(testSuiteReportFile);
                // Desktop browsing needs a desktop session. In a headless JVM this call throws,
                // and that exception leaves the method because it declares throws Exception.
                Desktop.getDesktop().browse(htmlFile.toURI());

            }
        }
        // Applied after either branch, so user options can override both the local and the cloud
        // capabilities.
        if (options.size() > 0) {
            new DriverBuilder(DriverType.Mobile);
            Map<String, String> customOptions = getCustomOptions(options.toArray(new String[]{}));
            if (customOptions != null) {
                customOptions.entrySet().forEach((x) -> {
                    caps.setCapability(x.getKey(), x.getValue());
                });
            }
        }
        System.out.println("Capabilities :" + caps.toString());
        driver = new IOSDriver(new URL(_remoteAddress), caps);
        // Asks Appium to start the app described by the capabilities before page objects are
        // initialised.
        driver.launchApp();

        PageFactory.initElements(driver, new AppiumFieldDecorator(driver));
        return driver;
    }

    /**
     * Runs one step and returns the shared result. Null inputs are normalised, a fresh result is
     * created and the stop-file path is built. The step is then failed if driverError is set,
     * reported as not executed after a stop-at-first-failure or for NoAction, or else dispatched
     * to its handler. When testInstanceId is positive the outcome is also recorded as a test
     * instance step.
     */
    @Override
    public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator, boolean screenshot, String customCode, int testInstanceId, double number, String description, int iteration, int stepSection, boolean isEncrypted) throws Exception {
        testInsId = testInstanceId;
        // Handlers call string methods on value and locator without null checks, so null becomes
        // "" here.
        value = (value != null) ? value : "";
        locator = locator != null ? locator : "";
        // Saved before decryption, so the recorded step result shows the value as written rather
        // than the decrypted text.
        String recordedValue = value;
        this._takeScreenshotToStep = screenshot;
        ar = ActionResultInit();
        this.workingDirectory = this._filePath;
        // The stop file is "<default user directory>/StopExecution.txt". It is checked before each
        // step and after most actions.
        this.filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
        this.filePathString = this.filePathString + File.separator + "StopExecution.txt";
        if (this.driverError.equalsIgnoreCase("")) {

            // Checked before the skip logic, so a stop request is honoured even when the step
            // itself would not run.
            checkStopFileExists(this.filePathString);
            if (_stepFailure == true) {
                if (!StringHelper.isNullOrEmpty(value)) {
                    System.out.println("---STEPS NOT EXECUTED--------{" + action.name() + "}------------{" + value + "}------------");
                } else {
                    System.out.println("---STEPS NOT EXECUTED--------{" + action.name() + "}------------{" + locator + "}------------");
                }
            } else {
                if (!StringHelper.isNullOrEmpty(value)) {
                    System.out.println("------------{" + action.name() + "}------------{" + value + "}------------");
                } else {
                    System.out.println("------------{" + action.name() + "}------------{" + locator + "}------------");
                }
            }
            if (isEncrypted) {
                value = Execute.decryptValue(value);
            }
            // NoAction is always reported as not executed. After a failure, only steps whose
            // stepSection is not 3 are skipped. For example, with _stepFailure true, a Quit step
            // in section 3 still falls through to the switch and runs.
            if (_stepFailure || action.toString().equalsIgnoreCase("NoAction")) {
                if (stepSection != 3 || action.toString().equalsIgnoreCase("NoAction")) {
                    // When both conditions hold, the step-failure comment is used, because this
                    // branch is tested first.
                    if (_stepFailure) {
                        ar.screenShot = "";
                        ar.status = false; //False for fail.
                        ar.comments = "Step not executed";
                        ar.setStepFailure(true);
                    } else if (action.toString().equalsIgnoreCase("NoAction")) {
                        ar.screenShot = "";
                        ar.status = false; //False for fail.
                        ar.comments = "Step not executed, ACTION required";
                        ar.setStepFailure(true);
                    }
                    // A testInstanceId of zero or less means nothing is recorded for this step.
                    if (testInstanceId > 0) {
                        ar.setTestInstanceStep(AddTestInstanceStepResult(testInstanceId, iteration, number, description, action.toString(), recordedValue, locatorType, locator, ar.status, ar.comments, ar.screenShot));
                    }
                    return ar;
                }
            }
            // An action with no case here leaves ar exactly as ActionResultInit created it.
            switch (action) {
                case CUSTOM:
                    Custom(customCode, value, locatorType, locator, testInstanceId, iteration);
                    break;
                case AlertAccept:
                    AlertAccept();
                    break;
                case AlertAcceptIfExist:
                    AlertAcceptIfExists();
                    break;
                case AlertAuthenticate:
                    AlertAuthenticate(value);
                    break;
                case AlertDissmis:
                    AlertDismiss();
                    break;
                case AlertGetText:
                    AlertGetText(value);
                    break;
                case AlertSetText:
                    AlertSetText(value);
                    break;
                // CheckOption and Check share one handler.
                case CheckOption:
                case Check:
                    Check(locatorType, locator);
                    break;
                case Clear:
                    Clear(locatorType, locator);
                    break;
                case Click:
                    Click(locatorType, locator, value);
                    break;
                case DoubleClick:
                    DoubleClick();
                    break;
                case DoubleClickOnObject:
                    DoubleClickOnObject(locatorType, locator);
                    break;
                case ClickAndHold:
                    ClickAndHold();
                    break;
                case ClickAndHoldOnObject:
                    ClickAndHoldOnObject(locatorType, locator);
                    break;
                case Close:
                    Close();
                    break;
                case GetProperty:
                    GetProperty(locatorType, locator, value);
                    break;
                case Navigate:
                    Navigate(value);
                    break;
                case Type:
                    Type(locatorType, locator, value);
                    break;
                case TypeAction:
                    TypeAction(locatorType, locator, value);
                    break;
                case TypeSecure:
                    TypeSecure(locatorType, locator, value);
                    break;
                case SelectByIndex:
                    SelectByIndex(locatorType, locator, value);
                    break;
                case SelectListByText:
                    SelectListByText(locatorType, locator, value);
                    break;
                case SelectSpinnerByText:
                    SelectSpinnerByText(locatorType, locator, value);
                    break;
                case Scroll:
                    Scroll(value);
                    break;
                case SwitchContext:
                    SwitchContext(value);
                    break;
                case SwitchToFrame:
                    SwitchToFrame(value, locatorType, locator);
                    break;
                case SwitchToDefaultContent:
                    SwitchToDefaultContent();
                    break;
                case SwitchToWindow:
                    SwitchToWindow(value);
                    break;
                case TypeRandomValue:
                    TypeRandomValue(locatorType, locator, value);
                    break;
                case Quit:
                    Quit();
                    break;
                case Uncheck:
                    Uncheck(locatorType, locator);
                    break;
                case Wait:
                    Wait(value);
                    break;
                case WaitForCondition:
                    WaitForCondition(locator, locatorType, value);
                    break;
            }
        } else {
            // The driver error is copied into the comment, and _stepFailure is set as well.
            ar.screenShot = "";
            ar.status = false; //False for fail.
            ar.comments = driverError;
            ar.setStepFailure(true);
            _stepFailure = true;
        }
        // Reached both after a dispatched action and after a driver error, so both are recorded
        // the same way.
        if (testInstanceId > 0) {
            ar.setTestInstanceStep(AddTestInstanceStepResult(testInstanceId, iteration, number, description, action.toString(), recordedValue, locatorType, locator, ar.status, ar.comments, ar.screenShot));
        }
        return ar;
    }

    @Override
    public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator, boolean screenshot, String customCode, int testInstanceId, double number, String description, int iteration, int stepSection, String waitCondition, int timeoutForWaitCondition, boolean isEncrypted) throws Exception {
        // Delegates to the twelve-argument overload, passing through every argument it shares with
        // it.
        return PerformAction(action, value, locatorType, locator, screenshot, customCode, testInstanceId, number, description, iteration, stepSection, isEncrypted);
    }

    @Override
    public ActionResult PerformDesktopAction(SeleniumAction action, StepObject object, byte[] varbinary, boolean screenshot, String customActionCode, int testInstanceId, double number, int iteration, int stepSection, boolean IsEncrypted) throws Exception {
        // Desktop steps always fail with this exception for the iOS handler.
        throw new Exception("Unsupported Execution");
    }

    //Action
    private void AlertAccept() {
        // Any exception, not only a missing alert, is reported as "Alert not displayed". The error
        // path also takes a screenshot.
        try {
            driver.switchTo().alert().accept();
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception ex) {
            ar = setActionResultValues(ar, false, "Alert not displayed", false, true, null);

        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Only NoAlertPresentException is caught. A missing alert gives status true, but because
     * isError is true it still takes a screenshot and can set _stepFailure under
     * stop-at-first-failure. Any other exception propagates to PerformAction's caller.
     */
    private void AlertAcceptIfExists() {
        try {
            driver.switchTo().alert().accept();
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (NoAlertPresentException ex) {
            ar = setActionResultValues(ar, false, "Alert not displayed", true, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void AlertAuthenticate(String value) {

    }

    /**
     * Any exception is reported as "Alert not displayed", the same as in AlertAccept.
     */
    private void AlertDismiss() {
        try {
            driver.switchTo().alert().dismiss();
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception ex) {
            ar = setActionResultValues(ar, false, "Alert not displayed", false, true, null);

        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void AlertGetText(String value) {

    }

    /**
     * Switches to the prompt first and pauses with Wait(2) before typing. If there is no alert,
     * the switch throws and the prompt message is reported.
     */
    private void AlertSetText(String value) {
        try {
            Alert prompt = driver.switchTo().alert();
            Wait(2);
            prompt.sendKeys(value);
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception e) {
            ar = setActionResultValues(ar, false, "No prompt dialog is currently open", false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Clicks only when StringHelper.isStringBoolean returns false for the checked attribute.
     * Uncheck uses the opposite test, so the two handlers are mirror images.
     */
    private void Check(LocatorTypesEnum locatorType, String locator) {
        try {
            element = FindElement(locatorType, locator);
            if (!StringHelper.isStringBoolean(element.getAttribute("checked"))) {
                element.click();
            }
            ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
        }
    }

    /**
     * The null check lets a lookup that returned no element pass without clearing anything.
     */
    private void Clear(LocatorTypesEnum locatorType, String locator) {
        try {
            element = FindElement(locatorType, locator);
            if (element != null) {
                element.clear();
            }
            ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
        }
    }

    /**
     * The click is tried twice. Only a second failure reaches the outer catch, where a lookup or
     * click error is a failure unless value contains "ifexist" in any case; "IfExist" turns it
     * into a pass with the comment "element does not exist."
     */
    private void Click(LocatorTypesEnum locatorType, String locator, String value) {
        try {
            MobileElement element = FindElement(locatorType, locator);
            boolean clicked;
            try {
                element.click();
                clicked = true;
            } catch (Exception e) {
                clicked = false;
            }
            if (!clicked) {
                element.click();
            }
            ar = setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            if (value.toLowerCase().contains("ifexist")) {
                ar = setActionResultValues(ar, this._takeScreenshotToStep, "element does not exist.", true, false, null);
            } else {
                ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
            }
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Computes the screen centre from the window size. A 375x812 window gives (187, 406), because
     * each product is truncated by the int cast. The result is a pass unless reading the window
     * size throws.
     */
    private void DoubleClick() {
        try {
            new TouchAction(driver);
            int startX = (int) (driver.manage().window().getSize().getWidth() * 0.50);
            int startY = (int) (driver.manage().window().getSize().getHeight() * 0.50);
            new PointOption().withCoordinates(startX, startY);
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception ex) {
            ar = setActionResultValues(ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Uses the element's top-left location rather than its centre. A failed lookup is reported
     * through the catch.
     */
    private void DoubleClickOnObject(LocatorTypesEnum locatorType, String locator) {
        try {
            new TouchAction(driver);
            element = FindElement(locatorType, locator);
            int startX = element.getLocation().x;
            int startY = element.getLocation().y;
            new PointOption().withCoordinates(startX, startY);
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception ex) {
            ar = setActionResultValues(ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Uses the same centre-point arithmetic as DoubleClick.
     */
    private void ClickAndHold() {
        try {
            new TouchAction(driver);
            int startX = (int) (driver.manage().window().getSize().getWidth() * 0.50);
            int startY = (int) (driver.manage().window().getSize().getHeight() * 0.50);
            new PointOption().withCoordinates(startX, startY);
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception ex) {
            ar = setActionResultValues(ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Uses the element's top-left corner as the point, the same as DoubleClickOnObject.
     */
    private void ClickAndHoldOnObject(LocatorTypesEnum locatorType, String locator) {
        try {
            element = FindElement(locatorType, locator);
            new TouchAction(driver);
            int elmntX = element.getLocation().getX();
            int elmntY = element.getLocation().getY();
            new PointOption().withCoordinates(elmntX, elmntY);
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception e) {
            ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * closeApp is sent to the current session. Its failure message becomes the step comment.
     */
    private void Close() {
        try {
            driver.closeApp();
            ar = setActionResultValues(ar, false, "", true, false, null);
        } catch (Exception e) {
            ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Runs user-supplied custom action code through DynamicCompiler. The element is passed along
     * when one is found, and the returned result's status, comments, steps and saved property
     * columns are copied into ar.
     */
    private void Custom(String customCode, String value, LocatorTypesEnum locatorType, String locator, int testInstanceId, Integer iteration) {

        // Backslashes are replaced both before and after Paths.get, because Paths.get uses the
        // platform separator. "C:\STM" ends up as "C:/STM/CustomActions".
        String STMpath = Main.InstallationPath.replace('\\', '/');
        String customFolderName = "CustomActions";
        String customActionsFolderPath = Paths.get(STMpath, customFolderName).toString();
        customActionsFolderPath = customActionsFolderPath.replace('\\', '/');
        System.out.println("----Start Custom Action----");
        String source = customCode;
        ActionResult res = null;
        try {
            // Locating the element is optional here. A lookup that throws, or that returns null,
            // hands null to the custom code instead of failing the step.
            try {
                this.element = FindElement(locatorType, locator);
                if (this.element == null) {
                    res = DynamicCompiler.start(source, this.driver, value, customActionsFolderPath, null, iteration);
                } else {
                    res = DynamicCompiler.start(source, this.driver, value, customActionsFolderPath, element, iteration);
                }
            } catch (Exception e) {
                res = DynamicCompiler.start(source, this.driver, value, customActionsFolderPath, null, iteration);
            }
            // The custom result's status decides the outcome; a non-passing result counts as an
            // error and takes a screenshot. A null result from start throws here and is reported
            // by the outer catch.
            this.ar = setActionResultValues(this.ar, false, res.comments, res.isStatus(), !res.isStatus(), res.steps);
            this.ar.columnName = res.getColumnName();
            this.ar.propertyValue = res.getPropertyValue();
            this.ar.ColumnNames = res.getColumnNames();
            this.ar.PropertyValues = res.getPropertyValues();
            // Step screenshots are copied to disk only during test-set execution.
            if (Main.testSet && ar.steps != null) {
                this.saveScreenshots(ar.steps, testInstanceId);
            }
        } catch (Exception e) {
            // Any steps already returned are kept in the failure result so they still appear in
            // the report.
            this.ar = setActionResultValues(this.ar, false, e.getMessage(), false, true, res != null ? res.steps : null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Copies each custom step's screenshot into a per-instance folder and records the saved path
     * on the step. A failure on one step is printed, and the loop continues with the next.
     */
    private void saveScreenshots(List<CustomStep> steps, int testInstanceId) {
        // The folder name joins the instance id with a trailing backslash, for example
        // "ScreenShots_12\".
        String path = TestSetExecution.testSetExecutionPathImg + "ScreenShots_" + testInstanceId + "\\";
        steps.forEach((step) -> {
            File screenShot;
            File tryFile;
            try {
                if (step.screenShot != null && !StringUtils.isEmpty(step.screenshotName) && step.screenshotName.trim().length() >= 0) {
                    String filePath = path + step.screenshotName;
                    screenShot = step.screenShot;
                    tryFile = new File(filePath + ".png");
                    int retryIndex = 1;
                    // Existing names are never overwritten. If "login.png" exists, "login_1.png"
                    // is tried next, then "login_2.png", and so on until a free name is found.
                    while (tryFile.exists()) {
                        tryFile = new File(filePath + "_" + retryIndex + ".png");
                        retryIndex++;
                    }
                    try {
                        FileUtils.copyFile(screenShot, tryFile);
                        step.path = tryFile.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.Log.WriteLog(ex.getMessage());
            }
        });
    }

    /**
     * value is either "regex:column:pattern", which saves the first match found in the element
     * text, or "attribute:column", which saves that attribute. A value without a colon makes
     * paramSub[1] throw, and the step is reported as a failure.
     */
    private void GetProperty(LocatorTypesEnum locatorType, String locator, String value) {
        // The limit of 3 keeps any colons inside the pattern. "regex:Total:\d+:\d+" leaves
        // "\d+:\d+" intact as the third part.
        String[] paramSub = value.split(":", 3);
        try {
            this.element = FindElement(locatorType, locator);
            if (paramSub[0].equalsIgnoreCase("regex")) {
                this.ar.columnName = paramSub[1].trim();
                String expRegular = paramSub[2].trim();
                String elementText = element.getText();
                if (!elementText.equalsIgnoreCase("")) {
                    Pattern pat = Pattern.compile(expRegular);
                    Matcher mat = pat.matcher(elementText);
                    // find returns the first match anywhere in the text. With the pattern "\d+"
                    // and the text "Total 42 items", "42" is saved under the column.
                    if (mat.find()) {
                        String s = mat.group(0);
                        this.ar.propertyValue = s;
                        this.ar.comments = "Value: \"" + s + "\" Succesfully saved in: \"" + paramSub[1] + "\"";
                        this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, this.ar.comments, true, false, null);
                    } else {
                        this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "Property " + value + " not found", false, true, null);
                    }
                } else {
                    this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "Element text was not found.", false, true, null);
                }
            } else {
                this.ar.columnName = paramSub[1].trim();
                String token = paramSub[0].trim();
                String propVal = element.getAttribute(token);
                // An attribute value that carries "NoSuchElementError" is treated as a lookup
                // failure rather than stored as a result.
                if (!StringHelper.isNullOrEmpty(propVal) && propVal.contains("NoSuchElementError")) {
                    throw new Exception(propVal);
                }
                // When the attribute is null, the names text, x, y, height and width fall back to
                // the element's text, location and size. For text, an empty result is retried with
                // the value attribute.
                if (propVal == null) {
                    if (paramSub[0].trim().equalsIgnoreCase("text")) {
                        propVal = element.getText();
                        if (propVal.length() == 0) {
                            propVal = element.getAttribute("value");
                        }
                    } else if (paramSub[0].trim().equalsIgnoreCase("x")) {
                        propVal = String.valueOf(element.getLocation().getX());
                    } else if (paramSub[0].trim().equalsIgnoreCase("y")) {
                        propVal = String.valueOf(element.getLocation().getY());
                    } else if (paramSub[0].trim().equalsIgnoreCase("height")) {
                        propVal = String.valueOf(element.getSize().getHeight());
                    } else if (paramSub[0].trim().equalsIgnoreCase("width")) {
                        propVal = String.valueOf(element.getSize().getWidth());
                    }
                }
                if (propVal != null) {
                    // The stored value is trimmed, while the comment shows it untrimmed.
                    this.ar.propertyValue = propVal.trim();
                    this.ar.comments = "Value: \"" + propVal + "\" Succesfully saved in: \"" + paramSub[1] + "\"";
                    this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, this.ar.comments, true, false, null);
                } else {
                    this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "Property " + value + " not found", false, true, null);
                }
            }
        } catch (Exception e) {
            // Unlike most handlers, the failure path here passes takeScreenshot as true.
            this.ar = setActionResultValues(this.ar, true, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }

    }

    private void Type(LocatorTypesEnum locatorType, String locator, String value) {
        try {
            this.element = FindElement(locatorType, locator);
            // assertNotNull throws AssertionError, which is an Error rather than an Exception. The
            // catch below does not handle it, so a null element ends PerformAction with that
            // error.
            Assert.assertNotNull(this.element);
            this.element.sendKeys(value);
            this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void TypeAction(LocatorTypesEnum locatorType, String locator, String value) {
        try {
            // A null value is typed as an empty string. The keys are sent through an Actions chain
            // aimed at the element.
            String val = value == null ? "" : value;
            this.element = FindElement(locatorType, locator);
            Actions actions = new Actions(this.driver);
            actions.sendKeys(this.element, val).build().perform();
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void TypeSecure(LocatorTypesEnum locatorType, String locator, String value) {
        try {
            this.element = FindElement(locatorType, locator);
            // The value is decrypted with Execute.decryptValue at the moment it is typed.
            this.element.sendKeys(value == null ? "" : Execute.decryptValue(value));
            this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * value is "kind:length". "numeric:4" types four digits, "alphabetic" and "alphanumeric" use
     * letters or letters and digits, and any other kind is itself used as the alphabet: "abc:3"
     * gives three characters drawn from a, b and c. A missing colon or a non-numeric length is
     * reported as a failure.
     */
    private void TypeRandomValue(LocatorTypesEnum locatorType, String locator, String value) {
        String s = "", alphabet = "";
        try {
            String[] tokens = value.split(":", 2);
            String typeOfString = tokens[0].trim();
            String longOfString = tokens[1].trim();
            if (typeOfString.equalsIgnoreCase("alphabetic")) {
                s = RandomStringUtils.randomAlphabetic(Integer.parseInt(longOfString));
            } else if (typeOfString.equalsIgnoreCase("alphanumeric")) {
                s = RandomStringUtils.randomAlphanumeric(Integer.parseInt(longOfString));
            } else if (typeOfString.equalsIgnoreCase("numeric")) {
                alphabet = "1234567890";
                s = RandomStringUtils.random(Integer.parseInt(longOfString), alphabet);
            } else {
                alphabet = typeOfString;
                s = RandomStringUtils.random(Integer.parseInt(longOfString), alphabet);
            }
            this.element = FindElement(locatorType, locator);
            this.element.sendKeys(s);
            this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void SelectByIndex(LocatorTypesEnum locatorType, String locator, String index) {
        try {
            this.element = FindElement(locatorType, locator);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, true, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void SelectListByText(LocatorTypesEnum locatorType, String locator, String itemText) {
        try {
            this.element = FindElement(locatorType, locator);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, true, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * value is "locatorType~listLocator~itemText". The handler taps the spinner, waits, locates
     * the list, then taps the item whose label equals itemText. For example,
     * "Xpath~//XCUIElementTypePicker~Blue" taps the item labelled Blue. Fewer than three parts
     * throw and are reported as a failure.
     */
    private void SelectSpinnerByText(LocatorTypesEnum locatorType, String locator, String value) {
        try {
            this.element = FindElement(locatorType, locator);
            MobileElement spinner = this.element;
            String[] sValues = value.split("~");
            if (sValues.length > 0) {
                String sListLocatorType = sValues[0];
                String listLocator = StringHelper.isNullOrEmpty(sValues[1]) ? null : sValues[1];
                String itemText = StringHelper.isNullOrEmpty(sValues[2]) ? null : sValues[2];
                spinner.click();
                Wait(2);
                LocatorTypesEnum listLocatorType = new CastToSeleniumAction().GetCastToLocatorTypesEnum(sListLocatorType);
                // An empty middle part, as in "Id~~Blue", leaves listLocator null and fails the
                // step with "Element does not exist."
                if (listLocator != null) {
                    FindElement(listLocatorType, listLocator);
                    // itemText is placed between double quotes in the predicate, so a quote inside
                    // it changes the predicate that is sent.
                    MobileElement listItem = (MobileElement) driver.findElement(MobileBy.iOSNsPredicateString("label == \"" + itemText + "\""));
                    listItem.click();

                    this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
                } else {
                    this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "Element does not exist.", false, true, null);
                }
            }

        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, true, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Text containing a comma is treated as coordinates; any other text goes to Appium's "mobile:
     * scroll" with a predicate string. Errors are only printed: ar is not changed and the stop
     * file is not checked, so FindElement can call this without affecting the step result.
     */
    private void Scroll(String text) {
        try {
            Pattern pattern = Pattern.compile("^\\[.*,.*\\]");
            Matcher matcher = pattern.matcher(text);

            if (matcher.matches() || text.contains(",")) {
                // "[100, 200]" is parsed as x=100 and y=200. A start point at 20% of the width and
                // 80% of the height is also computed, so a 375x812 window gives (75, 649).
                String coordinates = text.replace("]", "").replace("[", "");
                String[] coord = coordinates.split(",");
                int x = Integer.parseInt(coord[0].trim());
                int y = Integer.parseInt(coord[1].trim());
                new PointOption().withCoordinates(x, y);
                int startY = (int) (driver.manage().window().getSize().getHeight() * 0.80);
                int startX = (int) (driver.manage().window().getSize().getWidth() * 0.20);
                new PointOption().withCoordinates(startX, startY);
                new TouchAction(driver);
                MobileElement element = (MobileElement) driver.findElement(By.id("android:id/content"));
            } else {
                HashMap scrollObject = new HashMap<>();
                // The text is appended directly, so "Save" produces the predicate "text ==Save".
                scrollObject.put("predicateString", "text ==" + text);
                driver.executeScript("mobile: scroll", scrollObject);
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * Switches the session to the named context, such as the native app or a web view. With no
     * driver, the null is printed and the call then throws; the catch reports that as a failure.
     */
    private void SwitchContext(String context) {
        try {
            if (this.driver == null) {
                System.out.println("Driver is null");
            } else {
                System.out.println(this.driver);
            }
            this.driver.context(context);
            this.ar = setActionResultValues(this.ar, false, "", true, false, null);

        } catch (Exception ex) {
            this.ar = setActionResultValues(this.ar, false, ex.getMessage(), false, true, null);
            System.err.println(ex.getMessage());
            System.err.println(ex.getCause());
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void SwitchToFrame(String value, LocatorTypesEnum locatorType, String locator) {
        try {
            // Text after the first colon is lowercased and compared with "parent" and "active", so
            // "frame:Parent" moves to the parent frame. Any other word switches nothing and still
            // passes.
            if (value.contains(":")) {
                String[] tabValues = value.toLowerCase().split(":");
                String type = tabValues[1];
                switch (type) {
                    case "parent":
                        this.driver.switchTo().parentFrame();
                        break;
                    case "active":
                        this.driver.switchTo().activeElement();
                        break;
                }
            } else if (locatorType != null && locator != null && !locator.trim().isEmpty()) {
                this.element = FindElement(locatorType, locator);
                this.driver.switchTo().frame(this.element);
            } else {
                // All-digit values select a frame by index and anything else by name or id. An
                // empty value passes isNumber, so parseInt("") throws and the step fails.
                if (this.isNumber(value)) {
                    int index = Integer.parseInt(value);
                    this.driver.switchTo().frame(index);
                } else {
                    this.driver.switchTo().frame(value);
                }
            }
            this.ar = setActionResultValues(this.ar, false, "", true, false, null);
        } catch (Exception ex) {
            this.ar = setActionResultValues(this.ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Returns true when every character is a digit, which includes the empty string. "-1" returns
     * false because of the minus sign.
     */
    public boolean isNumber(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void SwitchToDefaultContent() {
        try {
            this.driver.switchTo().defaultContent();
            this.ar = setActionResultValues(this.ar, false, "", true, false, null);
        } catch (Exception ex) {
            this.ar = setActionResultValues(this.ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void SwitchToWindow(String name) {
        try {
            // A blank name fails the step without calling the driver.
            if (!name.trim().isEmpty()) {
                this.driver.switchTo().window(name);
                this.ar = setActionResultValues(this.ar, false, "", true, false, null);
            } else {
                this.ar = setActionResultValues(this.ar, false, "Window's name needed to perform action.", false, true, null);
            }
        } catch (Exception ex) {
            this.ar = setActionResultValues(this.ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    @Override
    public void Quit() {
        try {
            // Ends the session. Later steps on this handler need a new launch first.
            driver.quit();
            ar = setActionResultValues(this.ar, false, "", true, false, null);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, false, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * A value not ending in "apk" must be "package~activity". It is only checked for installation;
     * nothing is started. A value ending in "apk" is installed from its absolute path, and a new
     * session is opened on _remoteAddress with that file as the app.
     */
    private void Navigate(String value) {
        try {
            if (!value.endsWith("apk")) {
                String[] packageAndActivity = this.splitUsingPattern(value);
                if (packageAndActivity != null && packageAndActivity.length > 1) {
                    this.packageName = packageAndActivity[0];
                    this.activityName = packageAndActivity[1];
                    // isAppInstalled answers false for names not starting with "com.", so
                    // "org.shop~Main" fails as "App is not installed in the device".
                    boolean isAppInstalled = this.isAppInstalled(this.packageName);
                    if (!isAppInstalled) {
                        throw new Exception("App is not installed in the device");
                    }
                    this.ar = setActionResultValues(this.ar, false, "", true, false, null);

                } else {
                    this.ar = setActionResultValues(this.ar, false, "Invalid values for package and activity name.", false, true, null);
                }
            } else {
                String appName = this.getFilePath(value);
                driver.installApp(appName);
                DesiredCapabilities caps = new DesiredCapabilities();
                caps.setCapability("app", appName);
                // The new session carries only the "app" capability; none of the launch
                // capabilities or user options are reapplied.
                driver = new IOSDriver(this.convertToUrlFormat(this._remoteAddress), caps);
                this.ar = setActionResultValues(this.ar, false, "", true, false, null);
            }
        } catch (Exception ex) {
            this.ar = setActionResultValues(this.ar, false, ex.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void Uncheck(LocatorTypesEnum locatorType, String locator) {
        try {
            element = FindElement(locatorType, locator);
            // Highlighting is applied before the checked state is read. setHighLight limits it to
            // web and hybrid app types.
            setHighLight();
            if (StringHelper.isStringBoolean(element.getAttribute("checked"))) {
                element.click();
            }
            this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
        } catch (Exception e) {
            this.ar = setActionResultValues(this.ar, true, e.getMessage(), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private void Wait(String value) throws NumberFormatException {
        try {
            // An empty value waits 5; a non-numeric value such as "2s" is reported with the
            // invalidInput message filled with "Wait" and the value.
            Wait(Integer.parseInt(StringHelper.isNullOrEmpty(value) ? "5" : value));
            this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
        } catch (NumberFormatException e) {
            this.ar = setActionResultValues(this.ar, true, MessageFormat.format(invalidInput, "Wait", value), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    /**
     * Locates the element first, then waits up to _timeOutLimit for the named condition. Names are
     * matched case-insensitively; a name with a colon carries a parameter for a page-level
     * condition. An unknown name waits for nothing and passes. A timeout or lookup error is
     * reported with the ObjectNotFound message.
     */
    private void WaitForCondition(String locator, LocatorTypesEnum locatorType, String value) {
        try {
            element = FindElement(locatorType, locator);
            waitVar = new WebDriverWait(driver, _timeOutLimit);
            if (element != null) {
                if (value.contains(":")) {
                    // The limit of 2 keeps colons in the parameter, so "urlContains:/a:b" waits
                    // for "/a:b". Only the condition name is lowercased; the parameter keeps its
                    // case.
                    String[] waitCond = value.split(":", 2);
                    String sCondition = waitCond[0];
                    String sParam = waitCond[1];
                    switch (sCondition.toLowerCase()) {
                        case "frameavailableandswitch":
                            waitVar.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(sParam));
                            break;
                        case "titlecontains":
                            waitVar.until(ExpectedConditions.titleContains(sParam));
                            break;
                        case "titleis":
                            waitVar.until(ExpectedConditions.titleIs(sParam));
                            break;
                        case "urlis":
                            waitVar.until(ExpectedConditions.urlToBe(sParam));
                            break;
                        case "urlcontains":
                            waitVar.until(ExpectedConditions.urlContains(sParam));
                            break;
                    }
                } else {
                    switch (value.toLowerCase()) {
                        case "elementtobeclickable":
                            waitVar.until(ExpectedConditions.elementToBeClickable(element));
                            break;
                        case "elementtobeselected":
                            waitVar.until(ExpectedConditions.elementToBeSelected(element));
                            break;
                        case "invisibilityofelement":
                            // These conditions find the element again by locator on each poll
                            // through ElementBy, instead of reusing the element already found.
                            waitVar.until(ExpectedConditions.invisibilityOfElementLocated(ElementBy(locator, locatorType)));
                            break;
                        case "presenceofallelements":
                            waitVar.until(ExpectedConditions.presenceOfAllElementsLocatedBy(ElementBy(locator, locatorType)));
                            break;
                        case "visibilityofallelements":
                            waitVar.until(ExpectedConditions.visibilityOfAllElementsLocatedBy(ElementBy(locator, locatorType)));
                            break;
                        case "elementisvisible":
                            waitVar.until(ExpectedConditions.visibilityOfElementLocated(ElementBy(locator, locatorType)));
                            break;
                    }
                }
                this.ar = setActionResultValues(this.ar, this._takeScreenshotToStep, "", true, false, null);
            } else {
                this.ar = setActionResultValues(this.ar, true, MessageFormat.format(ObjectNotFound, locator, locatorType), false, true, null);
            }
        } catch (Exception ex) {
            this.ar = setActionResultValues(this.ar, true, MessageFormat.format(ObjectNotFound, locator, locatorType), false, true, null);
        } finally {
            checkStopFileExists(this.filePathString);
        }
    }

    private MobileElement FindElement(LocatorTypesEnum locatorType, String locator) {
        MobileElement element = null;
        boolean found = false;
        String innerText = "";
        while (found == false) {
            try {
                if (!locator.isEmpty()) {
                    if (locator.contains("@text") || locator.contains("@content-desc")) {
                        innerText = getScrollElementByText(locator);
                        System.out.println("Element text: " + innerText);
                        Scroll(innerText);
                    }
                }
                switch (locatorType) {
                    case Xpath:
                        element = (MobileElement) driver.findElementByXPath(locator);
                        break;
                    case Id:
                        element = (MobileElement) driver.findElementById(locator);
                        break;
                    case ClassName:
                        element = (MobileElement) driver.findElementByClassName(locator);
                        break;
                    case CSSSelector:
                        element = (MobileElement) driver.findElementByCssSelector(locator);
                        break;
                    case LinkText:
                        element = (MobileElement) driver.findElementByLinkText(locator);
                        break;
                    case PartialLinkText:
                        element = (MobileElement) driver.findElementByPartialLinkText(locator);
                        break;
                }
                found = true;
            } catch (org.openqa.selenium.NoSuchElementException | ElementNotVisibleException e) {
                innerText = getScrollElementByText(locator);
                if (!innerText.isEmpty()) {
                    Scroll(innerText);
                    found = true;
                } else {
                    throw e; // nothing to scroll to: not found
                }
            }
        }
        return element;
    }

    private String getScrollElementByText(String locator) {
        String[] arr = null;
        String text = "";
        try {
            if (locator.contains("'")) {
                arr = locator.split("'");
            } else if (locator.contains("\"")) {
                arr = locator.split("\"");
            }
            if (arr.length > 1) {
                text = arr[1];
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
        return text;
    }

    /**
     * Only ClassName and CSSSelector are handled; any other locator type returns null.
     */
    private List<MobileElement> FindElements(LocatorTypesEnum locatorType, String locator) {
        List<MobileElement> elements = null;
        switch (locatorType) {
            case ClassName:
                elements = driver.findElements(By.className(locator));
                break;
            case CSSSelector:
                elements = driver.findElements(By.cssSelector(locator));
                break;
        }
        return elements;
    }

    /**
     * Names not starting with "com." return false without asking the driver. A driver error also
     * counts as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        boolean isAppInstalled = false;
        try {
            isAppInstalled = packageName.startsWith("com.") ? driver.isAppInstalled(packageName) : false;
        } catch (Exception ex) {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    /**
     * Matches any single-line string that contains "~". "a~b~c" splits into three parts, and a
     * string without "~" returns null.
     */
    private String[] splitUsingPattern(String s) {
        String[] array = null;
        Pattern pattern = Pattern.compile(".*~.*");
        Matcher match = pattern.matcher(s);
        if (match.matches()) {
            array = s.split("~");
        }
        return array;
    }

    /**
     * A limit of 0 drops trailing empty parts, so "a,b,," gives ["a", "b"].
     */
    private String[] splitUsingComma(String s) {
        String[] array = null;
        try {
            array = s.split(",", 0);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        return array;
    }

    /**
     * Relative names are resolved against the JVM's working directory.
     */
    private String getFilePath(String fileName) {
        String filePath = "";
        File file = null;
        try {
            file = new File(fileName);
            filePath = file.getAbsolutePath();
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
        return filePath;
    }

    /**
     * A malformed address prints its stack trace and returns null.
     */
    private URL convertToUrlFormat(String s) {
        URL url = null;
        try {
            url = new URL(s);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Only an existing regular file triggers the stop: it is deleted, the session is quit and the
     * JVM exits with status 0. A directory with that name is ignored. If quit throws, the error is
     * printed and the process keeps running, although the file is already deleted.
     */
    private void checkStopFileExists(String filePath) {
        stopFile = new File(filePath);
        try {
            if (stopFile.exists()) {
                if (!stopFile.isDirectory()) {
                    stopFile.delete();
                    driver.quit();
                    System.exit(0);
                }
            }
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
        }
    }

    /**
     * The "Unable to perform" check runs second, so it wins when both phrases appear. A message
     * containing neither gives "".
     */
    private String getErrorMessage(String message, SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator) {
        String msg = "";
        if (message.contains("Unable to find")) {
            msg = "Unable to find object with specified locator (" + locatorType + "=" + locator + ")";
        }
        if (message.contains("Unable to perform")) {
            msg = "Unable to perform " + action + " Invalid Input: " + value;
        }
        return msg;
    }

    /**
     * On Unix, doubled backslashes are collapsed and the rest become slashes, so "dir\\shots\img"
     * becomes "dir/shots/img". On other platforms the path passed stays empty. A null driver
     * returns "" without taking a screenshot.
     */
    public String ScreenShotOnError(IOSDriver driver) throws Exception {
        String filePath = "";
        String scrImgFile = "";
        Get get = new Get();
        if (driver != null) {
            if (get.PlatformIsUnix()) {
                filePath = _filePath.replace("\\\\", "\\").replace("\\", "/");
            }
            scrImgFile = Utility.ScreenShot(driver, filePath, element, testInsId, pCloudySession, jsonV);
            return scrImgFile;
        } else {
            return "";
        }

    }

    /**
     * Takes effect only when highlighting is on and the app type is Web or Hybrid. The old outline
     * is removed before the new one is drawn.
     */
    private void setHighLight() {
        if (_highLight == true && (_appType == ApplicationTypeEnum.Web || _appType == ApplicationTypeEnum.Hybrid)) {
            this.cleanHighlight();
            this.HighlightFunction();
        }
    }

    @Override
    public void cleanHighlight() {
        // Runs JavaScript on the stored element, so a handler must have set element first.
        driver.executeScript("arguments[0].style.outline = '' ; ", element);
    }

    @Override
    public void HighlightFunction() {
        String border = "#f00 solid 5px";
        // Draws a red 5px solid outline around the stored element.
        driver.executeScript("arguments[0].style.outline = '" + border + "'; ", element);
    }

    /**
     * Creates a result when ar is null, then overwrites its comments, status and steps. A
     * screenshot is taken only when isError is true; otherwise screenShot becomes "". The fields
     * are set before the screenshot, so they survive a screenshot failure, which is only printed.
     */
    private ActionResult setActionResultValues(ActionResult ar, boolean takeScreenshot, String comments, boolean arStatus, boolean isError, List<CustomStep> steps) {
        ActionResult result = ar == null ? ActionResultInit() : ar;
        String scrImgFile = "";
        try {
            result.comments = comments;
            result.status = arStatus;
            result.steps = steps;
            if (isError == true) {
                scrImgFile = ScreenShotOnError(driver);
                // This is the only place in the handler that turns stop-at-first-failure into a
                // skipped-steps state.
                if (_stopAtFirstFailure == true) {
                    _stepFailure = true;
                    result.setStepFailure(true);
                }
            }
            result.screenShot = scrImgFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true once the element is visible within timeToWait. Any exception, including a
     * timeout, returns false instead of propagating.
     */
    @Override
    protected boolean WaitingForElement(By by, int timeToWait) {
        try {
            waitVar = new WebDriverWait(driver, timeToWait);
            waitVar.until(ExpectedConditions.visibilityOfElementLocated(by));
            return true;
        } catch (Exception wde) {
            return false;
        }
    }

    @Override
    public WebElement waitForCondition_Step(String condition, int timeOutForCond, String locator, LocatorTypesEnum locatorType) {
        // Always returns null for every condition.
        return null;
    }
}
