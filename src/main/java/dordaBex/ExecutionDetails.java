/*
 * Holds host, device and cloud settings for one component kind. Fields start as empty strings,
 * with hostName set to localhost and hostConfigurationId to "0", so a partly filled file or row
 * still gives defaults. The JTable constructor reads one row through Get and leaves the cloud, app
 * and mobile launch fields at their defaults. Neither constructor assigns duration, cloudSession
 * or def_options.
 */
package dordaBex;

import java.util.List;

import javax.swing.JTable;

import dataBase.Get;

/*
 * Host and device settings of one component kind of a Hybrid test case. Gson fills it from the execution
 * file (UPPER_CAMEL_CASE: the JSON keys are these field names with their first letter upper-cased), the
 * test set from a HostConfiguration_Hybrid row.
 */
public class ExecutionDetails {

	private String browser = "";
	private String browserVersion = "";
	private String platform = "";
	/**
	 * Stays localhost when the JSON has no HostName key; the JTable constructor always overwrites
	 * it.
	 */
	private String hostName = "localhost";
	private String portNumber = "";
	private String deviceName = "";
	private String deviceVersion = "";
	private String deviceBrand = "";
	/**
	 * Under the naming policy the JSON key for uDID is UDID.
	 */
	private String uDID = "";
	private String cloudId = "";
	private String cloudType = "";
	private String cloudDetails = "";
	private String platformBox = "";
	public String app = "";
	private String activityName = "";
	private String packageName = "";
	private String bundleId = "";
	private String user = "";
	private String authKey = "";
	/**
	 * Held as a string with "0" as its default; the JTable constructor takes it from the row.
	 */
	private String hostConfigurationId = "0";
	private int duration;
	/**
	 * There is no setter, so it stays false unless Gson reads a CloudSession key.
	 */
	private boolean cloudSession;
	/**
	 * Has no default and stays null unless set, so readers must handle null.
	 */
	private List<String> def_options;

	private ExecutionDetails() {
		// used by Gson: keys missing from the file keep the defaults above
	}

	/**
	 * Each Get call takes row for both of its row arguments.
	 */
	public ExecutionDetails(JTable hostConfig, int row) {
		Get get = new Get();
		browser = get.TestBrowserName(hostConfig, row, row);
		hostName = get.Name(hostConfig, row, row);
		portNumber = get.PortNumber(hostConfig, row, row);
		platform = get.Platform(hostConfig, row, row);
		// platform is assigned first because it is passed in to work out deviceName.
		deviceName = get.DeviceName(hostConfig, row, row, platform);
		deviceBrand = get.DeviceBrand(hostConfig, row, row);
		uDID = get.UDID(hostConfig, row, row);
		deviceVersion = get.DeviceVersion(hostConfig, row, row);
		browserVersion = get.BrowserVersion(hostConfig, row, row);
		cloudId = get.CloudId(hostConfig, row, row);
		user = get.HostUser(hostConfig, row, row);
		hostConfigurationId = get.ConfigurationId(hostConfig, row, row);
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public String getPlatform() {
		return platform;
	}

	public String getHostName() {
		return hostName;
	}

	public String getPortNumber() {
		return portNumber;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public String getUDID() {
		return uDID;
	}

	public String getCloudId() {
		return cloudId;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}

	public String getCloudDetails() {
		return cloudDetails;
	}

	public void setCloudDetails(String cloudDetails) {
		this.cloudDetails = cloudDetails;
	}

	public String getPlatformBox() {
		return platformBox;
	}

	public void setPlatformBox(String platformBox) {
		this.platformBox = platformBox;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getHostConfigurationId() {
		return hostConfigurationId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isCloudSession() {
		return cloudSession;
	}

	public List<String> getDef_options() {
		return def_options;
	}

	public void setDef_options(List<String> def_options) {
		this.def_options = def_options;
	}
}
