package dordaBex;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.JsonValues;
import main.TestManagerExecution;

/*
 * Run settings of a Hybrid test case, and the drivers of its components by test case type. SetDriver creates
 * for a component type the handler TestManagerExecution.SetDriver creates for a test case of that type,
 * with the execution file's Executions (Web, MobileNative, Desktop) where they are given.
 */
public class DynamicTCDriverHandler {

	/**
	 * These public fields are read by other code directly. The package-private ones below are read
	 * only through a payload in SetDriver.
	 */
	public int testCaseType;
	public Integer globalDatasheetId;
	public Integer localDatasheetId;
	public boolean closeBrowser;
	/**
	 * Component drivers, keyed by test case type.
	 */
	public Map<Integer, DriverHandlerSource> drivers = new HashMap<Integer, DriverHandlerSource>();

	boolean stopAtFirstFailure, highLight;
	int timeOutLimit, duration, projectId, driverInitRetries;
	String portNumber, reportDir, errorReportDir, browser, username, authKey, version, deviceName, deviceBrand,
			location, cloudType, platformName, appPath, activityName, packageName, udid;
	HashMap<String, List<String>> browserOptionsByBrowser;
	JsonValues jsonV;
	Connection con;

	/**
	 * With no arguments, every setting keeps its Java default (null, 0 or false).
	 */
	public DynamicTCDriverHandler() {
	}

	public DynamicTCDriverHandler(boolean closeBrowser, boolean stopAtFirstFailure, int timeOutLimit,
			String portNumber, String reportDir, String errorReportDir, String browser, String username, String authKey,
			String version, int duration, String deviceName, String deviceBrand, String location, boolean highLight,
			String cloudType, String platformName, String appPath, String activityName, String packageName, String udid,
			HashMap<String, List<String>> browserOptionsByBrowser, int projectId, JsonValues jsonV,
			int driverInitRetries, Connection con, int testCaseType, Integer localDatasheetId,
			Integer globalDatasheetId) {
		this.closeBrowser = closeBrowser;
		this.stopAtFirstFailure = stopAtFirstFailure;
		this.timeOutLimit = timeOutLimit;
		this.portNumber = portNumber;
		this.reportDir = reportDir;
		this.errorReportDir = errorReportDir;
		this.browser = browser;
		this.username = username;
		this.authKey = authKey;
		this.version = version;
		this.duration = duration;
		this.deviceName = deviceName;
		this.deviceBrand = deviceBrand;
		this.location = location;
		this.highLight = highLight;
		this.cloudType = cloudType;
		this.platformName = platformName;
		this.appPath = appPath;
		this.activityName = activityName;
		this.packageName = packageName;
		this.udid = udid;
		this.browserOptionsByBrowser = browserOptionsByBrowser;
		this.projectId = projectId;
		this.jsonV = jsonV;
		this.driverInitRetries = driverInitRetries;
		this.con = con;
		this.testCaseType = testCaseType;
		this.localDatasheetId = localDatasheetId;
		this.globalDatasheetId = globalDatasheetId;
	}

	public void setTestCaseType(int testCaseType) {
		this.testCaseType = testCaseType;
	}

	/**
	 * An empty string counts as absent. An execution file value wins only when it is non-null and
	 * non-empty.
	 */
	private static String or(String value, String otherwise) {
		return value != null && !value.isEmpty() ? value : otherwise;
	}

	/**
	 * All settings come from payload, not from this instance. Mobile and Gherkin_Mobile get a
	 * Mobile driver with MobileNative overrides. Desktop gets DriverType.Desktop as its browser.
	 * Every other type gets a browser from Executions.Web or the payload. With no jsonV or no
	 * Executions, the payload values are used unchanged.
	 */
	public DriverHandlerSource SetDriver(int componentTestType, DynamicTCDriverHandler payload) throws Exception {
		Executions executions = payload.jsonV != null ? payload.jsonV.getExecutions() : null;
		TestManagerExecution manager = new TestManagerExecution();
		manager.jsonV = payload.jsonV;
		if (componentTestType == TestType.Mobile.getType() || componentTestType == TestType.Gherkin_Mobile.getType()) {
			ExecutionDetails mobile = executions != null ? executions.getMobileNative() : null;
			// Mobile drivers get no browser options. Each device field takes the MobileNative
			// value when present.
			return manager.SetDriver(payload.closeBrowser, payload.stopAtFirstFailure, payload.timeOutLimit,
					payload.portNumber, payload.reportDir, payload.errorReportDir, DriverType.Mobile.name(),
					payload.username, payload.authKey, payload.version, payload.duration,
					mobile != null ? or(mobile.getDeviceName(), payload.deviceName) : payload.deviceName,
					mobile != null ? or(mobile.getDeviceBrand(), payload.deviceBrand) : payload.deviceBrand,
					payload.location, payload.highLight,
					mobile != null ? or(mobile.getCloudType(), payload.cloudType) : payload.cloudType,
					mobile != null ? or(mobile.getPlatform(), payload.platformName) : payload.platformName,
					mobile != null ? or(mobile.getApp(), payload.appPath) : payload.appPath,
					mobile != null ? or(mobile.getActivityName(), payload.activityName) : payload.activityName,
					mobile != null ? or(mobile.getPackageName(), payload.packageName) : payload.packageName,
					mobile != null ? or(mobile.getUDID(), payload.udid) : payload.udid, null, payload.projectId, payload.localDatasheetId, payload.globalDatasheetId);
		}
		// Desktop passes the driver type name as the browser, so options are looked up under that
		// name.
		String browser = DriverType.Desktop.name();
		if (componentTestType != TestType.Desktop.getType()) {
			ExecutionDetails web = executions != null ? executions.getWeb() : null;
			browser = web != null ? or(web.getBrowser(), payload.browser) : payload.browser;
		}
		// Options are looked up by the resolved browser, so a Web override picks up that browser's
		// options. The result is null when none are listed.
		List<String> options = payload.browserOptionsByBrowser != null ? payload.browserOptionsByBrowser.get(browser)
				: null;
		// For non-mobile drivers, app path, activity and package are always passed as empty
		// strings, while udid is passed through.
		return manager.SetDriver(payload.closeBrowser, payload.stopAtFirstFailure, payload.timeOutLimit,
				payload.portNumber, payload.reportDir, payload.errorReportDir, browser, payload.username,
				payload.authKey, payload.version, payload.duration, payload.deviceName, payload.deviceBrand,
				payload.location, payload.highLight, payload.cloudType, payload.platformName, "", "", "", payload.udid,
				options, payload.projectId, payload.localDatasheetId, payload.globalDatasheetId);
	}
}
