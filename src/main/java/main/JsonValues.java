/*
 * Builds a flat settings holder from one org.json object that describes a run. The constructor
 * reads each key once, in a fixed order, and stores it through the matching setter. Keys read
 * outside an inner try block are required. Every other key falls back to null, empty text, zero,
 * false or a fixed default when it is absent or has the wrong type. The nested Executions section
 * is converted by set_executions, which turns up to four platform sections into ExecutionDetails
 * through Gson. After construction the object is a plain bean of getters and setters.
 */
package main;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import dordaBex.ExecutionDetails;
import dordaBex.Executions;

public class JsonValues {

	private int _projectId;
	
	private int _id;

	private int _testSetId;

	private int _dataSheetId;

	private int _duration;

	private int _threadLimit;

	private int _timeOutLimit;

	/**
	 * Filled from the JSON key configuration, not from a key with this field's name.
	 */
	private int configurationId;

	private String _name;

	private String _aut;

	private String _description;

	private String _browser;

	private String _prefixParameter;

	private String _prefixGlobalParameter;

	private String _server;

	private String _installationPath;

	private String _port;

	private String _platform;
	
	private String _version;
	
	private String _device;
	
	private String _deviceBrand;
	
	private String _deviceVersion;
	
	private String _udid;
	
	private String _cloudType;
	
	private String _username;
	
	private String _authKey;
	
	private String _location;
	
	private String _appConfigPath;
	
	private String _app;
	
	private String _packageName;
	
	private String _activityName;
	
	private String _deviceName;
	
	private String _loggedUser;
	
	private String _externalDBServerName;
	
	private String _externalDBCatalogName;
	
	private String _externalDBTableName;
	
	private String _testInstances;
	
	private String _autVersion;
	
	private String _dataSheet;
	
	/**
	 * The boolean flags below default to false both when their key is missing and when the
	 * constructor aborts early.
	 */
	private boolean _closeBrowser;
	
	private boolean _highLight;
	
	private boolean _stopAtFirstFailure;
	
	private boolean _useEncryption;
	
	private String proxyAddress;
	
	private String proxyUserName; 
	
	private String proxyPassword;
	
    private String _DB_Name;
	
	private String _DB_User;
	
	private String _DB_Password;
	
	private int _pollingTime;
	
	private int _waitTimeOut;
	
	/**
	 * Null when the Executions section is absent or fails to convert; otherwise it holds four
	 * platform slots, each of which may be null.
	 */
	private Executions executions;

	/**
	 * Does not throw exceptions: a failure on a required key jumps to the outer handler, so the
	 * caller always gets an instance, possibly only partly filled. The required keys are Id, Name,
	 * ProjectId, AUT, Description, PrefixParameter, PrefixGlobalParameter, Server, TestSetId,
	 * InstallationPath, AppConfigPath and LoggedUser.
	 */
	public JsonValues(JSONObject json) {
		try {
			// Id is read first, so a missing or non-integer Id aborts before any other field is
			// set, leaving every field at its Java default of 0, null or false.
			setId(json.getInt("Id"));
			try
			{
				setBrowser(json.getString("Browser"));
			}
			catch(Exception ex)
			{
				// A missing Browser becomes null rather than empty, so callers must check this
				// field for null.
				setBrowser(null);
			}
			setName(json.getString("Name"));
			setProjectId(json.getInt("ProjectId"));
			setAut(json.getString("AUT"));
			// optString with a null default returns null for a missing key instead of throwing, so
			// AUTVersion never aborts the constructor.
			setAutVersion(json.optString("AUTVersion", null));
			setDescription(json.getString("Description"));
			try
			{
			setDataSheetId(json.getInt("DataSheetId"));
			}
			catch(Exception ex)
			{
				// 0 marks "no data sheet" when the key is missing or is not an integer.
				setDataSheetId(0);
			}
			setPrefixParameter(json.getString("PrefixParameter"));
			setPrefixGlobalParameter(json.getString("PrefixGlobalParameter"));
			// Worked case: if Server is missing, the jump to the outer catch skips every later
			// line. PollingTime and WaitTimeOut then stay 0 instead of their fallbacks 1 and 30,
			// and DataSheet stays null rather than empty.
			setServer(json.getString("Server"));
			try
			{
				setDataSheet(json.getString("DataSheet"));
			}
			catch(Exception ex)
			{
				// Unlike Browser, a missing DataSheet becomes the empty string.
				setDataSheet("");
			}
			setTestSetId(json.getInt("TestSetId"));
			setInstallationPath(json.getString("InstallationPath"));
			try
			{
				setPort(json.getString("Port"));
			}
			catch(Exception ex)
			{
				setPort(null);
			}
			try
			{
				// The platform, device and cloud keys each fall back to null on their own, so one
				// missing key leaves its neighbours unaffected.
				setPlatform(json.getString("Platform"));
			}
			catch(Exception ex)
			{
				setPlatform(null);
			}
			try
			{
				setVersion(json.getString("Version"));
			}
			catch(Exception ex)
			{
				setVersion(null);
			}
			try
			{
				setDevice(json.getString("Device"));
			}
			catch(Exception ex)
			{
				setDevice(null);
			}
			try
			{
				setDeviceBrand(json.getString("DeviceBrand"));
			}
			catch(Exception ex)
			{
				setDeviceBrand(null);
			}
			try
			{
				setDeviceVersion(json.getString("DeviceVersion"));
			}
			catch(Exception ex)
			{
				setDeviceVersion(null);
			}
			try
			{
				setUdid(json.getString("UDID"));
			}
			catch(Exception ex)
			{
				setUdid(null);
			}
			try
			{
				// These keys are lower camel case while most others are upper camel case; org.json
				// lookups are case-sensitive, so the exact spelling matters.
				setCloudType(json.getString("cloudType"));
			}
			catch(Exception ex)
			{
				setCloudType(null);
			}
			try
			{
				setUsername(json.getString("username"));
			}
			catch(Exception ex)
			{
				setUsername(null);
			}
			try
			{
				setAuthKey(json.getString("authKey"));
			}
			catch(Exception ex)
			{
				setAuthKey(null);
			}
			try
			{
				setLocation(json.getString("location"));
			}
			catch(Exception ex)
			{
				setLocation(null);
			}
			try
			{
				setDuration(json.getInt("duration"));
			}
			catch(Exception ex)
			{
				// A missing or non-integer duration becomes 0.
				setDuration(0);
			}
			// Required: a missing AppConfigPath skips every key after it, including the app,
			// proxy, database, timing, executions, configuration and encryption settings.
			setAppConfigPath(json.getString("AppConfigPath"));
			try
			{
				setApp(json.getString("App"));
			}
			catch(Exception ex)
			{
				// The app and device-name group falls back to empty strings, not null.
				setApp("");
			}
			try
			{
				setPackageName(json.getString("packageName"));
			}
			catch(Exception ex)
			{
				setPackageName("");
			}
			try
			{
				setActivityName(json.getString("activityName"));
			}
			catch(Exception ex)
			{
				setActivityName("");
			}
			try
			{
				setDeviceName(json.getString("deviceName"));
			}
			catch(Exception ex)
			{
				setDeviceName("");
			}
			// Required: a missing LoggedUser has the same effect and skips all later keys.
			setLoggedUser(json.getString("LoggedUser"));
			try
			{
				setExternalDBServerName(json.getString("ExternalDBServerName"));
			}
			catch(Exception ex)
			{
				setExternalDBServerName("");
			}
			try
			{
				setExternalDBCatalogName(json.getString("ExternalDBCatalogName"));
			}
			catch(Exception ex)
			{
				setExternalDBCatalogName("");
			}
			try
			{
				setExternalDBTableName(json.getString("ExternalDBTableName"));
			}
			catch(Exception ex)
			{
				setExternalDBTableName("");
			}
			try{
				setThreadLimit(json.getInt("ThreadLimit"));
			}
			catch(Exception ex)
			{
				setThreadLimit(0);
			}
			try
			{
				// Read from the key TimeOut, not TimeOutLimit; it becomes 0 when absent.
				setTimeOutLimit(json.getInt("TimeOut"));
			}
			catch(Exception ex)
			{
				setTimeOutLimit(0);
			}
			try
			{
				// getBoolean accepts a JSON boolean or the strings true and false in any case.
				// Anything else, or a missing key, gives false.
				setCloseBrowser(json.getBoolean("CloseBrowser"));
			}
			catch(Exception ex)
			{
				setCloseBrowser(false);
			}
			try
			{
				setHighLight(json.getBoolean("Highlight"));
			}
			catch(Exception ex)
			{
				setHighLight(false);
			}
			try
			{
				setStopAtFirstFailure(json.getBoolean("StopAtFirstFailure"));
			}
			catch(Exception ex)
			{
				setStopAtFirstFailure(false);
			}
			try
			{
			// Kept as the raw string; it becomes empty when absent.
			setTestInstances(json.getString("TestInstances"));
			}
			catch(Exception ex)
			{
				setTestInstances("");
			}
			try{
	            // The three proxy settings fall back to empty strings independently.
	            setProxyAddress(json.getString("proxyAddress"));
            }
            catch(Exception ex)
            {
                setProxyAddress("");
            }

            try{
                setProxyUserName(json.getString("proxyUserName"));
            }
            catch(Exception ex)
            {
                setProxyUserName("");
            }

            try{
                setProxyPassword(json.getString("proxyPassword"));
            }
            catch(Exception ex)
            {
                setProxyPassword("");
            }
            
            try{
	            // The database settings fall back to fixed non-empty defaults rather than empty
	            // strings, so their getters return these values when the keys are missing.
	            setDB_Name(json.getString("DB_Name"));
            }
            catch(Exception ex)
            {
                setDB_Name("STA.Db");
            }

            try{
                setDB_User(json.getString("DB_User"));
            }
            catch(Exception ex)
            {
                setDB_User("example_user");
            }

            try{
                setDB_Password(json.getString("DB_Password"));
            }
            catch(Exception ex)
            {
                setDB_Password("<DB_PASSWORD>");
            }
            
            try{
            	set_pollingTime(json.getInt("PollingTime"));
            }
            catch(Exception ex)
            {
            	// A missing PollingTime becomes 1 and a missing WaitTimeOut becomes 30. Both keep
            	// these fallbacks only when the constructor reaches this point.
            	set_pollingTime(1);
            }
            
			try{
				set_waitTimeOut(json.getInt("WaitTimeOut"));
			}
			catch(Exception ex)
			{
				set_waitTimeOut(30);
			}
			
			try {			
				// getJSONObject throws when Executions is absent, null or not an object. Any
				// failure inside the conversion, such as a Web value that is not an object, also
				// leaves executions null as a whole, even if the other sections were valid.
				set_executions(json.getJSONObject("Executions"));
			}catch (Exception ex)
			{
				// The cast selects the Executions overload; a bare null would be ambiguous between
				// the two set_executions methods.
				set_executions((Executions) null);
			}
			
			try{
				// Read from the key configuration and stored as the configuration id; it becomes 0
				// when missing or not an integer.
				setConfigurationId(json.getInt("configuration"));
			}
			catch(Exception ex)
			{
				setConfigurationId(0);
			}
			try{
				setUseEncryption(json.getBoolean("UseEncryption"));
			}
			catch(Exception ex)
			{
				setUseEncryption(false);
			}

		} catch (Exception e) {
			// Only the message reaches standard error. Fields already set keep their values, the
			// rest keep Java defaults, and nothing tells the caller that parsing stopped early.
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	public boolean getUseEncryption() {
		return _useEncryption;
	}

	public void setUseEncryption(boolean useEncryption) {
		this._useEncryption = useEncryption;
	}
	
	public int getProjectId() {
		return _projectId;
	}

	public void setProjectId(int projectId) {
		this._projectId = projectId;
	}
	
	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getAut() {
		return _aut;
	}

	public void setAut(String aut) {
		this._aut = aut;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public int getDataSheetId() {
		return _dataSheetId;
	}

	public void setDataSheetId(int dataSheetId) {
		this._dataSheetId = dataSheetId;
	}

	public String getBrowser() {
		return _browser;
	}

	public void setBrowser(String browser) {
		this._browser = browser;
	}

	public String getPrefixParameter() {
		return _prefixParameter;
	}

	public void setPrefixParameter(String prefixParameter) {
		this._prefixParameter = prefixParameter;
	}

	public String getPrefixGlobalParameter() {
		return _prefixGlobalParameter;
	}

	public void setPrefixGlobalParameter(String prefixGlobalParameter) {
		this._prefixGlobalParameter = prefixGlobalParameter;
	}

	public String getServer() {
		return _server;
	}

	public void setServer(String server) {
		this._server = server;
	}

	public String getDataSheet() {
		return _dataSheet;
	}

	public void setDataSheet(String dataSheet) {
		this._dataSheet = dataSheet;
	}

	public int getTestSetId() {
		return _testSetId;
	}

	public void setTestSetId(int testSetId) {
		this._testSetId = testSetId;
	}

	public String getInstallationPath() {
		return _installationPath;
	}

	public void setInstallationPath(String installationPath) {
		this._installationPath = installationPath;
	}

	public String getPort() {
		return _port;
	}

	public void setPort(String port) {
		this._port = port;
	}

	public String getPlatform() {
		return _platform;
	}

	public void setPlatform(String platform) {
		this._platform = platform;
	}
	
	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		this._version = version;
	}
	
	public String getDevice() {
		return _device;
	}

	public void setDevice(String device) {
		this._device = device;
	}
	
	public String getDeviceBrand() {
		return _deviceBrand;
	}

	public void setDeviceBrand(String deviceBrand) {
		this._deviceBrand = deviceBrand;
	}
	
	public String getDeviceVersion() {
		return _deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this._deviceVersion = deviceVersion;
	}
	
	public String getUdid() {
		return _udid;
	}

	public void setUdid(String udid) {
		this._udid = udid;
	}
	
	public String getCloudType() {
		return _cloudType;
	}

	public void setCloudType(String cloudType) {
		this._cloudType = cloudType;
	}
	
	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		this._username = username;
	}
	
	public String getAuthKey() {
		return _authKey;
	}

	public void setAuthKey(String authKey) {
		this._authKey = authKey;
	}
	
	public String getLocation() {
		return _location;
	}

	public void setLocation(String location) {
		this._location = location;
	}
	
	public int getDuration() {
		return _duration;
	}

	public void setDuration(int duration) {
		this._duration = duration;
	}
	
	public String getAppConfigPath() {
		return _appConfigPath;
	}

	public void setAppConfigPath(String appConfigPath) {
		this._appConfigPath = appConfigPath;
	}
	
	public String getApp() {
		return _app;
	}

	public void setApp(String app) {
		this._app = app;
	}
	
	public String getPackageName() {
		return _packageName;
	}

	public void setPackageName(String packageName) {
		this._packageName = packageName;
	}
	
	public String getActivityName() {
		return _activityName;
	}

	public void setActivityName(String activityName) {
		this._activityName = activityName;
	}
	
	public String getDeviceName() {
		return _deviceName;
	}

	public void setDeviceName(String deviceName) {
		this._deviceName = deviceName;
	}
	
	public String getLoggedUser() {
		return _loggedUser;
	}

	public void setLoggedUser(String loggedUser) {
		this._loggedUser = loggedUser;
	}
	
	public String getExternalDBServerName() {
		return _externalDBServerName;
	}

	public void setExternalDBServerName(String externalDBServerName) {
		this._externalDBServerName = externalDBServerName;
	}
	
	public String getExternalDBCatalogName() {
		return _externalDBCatalogName;
	}

	public void setExternalDBCatalogName(String externalDBCatalogName) {
		this._externalDBCatalogName = externalDBCatalogName;
	}

	public String getExternalDBTableName() {
		return _externalDBTableName;
	}

	public void setExternalDBTableName(String externalDBTableName) {
		this._externalDBTableName = externalDBTableName;
	}
	
	
	public int getThreadLimit() {
		return _threadLimit;
	}

	public void setThreadLimit(int threadLimit) {
		this._threadLimit = threadLimit;
	}

	public int getTimeOutLimit() {
		return _timeOutLimit;
	}

	public void setTimeOutLimit(int timeOutLimit) {
		this._timeOutLimit = timeOutLimit;
	}
	
	public boolean isCloseBrowser() {
		return _closeBrowser;
	}

	public void setCloseBrowser(boolean closeBrowser) {
		this._closeBrowser = closeBrowser;
	}
	
	public boolean isHighLight() {
		return _highLight;
	}

	public void setHighLight(boolean highLight) {
		this._highLight = highLight;
	}
	
	public boolean isStopAtFirstFailure() {
		return _stopAtFirstFailure;
	}

	public void setStopAtFirstFailure(boolean stopAtFirstFailure) {
		this._stopAtFirstFailure = stopAtFirstFailure;
	}
	
	public String getTestInstances() {
		return _testInstances;
	}

	public void setTestInstances(String testInstances) {
		this._testInstances = testInstances;
	}
	
	public String getAutVersion() {
		return _autVersion;
	}

	public void setAutVersion(String autVersion) {
		this._autVersion = autVersion;
	}
	
	public String getProxyAddress() {
		return proxyAddress;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}
	
	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
	
	public String getDB_Name() {
		return _DB_Name;
	}

	public void setDB_Name(String _DB_Name) {
		this._DB_Name = _DB_Name;
	}

	public String getDB_User() {
		return _DB_User;
	}

	public void setDB_User(String _DB_User) {
		this._DB_User = _DB_User;
	}

	public String getDB_Password() {
		return _DB_Password;
	}

	public void setDB_Password(String _DB_Password) {
		this._DB_Password = _DB_Password;
	}

	
	public int get_pollingTime() {
		return _pollingTime;
	}

	public void set_pollingTime(int pollingTime) {
		this._pollingTime = pollingTime;
	}

	public int get_waitTimeOut() {
		return _waitTimeOut;
	}

	public void set_waitTimeOut(int waitTimeOut) {
		this._waitTimeOut = waitTimeOut;
		
	}
	
	/**
	 * May return null, and a non-null result may still have null platform slots.
	 */
	public Executions getExecutions() {
		return executions;
	}

	/**
	 * Stores the reference as given; passing null clears the section.
	 */
	public void set_executions(Executions executions) {
		this.executions = executions;
	}
	
	public void set_executions(JSONObject executions) {
		// From the constructor this argument is never null, because getJSONObject throws first;
		// direct callers can pass null to clear the section.
		if(executions == null) {
			this.executions= null;
		}else {
			
			// UPPER_CAMEL_CASE maps each Java field name to its capitalised form, so a field named
			// someValue is read from the JSON key SomeValue. The builder is created on every call.
			Gson gson = new  GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			
			ExecutionDetails Web;
			ExecutionDetails MobileNative; 
			ExecutionDetails Desktop;
			ExecutionDetails API;
			// isNull is true both for a missing key and for a JSON null, so either case leaves
			// that platform null. For example, {"Web":{...},"API":null} yields Web filled and API,
			// MobileNative and Desktop all null.
			if(!executions.isNull("Web")) {
				JSONObject Web_jsonObject = executions.getJSONObject("Web");
				// The org.json object is written back to text and reparsed, because Gson reads
				// JSON text rather than org.json types.
				Web = gson.fromJson(Web_jsonObject.toString(),  ExecutionDetails.class);
			}else
				Web = null;
			if(!executions.isNull("MobileNative")) {
				JSONObject Mobile_Native_jsonObject = executions.getJSONObject("MobileNative");
				MobileNative = gson.fromJson(Mobile_Native_jsonObject.toString(),  ExecutionDetails.class);
			}else
				MobileNative = null;
			if(!executions.isNull("Desktop")) {
				JSONObject Desktop_jsonObject = executions.getJSONObject("Desktop");
				Desktop = gson.fromJson(Desktop_jsonObject.toString(),  ExecutionDetails.class);
			}else
				Desktop = null;
			if(!executions.isNull("API")) {
				JSONObject API_jsonObject = executions.getJSONObject("API");
				API = gson.fromJson(API_jsonObject.toString(),  ExecutionDetails.class);
			}else
				API = null;
			
			// A fresh Executions is built and assigned only after all four sections convert, so an
			// exception above leaves the previous value untouched on direct calls.
			Executions execs = new Executions();
			execs.setWeb(Web);
			execs.setMobileNative(MobileNative);
			execs.setDesktop(Desktop);
			execs.setAPI(API);
			
			this.executions = execs;
			
		}
	}

	/**
	 * 0 when the configuration key was missing or not an integer.
	 */
	public int getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(int configurationId) {
		this.configurationId = configurationId;
	}
	
}
