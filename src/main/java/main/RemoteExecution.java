/*
 * Builds the driver handler for one test execution by reading the host, browser, platform and
 * platform box (cloud provider) settings held in its fields. One of three constructors fills those
 * fields, from explicit arguments, from JsonValues alone, or from ExecutionDetails plus
 * JsonValues. SetPlatform then picks exactly one builder method. Each builder creates a
 * DriverHandler, DesktopDriverHandler, MobileDriverHandler or iOSDriverHandler, launches it where
 * needed, stores it in the shared driver field and returns it. The local, local-mobile and
 * no-platform-box web paths retry construction while the exception message contains "Address
 * already in use:", up to driverRetriesCounter attempts.
 */
package main;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import dordaBex.ApplicationTypeEnum;
import dordaBex.CloudSettings;
import dordaBex.DesktopDriverHandler;
import dordaBex.DriverHandler;
import dordaBex.DriverHandlerSource;
import dordaBex.DriverType;
import dordaBex.ExecutionDetails;
import dordaBex.MobileDriverHandler;
import dordaBex.RemoteConnection;
import dordaBex.TestType;
import dordaBex.cloudPlatforms;
import dordaBex.iOSDriverHandler;

public class RemoteExecution {

	String hostName, browser, platform;
	DriverHandlerSource driver;
	DriverType driverType;
	int projectId;
	/**
	 * None of the three constructors assigns these. As Integer fields they start as null, and
	 * every handler constructor below receives whatever value they hold.
	 */
	Integer datasheetId, globalDatasheetId;
	List<String> def_options;
	String loggedUser;
	int _duration;
	RemoteConnection remoteC;
	/**
	 * Upper bound on attempts in each retry loop. With 0 or less, a loop body never runs, so no
	 * handler is built and the previous driver value is returned.
	 */
	int driverRetriesCounter;
	String platformBox;
	boolean cloudSession;
	String  TestInstanceId;
	Connection connection;
	String cloudId, cloudType;
	int rowEM2;
	String _cloudDetails;
	cloudPlatforms _cloudPlatform;
	String tcName, appName, appActivity, appPackage, bundleId, authKey, conexion, user, portNumber, deviceName, deviceVersion, deviceBrand,
	 UDID, testSuiteReportPath;
	boolean _closeBrowser, _stopAtFirstFailure, _highLight;
	int _timeOutLimit;
	String browserVersion;
	String TestCaseName;
	String hostConfigurationId;
	JsonValues jsonV;
	 /**
	  * Map of handlers keyed by an integer. It is only read or replaced through getDrivers and
	  * setDrivers.
	  */
	 public HashMap<Integer, DriverHandlerSource> drivers = new HashMap<>();
	
	/**
	 * Copies every argument into its field unchanged. The caller's remoteC is what PlatformIsIOS
	 * and the remote builders read, so it must describe the same host and device as the separate
	 * string fields.
	 */
	public RemoteExecution(String hostName, String browser, String platform, DriverHandlerSource driver, DriverType driverType, int projectId,
												 List<String> def_options, String loggedUser, int _duration, RemoteConnection remoteC,  int driverRetriesCounter, String platformBox, boolean cloudSession, 
												 String TestInstanceId, Connection connection, String cloudId, String cloudType, int rowEM2, String _cloudDetails, 
												 cloudPlatforms _cloudPlatform, String tcName, String appName, String appActivity, String appPackage, String bundleId, String authKey, 
												 String user, String portNumber, String deviceName, String deviceVersion, String deviceBrand, String UDID, String testSuiteReportPath, 
												 boolean _closeBrowser, boolean _stopAtFirstFailure, boolean _highLight, int _timeOutLimit, String browserVersion, String TestCaseName,
												 String hostConfigurationId, JsonValues jsonV) {
		this.jsonV = jsonV;
		this.hostName = hostName;
		this.browser = browser;
		this.platform = platform;
		this.driver = driver;
		this.driverType = driverType;
		this.projectId = projectId;
		this.def_options = def_options;
		this.loggedUser = loggedUser;
		this._duration = _duration;
		this.remoteC = remoteC;
		this.driverRetriesCounter = driverRetriesCounter;
		this.platformBox = platformBox;
		this.cloudSession = cloudSession;
		this.TestInstanceId = TestInstanceId;
		this.connection = connection;
		this.cloudId = cloudId;
		this.cloudType = cloudType;
		this.rowEM2 = rowEM2;
		this._cloudDetails = _cloudDetails;
		this._cloudPlatform = _cloudPlatform;
		this.tcName = tcName;
		this.appName = appName;
		this.appActivity = appActivity;
		this.appPackage = appPackage;
		this.bundleId = bundleId;
		this.authKey = authKey;
		this.user = user;
		this.portNumber = portNumber;
		this.deviceName = deviceName;
		this.deviceVersion = deviceVersion;
		this.deviceBrand = deviceBrand;
		this.UDID = UDID;
		this.testSuiteReportPath = testSuiteReportPath;
		this._closeBrowser = _closeBrowser;
		this._stopAtFirstFailure = _stopAtFirstFailure;
		this._highLight = _highLight;
		this._timeOutLimit = _timeOutLimit;
		this.browserVersion = browserVersion;
		this.TestCaseName = TestCaseName;
		this.hostConfigurationId = hostConfigurationId;
		
	}
	
	/**
	 * Fills only the test identity, report path and run-wide flags taken from jsonV, and sets
	 * driverType to null. hostName, browser, platform, platformBox, remoteC, portNumber and the
	 * device fields are left unset, and SetPlatform dereferences hostName first.
	 */
	public RemoteExecution(String TestInstanceId, JsonValues jsonV, DriverHandlerSource driver, cloudPlatforms _cloudPlatform, Connection connection, String testCaseName, String TestCaseName,
			 String testSuiteReportPath, int testCaseType,  int rowEM2, int driverRetriesCounter) {
		this.jsonV = jsonV;
		this.driver = driver;
		this.driverType = null;
		this.projectId = jsonV.getProjectId();
		this.loggedUser = jsonV.getLoggedUser();
		this.driverRetriesCounter = driverRetriesCounter;
		this.TestInstanceId = TestInstanceId;
		this.connection = connection;
		this.rowEM2 = rowEM2;
		this._cloudPlatform = _cloudPlatform;
		this.tcName = testCaseName;
		this.testSuiteReportPath = testSuiteReportPath;
		this._closeBrowser = jsonV.isCloseBrowser();
		this._stopAtFirstFailure = jsonV.isStopAtFirstFailure();
		this._highLight = jsonV.isHighLight();
		this._timeOutLimit = jsonV.getTimeOutLimit();
		this.TestCaseName = TestCaseName;
	}

	/**
	 * Derives every connection field from executionDetails and takes the run-wide flags from
	 * jsonV, so the same ExecutionDetails always yields the same remoteC and plain fields.
	 */
	public RemoteExecution(String TestInstanceId, ExecutionDetails executionDetails, JsonValues jsonV, DriverHandlerSource driver, cloudPlatforms _cloudPlatform, Connection connection, String testCaseName, String TestCaseName,
			 String testSuiteReportPath, int testCaseType,  int rowEM2, int driverRetriesCounter){

		DriverType driverType = null;
		// DriverType.valueOf needs the exact constant name and throws IllegalArgumentException
		// otherwise, so the display name "Internet Explorer" is rewritten to "IE" first. The
		// rewrite mutates the caller's executionDetails, and the browser field below reads the new
		// value.
		if (executionDetails.getBrowser().equals("Internet Explorer")) {
			executionDetails.setBrowser("IE");
		}
		// API test cases need no browser, so driverType stays null for them and valueOf is never
		// called on their browser string.
		if (testCaseType != TestType.API.getType()) {
			driverType = DriverType.valueOf(executionDetails.getBrowser());
		}

		// Holds the connection description that the iOS and remote builders pass on. User and
		// password are not set here; the Sauce Labs and GigaFox builders fill them in just before
		// use.
		RemoteConnection remoteConnection = new RemoteConnection();
		remoteConnection.setPort(executionDetails.getPortNumber());
		remoteConnection.setBrowserName(executionDetails.getBrowser());
		remoteConnection.setBrowserVersion(executionDetails.getBrowserVersion());
		remoteConnection.setDisplayFullPlatform(executionDetails.getPlatform());
		remoteConnection.setHostname(executionDetails.getHostName());
		remoteConnection.setDeviceName(executionDetails.getDeviceName());
		remoteConnection.setDeviceVersion(executionDetails.getDeviceVersion());

		this.jsonV = jsonV;
		this.hostName = executionDetails.getHostName();
		this.browser = executionDetails.getBrowser();
		this.platform = executionDetails.getPlatform();
		this.driver = driver;
		this.driverType = driverType;
		this.projectId = jsonV.getProjectId();
		this.def_options = executionDetails.getDef_options();
		this.loggedUser = jsonV.getLoggedUser();
		this._duration = executionDetails.getDuration();
		this.remoteC = remoteConnection;
		this.driverRetriesCounter = driverRetriesCounter;
		this.platformBox = executionDetails.getPlatformBox();
		this.cloudSession = executionDetails.isCloudSession();
		this.TestInstanceId = TestInstanceId;
		this.connection = connection;
		this.cloudId = executionDetails.getCloudId();
		this.cloudType = executionDetails.getCloudType();
		this.rowEM2 = rowEM2;
		this._cloudDetails = executionDetails.getCloudDetails();
		this._cloudPlatform = _cloudPlatform;
		this.tcName = testCaseName;
		this.appName = executionDetails.getApp();
		this.appActivity = executionDetails.getActivityName();
		this.appPackage = executionDetails.getPackageName();
		this.bundleId = executionDetails.getBundleId();
		this.authKey = executionDetails.getAuthKey();
		this.user = executionDetails.getUser();
		this.portNumber = executionDetails.getPortNumber();
		this.deviceName = executionDetails.getDeviceName();
		this.deviceVersion = executionDetails.getDeviceVersion();
		this.deviceBrand = executionDetails.getDeviceBrand();
		this.UDID = executionDetails.getUDID();
		this.testSuiteReportPath = testSuiteReportPath;
		this._closeBrowser = jsonV.isCloseBrowser();
		this._stopAtFirstFailure = jsonV.isStopAtFirstFailure();
		this._highLight = jsonV.isHighLight();
		this._timeOutLimit = jsonV.getTimeOutLimit();
		this.browserVersion = executionDetails.getBrowserVersion();
		this.TestCaseName = TestCaseName;
		this.hostConfigurationId = executionDetails.getHostConfigurationId();



	}

	/**
	 * Dispatches on fields in a fixed order. A host of "localhost" (any case) is handled locally
	 * and platformBox is never read. Otherwise platformBox must be non-null, because it is
	 * compared next. Each branch assigns driver, and that field is returned.
	 */
	public DriverHandlerSource SetPlatform() throws Exception {
		if (this.hostName.equalsIgnoreCase("localhost")) {
			// BrowserIsMobile has its own retry loop, so attempts multiply. With
			// driverRetriesCounter 3, a port clash on every try gives 3 inner attempts. The inner
			// loop then rethrows, the outer loop catches at i=1 and repeats, for up to 9
			// constructions before the exception escapes.
			if (this.browser.equalsIgnoreCase("Mobile") && (platform.equalsIgnoreCase("Android") || platform.equalsIgnoreCase("iOS")))  {
				for(int i = 1; i <= driverRetriesCounter; i++ ){
					try {
						BrowserIsMobile();
						break;
					}catch (Exception e) {
						// Only a port-in-use message is retried, and only while attempts remain.
						// Any other exception, or the last failed attempt, is rethrown to the
						// caller.
						if (e.getMessage().contains("Address already in use:") && i < driverRetriesCounter) {
							continue;
						} 
						throw e;
					}
				}
			} else if (this.platform.equalsIgnoreCase("android")) {
				// Reached only when the browser is not "Mobile". An Android platform then means a
				// native app launch, with no retry.
				PlatformIsAndroid();
			} else if (this.platform.equalsIgnoreCase("ios")) {
				PlatformIsIOS();		
			} else if (this.browser.equalsIgnoreCase("Desktop")) {
				PlatformIsDesktop();
			} else {
				// Fallback for local web browsers. A port clash is retried until
				// driverRetriesCounter attempts are used; then the last exception propagates.
				for(int i = 1; i <= driverRetriesCounter; i++ ){
					try {
						PlatformIsWeb();
						break;
					} catch (Exception e) {
						if (e.getMessage().contains("Address already in use:") && i < driverRetriesCounter) {
							continue;
						} else {
							throw e;
						}
					} 
				}
			}
		} else if (this.platformBox.equalsIgnoreCase("pcloudy")) {
			// Provider names are matched case-insensitively. pCloudy and GigaFox accept any
			// platform.
			PlatformBoxIsPCloudy();
		} else if (this.platformBox.equalsIgnoreCase("browserstack") && platform.equalsIgnoreCase("windows") == false) {
			// Windows platforms skip the BrowserStack and Sauce Labs builders and fall through to
			// the generic remote web path below.
			PlatformIsBrowserStack();
		} else if (this.platformBox.equalsIgnoreCase("saucelabs") && platform.equalsIgnoreCase("windows") == false) {
			PlatformBoxIsSauceLabs();
		} else if (this.platformBox.equalsIgnoreCase("gigafox")) {
			PlatformBoxIsGigafox();
		} else {
		
				// Also receives unknown platform boxes. For example, platformBox "browserstack"
				// with platform "Windows" arrives here and builds a plain remote DriverHandler
				// from remoteC, with retries.
				for(int i = 1; i <= driverRetriesCounter; i++ ){
					try {
						PlatformIsWebNoPlatformBox();
						break;
					} catch (Exception e) {
						if (e.getMessage().contains("Address already in use:") && i < driverRetriesCounter) {
							continue;
						} 
						throw e;
					} 
				}
		}

		return driver;
	}

	// Browser is Mobile
	public DriverHandlerSource BrowserIsMobile() throws Exception {

		// Retries only the port-in-use failure. A NumberFormatException from parsing portNumber
		// has no such message and is rethrown at once.
		for(int i = 1; i <=driverRetriesCounter; i++ ){
			try {
				 // Passes cloudType where the web builder passes platformBox. The port goes both
				 // as the raw string and parsed to int, so a null or non-numeric portNumber fails
				 // here.
				 driver = new DriverHandler(driverType, this.portNumber,
						this.platform, this.deviceName, this.deviceBrand, this.deviceVersion, this.cloudType, this.user, this.authKey,
						this.UDID, this.hostName, Integer.parseInt(portNumber), this.testSuiteReportPath,
						this.testSuiteReportPath + "Execution Errors", this._closeBrowser, this._stopAtFirstFailure,
						this._highLight, this._timeOutLimit, this.def_options, this.testSuiteReportPath, this.projectId,
						this.datasheetId, this.globalDatasheetId, this.connection, this.loggedUser, this.jsonV);
				break;
			}catch (Exception e) {
				if (e.getMessage().contains("Address already in use:") && i < driverRetriesCounter) {
					 continue;
				} else throw e;	
			}
		}
		return driver;
	}

	// Platform is Desktop
	public DriverHandlerSource PlatformIsDesktop() {
		
		// Local desktop application handler. It gets no database connection and is built once,
		// without the retry used for browsers.
		driver = new DesktopDriverHandler(driverType, this.portNumber,
				this.platform, this.deviceName, this.deviceBrand, this.deviceVersion, this.cloudType, this.user, this.authKey,
				this.UDID, this.hostName, Integer.parseInt(portNumber), this.testSuiteReportPath,
				this.testSuiteReportPath + "Execution Errors", this._closeBrowser, this._stopAtFirstFailure,
				this._highLight, this._timeOutLimit, this.def_options, this.testSuiteReportPath, this.projectId,
				this.datasheetId, this.globalDatasheetId, this.loggedUser, this.jsonV);

		return driver;
	}

	// Platform is Android
	public DriverHandlerSource PlatformIsAndroid() throws MalformedURLException {
		
		// Two steps: the handler is built without device details, then LaunchAndroidDriver starts
		// the session with device, app, port, package and activity. The cast is valid because
		// driver was just assigned a MobileDriverHandler.
		driver = new MobileDriverHandler(jsonV, this._highLight, ApplicationTypeEnum.Native, this._stopAtFirstFailure,
				this._timeOutLimit, this.projectId, this.datasheetId, this.globalDatasheetId, this.def_options,
				this.platform, this.testSuiteReportPath);
		((MobileDriverHandler) driver).LaunchAndroidDriver(this.deviceName, this.appName, portNumber, this.appPackage,
				this.appActivity);

		return driver;
	}

	// Platform is IOS
	public DriverHandlerSource PlatformIsIOS() throws Exception {

		// The host for the launch comes from remoteC.Hostname, not hostName. With the
		// ExecutionDetails constructor both come from the same getter; with the first constructor
		// they come from separate arguments.
		driver = new iOSDriverHandler(this.projectId, this.datasheetId, this.globalDatasheetId, this._highLight,
				ApplicationTypeEnum.Native, this._stopAtFirstFailure, this._timeOutLimit, "", this.def_options);
		((iOSDriverHandler) driver).LaunchiOSDriver(this.platformBox, this.deviceName, this.appName, portNumber,
				this.bundleId, this.deviceBrand, this.deviceVersion, this.user, this.authKey, this.UDID,
				this.remoteC.Hostname, this._duration);

		return driver;
	}

	// Platform is Web
	public DriverHandlerSource PlatformIsWeb() throws NumberFormatException, IOException, JSONException,
	ParserConfigurationException, SAXException {

		// The error directory is plain string concatenation. With testSuiteReportPath "reports/",
		// it becomes "reports/Execution Errors"; without a trailing separator the text is appended
		// to the last path segment.
		return driver = new DriverHandler(this.driverType, this.portNumber,
				this.platform, this.deviceName, this.deviceBrand, this.deviceVersion, this.platformBox, this.user, this.authKey,
				this.UDID, this.hostName, Integer.parseInt(portNumber), this.testSuiteReportPath,
				this.testSuiteReportPath + "Execution Errors", this._closeBrowser, this._stopAtFirstFailure,
				this._highLight, this._timeOutLimit, this.def_options, this.testSuiteReportPath, this.projectId,
				this.datasheetId, this.globalDatasheetId, this.connection, this.loggedUser, this.jsonV);
	}
	
	// Platform is Web no platform box
	public DriverHandlerSource PlatformIsWebNoPlatformBox() throws IOException, JSONException,
	ParserConfigurationException, SAXException {

		 // Uses the RemoteConnection-based constructor with tcName and no provider settings map
		 // (null), so the remote host and browser all come from remoteC.
		 return driver = new DriverHandler(this.remoteC, this.TestInstanceId,
				this.tcName, this.testSuiteReportPath, this.testSuiteReportPath + "Execution Errors", this._closeBrowser,
				this._stopAtFirstFailure, this._highLight, this._timeOutLimit, this.platformBox, this.def_options,
				this.testSuiteReportPath, this.browserVersion, null, this.projectId, this.datasheetId,
				this.globalDatasheetId, this.connection, this.loggedUser, this.jsonV);

	}

	// platform box is pCloudy
	public DriverHandlerSource PlatformBoxIsPCloudy() throws Exception {
		// Web browsers on pCloudy use the field-based DriverHandler, and native Android/iOS apps
		// use MobileDriverHandler. If neither matches, driver keeps the value it held before this
		// call.
		if (browser.equalsIgnoreCase("chrome") || browser.equalsIgnoreCase("safari")) {
			driver = new DriverHandler(this.driverType, this.portNumber,
					this.platform, this.deviceName, this.deviceBrand, this.deviceVersion, this.platformBox, this.user, this.authKey,
					this.UDID, this.hostName, Integer.parseInt(portNumber), this.testSuiteReportPath,
					this.testSuiteReportPath + "Execution Errors", this._closeBrowser, this._stopAtFirstFailure,
					this._highLight, this._timeOutLimit, this.def_options, this.testSuiteReportPath, this.projectId,
					this.datasheetId, this.globalDatasheetId, this.connection, this.loggedUser, this.jsonV);

		} else if (this.platform.equalsIgnoreCase("Android") || this.platform.equalsIgnoreCase("ios")) {
			// On this path portNumber is reinterpreted as the duration and overwrites _duration.
			// For example, portNumber "30" makes _duration 30 for this handler and for any later
			// reader of the field.
			this._duration = Integer.parseInt(portNumber);
			driver = new MobileDriverHandler(jsonV, this._highLight, ApplicationTypeEnum.Native,
					this._stopAtFirstFailure, this._timeOutLimit, this.user, this.authKey, this.remoteC.DisplayFullPlatform,
					this.remoteC.deviceVersion, this._duration, this.deviceName, this.deviceBrand, this.hostName, this.projectId,
					this.datasheetId, this.globalDatasheetId, this.def_options, this.platform, this.testSuiteReportPath);
			((MobileDriverHandler) driver).LaunchpCloudyDriver(this.appName, this.appPackage, this.appActivity,
					this.appName, this.UDID);
		}
		// Marks the execution as a cloud session whenever the resulting handler reports a pCloudy
		// session. This check runs even when neither branch above assigned driver.
		if (driver.getpCloudySession() != null) {
			this.cloudSession = true;
		}
		return driver;
	}

	// platform box is BrowserStack
	public DriverHandlerSource PlatformIsBrowserStack() throws IOException, JSONException,
	ParserConfigurationException, SAXException {
		// The "ios" value here is tested against browser, not platform. A chrome or ios browser
		// therefore takes the remote web handler built with TestCaseName before the platform
		// checks below.
		if (browser.equalsIgnoreCase("chrome") || browser.equalsIgnoreCase("ios")) {
			driver = new DriverHandler(this.remoteC, this.TestInstanceId,
					this.TestCaseName, this.testSuiteReportPath, this.testSuiteReportPath + "Execution Errors", this._closeBrowser,
					this._stopAtFirstFailure, this._highLight, this._timeOutLimit, this.platformBox, this.def_options,
					this.testSuiteReportPath, this.browserVersion, null, this.projectId, this.datasheetId,
					this.globalDatasheetId, this.connection, this.loggedUser, this.jsonV);
		} else if (this.platform.equalsIgnoreCase("Android")) {
			driver = new MobileDriverHandler(jsonV, this._highLight, ApplicationTypeEnum.Native,
					this._stopAtFirstFailure, this._timeOutLimit,this.projectId, this.datasheetId, this.globalDatasheetId,
					this.def_options, this.platform, this.testSuiteReportPath);
			((MobileDriverHandler) driver).LaunchAndroidBrowserStack(this.remoteC, this.appName);
		} else if (this.platform.equalsIgnoreCase("ios")) {
			driver = new iOSDriverHandler(this.projectId, this.datasheetId, this.globalDatasheetId,
					this._highLight, ApplicationTypeEnum.Native, this._stopAtFirstFailure, this._timeOutLimit, "",
					this.def_options);
			((iOSDriverHandler) driver).LaunchiOSDriverBrowserStack(this.remoteC, this.appName);
		}

		return driver;
	}

	// platform box is Sauce Labs
	public DriverHandlerSource PlatformBoxIsSauceLabs() throws NumberFormatException, SQLException, IOException,
	JSONException, ParserConfigurationException, SAXException {
		// Branch order decides the handler. Browser "firefox" with platform "Android" takes the
		// Android branch, because the firefox check comes only after both platform checks.
		if (browser.equalsIgnoreCase("chrome") || browser.equalsIgnoreCase("ios") || browser.equalsIgnoreCase("Safari")) {
			CloudSettings cloud = new CloudSettings();
			HashMap<String, String> sauceLabSettings = cloud.getSauceLabsSettings(connection,
					Integer.parseInt(hostConfigurationId));
			String userName = cloud.getUserName(this.connection, Integer.parseInt(this.hostConfigurationId));
			String accessKey = cloud.getAccessKey(this.connection, Integer.parseInt(this.hostConfigurationId));
			// Credentials are looked up by hostConfigurationId, which must parse as an int. They
			// are written into remoteC before the handler is constructed, so the handler receives
			// them through remoteC.
			this.remoteC.setUser(userName);
			this.remoteC.setPassword(accessKey);

			driver = new DriverHandler(this.remoteC, this.TestInstanceId,
					this.TestCaseName, this.testSuiteReportPath, this.testSuiteReportPath + "Execution Errors", this._closeBrowser,
					this._stopAtFirstFailure, this._highLight, this._timeOutLimit, this.platformBox, this.def_options,
					this.testSuiteReportPath, this.browserVersion, sauceLabSettings, this.projectId, this.datasheetId,
					this.globalDatasheetId, this.connection, this.loggedUser, this.jsonV);
		} else if (this.platform.equalsIgnoreCase("Android")) {
			driver = new MobileDriverHandler(jsonV, this._highLight, ApplicationTypeEnum.Native,
					this._stopAtFirstFailure, this._timeOutLimit, this.projectId, this.datasheetId, this.globalDatasheetId,
					this.def_options, this.platform, this.testSuiteReportPath);
			((MobileDriverHandler) driver).LaunchAndroidDriver(this.remoteC, this.appName, this.TestCaseName);
		} else if (this.platform.equalsIgnoreCase("ios")) {
			driver = new iOSDriverHandler(this.projectId, this.datasheetId, this.globalDatasheetId,
					this._highLight, ApplicationTypeEnum.Native, this._stopAtFirstFailure, this._timeOutLimit, "",
					this.def_options);
			((iOSDriverHandler) driver).LaunchiOSDriver(this.remoteC, this.appName, this.TestCaseName);
		} else if (this.browser.equalsIgnoreCase("firefox")) {
			// Same settings lookup and credential setup as the first branch, reached only for
			// firefox on a platform other than Android or iOS.
			CloudSettings cloud = new CloudSettings();
			HashMap<String, String> sauceLabSettings = cloud.getSauceLabsSettings(connection,
					Integer.parseInt(hostConfigurationId));
			String userName = cloud.getUserName(this.connection, Integer.parseInt(this.hostConfigurationId));
			String accessKey = cloud.getAccessKey(this.connection, Integer.parseInt(this.hostConfigurationId));
			this.remoteC.setUser(userName);
			this.remoteC.setPassword(accessKey);
			driver = new DriverHandler(this.remoteC, this.TestInstanceId, this.TestCaseName, this.testSuiteReportPath,
					this.testSuiteReportPath + "Execution Errors", this._closeBrowser, this._stopAtFirstFailure, this._highLight,
					this._timeOutLimit, this.platformBox, this.def_options, this.testSuiteReportPath,
					this.browserVersion, sauceLabSettings, this.projectId, this.datasheetId, this.globalDatasheetId,
					this.connection, this.loggedUser, this.jsonV);
		}

		return driver;
	}

	// platform box is GigaFox
	public DriverHandlerSource PlatformBoxIsGigafox() throws Exception {
		// A non-empty cloudId means credentials come from the user and authKey fields. Otherwise
		// they are read from the database by hostConfigurationId. Either way they go into remoteC
		// before any handler is built.
		if(cloudId != null && !cloudId.isEmpty()) {
			this.remoteC.setUser(user);
			this.remoteC.setPassword(authKey);
		} else {
			CloudSettings cloud = new CloudSettings();
	
			String userName = cloud.getUserName(connection, Integer.parseInt(this.hostConfigurationId));
			String accessKey = cloud.getAccessKey(connection, Integer.parseInt(this.hostConfigurationId));
		
			this.remoteC.setUser(userName);
			this.remoteC.setPassword(accessKey);
		}
		// Only browser "Mobile" on Android or iOS launches a GigaFox device session. Every other
		// combination builds a remote web DriverHandler using tcName and no settings map.
		if (this.browser.equalsIgnoreCase("Mobile") && (this.platform.equalsIgnoreCase("Android") || this.platform.equalsIgnoreCase("ios"))) {
			driver = new MobileDriverHandler(jsonV, this._highLight, ApplicationTypeEnum.Native,
					this._stopAtFirstFailure, this._timeOutLimit, this.projectId, this.datasheetId, this.globalDatasheetId,
					this.def_options, this.platform, this.testSuiteReportPath);
			((MobileDriverHandler) driver).LaunchGigafox(this.remoteC, this.appName, this.appActivity, this.appPackage);
		} else {
			driver = new DriverHandler(this.remoteC, this.TestInstanceId, this.tcName, this.testSuiteReportPath,
					this.testSuiteReportPath + "Execution Errors", this._closeBrowser, this._stopAtFirstFailure, this._highLight,
					this._timeOutLimit, this.platformBox, this.def_options, this.testSuiteReportPath,
					this.browserVersion, null, this.projectId, this.datasheetId, this.globalDatasheetId,
					this.connection, this.loggedUser, this.jsonV);
		}
		return driver;
		}

	/**
	 * Returns the map itself, so changes made by the caller are visible through this object.
	 */
	public HashMap<Integer, DriverHandlerSource> getDrivers() {
		return drivers;
	}

	/**
	 * Replaces the reference without copying, so this object and the caller then share the same
	 * map.
	 */
	public void setDrivers(HashMap<Integer, DriverHandlerSource> drivers) {
		this.drivers = drivers;
	}

}
