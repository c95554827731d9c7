/*
 * Public fields for a remote host or cloud connection, with setters for most of them and a getter
 * only for Hostname.
 */
package dordaBex;

/*
 * A remote host or cloud connection: hub URL or host name, port, browser, platform, device and credentials.
 */
public class RemoteConnection {

	public String Name;
	public String Alias;
	public String Hostname;
	public String Port;
	public String BrowserName;
	public String BrowserVersion;
	public String DisplayFullPlatform;
	public String deviceName;
	public String deviceVersion;
	public String User;
	public String Password;
	/**
	 * Platform and Browser are kept apart from DisplayFullPlatform and BrowserName, and nothing
	 * here keeps them in step.
	 */
	public NamedEntity Platform;
	public NamedEntity Browser;

	/**
	 * Holder with only a Name, used by Platform and Browser.
	 */
	public static class NamedEntity {
		public String Name;
	}

	public String getHostname() {
		return Hostname;
	}

	public void setHostname(String hostname) {
		Hostname = hostname;
	}

	public void setPort(String port) {
		Port = port;
	}

	public void setBrowserName(String browserName) {
		BrowserName = browserName;
	}

	public void setBrowserVersion(String browserVersion) {
		BrowserVersion = browserVersion;
	}

	public void setDisplayFullPlatform(String displayFullPlatform) {
		DisplayFullPlatform = displayFullPlatform;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setUser(String user) {
		User = user;
	}

	public void setPassword(String password) {
		Password = password;
	}
}
