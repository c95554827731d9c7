/*
 * Reads settings from the XML app config at Main.appConfigPath: add entries by key, and a
 * defaultProxy/proxy element. The file is parsed on first use and cached in static fields, and it
 * is parsed again only when that path changes. A proxy address or proxy credentials set on Main
 * take precedence over the file. Read failures are printed or swallowed, so lookups fall back to
 * an empty string, false or 0.
 */
package dordaBex;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import main.Main;
import main.StringHelper;

/*
 * Application settings read from the app config file named by the execution file (AppConfigPath):
 * the <appSettings> keys and the <system.net><defaultProxy> proxy.
 */
public class ConfigurationHelper {

	public ConfigurationHelper() {
	}

	/**
	 * Path of the cached document, compared on every call to notice a changed Main.appConfigPath.
	 */
	private static String configPath;
	private static Document config;

	/* The app config file, read once */
	private static synchronized Document config() throws Exception {
		// On systems whose separator is '/', a path written as conf\App.config becomes
		// conf/App.config. Because the method is synchronized, concurrent callers never see
		// configPath and config out of step.
		String path = Main.appConfigPath;
		if (File.separatorChar == '/') {
			path = path.replace('\\', '/');
		}
		if (!path.equals(configPath)) {
			config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
			configPath = path;
		}
		return config;
	}

	public static String GetStringKey(String key) {
		try {
			// Every add element in the document is scanned, not only those under appSettings, and
			// the first one whose key matches wins.
			NodeList settings = config().getElementsByTagName("add");
			for (int i = 0; i < settings.getLength(); i++) {
				Element setting = (Element) settings.item(i);
				if (setting.getAttribute("key").equals(key)) {
					return setting.getAttribute("value");
				}
			}
		} catch (Exception e) {
			System.err.println("Error reading the app config: " + e.getMessage());
		}
		// A missing key and an unreadable file both give an empty string.
		return "";
	}

	public static boolean GetBoolKey(String key) {
		// Only "true", in any letter case, gives true; a missing key gives false.
		return Boolean.parseBoolean(GetStringKey(key).trim());
	}

	public static int GetIntKey(String key) {
		try {
			return Integer.parseInt(GetStringKey(key).trim());
		} catch (NumberFormatException e) {
			// A missing or non-numeric value gives 0.
			return 0;
		}
	}

	private static Element proxy() throws Exception {
		NodeList proxies = config().getElementsByTagName("proxy");
		// Only the first proxy element is used; the result is null when there is none.
		return proxies.getLength() > 0 ? (Element) proxies.item(0) : null;
	}

	public static boolean isProxyEnabled() {
		// A proxy address set on Main turns the proxy on whatever the file says.
		if (!StringHelper.isNullOrEmpty(Main.proxyAddress)) {
			return true;
		}
		try {
			NodeList defaultProxy = config().getElementsByTagName("defaultProxy");
			// Otherwise the proxy is on only when three things hold. A defaultProxy element
			// exists, its enabled attribute is anything but "false" (an absent attribute reads as
			// empty and counts as on), and the first proxy element has a non-empty proxyaddress.
			return defaultProxy.getLength() > 0
					&& !((Element) defaultProxy.item(0)).getAttribute("enabled").equalsIgnoreCase("false")
					&& proxy() != null && !proxy().getAttribute("proxyaddress").isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	public static HashMap<String, String> proxyValues() {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			Element proxy = proxy();
			values.put("proxyaddress", proxy != null ? proxy.getAttribute("proxyaddress") : "");
			values.put("bypassonlocal", proxy != null ? proxy.getAttribute("bypassonlocal") : "false");
		} catch (Exception e) {
			values.put("proxyaddress", "");
			values.put("bypassonlocal", "false");
		}
		// Main.proxyAddress, when set, replaces the file's address but leaves bypassonlocal as
		// read.
		if (!StringHelper.isNullOrEmpty(Main.proxyAddress)) {
			values.put("proxyaddress", Main.proxyAddress);
		}
		return values;
	}

	public static String getProxyCredentials(String key) {
		// Only proxyUserName and proxyPassword can come from Main. Any other key, or an empty
		// value on Main, is looked up in the app config.
		String value = key.equals("proxyUserName") ? Main.proxyUserName
				: key.equals("proxyPassword") ? Main.proxyPassword : null;
		return StringHelper.isNullOrEmpty(value) ? GetStringKey(key) : value;
	}
}
