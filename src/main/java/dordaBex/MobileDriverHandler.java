/*
 * Runs mobile test steps on an Appium session for Android or iOS. One of the Launch methods opens
 * an AndroidDriver or IOSDriver and stores it in the driver field; the session can sit behind a
 * local port, a remote hub or a booked pCloudy device. PerformAction is then called once per step:
 * it maps the SeleniumAction to a private action method and returns the shared ActionResult in ar.
 * Action methods locate elements through getElement and record their outcome through
 * setActionResultValues, which also captures screenshots and can set _stepFailure so later steps
 * are skipped. Most actions finish by checking for a StopExecution.txt file that ends the whole
 * process.
 */
package dordaBex;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;
import com.ssts.pcloudy.Version;
import com.ssts.pcloudy.appium.PCloudyAppiumSession;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileBy;
import io.appium.java_client.MobileElement;
import io.appium.java_client.MultiTouchAction;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.Activity;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.pagefactory.AppiumFieldDecorator;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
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
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.PageFactory;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.testng.Assert;

/*
 * Driver handler used for mobile actions.
 */
public class MobileDriverHandler extends DriverHandlerSource {

	/**
	 * The single session every action method uses. It is assigned by the Launch methods and
	 * replaced by Navigate when an .apk is installed, so a Launch call must come before any
	 * PerformAction.
	 */
	AppiumDriver<MobileElement> driver;
	private String os_name;
	/**
	 * Last element located by an action. It is kept between steps because Utility.ScreenShot and
	 * the highlight scripts read this field instead of a parameter.
	 */
	MobileElement element;
	/**
	 * Result of the step in progress. PerformAction resets it at the start of each step, and the
	 * action methods overwrite it through setActionResultValues before PerformAction returns it.
	 */
	ActionResult ar;
	/**
	 * Full path of the stop file. PerformAction rebuilds it for each step from the user's default
	 * directory, and checkStopFileExists reads it in most action methods.
	 */
	String filePathString;
	String workingDirectory;
	String activityName;
	String packageName;
	SelectElement elementSelect;
	File stopFile;
	/**
	 * Timeout used by WaitForCondition's WebDriverWait. initialize replaces zero or negative input
	 * with 5, so a timeOutLimit of 0 becomes 5.
	 */
	int _timeOutLimit;
	WebDriverWait waitVar;
	/**
	 * When this text is not empty, PerformAction runs no action, reports this text as the failure
	 * comment and sets _stepFailure.
	 */
	String driverError;
	/**
	 * Test instance id of the current step, copied by PerformAction so that screenshot calls can
	 * file images under that instance.
	 */
	int testInsId;
	/**
	 * When true, setActionResultValues turns any failed result into a skip state for all following
	 * steps.
	 */
	private boolean _stopAtFirstFailure;
	private boolean _highLight;
	/**
	 * Skip flag read at the start of PerformAction. Once it is set, later steps are only recorded
	 * as not executed, except real actions in step section 3.
	 */
	private boolean _stepFailure;
	/**
	 * Per-step copy of the screenshot argument of PerformAction. Action methods pass it to
	 * setActionResultValues, where it matters only for steps that pass.
	 */
	private boolean _takeScreenshotToStep;
	private String _filePath;
	private ApplicationTypeEnum _appType;
	/**
	 * Hub address of the last local or remote launch. Navigate reuses it to open a new
	 * AndroidDriver after installing an .apk.
	 */
	private String _remoteAddress;
	public boolean stepFailure;
	/**
	 * Screenshot path of the latest result. setActionResultValues clears it first and then
	 * replaces it with a path or with N/A.
	 */
	String scrImgFile;
	public JsonValues jsonV;
	/**
	 * Extra capability strings handed to getCustomOptions by every Launch method. initialize swaps
	 * null for an empty list, so the size() checks there cannot throw.
	 */
	public List<String> options;

	/**
	 * Lets the caller clear or force the skip state that PerformAction checks before each step.
	 */
	@Override
	public void setStepFailure(boolean stepFailure) {
		this._stepFailure = stepFailure;
	}

	@Override
	public boolean getStepFailure() {
		return _stepFailure;
	}

	/**
	 * Reports the screenshot name left by the last result, with N/A standing in for the empty
	 * value that setActionResultValues sets before it tries a capture.
	 */
	@Override
	public String getScreenShotFileName() {
		return scrImgFile != "" ? scrImgFile : "N/A";

	}

	public String getOs_name() {
		return os_name;
	}

	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}

	/**
	 * Set only by the constructors that take cloud credentials. While it is null,
	 * LaunchpCloudyDriver and the four-string LaunchAndroidDriver return null without opening a
	 * session.
	 */
	public pCloudyEntity pCloudyObject = null;
	/**
	 * Cloud session that LaunchpCloudyAndroid and LaunchpCloudyIOS release, revoking its token,
	 * when a launch fails and the field is set.
	 */
	public PCloudyAppiumSession pCloudySession;

	/**
	 * Common setup for all four constructors. It clears the session and step state, keeps the
	 * flags, and normalises two inputs: a timeout of zero or less becomes 5, and null options
	 * become an empty list.
	 */
	private void initialize(JsonValues jsonValues, boolean highLight, ApplicationTypeEnum appType,
			boolean stopAtFirstFailure, int timeOutLimit, List<String> options, String platform, String filePath) {
		driver = null;
		element = null;
		filePathString = "";
		workingDirectory = "";
		activityName = "";
		packageName = "";
		driverError = "";
		testInsId = 0;
		_takeScreenshotToStep = false;
		_stopAtFirstFailure = stopAtFirstFailure;
		_highLight = highLight;
		_appType = appType;
		_timeOutLimit = timeOutLimit > 0 ? timeOutLimit : 5;
		scrImgFile = "";
		os_name = platform;
		_filePath = filePath;
		this.jsonV = jsonValues;
		this.options = options != null ? options : new ArrayList<String>();
	};

	/**
	 * Constructor for local or hub sessions, with os_name fixed to Android.
	 */
	public MobileDriverHandler(boolean highLight, ApplicationTypeEnum appType, boolean stopAtFirstFailure,
			int timeOutLimit, int projectId, Integer dataSheetId, Integer globalDatasheetId, JsonValues jsonV,
			List<String> options, String filePath) {
		super(projectId, dataSheetId, globalDatasheetId);
		initialize(jsonV, highLight, appType, stopAtFirstFailure, timeOutLimit, options, "Android", filePath);

	}

	/**
	 * Cloud constructor. os_name is fixed to Android, while PlatformName is used only to build
	 * pCloudyObject. Any failure, including one from createPCloudyObject, is rethrown wrapped in a
	 * plain Exception.
	 */
	public MobileDriverHandler(boolean highLight, ApplicationTypeEnum appType, boolean stopAtFirstFailure,
			int timeOutLimit, String email, String authKey, String PlatformName, String version, int duration,
			String DeviceName, String DeviceBrand, String location, int projectId, Integer dataSheetId,
			Integer globalDatasheetId, JsonValues jsonV, List<String> options, String filePath) throws Exception {
		super(projectId, dataSheetId, globalDatasheetId);
		try {
			initialize(jsonV, highLight, appType, stopAtFirstFailure, timeOutLimit, options, "Android", filePath);

			pCloudyObject = createPCloudyObject(email, authKey, PlatformName, version, duration, "", DeviceName,
					DeviceBrand, location);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	/**
	 * Same as the first constructor, but the caller supplies the platform. That value later
	 * chooses between the Android and iOS branches in Scroll, the list selections and
	 * LaunchGigafox.
	 */
	public MobileDriverHandler(JsonValues jsonValues, boolean highLight, ApplicationTypeEnum appType,
			boolean stopAtFirstFailure, int timeOutLimit, int projectId, Integer dataSheetId, Integer globalDatasheetId,
			List<String> options, String platform, String filePath) {
		super(projectId, dataSheetId, globalDatasheetId);
		initialize(jsonValues, highLight, appType, stopAtFirstFailure, timeOutLimit, options, platform, filePath);
	}

	/**
	 * Cloud constructor that takes the platform from the caller. pCloudyObject is built after
	 * initialize, so a failure there still leaves the fields initialised before the wrapped
	 * exception is thrown.
	 */
	public MobileDriverHandler(JsonValues jsonValues, boolean highLight, ApplicationTypeEnum appType,
			boolean stopAtFirstFailure, int timeOutLimit, String email, String authKey, String PlatformName,
			String version, int duration, String DeviceName, String DeviceBrand, String location, int projectId,
			Integer dataSheetId, Integer globalDatasheetId, List<String> options, String platform, String filePath)
			throws Exception {
		super(projectId, dataSheetId, globalDatasheetId);
		try {
			initialize(jsonValues, highLight, appType, stopAtFirstFailure, timeOutLimit, options, platform, filePath);
			pCloudyObject = createPCloudyObject(email, authKey, PlatformName, version, duration, "", DeviceName,
					DeviceBrand, location);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	// *****************************************ANDROID***************************************

	public AppiumDriver LaunchAndroidDriver(RemoteConnection connection, String app, String testName) throws MalformedURLException {

		// Opens an Android session on a remote hub. The hub URL is kept in _remoteAddress for
		// later Navigate calls. Built-in capabilities are set only when DisplayFullPlatform is
		// android in any letter case; any other value only prints an error, and the driver is
		// created with the custom options alone.
		_remoteAddress = connection.Hostname;
		String platformName = connection.DisplayFullPlatform;
		DesiredCapabilities caps = new DesiredCapabilities();
		switch (platformName.toLowerCase()) {
		case "android":
			caps.setCapability("name", testName);
			caps.setCapability("platformName", "Android");
			caps.setCapability("testobject_session_creation_timeout", "900000");
			caps.setCapability("automationName", "Appium");
			// autoLaunch is false, so the app does not start when the session opens; that is why
			// launchApp is called explicitly after the driver is created.
			caps.setCapability("autoLaunch", false);
			caps.setCapability("testobject_api_key", app);
			caps.setCapability("deviceName", connection.deviceName);
			caps.setCapability("testobject_app_id", "1");

			break;
		default:
			System.err.println("---->Invalid platform name<----");
			break;
		}
		// Custom options are applied after the built-in capabilities, so a custom key such as
		// deviceName replaces the value set above.
		if (this.options.size() > 0) {
			new DriverBuilder(DriverType.Mobile);
			Map<String, String> customOptions = getCustomOptions(options.toArray(new String[0]));
			if (customOptions != null) {
				customOptions.entrySet().forEach(x -> {

					caps.setCapability(x.getKey(), x.getValue());

				});
			}
		}
		driver = new AndroidDriver(new URL(_remoteAddress), caps);
		driver.launchApp();
		// Binds Appium page-object fields to this driver once the app is running.
		PageFactory.initElements(driver, new AppiumFieldDecorator(driver));

		return driver;

	}

	/**
	 * Builds capabilities for a device-cloud Android run: the device and OS version come from the
	 * connection and the app id from app, and video recording and portrait orientation are on.
	 * Unlike the other Android launches, it does not call launchApp.
	 */
	public AndroidDriver LaunchAndroidBrowserStack(RemoteConnection con, String app) throws MalformedURLException {
		DesiredCapabilities caps = new DesiredCapabilities();

		caps.setCapability("automationName", "Appium");
		caps.setCapability("os", "Android");
		caps.setCapability("device", con.deviceName);
		caps.setCapability("os_version", con.deviceVersion);
		caps.setCapability("app", app);
		caps.setCapability("name", "Example execution");
		caps.setCapability("browserstack.video", true);
		caps.setCapability("deviceOrientation", "portrait");

		if (this.options.size() > 0) {
			new DriverBuilder(DriverType.Mobile);
			Map<String, String> customOptions = getCustomOptions(options.toArray(new String[0]));
			if (customOptions != null) {
				customOptions.entrySet().forEach(x -> {
					caps.setCapability(x.getKey(), x.getValue());
				});
			}
		}

		driver = new AndroidDriver(new URL(con.Hostname), caps);
		return (AndroidDriver) driver;
	}

	/**
	 * Connects to a hub that authenticates through capabilities, using the connection's User and
	 * Password as username and API key. The driver class is chosen from os_name, which was fixed
	 * at construction, and the custom options can add or replace capabilities before that choice.
	 */
	public AppiumDriver<MobileElement> LaunchGigafox(RemoteConnection con, String app, String activityName,
			String packageName) throws MalformedURLException {

		final String gigafoxUrl = con.getHostname();
		final URL url = new URL(gigafoxUrl);
		final DesiredCapabilities caps = new DesiredCapabilities();
		caps.setCapability("gigafox:username", con.User);
		caps.setCapability("gigafox:apiKey", con.Password);
		if (options.size() > 0) {
			new DriverBuilder(DriverType.Mobile);
			Map<String, String> customOptions = getCustomOptions(options.toArray(new String[0]));
			if (customOptions != null) {
				customOptions.entrySet().forEach(x -> {
					caps.setCapability(x.getKey(), x.getValue());
				});
			}
		}

		if (os_name.equalsIgnoreCase("Android")) {
			driver = new AndroidDriver(url, caps);
		} else if (os_name.equalsIgnoreCase("ios")) {
			driver = new IOSDriver<>(url, caps);
		}

		System.out.println(driver);
		return driver;
	}

	/**
	 * Cloud launch for either platform. pCloudySetUpForNativeApp must return an empty message
	 * before a driver is opened; a non-empty message is thrown as the error text. The platform of
	 * pCloudyObject picks the Android or iOS path, and for iOS the appActivity argument is passed
	 * on as the bundle id.
	 */
	public AppiumDriver<MobileElement> LaunchpCloudyDriver(String AppNameAndPath, String appPackage, String appActivity,
			String appName, String UDID) throws Exception {

		String message = "";
		try {
			if (pCloudyObject != null) {

				message = pCloudySetUpForNativeApp(pCloudyObject, AppNameAndPath);

				if (message.isEmpty()) {
					if (pCloudyObject.getPlatform().equalsIgnoreCase("android")) {
						driver = LaunchpCloudyAndroid(pCloudyObject, appPackage, appActivity, appName);
						return driver;
					} else if (pCloudyObject.getPlatform().equalsIgnoreCase("ios")) {
						driver = LaunchpCloudyIOS(pCloudyObject, UDID, appPackage, appActivity);
						return driver;
					} else {
						throw new Exception(message);
					}
				} else {
					throw new Exception(message);
				}

			}

		} catch (Exception ex) {
			throw new Exception(message.length() == 0 ? ex.getStackTrace().toString() : message);
		}

		return null;

	}

	public AndroidDriver LaunchAndroidDriver(String deviceName, String AppName, String port, String appPackage,
			String appActivity) throws MalformedURLException {

		_remoteAddress = String.format("http://0.0.0.0:%s/wd/hub", port);
		DesiredCapabilities caps = new DesiredCapabilities();
		// The app path is made absolute against the JVM working directory. appActivity and
		// appPackage are sent only when both are non-empty, so passing just one of them launches
		// without either.
		if (!AppName.isEmpty())
			caps.setCapability("app", getFilePath(AppName));
		if (!appPackage.isEmpty() && !appActivity.isEmpty()) {
			caps.setCapability("appActivity", appActivity);
			caps.setCapability("appPackage", appPackage);
		}
		caps.setCapability("platformName", "Android");
		caps.setCapability("deviceName", deviceName);
		caps.setCapability("autoLaunch", false);
		caps.setCapability("autoScroll", true);
		if (this.options.size() > 0) {
			new DriverBuilder(DriverType.Mobile);
			Map<String, String> customOptions = getCustomOptions(options.toArray(new String[0]));
			if (customOptions != null) {
				customOptions.entrySet().forEach(x -> {
					caps.setCapability(x.getKey(), x.getValue());
				});
			}
		}

		// convertToUrlFormat prints the error and returns null for a malformed address, and that
		// null is what the AndroidDriver constructor then receives.
		driver = new AndroidDriver(this.convertToUrlFormat(_remoteAddress), caps);
		driver.launchApp();
		PageFactory.initElements(driver, new AppiumFieldDecorator(driver));

		return (AndroidDriver) driver;
	}

	/**
	 * Android-only version of LaunchpCloudyDriver. A cloud object whose platform is not android
	 * fails with the still-empty setup message.
	 */
	public AndroidDriver LaunchAndroidDriver(String AppNameAndPath, String appPackage, String appActivity,
			String appName) throws Exception {
		String message = "";
		try {
			if (pCloudyObject != null) {

				message = pCloudySetUpForNativeApp(pCloudyObject, AppNameAndPath);

				if (message.isEmpty()) {
					if (pCloudyObject.getPlatform().equalsIgnoreCase("android")) {
						driver = LaunchpCloudyAndroid(pCloudyObject, appPackage, appActivity, appName);
						return (AndroidDriver) driver;
					} else {
						throw new Exception(message);
					}
				} else {
					throw new Exception(message);
				}

			}

		} catch (Exception ex) {
			throw new Exception(message.length() == 0 ? ex.getStackTrace().toString() : message);
		}

		return null;
	}

	// *****************************************ANDROID***************************************
	@Override
	public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator,
			boolean screenshot, String customCode, int testInstanceId, double number, String description, int iteration,
			int stepSection, boolean isEncrypted) throws Exception {

		// Runs one step with no wait condition. It normalises its inputs, applies the skip rules
		// and dispatches to the action, then records the step when testInstanceId is positive. It
		// lacks the verification and Android navigation actions that the overload with a wait
		// condition handles.
		testInsId = testInstanceId;// Needed for save screnshots processes
		// Null value and locator become empty strings, so the log lines and the string checks
		// below cannot throw.
		value = (value != null) ? value : "";
		locator = (locator != null) ? locator : "";
		// The value is copied before decryption, so the recorded step result keeps the encrypted
		// text and never the plain one.
		String recordedValue = value;
		// A null condition makes getElement skip waitForCondition_Step and go straight to
		// FindElement polling.
		String condition = null;
		int timeoutForCondition = 0;
		_takeScreenshotToStep = screenshot;
		this.ar = ActionResultInit();
		workingDirectory = this._filePath;
		// The stop file lives in the user's default directory, for example <documents
		// folder>/StopExecution.txt.
		filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
		filePathString = filePathString + File.separator + "StopExecution.txt";

		if (this.driverError.equalsIgnoreCase("")) {

			// Checked before anything runs, so a stop request is honoured even when the step would
			// only be logged as skipped.
			this.checkStopFileExists(filePathString);
			if (_stepFailure) {
				if (!StringHelper.isNullOrEmpty(value))
					System.out.println(
							"---STEPS NOT EXECUTED--------{" + action.name() + "}------------{" + value + "}------------");
				else
					System.out.println("---STEPS NOT EXECUTED--------{" + action.name() + "}------------{" + locator
							+ "}------------");
			} else {
				if (!StringHelper.isNullOrEmpty(value))
					System.out.println("------------{" + action.name() + "}------------{" + value + "}------------");
				else
					System.out.println("------------{" + action.name() + "}------------{" + locator + "}------------");

			}
			if (isEncrypted)
			{
				value = Execute.decryptValue(value);
			}
			// Skip rules. For example, with _stepFailure true, stepSection 3 and action Click, the
			// inner test is false and the Click still runs. A NoAction step returns here whatever
			// its section, and with no prior failure it is reported as needing an action.
			if (_stepFailure || action.toString().equalsIgnoreCase("NoAction")) {
				if (!(stepSection == 3 && !action.toString().equalsIgnoreCase("NoAction"))) {
					if (_stepFailure) {
						ar.screenShot = "";
						ar.status = false;
						ar.comments = "Step not executed";
						ar.setStepFailure(true);
					} else if (action.toString().equalsIgnoreCase("NoAction")) {
						ar.screenShot = "";
						ar.status = false;
						ar.comments = "Step not executed, ACTION required";
						ar.setStepFailure(true);
					}

					if (testInstanceId > 0)
						ar.setTestInstanceStep(this.AddTestInstanceStepResult(testInstanceId, iteration, number,
								description, action.toString(), recordedValue, locatorType, locator, ar.status, ar.comments,
								ar.screenShot));

					return ar;
				}
			}
			// Actions without a case here, such as VerifyText or GoBack, fall to default and leave
			// ar as ActionResultInit produced it.
			switch (action) {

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
			case CheckOption:
			case Check:
				Check(locatorType, locator, condition, timeoutForCondition);
				break;
			case Clear:
				Clear(locatorType, locator, condition, timeoutForCondition);
				break;
			case Click:
				Click(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case ClickAndHold:
				ClickAndHold();
				break;
			case ClickAndHoldOnObject:
				ClickAndHoldOnObject(locatorType, locator, condition, timeoutForCondition);
				break;
			case Close:
				Close();
				break;
			case GetProperty:
				GetProperty(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case MultiTouch:
				MultiTouch(value);
				break;
			case Navigate:
				Navigate(value);
				break;
			case Type:
				Type(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case TypeAction:
				TypeAction(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case TypeSecure:
				TypeSecure(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case SelectByIndex:
				SelectByIndex(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case SelectListByText:
				SelectListByText(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case SelectSpinnerByText:
				SelectSpinnerByText(locatorType, locator, value, condition, timeoutForCondition);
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
				TypeRandomValue(locatorType, locator, value, condition, timeoutForCondition);
				break;
			case Quit:
				Quit();
				break;
			case Uncheck:
				Uncheck(locatorType, locator, condition, timeoutForCondition);
				break;
			case Wait:
				Wait(value);
				break;
			case WaitForCondition:
				WaitForCondition(locator, locatorType, value);
				break;
			case DoubleClick:
				DoubleClick();
				break;
			case DoubleClickOnObject:
				DoubleClickOnObject(locatorType, locator, condition, timeoutForCondition);
				break;
			case CUSTOM:
				Custom(customCode, value, locatorType, locator, condition, timeoutForCondition, testInstanceId,
						iteration);
				break;
			default:
				break;
			}
		} else {
			// A driver-level error fails this step and sets _stepFailure, so every later step is
			// reported as not executed as well.
			ar.screenShot = "";
			ar.status = false;
			ar.comments = driverError;
			ar.setStepFailure(true);
			_stepFailure = true;
		}

		// Only positive ids are stored; otherwise the result is returned to the caller without
		// being recorded.
		if (testInstanceId > 0)
			ar.setTestInstanceStep(this.AddTestInstanceStepResult(testInstanceId, iteration, number, description,
					action.toString(), recordedValue, locatorType, locator, ar.status, ar.comments, ar.screenShot));

		return ar;
	};

	/**
	 * Main step entry point. It works like the overload above, but also passes waitCondition and
	 * its timeout to getElement. It also dispatches the ObjectDisplayed, ObjectEnabled,
	 * ObjectSelected, VerifyIfExists, VerifyProperty, VerifyText, GoBack, HideKeyboard and GoHome
	 * actions.
	 */
	@Override
	public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator,
			boolean screenshot, String customCode, int testInstanceId, double number, String description, int iteration,
			int stepSection, String waitCondition, int timeoutForWaitCondition, boolean isEncrypted) throws Exception {
		this.ar = ActionResultInit();
		testInsId = testInstanceId;// Needed for save screnshots processes
		value = (value != null) ? value : "";
		locator = (locator != null) ? locator : "";
		String recordedValue = value;
		_takeScreenshotToStep = screenshot;
		ar = ActionResultInit();
		workingDirectory = this._filePath;
		filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
		filePathString = filePathString + File.separator + "StopExecution.txt";

		if (this.driverError.equalsIgnoreCase("")) {

			this.checkStopFileExists(filePathString);
			if (_stepFailure) {
				// A skipped step clears the screenshot name, so getScreenShotFileName does not
				// report the image of an earlier step.
				scrImgFile = "";
				if (!StringHelper.isNullOrEmpty(value))
					System.out.println(
							"---STEPS NOT EXECUTED--------{" + action.name() + "}------------{" + value + "}------------");
				else
					System.out.println("---STEPS NOT EXECUTED--------{" + action.name() + "}------------{" + locator
							+ "}------------");
			} else {
				if (!StringHelper.isNullOrEmpty(value))
					System.out.println("------------{" + action.name() + "}------------{" + value + "}------------");
				else
					System.out.println("------------{" + action.name() + "}------------{" + locator + "}------------");

			}
			if (isEncrypted)
			{
				value = Execute.decryptValue(value);
			}
			// Same skip rules as the other overload: after a failure only section 3 steps with a
			// real action go on to the switch.
			if (_stepFailure || action.toString().equalsIgnoreCase("NoAction")) {
				if (!(stepSection == 3 && !action.toString().equalsIgnoreCase("NoAction"))) {
					if (_stepFailure) {
						ar.screenShot = "";
						ar.status = false;
						ar.comments = "Step not executed";
						ar.setStepFailure(true);
					} else if (action.toString().equalsIgnoreCase("NoAction")) {
						ar.screenShot = "";
						ar.status = false;
						ar.comments = "Step not executed, ACTION required";
						ar.setStepFailure(true);
					}

					if (testInstanceId > 0)
						ar.setTestInstanceStep(this.AddTestInstanceStepResult(testInstanceId, iteration, number,
								description, action.toString(), recordedValue, locatorType, locator, ar.status, ar.comments,
								ar.screenShot));

					return ar;
				}
			}

			// Passes waitCondition and its timeout to the element actions. Alert, scroll, context,
			// window and touch actions ignore them.
			switch (action) {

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
			case CheckOption:
			case Check:
				Check(locatorType, locator, waitCondition, timeoutForWaitCondition);
				break;
			case Clear:
				Clear(locatorType, locator, waitCondition, timeoutForWaitCondition);
				break;
			case Click:
				Click(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case ClickAndHold:
				ClickAndHold();
				break;
			case ClickAndHoldOnObject:
				ClickAndHoldOnObject(locatorType, locator, waitCondition, timeoutForWaitCondition);
				break;
			case Close:
				Close();
				break;
			case GetProperty:
				GetProperty(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case MultiTouch:
				MultiTouch(value);
				break;
			case Navigate:
				Navigate(value);
				break;
			case Type:
				Type(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case TypeAction:
				TypeAction(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case TypeSecure:
				TypeSecure(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case SelectByIndex:
				SelectByIndex(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case SelectListByText:
				SelectListByText(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case SelectSpinnerByText:
				SelectSpinnerByText(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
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
				TypeRandomValue(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case Quit:
				Quit();
				break;
			case Uncheck:
				Uncheck(locatorType, locator, waitCondition, timeoutForWaitCondition);
				break;
			case Wait:
				Wait(value);
				break;
			case WaitForCondition:
				WaitForCondition(locator, locatorType, value);
				break;
			case DoubleClick:
				DoubleClick();
				break;
			case DoubleClickOnObject:
				DoubleClickOnObject(locatorType, locator, waitCondition, timeoutForWaitCondition);
				break;
			case CUSTOM:
				Custom(customCode, value, locatorType, locator, waitCondition, timeoutForWaitCondition, testInstanceId,
						iteration);
				break;
			case ObjectDisplayed:
				ObjectDisplayed(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case ObjectEnabled:
				ObjectEnabled(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case ObjectSelected:
				ObjectSelected(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case VerifyIfExists:
				VerifyIfExists(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case VerifyProperty:
				VerifyProperty(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			case VerifyText:
				VerifyText(locatorType, locator, value, waitCondition, timeoutForWaitCondition);
				break;
			// ANDROID
			case GoBack:
				GoBack();
				break;
			case HideKeyboard:
				HideKeyboard();
				break;
			case GoHome:
				GoHome();

				break;
			default:
				break;
			}
		} else {
			ar.screenShot = "";
			ar.status = false;
			ar.comments = driverError;
			ar.setStepFailure(true);

			_stepFailure = true;
		}
		if (testInstanceId > 0)
			ar.setTestInstanceStep(this.AddTestInstanceStepResult(testInstanceId, iteration, number, description,
					action.toString(), recordedValue, locatorType, locator, ar.status, ar.comments, ar.screenShot));

		return ar;

	};

	/**
	 * Goes home by closing the app with closeApp rather than by a device key press; a failure
	 * records the exception message.
	 */
	private void GoHome() {
		try {
			this.driver.closeApp();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {

			this.ar = setActionResultValues(ar, this._takeScreenshotToStep, e.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Sends a back navigation to the session, taking a screenshot when the step asks for one.
	 */
	private void GoBack() {
		try {
			this.driver.navigate().back();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {

			this.ar = setActionResultValues(ar, this._takeScreenshotToStep, e.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Dismisses the on-screen keyboard. An exception, for instance when no keyboard is shown,
	 * becomes a failed step with the driver's message.
	 */
	private void HideKeyboard() {
		try {
			this.driver.hideKeyboard();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {

			this.ar = setActionResultValues(ar, this._takeScreenshotToStep, e.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);

		}
	}

	/**
	 * Any exception, not only a missing alert, is reported as "Alert not displayed" and fails the
	 * step.
	 */
	private void AlertAccept() {
		try {
			driver.switchTo().alert().accept();
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception ex) {
			this.ar = setActionResultValues(ar, false, "Alert not displayed", false, true, null);
		} finally {

			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Only NoAlertPresentException is caught, and it counts as a pass with an explanatory comment.
	 * Any other exception leaves this method after the stop-file check and reaches PerformAction's
	 * caller.
	 */
	private void AlertAcceptIfExists() {
		try {
			driver.switchTo().alert().accept();
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (NoAlertPresentException ex) {
			this.ar = setActionResultValues(ar, false, "Alert not displayed", true, true, null);
		} finally {

			this.checkStopFileExists(filePathString);
		}

	}

	private void AlertAuthenticate(String value) {
	}

	private void AlertDismiss() {
		try {
			driver.switchTo().alert().dismiss();
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception ex) {
			this.ar = setActionResultValues(ar, false, "Alert not displayed", false, true, null);
		} finally {

			this.checkStopFileExists(filePathString);
		}
	}

	private void AlertGetText(String value) {
	}

	/**
	 * The alert handle is taken before the pause from the integer Wait overload and the text is
	 * typed afterwards. Any failure is reported as no prompt being open.
	 */
	private void AlertSetText(String value) {
		try {

			Alert prompt = driver.switchTo().alert();
			Wait(2);
			prompt.sendKeys(value);
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, "No prompt dialog is currently open", false, true, null);
		}

		finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Clicks only when StringHelper.isStringBoolean reports false for the element's checked
	 * attribute, so the click happens only in that case. Uncheck uses the opposite test. Unlike
	 * most actions, this method does not check the stop file.
	 */
	private void Check(LocatorTypesEnum locatorType, String locator, String condition, int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);

			if (!StringHelper.isStringBoolean(element.getAttribute("checked"))) {
				element.click();
			}
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			// Selenium's wait timeout message begins with this text, so a condition or polling
			// timeout is reported with Main.waitTimeOut and Main.pollingTime. It is passed with
			// isError false, while other errors carry the raw exception message.
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		}
	}

	/**
	 * Clears the located field. A null element, which a condition such as invisibility returns, is
	 * skipped and still counts as a pass.
	 */
	private void Clear(LocatorTypesEnum locatorType, String locator, String condition, int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			if (element != null) {
				element.clear();
			}
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {

			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		}
	}

	/**
	 * Clicks with one silent retry. A value containing ifexist in any case, for example IfExist,
	 * turns any failure into a pass with the comment "element does not exist.", and this check
	 * comes before the timeout test.
	 */
	private void Click(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			// This local variable shadows the element field, so screenshots taken for this step
			// use whatever element an earlier step left in the field.
			MobileElement element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			boolean clicked = false;
			try {
				element.click();
				clicked = true;// steps are reaching here successfully as no exceptions are thrown by above
								// action
			} catch (Exception e) {
				// a failed first click is retried below
			}
			if (!clicked) {
				element.click();
			}
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			if (value.toLowerCase().contains("ifexist")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep, "element does not exist.", true, false,
						null);
				return;
			} else if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, true, null);

				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
				return;
			}
		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Double-taps the centre of the window by pressing and releasing twice. For example, a
	 * 1080x1920 window gives the point (540, 960).
	 */
	private void DoubleClick() {
		try {
			TouchAction action = new TouchAction(driver);
			int startX = (int) (driver.manage().window().getSize().getWidth() * .5);
			int startY = (int) (driver.manage().window().getSize().getHeight() * .5);
			PointOption p = new PointOption().withCoordinates(startX, startY);
			action.press(p).release().perform().press(p).release().perform();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);

		} catch (Exception ex) {
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Taps at the element's location, which is its top-left corner, not its centre, pressing and
	 * releasing twice.
	 */
	private void DoubleClickOnObject(LocatorTypesEnum locatorType, String locator, String condition,
			int timeoutForWaitCondition) {
		try {
			TouchAction action = new TouchAction(driver);
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			int startX = element.getLocation().x;
			int startY = element.getLocation().y;
			PointOption point = new PointOption().withCoordinates(startX, startY);
			action.press(point).release().perform().press(point).release().perform();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception ex) {
			if (ex.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);

				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, ex.getMessage(), false, true, null);
			}
		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Long-presses the centre of the window, computed as half of the width and height, then
	 * releases.
	 */
	private void ClickAndHold() {
		try {
			TouchAction action = new TouchAction(driver);
			int startX = (int) (driver.manage().window().getSize().getWidth() * .5);
			int startY = (int) (driver.manage().window().getSize().getHeight() * .5);
			PointOption point = new PointOption().withCoordinates(startX, startY);
			action.longPress(point).release().perform();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception ex) {
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Long-presses at the element's top-left corner. The success result is written without a
	 * screenshot, whatever the step requested.
	 */
	private void ClickAndHoldOnObject(LocatorTypesEnum locatorType, String locator, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			TouchAction action = new TouchAction(driver);
			int elmntX = element.getLocation().getX();
			int elmntY = element.getLocation().getY();
			PointOption pointElmnt = new PointOption().withCoordinates(elmntX, elmntY);
			action.longPress(pointElmnt).release().perform();
			this.ar = this.setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);

				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Closes the app under test but keeps the session open; Quit ends the session.
	 */
	private void Close() {
		try {
			driver.closeApp();
			this.ar = this.setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception e) {
			this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Runs user-supplied code through DynamicCompiler with the driver, the value and the
	 * CustomActions folder. The folder sits under Main.InstallationPath with forward slashes; for
	 * example, C:\STM becomes C:/STM/CustomActions. The compiled result supplies the status,
	 * comments, steps and any column names and values to store.
	 */
	private void Custom(String customCode, String value, LocatorTypesEnum locatorType, String locatorValue,
			String condition, int timeoutForWaitCondition, int testInstanceId, Integer iteration) {
		String STMpath = Main.InstallationPath;
		STMpath = STMpath.replace('\\', '/');
		String customFolderName = "CustomActions";
		String customActionsFolderPath = Paths.get(STMpath, customFolderName).toString();
		customActionsFolderPath = customActionsFolderPath.replace('\\', '/');

		System.out.println("----Start Custom Action----");
		String source = customCode;

		ActionResult res = null;
		try {
			// The element lookup has its own try block, so a missing or timed-out element does not
			// fail the step: the custom code still runs with a null element.
			try {
				element = getElement(locatorValue, locatorType, condition, timeoutForWaitCondition);

				if (element == null) {
					res = DynamicCompiler.start(source, driver, value, customActionsFolderPath, null, iteration);
				} else {
					res = DynamicCompiler.start(source, driver, value, customActionsFolderPath, element, iteration);
				}
			} catch (Exception e) {
				res = DynamicCompiler.start(source, driver, value, customActionsFolderPath, null, iteration);
			}
			// isError is the inverse of the returned status. The steps of the custom action are
			// attached to ar so that their screenshots can be copied below.
			this.ar = this.setActionResultValues(ar, false, res.comments, res.isStatus(), !res.isStatus(), res.steps);
			this.ar.columnName = res.getColumnName();
			this.ar.propertyValue = res.getPropertyValue();
			this.ar.ColumnNames = res.getColumnNames();
			this.ar.PropertyValues = res.getPropertyValues();

			// Step screenshots are copied only in test-set runs, and only when the custom action
			// returned steps.
			if (Main.testSet && ar.steps != null)
				saveScreenshots(ar.steps, testInstanceId);
			if (Main.testSet && ar.steps != null)
				saveScreenshots(ar.steps, testInstanceId);

		} catch (Exception e) {
			// res can still be null here when DynamicCompiler.start itself threw, so the steps are
			// taken only when it exists.
			this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, res != null ? res.steps : null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Copies each custom step's screenshot into ScreenShots_<id> under the test-set image folder
	 * and stores the final path on the step. Steps without a file or a name are skipped.
	 */
	private void saveScreenshots(List<CustomStep> steps, int testInstanceId) {
		String path = TestSetExecution.testSetExecutionPathImg + "ScreenShots_" + testInstanceId + "\\";
		steps.forEach(step -> {
			try {
				if (step.screenShot != null
						&& !StringUtils.isEmpty(step.screenshotName) && step.screenshotName.trim().length() >= 0) {
					String filePath = path + step.screenshotName;
					File screenShot = step.screenShot;
					File tryFile = new File(filePath + ".png");
					// Picks the first unused name. For example, if login.png and login_1.png
					// exist, the copy goes to login_2.png.
					for (int retryIndex = 1; tryFile.exists(); retryIndex++) {
						tryFile = new File(filePath + "_" + retryIndex + ".png");
					}
					try {
						FileUtils.copyFile(screenShot, tryFile);
						step.path = tryFile.toString();
					} catch (Exception e) {
						// A failed copy is only printed; the step keeps its earlier path and the
						// remaining steps are still processed.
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
	 * Maps the UI labels of wait conditions to Selenium ExpectedConditions, waiting up to
	 * timeOutForCond seconds. Invisibility returns null once the element is gone, and an unknown
	 * label returns null immediately without waiting. A timeout throws an exception whose message
	 * starts with "Expected condition failed:".
	 */
	@Override
	public MobileElement waitForCondition_Step(String condition, int timeOutForCond, String locator,
			LocatorTypesEnum locatorType) {
		WebDriverWait wait = new WebDriverWait(driver, timeOutForCond);
		By by = ElementBy(locator, locatorType);
		switch (condition) {
		case "Element is visible":
			return (MobileElement) wait.until(ExpectedConditions.visibilityOfElementLocated(by));
		case "Element to be clickable":
			return (MobileElement) wait.until(ExpectedConditions.elementToBeClickable(by));
		case "Element to be selected":
			// The selected condition yields a boolean, so the element is found again after the
			// wait.
			wait.until(ExpectedConditions.elementToBeSelected(by));
			return (MobileElement) driver.findElement(by);
		case "Invisibility of element":
			wait.until(ExpectedConditions.invisibilityOfElementLocated(by));
			return null;
		case "Presence of element located":
			return (MobileElement) wait.until(ExpectedConditions.presenceOfElementLocated(by));

		default:
			return null;

		}
	}

	/**
	 * The value is split into at most three parts, so a regex may contain colons. For example,
	 * regex:OrderNo:\d+ on the text "Order 1234 placed" saves 1234 under column OrderNo, and
	 * text:Name reads the element's text into column Name. The value found goes to
	 * ar.propertyValue and the column to ar.columnName.
	 */
	private void GetProperty(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		// FORMAT VALUE--> property:columnName

		String[] paramSub = value.split(":", 3);
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			if (paramSub[0].equalsIgnoreCase("regex")) {
				// GetAttribute >> regex:columnName:regularExpResult
				this.ar.columnName = paramSub[1].trim();
				String expRegular = paramSub[2].trim();
				String elementText = element.getText();
				if (!elementText.equalsIgnoreCase("")) {
					Pattern pat = Pattern.compile(expRegular);
					Matcher mat = pat.matcher(elementText);
					// Only the first match is kept, using group(0), the whole match, even when the
					// pattern has capture groups.
					if (mat.find()) {
						String s = mat.group(0);
						this.ar.propertyValue = s;
						this.ar.comments = "Value: " + '"' + s + '"' + " Succesfully saved in: " + '"' + paramSub[1]
								+ '"';
						this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, this.ar.comments, true,
								false, null);
					} else {
						this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
								"Property " + value + " not found", false, true, null);
					}
				} else {
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
							"Element text was not found.", false, true, null);
				}
			} else {
				// getAttr >> property:columnName
				this.ar.columnName = paramSub[1].trim();
				String token = paramSub[0].trim();

				String propVal = element.getAttribute(token);

				// A driver that returns the error text as the attribute value is turned into a
				// failure here, not saved as data.
				if (!StringHelper.isNullOrEmpty(propVal) && propVal.contains("NoSuchElementError")) {
					throw new Exception(propVal);
				}

				// Synthetic property names are handled when the attribute does not exist: text
				// falls back to the value attribute when the text is empty, and x, y, height and
				// width come from the element's location and size.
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
					this.ar.propertyValue = propVal.trim();
					this.ar.comments = "Value: " + '"' + propVal + '"' + " Succesfully saved in: " + '"' + paramSub[1]
							+ '"';
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, this.ar.comments, true, false,
							null);
				} else
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
							"Property " + value + " not found", false, true, null);
			}

		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);

				return;
			} else {
				this.ar = this.setActionResultValues(ar, true, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Types the value into the element. The assertion turns a null element, such as the result of
	 * an unknown condition label, into an AssertionError; it is caught with the exceptions so its
	 * message becomes the failure comment.
	 */
	private void Type(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {

		try {

			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			Assert.assertNotNull(element);// this is to just reach the catch block in order to display an error
											// message.if fails
			element.sendKeys(value);

			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception | AssertionError e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);

				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Types through the Actions API, which clicks the element to focus it before sending the keys.
	 * A null value is sent as an empty string.
	 */
	private void TypeAction(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {

		try {

			String val = (value == null) ? "" : value;
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);

			Actions actions = new Actions(driver);
			actions.sendKeys(element, val).build().perform();

			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {

			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Decrypts the value with Execute.decryptValue right before typing, so the plain text never
	 * appears in the log lines PerformAction prints.
	 */
	private void TypeSecure(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {

		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);

			element.sendKeys((value == null) ? "" : Execute.decryptValue(value));
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {

			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;

			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * The value has the form kind:length. For example, numeric:4 types 4 digits, alphabetic:8
	 * types 8 letters, and abc:6 types 6 characters drawn from a, b and c. A value with no colon
	 * or a length that is not a number fails through the general exception path.
	 */
	private void TypeRandomValue(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		String s = "";
		String alphabet = "";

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

			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			element.sendKeys(s);
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Clicks the child at the given UiAutomator index inside the located container; only Android
	 * is supported. A non-numeric index fails in Integer.parseInt and is reported with the
	 * exception message.
	 */
	private void SelectByIndex(LocatorTypesEnum locatorType, String locator, String index, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			MobileElement listItem = null;
			if (os_name.equalsIgnoreCase("Android")) {
				listItem = element
						.findElement(MobileBy.AndroidUIAutomator("new UiSelector().index(" + Integer.parseInt(index) + ")"));
			} else if (os_name.equalsIgnoreCase("ios")) {
				throw new Exception("Action not supported for ios applications");
			}

			Assert.assertNotNull(listItem.getLocation());
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
			listItem.click();
		} catch (Exception | AssertionError e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, true, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Android only: asks UiAutomator to scroll until a child with exactly this text is visible
	 * inside the located element, then clicks it. The text is placed inside a quoted selector
	 * string.
	 */
	private void SelectListByText(LocatorTypesEnum locatorType, String locator, String itemText, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			MobileElement listItem = null;
			if (os_name.equalsIgnoreCase("Android")) {
				listItem = element.findElement(MobileBy.AndroidUIAutomator(
						"new UiScrollable(new UiSelector()).scrollIntoView(new UiSelector().text(\"" + itemText + "\"));"));
			} else if (os_name.equalsIgnoreCase("ios")) {
				throw new Exception("Action not supported for ios applications");
			}

			Assert.assertNotNull(listItem.getLocation());
			listItem.click();

			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception | AssertionError e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, true, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * The value has the form locatorType~listLocator~itemText, for example
	 * Id~android:id/list~Blue. The spinner is opened and, after a pause, the list is located so
	 * the method blocks until it appears. The item is then scrolled to and clicked, searching the
	 * whole screen. Fewer than three parts fail through the index exception.
	 */
	private void SelectSpinnerByText(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			MobileElement spinner = element;
			String[] sValues = value.split("~");

			if (sValues.length > 0) {
				String sListLocatorType = sValues[0];
				String listLocator = StringHelper.isNullOrEmpty(sValues[1]) ? null : sValues[1];
				String itemText = StringHelper.isNullOrEmpty(sValues[2]) ? null : sValues[2];

				spinner.click();
				this.Wait(2);

				LocatorTypesEnum listLocatorType = new CastToSeleniumAction()
						.GetCastToLocatorTypesEnum(sListLocatorType);

				if (listLocator != null) {
					// The element returned here is not used; the call only waits until the list
					// exists before the item search starts.
					FindElement(listLocatorType, listLocator);
					MobileElement listItem = null;
					if (os_name.equalsIgnoreCase("Android")) {
						listItem = driver.findElement(MobileBy.AndroidUIAutomator(
								"new UiScrollable(new UiSelector()).scrollIntoView(new UiSelector().text(\"" + itemText + "\"));"));
					} else if (os_name.equalsIgnoreCase("ios")) {
						throw new Exception("Action not supported for ios applications");
					}
					listItem.click();
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
				} else {
					// An empty list locator fails the step without clicking an item, although the
					// spinner has already been opened.
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "Element does not exist.",
							false, true, null);
				}
			}
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, true, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Scrolls either to visible text or along a swipe. When it succeeds it leaves ar as it was and
	 * does not check the stop file; FindElement also calls it while locating an element.
	 */
	private void Scroll(String text) {
		try {
			Pattern pattern = Pattern.compile("^\\[.*,.*\\]");
			Matcher matcher = pattern.matcher(text);
			// A bare x,y pair without brackets also takes the coordinate branch, because any comma
			// is enough.
			if (!matcher.matches() && !text.contains(",")) // plain text, not [x,y] coordinates
			{
				if (os_name.equalsIgnoreCase("Android")) {
					((AndroidDriver) driver).findElementsByAndroidUIAutomator(
							"new UiScrollable(new UiSelector()).scrollIntoView(text(\"" + text + "\"))");
				} else if (os_name.equalsIgnoreCase("ios")) {
					// On iOS the XCUITest mobile: scroll command searches for an element whose
					// label equals the text exactly.
					HashMap scrollObject = new HashMap();
					scrollObject.put("predicateString", "label == '" + text + "'");
					driver.executeScript("mobile: scroll", scrollObject);
				}

			} else {
				// Swipes from 20% of the width and 80% of the height to the given point. For
				// example, [540,300] on a 1080x1920 window presses at (216, 1536) and moves to
				// (540, 300).
				String coordinates = text.replace("]", "").replace("[", "");
				String coord[] = coordinates.split(",");
				int x = Integer.parseInt(coord[0].trim());
				int y = Integer.parseInt(coord[1].trim());
				PointOption moveToPoint = new PointOption().withCoordinates(x, y);
				int startY = (int) (driver.manage().window().getSize().getHeight() * .8);
				int startX = (int) (driver.manage().window().getSize().getWidth() * 0.2);
				PointOption startPoint = new PointOption().withCoordinates(startX, startY);
				TouchAction actions = new TouchAction(driver);
				MobileElement element = (MobileElement) driver.findElement(By.id("android:id/content"));
				actions.press(startPoint).moveTo(moveToPoint).release().perform();
			}

		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			this.ar = this.setActionResultValues(ar, true, e.getMessage(), false, true, null);
		}

	}

	/**
	 * Switches between native and web contexts using the name in the value, for example NATIVE_APP
	 * or a WEBVIEW name reported by the driver.
	 */
	private void SwitchContext(String context) {
		try {
			driver.context(context);
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception ex) {

			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, ex.getMessage(), false, true, null);
			System.err.println(ex.getMessage());
			System.err.println(ex.getCause());
		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * The value and locator are tested in a fixed order: a value with a colon uses its prefix
	 * (parent or active), then a non-blank locator finds the frame element, then an all-digit
	 * value is used as an index, and anything else is used as a frame name or id.
	 */
	private void SwitchToFrame(String value, LocatorTypesEnum locatorType, String locator) {
		try {
			if (value.contains(":")) {
				// parent:columnName or parent: or active:columName or active
				String type = value.toLowerCase().split(":")[0];
				switch (type) {
				case "parent":
					driver.switchTo().parentFrame();
					break;
				case "active":
					driver.switchTo().activeElement();
					break;
				}
			} else if (locatorType != null && locator != null && !locator.trim().isEmpty()) {
				element = FindElement(locatorType, locator);
				driver.switchTo().frame(element);
			} else if (isNumber(value)) {
				int index = Integer.parseInt(value);
				driver.switchTo().frame(index);
			} else {
				driver.switchTo().frame(value);
			}
			this.ar = this.setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception ex) {

			this.ar = this.setActionResultValues(ar, false, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Checks character by character with Character.isDigit, so -1 and 1.5 are false. An empty
	 * string is true because no character fails; SwitchToFrame then fails in Integer.parseInt and
	 * reports that message.
	 */
	public boolean isNumber(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns from any frame to the top-level document of the current context.
	 */
	private void SwitchToDefaultContent() {
		try {
			driver.switchTo().defaultContent();
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception ex) {

			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * A blank window name fails the step without calling the driver; otherwise the driver switches
	 * to the named window handle.
	 */
	private void SwitchToWindow(String name) {
		try {
			if (!name.trim().isEmpty()) {
				driver.switchTo().window(name);
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
			} else {
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						"Window's name needed to perform action.", false, true, null);
			}
		} catch (Exception ex) {

			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Ends the whole session. Any later action that uses driver will fail until a Launch method
	 * runs again.
	 */
	@Override
	public void Quit() {
		try {
			driver.quit();
			this.ar = this.setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception e) {
			this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * The value is a list of points such as [100,200],[300,400]. Splitting on "]," gives
	 * "[100,200" and "[300,400]", and the brackets are then stripped. Each point gets a 3-second
	 * long press followed by a release, and all points are performed together as a single
	 * multi-touch gesture. Entries without a comma are ignored, and success leaves ar untouched.
	 */
	private void MultiTouch(String value) {
		WaitOptions varWaitOpts = new WaitOptions();
		List<TouchAction> actions = new ArrayList<>();
		List<String> list = new ArrayList<>();
		try {
			String[] arr = value.split("],");
			for (String s : arr) {
				list.add(s);
			}
			if (!list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					String coord[] = null;
					String text = "";
					text = list.get(i).replace("[", "").replace("]", "");
					if (text.contains(",")) {
						coord = text.split(",");
						int x = Integer.parseInt(coord[0].trim());
						int y = Integer.parseInt(coord[1].trim());
						PointOption point = new PointOption().withCoordinates(x, y);
						actions.add(new TouchAction(driver).longPress(point)
								.waitAction(varWaitOpts.withDuration(Duration.ofSeconds(3))).release());
					}
				}
			}
			if (actions.size() > 0) {
				MultiTouchAction action = this.addTouchActions(actions);
				action.perform();
			}
		} catch (Exception ex) {
			this.ar = this.setActionResultValues(ar, false, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void Navigate(String value) {
		try {
			// A value ending in apk installs that file and then opens a new AndroidDriver at
			// _remoteAddress with only the app capability, replacing the session used by the
			// following steps.
			if (value.endsWith("apk")) {
				String appName = getFilePath(value);
				driver.installApp(appName);
				DesiredCapabilities caps = new DesiredCapabilities();
				caps.setCapability("app", appName);
				driver = new AndroidDriver(this.convertToUrlFormat(_remoteAddress), caps);
				this.ar = this.setActionResultValues(ar, false, "", true, false, null);
			} else {
				// Otherwise the value is package~activity, for example pkg.name~.Main. The
				// activity starts only when the driver reports the package as installed; a value
				// without a tilde fails with the invalid-values message.
				String[] packageAndActivity = splitUsingPattern(value);
				if (packageAndActivity != null && packageAndActivity.length > 1) {
					packageName = packageAndActivity[0];
					activityName = packageAndActivity[1];
					boolean isAppInstalled = isAppInstalled(packageName);
					if (isAppInstalled) {
						((AndroidDriver) driver).startActivity(new Activity(packageName, activityName));
						this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
					} else {
						throw new Exception("App is not installed in the device");
					}
				} else {
					this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
							"Invalid values for package and activity name.", false, true, null);
				}
			}
		} catch (Exception ex) {
			this.ar = this.setActionResultValues(ar, false, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Clicks only when StringHelper.isStringBoolean accepts the checked attribute, the opposite of
	 * Check. Failures other than a timeout are written with the screenshot flag set.
	 */
	private void Uncheck(LocatorTypesEnum locatorType, String locator, String condition, int timeoutForWaitCondition) {
		// Similar to Check
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			if (StringHelper.isStringBoolean(element.getAttribute("checked"))) {
				element.click();
			}
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);

				return;
			} else {
				this.ar = this.setActionResultValues(ar, true, e.getMessage(), false, true, null);
			}
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * An empty value waits the default of 5, and any other value is passed to the integer Wait
	 * overload. Text that is not a number fails the step with the invalidInput message in place of
	 * an exception.
	 */
	private void Wait(String value) throws NumberFormatException {
		try {
			Wait(Integer.parseInt((StringHelper.isNullOrEmpty(value)) ? "5" : value));
			this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
		} catch (NumberFormatException e) {
			this.ar = this.setActionResultValues(ar, true, MessageFormat.format(invalidInput, "Wait", value), false,
					true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * The element must be found before any condition is evaluated, even for title and URL
	 * conditions. The wait uses _timeOutLimit seconds. Unknown condition names pass without
	 * waiting, and any exception, timeouts included, is reported with the ObjectNotFound message.
	 */
	private void WaitForCondition(String locator, LocatorTypesEnum locatorType, String value) {
		try {
			element = FindElement(locatorType, locator);
			waitVar = new WebDriverWait(driver, _timeOutLimit);
			if (element != null) {
				if (value.contains(":")) // condition with a parameter, e.g. titleis:Home
				{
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
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
			} else {
				this.ar = this.setActionResultValues(ar, true,
						MessageFormat.format(ObjectNotFound, locator, locatorType), false, true, null);
			}
		} catch (Exception ex) {
			this.ar = this.setActionResultValues(ar, true, MessageFormat.format(ObjectNotFound, locator, locatorType),
					false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/* VERIFICATION */

	private void ObjectDisplayed(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		// A value of NOT inverts the check, so the step passes when the element is hidden. The
		// comment always states the actual state, for example "Element is not displayed" on a
		// passing NOT step.
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			Assert.assertNotNull(element);// this is to just reach the catch block in order to display an error
											// message.if fails

			if (element != null) {
				boolean passed = value.equalsIgnoreCase("NOT") ? !element.isDisplayed() : element.isDisplayed();
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						(element.isDisplayed() ? "Element is displayed" : "Element is not displayed"), passed, !passed,
						null);
			} else
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						MessageFormat.format(ObjectNotFound, locatorType, locator), false, true, null);
		} catch (Exception | AssertionError e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, true, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Same pattern as ObjectDisplayed, applied to isEnabled: NOT passes for a disabled element,
	 * and the comment reports the state found.
	 */
	private void ObjectEnabled(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			Assert.assertNotNull(element);// this is to just reach the catch block in order to display an error
											// message.if fails
			if (element != null) {
				boolean passed = value.equalsIgnoreCase("NOT") ? !element.isEnabled() : element.isEnabled();
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						(element.isEnabled() ? "Element is enabled" : "Element is not enabled"), passed, !passed, null);
			} else
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						MessageFormat.format(ObjectNotFound, locatorType, locator), false, true, null);
		} catch (Exception | AssertionError e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, true, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Same pattern as ObjectDisplayed, applied to isSelected, for checkable or selectable
	 * elements.
	 */
	private void ObjectSelected(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			Assert.assertNotNull(element);// this is to just reach the catch block in order to display an error
											// message.if fails

			if (element != null) {
				boolean passed = value.equalsIgnoreCase("NOT") ? !element.isSelected() : element.isSelected();
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						(element.isSelected() ? "Element is selected" : "Element is not selected"), passed, !passed,
						null);
			} else
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						MessageFormat.format(ObjectNotFound, locatorType, locator), false, true, null);
		} catch (Exception | AssertionError e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, true, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/**
	 * Any value that is not a number times out after Main.waitTimeOut. For example,
	 * ExecuteNextSteps:3 parses as 0 through tryParseInt, so Main.waitTimeOut is used; if the
	 * element is missing, readStepsToSkip returns 3 and the step passes with three steps set to
	 * skip. A plain number such as 10 is used as the wait, and when the element is missing the
	 * step fails.
	 */
	private void VerifyIfExists(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			value = StringHelper.isNullOrEmpty(value) ? "0" : value;
			int parsed = tryParseInt(value);
			if (parsed == 0) {
				parsed = Main.waitTimeOut;
			}
			if (!Exist(locator, locatorType, parsed)) {
				// verificar si existen la palabra ExecuteNextSteps
				int stepsToSkip = readStepsToSkip(value);
				if (stepsToSkip > 0) {
					// Caso exitoso, ordena que se salten pasos por no existir el objeto
					setStepsToSkip(stepsToSkip);
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "", true, false, null);
				} else {
					// Caso con error, ya sea porque ni se indicaron pasos a saltar o la cadena
					// indicada no contiene la indicación, "paramatro:numero",
					// donde el numero es positivo.
					this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
							MessageFormat.format(ObjectNotFound, locatorType, locator), false, true, null);
				}
			} else {
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "Element Found", true, false,
						null);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, true, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * The value has the form property:expected, and surrounding double quotes are stripped, so
	 * text:"Hello" compares against Hello. Missing attributes fall back to the same synthetic
	 * text, x, y, height and width values as GetProperty before compareProperty decides the
	 * result.
	 */
	private void VerifyProperty(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			String[] tokens = value.split(":", 2);
			String propName = tokens[0].trim();
			String expectedValue = tokens[1].trim().replaceAll("^\"|\"$", "");
			String propValue = element.getAttribute(propName);
			if (propValue == null) {
				if (propName.equalsIgnoreCase("text")) {
					propValue = element.getText();
					if (propValue.length() == 0) {
						propValue = element.getAttribute("value");
					}
				} else if (propName.equalsIgnoreCase("x")) {
					propValue = "" + element.getLocation().x;
				} else if (propName.equalsIgnoreCase("y")) {
					propValue = "" + element.getLocation().y;
				} else if (propName.equalsIgnoreCase("height")) {
					propValue = "" + element.getSize().height;
				} else if (propName.equalsIgnoreCase("width")) {
					propValue = "" + element.getSize().width;
				}
			}
			if (!compareProperty(propValue, expectedValue)) {
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep, "Verification Failed. Expected: "
						+ '"' + expectedValue + '"' + " Found: " + '"' + propValue + '"', false, true, null);
			} else {
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						"Successful Verification. Expected: " + '"' + expectedValue + '"' + " Found: " + '"' + propValue
								+ '"',
						true, false, null);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, true, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * The check is a case-insensitive substring match on the text, or on the value attribute when
	 * the text is empty. For example, welcome passes on "Welcome back". An empty expected value
	 * passes only on empty text. A mismatch is written with isError false.
	 */
	private void VerifyText(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeoutForWaitCondition) {
		try {
			element = getElement(locator, locatorType, condition, timeoutForWaitCondition);
			String expected = value;
			boolean status;
			String text = element.getText();
			if (text.length() == 0) {
				text = element.getAttribute("value");
			}

			if (!expected.equals(""))
				status = (text.toLowerCase().contains(expected.toLowerCase())) ? true : false;
			else
				status = text.equals("");

			if (!status) {
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						"Verification Failed. Expected text: " + '"' + expected + '"' + " Not found in element", false,
						false, null);
			} else {
				this.ar = this.setActionResultValues(ar, this._takeScreenshotToStep,
						"Successful Verification. Expected text: " + '"' + expected + '"' + " Found in element", true,
						false, null);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("Expected condition failed:")) {
				this.ar = setActionResultValues(ar, this._takeScreenshotToStep,
						"waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
								+ " second(s) with " + Main.pollingTime + " seconds interval)",
						false, false, null);
				return;
			} else {
				this.ar = this.setActionResultValues(ar, false, e.getMessage(), false, true, null);
			}

		} finally {
			this.checkStopFileExists(filePathString);
		}

	}

	/* DRIVER ACTIONS */

	private MobileElement FindElement(LocatorTypesEnum locatorType, String locator) {
		MobileElement element = null;
		boolean found = false;
		String innerText = "";
		while (!found) {
			try {
				if (!locator.isEmpty() && (locator.contains("@text") || locator.contains("@content-desc"))) {
					innerText = getScrollElementByText(locator);
					System.out.println("Element text: " + innerText);
					this.Scroll(innerText);
				}
				Wait wait = new FluentWait(driver).withTimeout(Duration.ofSeconds(Main.waitTimeOut))
						.pollingEvery(Duration.ofSeconds(Main.pollingTime))
						.ignoring(NoSuchElementException.class);
				switch (locatorType) {
				case Xpath:
					element = (MobileElement) wait.until(new Function<AppiumDriver<MobileElement>, MobileElement>() {
						@Override
						public MobileElement apply(AppiumDriver<MobileElement> driver) {
							return driver.findElementByXPath(locator);
						}
					});
					break;
				case Id:
					element = (MobileElement) wait.until(new Function<AppiumDriver<MobileElement>, MobileElement>() {
						@Override
						public MobileElement apply(AppiumDriver<MobileElement> driver) {
							return driver.findElementById(locator);
						}
					});
					break;
				case ClassName:
					element = (MobileElement) wait.until(new Function<AppiumDriver<MobileElement>, MobileElement>() {
						@Override
						public MobileElement apply(AppiumDriver<MobileElement> driver) {
							return driver.findElementByClassName(locator);
						}
					});
					break;
				case CSSSelector:
					element = (MobileElement) wait.until(new Function<AppiumDriver<MobileElement>, MobileElement>() {
						@Override
						public MobileElement apply(AppiumDriver<MobileElement> driver) {
							return driver.findElementByCssSelector(locator);
						}
					});
					break;

				case LinkText:
					element = (MobileElement) wait.until(new Function<AppiumDriver<MobileElement>, MobileElement>() {
						@Override
						public MobileElement apply(AppiumDriver<MobileElement> driver) {
							return driver.findElementByLinkText(locator);
						}
					});
					break;
				case PartialLinkText:
					element = (MobileElement) wait.until(new Function<AppiumDriver<MobileElement>, MobileElement>() {
						@Override
						public MobileElement apply(AppiumDriver<MobileElement> driver) {
							return driver.findElementByPartialLinkText(locator);
						}
					});
					break;
				}
				found = true;
			} catch (ElementNotVisibleException | ElementNotFoundException e) {
				innerText = getScrollElementByText(locator);
				if (!innerText.isEmpty()) {
					Scroll(innerText);
					found = true;
				} else {
					found = false;
				}
			}
		}
		return element;
	}

	/**
	 * Combines the single touch actions into one gesture. If construction fails it prints the
	 * error and returns null, and MultiTouch's catch block then records the resulting exception.
	 */
	private MultiTouchAction addTouchActions(List<TouchAction> actions) {
		MultiTouchAction touch = null;
		try {
			touch = new MultiTouchAction(driver);
			for (int i = 0; i < actions.size(); i++) {
				touch.add(actions.get(i));
			}
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		return touch;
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

	private List<MobileElement> FindElements(LocatorTypesEnum locatorType, String locator) {
		List<MobileElement> elements = null;
		switch (locatorType) {

		case ClassName:
			elements = driver.findElements(By.className(locator));
			break;

		case CSSSelector:
			elements = driver.findElements(By.cssSelector(locator));
			break;

		default:
			break;
		}
		return elements;
	}

	/**
	 * Any driver error counts as not installed, so Navigate reports "App is not installed in the
	 * device" instead of the underlying error.
	 */
	private boolean isAppInstalled(String packageName) {
		boolean isAppInstalled = false;
		try {
			isAppInstalled = driver.isAppInstalled(packageName);
		} catch (Exception ex) {
			isAppInstalled = false;
		}
		return isAppInstalled;
	}

	/**
	 * Splits only when the string contains a tilde, otherwise it returns null. For example, a~b~c
	 * gives three parts, of which Navigate uses the first two.
	 */
	private String[] splitUsingPattern(String s) {
		String array[] = null;
		Pattern pattern = Pattern.compile(".*~.*");
		Matcher match = pattern.matcher(s);
		if (match.matches()) {
			array = s.split("~");
		}
		return array;
	}

	private String[] splitUsingComma(String s) {
		String array[] = null;
		try {
			array = s.split(",", 0);

		} catch (Exception ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		return array;
	}

	/**
	 * Resolves a relative name against the JVM working directory. On error it prints the message
	 * and returns an empty string.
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
	 * Prints the error and returns null for a malformed address, leaving the failure to the driver
	 * constructor.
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
	 * Finding the stop file deletes it, quits the driver and exits the JVM with status 0, so the
	 * current step never returns a result. If driver.quit throws, the exit is not reached and
	 * execution continues with the file already removed.
	 */
	private void checkStopFileExists(String filePath) {
		stopFile = new File(filePath);
		try {
			if (stopFile.exists() && !stopFile.isDirectory()) {
				stopFile.delete();
				driver.quit();
				System.exit(0);
			}
		} catch (Exception ex) {
			System.err.println("Error: " + ex.getMessage());
		}
	}

	private String getErrorMessage(String message, SeleniumAction action, String value, LocatorTypesEnum locatorType,
			String locator) {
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
	 * Captures the screen for a failed step. A result that does not end in .png or .png// becomes
	 * N/A, and a null driver returns an empty string without trying.
	 */
	public String ScreenShotOnError(AppiumDriver driver) throws Exception {
		scrImgFile = "";
		if (driver != null) {

			scrImgFile = Utility.ScreenShot(driver, _filePath, element, testInsId, this.getpCloudySession(), this.jsonV);
			if (!scrImgFile.endsWith(".png") && !scrImgFile.endsWith(".png//")) {
				scrImgFile = "N/A";
			}
			return scrImgFile;
		}

		return "";
	}

	private void setHighLight() {

		if (_highLight && (_appType == ApplicationTypeEnum.Web || _appType == ApplicationTypeEnum.Hybrid)) {

			cleanHighlight();
			HighlightFunction();

		}
	}

	/**
	 * Removes the outline style that HighlightFunction sets on the element field.
	 */
	@Override
	public void cleanHighlight() {
		driver.executeScript("arguments[0].style.outline = '' ; ", element);
	}

	/**
	 * Marks the current element with a 5-pixel solid red outline through JavaScript, which
	 * requires a web or hybrid context.
	 */
	@Override
	public void HighlightFunction() {
		String border = "#f00 solid 5px";
		driver.executeScript("arguments[0].style.outline = " + "'" + border + "'; ", element);
	}

	/**
	 * Central result writer. It resets scrImgFile and sets the steps, comments and status, and
	 * with stop-at-first-failure it turns any failure into the skip state. A failure always
	 * attempts a screenshot whatever takeScreenshot says; a pass captures one only when
	 * takeScreenshot is true. Any path that does not end in .png or .png// is stored as N/A, so a
	 * pass with no screenshot records N/A.
	 */
	private ActionResult setActionResultValues(ActionResult ar, boolean takeScreenshot, String comments,
			boolean arStatus, boolean isError, List<CustomStep> steps) {
		ar = (ar == null) ? this.ActionResultInit() : ar;
		scrImgFile = "";
		try {
			ar.steps = steps;
			ar.comments = comments;
			ar.status = arStatus;

			if (!arStatus && _stopAtFirstFailure) {
				this._stepFailure = true;
				ar.setStepFailure(true);
			}

			if (!arStatus) {
				scrImgFile = this.ScreenShotOnError(this.driver);
				ar.screenShot = scrImgFile;
			} else {
				if (takeScreenshot) {
					scrImgFile = Utility.ScreenShot(driver, this._filePath, this.element, this.testInsId,
							this.getpCloudySession(), this.jsonV);
					if (scrImgFile.equalsIgnoreCase("N/A")) {
						ar.screenShot = "N/A";
					} else {
						ar.screenShot = scrImgFile;
					}

				} else {
					ar.screenShot = "N/A";
				}
			}

			if (!(scrImgFile.endsWith(".png") || scrImgFile.endsWith(".png//"))) {
				ar.screenShot = "N/A";
			}

			return ar;
		} catch (Exception e) {
			e.printStackTrace();
			ar.screenShot = "N/A";
			return ar;
		}

	}

	/**
	 * Returns whether the element becomes visible within timeToWait seconds, turning a timeout or
	 * any other error into false.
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

	/**
	 * Builds Android capabilities for the booked cloud device. The custom options are applied
	 * first, so appPackage, appActivity, autoGrantPermissions and rotatable, set afterwards, win
	 * over custom keys of the same name. An empty appName throws "Driver no started.", which, like
	 * any other failure, releases the session and revokes its token when a session is set.
	 */
	private AndroidDriver LaunchpCloudyAndroid(pCloudyEntity pCloudyObject, String appPackage, String appActivity,
			String appName) throws Exception {
		try {
			DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setCapability("newCommandTimeout", 60); // In seconds
			capabilities.setCapability("launchTimeout", 90000);
			capabilities.setCapability("deviceName", this.getBookedDevice().capabilities.deviceName);
			capabilities.setCapability("platformName", "Android");
			if (this.options.size() > 0) {
				new DriverBuilder(DriverType.Mobile);
				Map<String, String> customOptions = getCustomOptions(options.toArray(new String[0]));
				if (customOptions != null) {
					customOptions.entrySet().forEach(x -> {

						capabilities.setCapability(x.getKey(), x.getValue());

					});
				}
			}

			if (appName != null && !appName.equals("")) {

				capabilities.setCapability("appPackage", appPackage);
				capabilities.setCapability("appActivity", appActivity);
				capabilities.setCapability("autoGrantPermissions", true);

				capabilities.setCapability("rotatable", true);

			} else {
				throw new Exception("Driver no started.");
			}
			return new AndroidDriver(this.getEndpoint(), capabilities);
		} catch (Exception ex) {

			if (pCloudySession != null) {

				pCloudySession.releaseSessionNow();
				pCloudySession.getConnector().revokeTokenPrivileges(pCloudySession.getAuthToken());

			}
			throw new Exception(ex);
		}

	}

	/**
	 * The bundleId parameter receives the appActivity argument of LaunchpCloudyDriver. Devices
	 * whose version compares below 9.3, for example 9.2, are refused before any session is opened.
	 * XCUITest is set before the custom options, so a custom automationName replaces it.
	 */
	private IOSDriver LaunchpCloudyIOS(pCloudyEntity pCloudyObject, String UDID, String appPackage, String bundleId)
			throws Exception {
		try {
			IOSDriver driver = null;
			DesiredCapabilities caps = new DesiredCapabilities();
			if (!bundleId.isEmpty())
				caps.setCapability("bundleId", bundleId);
			caps.setCapability("UDID", UDID);
			caps.setCapability("deviceName", this.getBookedDevice().capabilities.deviceName);
			caps.setCapability("platformName", this.getBookedDevice().capabilities.platformName);
			caps.setCapability("newCommandTimeout", 600); // In seconds
			caps.setCapability("launchTimeout", 90000);
			caps.setCapability("usePrebuiltWDA", false);
			caps.setCapability("acceptAlerts", true);
			if (getBookedDevice().getVersion().compareTo(new Version("9.3")) < 0) {
				throw new Exception(
						"IosSafari automation based on Instruments is not supported. Please run on newer devices with XCUITest.");
			}

			caps.setCapability("automationName", "XCUITest");

			if (this.options.size() > 0) {
				new DriverBuilder(DriverType.Mobile);
				Map<String, String> customOptions = getCustomOptions(options.toArray(new String[0]));
				if (customOptions != null) {
					customOptions.entrySet().forEach(x -> {
						caps.setCapability(x.getKey(), x.getValue());
					});
				}
			}

			_remoteAddress = this.getEndpoint().toString();
			System.out.println("Capabilities :" + caps.toString());
			/* Instantiate appium driver */
			driver = new IOSDriver(new URL(_remoteAddress), caps);
			driver.launchApp();
			PageFactory.initElements(driver, new AppiumFieldDecorator(driver));
			return driver;
		} catch (Exception ex) {

			if (pCloudySession != null) {

				pCloudySession.releaseSessionNow();
				pCloudySession.getConnector().revokeTokenPrivileges(pCloudySession.getAuthToken());

			}
			throw new Exception(ex);
		}

	}

	/**
	 * Mobile sessions do not accept desktop steps, so this always throws.
	 */
	@Override
	public ActionResult PerformDesktopAction(SeleniumAction action, StepObject step, byte[] varbinary,
			boolean screenshot, String customActionCode, int testInstanceId, double number, int iteration,
			int stepSection, boolean isEncrypted) throws Exception {
		throw new Exception("Unsupported Execution");
	}

	/**
	 * Picks the lookup strategy: a non-empty condition label goes through waitForCondition_Step,
	 * which can return null, and otherwise FindElement polls with the global wait settings.
	 */
	public MobileElement getElement(String locator, LocatorTypesEnum locatorType, String condition, int timeOutForCond) {
		if ((condition != null) && (!condition.isEmpty())) {
			return waitForCondition_Step(condition, timeOutForCond, locator, locatorType);
		} else {
			return FindElement(locatorType, locator);
		}
	}

	/**
	 * Returns 0 for anything that is not a whole number, so 0, an empty string and abc all read as
	 * 0, which VerifyIfExists treats as use the default wait.
	 */
	public static int tryParseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the step count from a value such as ExecuteNextSteps:3, which gives 3. A value that
	 * does not split into exactly two parts gives -1, a first part without EXECUTENEXTSTEPS in any
	 * case gives -2, and a non-numeric count gives -3; VerifyIfExists treats every result below 1
	 * as a failure.
	 */
	private int readStepsToSkip(String value) {
		String[] tokens = value.split(":");
		if (tokens.length != 2)
			return -1;
		if (!(tokens[0].toUpperCase().contains("EXECUTENEXTSTEPS")))
			return -2;
		int steps = 0;
		try {
			steps = Integer.parseInt(tokens[1].trim());
		} catch (NumberFormatException nfe) {
			steps = -3;
		}
		return steps;
	}
}
