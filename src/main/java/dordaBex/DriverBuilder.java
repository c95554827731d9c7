/*
 * Creates WebDriver sessions from a driver type plus a list of option strings: local and remote
 * browsers, Appium Android and iOS devices, and Winium desktop applications. The expected call
 * order is construction, then withDefaultOptions or one of the withOptions overloads to fill the
 * shared defaultOptions and withOptions fields, then one build method. build and buildRemote pass
 * those strings through checkForDriverPath and getOptions, which turns colon-separated strings
 * into the options object for the type. setPreference strings go through getCustomOptions and
 * getCustomCap, where setChromeCustomCapability replaces tokens like ProjectName or UserId using
 * the project id, user name and connection stored by the four-argument withOptions. Some settings
 * outlive one call: driver paths become system properties, and Desktop parsing writes static
 * Sikuli settings and winPort.
 */
package dordaBex;

import dataBase.DbConnection;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import main.Main;

import org.openqa.selenium.Proxy;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.internal.ProfilesIni;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.winium.DesktopOptions;
import org.openqa.selenium.winium.KeyboardSimulatorType;
import org.openqa.selenium.winium.WiniumDriver;
import org.sikuli.basics.Settings;

public class DriverBuilder {
    private DriverType driverType;
    /**
     * Option strings read by every build method; set by withDefaultOptions or either withOptions
     * overload, and null until one of them runs.
     */
    private String[] defaultOptions;
    /**
     * Chooses how getOptions reads defaultOptions: false uses each string raw as a flag or
     * argument, true parses the name:value syntax with defaults, proxies and setPreference
     * entries. The Desktop branch of getOptions parses the same way in both modes.
     */
    Boolean withOptions = false;
    /**
     * pId, conexion and userName are read only by setChromeCustomCapability when it resolves the
     * ProjectId, ProjectName, UserName and UserId tokens; they stay 0 or null unless the
     * four-argument withOptions has run.
     */
    private int pId;
    /**
     * Fallback port for findRandomOpenPort, replaced whenever getOptions parses a setArguments
     * value containing "--port ".
     */
    private int winPort = 9999;
    private Connection conexion;
    private String userName;
    /**
     * Supplies the SQL text used by getProjectName and getUser.
     */
    Queries queries = new Queries();


    public DriverBuilder(DriverType driverType){
        this.driverType = driverType;
    }

    /**
     * Replaces defaultOptions with a fixed per-type list and clears withOptions, so getOptions
     * uses each string raw: IE entries become capabilities set to true, Chrome entries become
     * command-line arguments, and the Desktop entry is parsed as name:value. A driver type outside
     * the listed cases leaves defaultOptions as it was.
     */
    public DriverBuilder withDefaultOptions(){
        withOptions = false;
        switch (driverType) {
            case IE:
                defaultOptions = new String[]{"ignoreZoomSettings","ignoreProtectedModeSettings","requireWindowFocus"};
                break;
             case Chrome:
                defaultOptions = new String[]{"disable-extensions","--disable-notifications","--start-maximized"};
                break;
            case FireFox:
                defaultOptions = new String[]{"marionette"};
                break;
            case Safari:
                defaultOptions = new String[]{};
                break;
            case MSEdge:
                defaultOptions = new String[]{};
                break;
            case Desktop:
                defaultOptions = new String[]{"setDebugConnectToRunningApp:true"};
                break;
                default:
                    break;
        }
        return this;
    }

    /**
     * Switches getOptions to parsed mode and records the project id, database connection and user
     * name needed to resolve tokens in setPreference values. A null list keeps whatever
     * defaultOptions already held, which may itself be null.
     */
    public DriverBuilder withOptions(List<String> opts, int projectId, Connection connection, String user){
        if(opts != null) {
            defaultOptions = opts.toArray(new String[0]);
        }
        pId = projectId;
        conexion = connection;
        userName = user;
        withOptions = true;
        return this;
    }

    /**
     * Parsed mode without token context: opts must be non-null, and pId, conexion and userName
     * keep their earlier values, so any tokens resolve against those.
     */
    public DriverBuilder withOptions(List<String> opts){
        defaultOptions = opts.toArray(new String[0]);
        withOptions = true;
        return this;
    }

    /**
     * Opens a session on a remote Selenium server for IE, Chrome, Firefox, Safari or Edge,
     * building its options the same way as build(), then maximizes the window.
     */
    public RemoteWebDriver buildRemote(String ipAddress, String port){
        RemoteWebDriver driver = null;

        String urlFormat = "";

        if(!port.isEmpty()){
            urlFormat = "http://" + ipAddress + ":" + port + "/wd/hub";
        }else{
            urlFormat = ipAddress ;
        }

        String driverPath = "";

        String[] options = defaultOptions;

        // With no options a one-element array holding null is passed on, so getOptions still
        // receives an array, and since no DriverPath entry exists the default executable path
        // under Main.InstallationPath is used.
        if (options == null) {
            options = new String[1];
        }else{
            driverPath = checkForDriverPath(options);
        }

        switch (driverType) {
            case IE:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\IEDriverServer.exe";
                }
                // The executable path is published as a JVM-wide system property, so it stays set
                // for any later driver created in the same process.
                System.setProperty("webdriver.ie.driver", driverPath);

                InternetExplorerOptions InternetOptions = (InternetExplorerOptions) getOptions(options);
                driver = new RemoteWebDriver(convertToURLFormat(urlFormat), InternetOptions);

                break;
            case Chrome:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\chromedriver.exe";
                }
                System.setProperty("webdriver.chrome.driver", driverPath);

                ChromeOptions chromeOptions = (ChromeOptions) getOptions(options);
                driver = new RemoteWebDriver(convertToURLFormat(urlFormat), chromeOptions);

                break;
            case FireFox:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\geckodriver.exe";
                }
                System.setProperty("webdriver.gecko.driver", driverPath);

                FirefoxOptions FirefoxOptions1 = (FirefoxOptions) getOptions(options);
                driver = new RemoteWebDriver(convertToURLFormat(urlFormat), FirefoxOptions1);

                break;
            case Safari:
                // Safari sets no executable path; getOptions returns plain DesiredCapabilities
                // carrying only setPreference entries.
                DesiredCapabilities caps = (DesiredCapabilities) getOptions(options);
                driver = new RemoteWebDriver(convertToURLFormat(urlFormat), caps);

                break;
            case MSEdge:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\MicrosoftWebDriver.exe";
                }
                System.setProperty("webdriver.edge.driver", driverPath);
                caps = (DesiredCapabilities) getOptions(options);

                driver = new RemoteWebDriver(convertToURLFormat(urlFormat), caps);
                break;
        }

        driver.manage().window().maximize();
        return driver;
    }

    /**
     * Creates an Appium Android session. When gigafox is false the capabilities are built here for
     * Chrome on the named device and version; when true the caller's gigafoxCapabilities object is
     * used and modified in place. In both cases setPreference entries from defaultOptions are
     * applied last, so they override same-named capabilities.
     */
    public AndroidDriver buildAndroidDriver(String url, String deviceName, String version, boolean gigafox, DesiredCapabilities gigafoxCapabilities) throws MalformedURLException, InterruptedException {
        AndroidDriver driver = null;
        String[] options = defaultOptions;
        DesiredCapabilities capabilities;

        if(!gigafox)
        {
            capabilities = DesiredCapabilities.android();

            capabilities.setCapability("browserName", "chrome");
            capabilities.setCapability("platform", org.openqa.selenium.Platform.ANDROID);
            capabilities.setCapability("platformName", "Android");
            capabilities.setCapability("deviceName", deviceName);
            capabilities.setCapability("version", version);

            // A null defaultOptions reaches getCustomOptions as a null array and yields null, so
            // nothing is overlaid.
            Map<String, String> customCaps = getCustomOptions(options);
            if (customCaps != null) {
                customCaps.entrySet().forEach(x -> capabilities.setCapability(x.getKey(), x.getValue()));
            }
        }else {
            capabilities = gigafoxCapabilities;
            Map<String, String> customCaps = getCustomOptions(options);
            if (customCaps != null) {
                customCaps.entrySet().forEach(x -> capabilities.setCapability(x.getKey(), x.getValue()));
            }
        }


        System.out.println("Url: " + url);
        System.out.println("Capabilities: ");
        System.out.println(capabilities.toJson().toString());

        // Creation is tried twice with identical URL and capabilities, three seconds apart; a
        // malformed URL is caught here too, fails both attempts and ends in the
        // IllegalStateException below.
        try {
            driver = new AndroidDriver(new URL(url), capabilities);
            System.out.println(driver);

        }catch (Exception ex) {
            System.out.println("----------- Failed creating android driver......");
            System.out.println("Exception message: " + ex.getMessage());
            System.out.println("Stacktrace: ");
            ex.printStackTrace();

            Thread.sleep(3000);
            try {
                System.out.println("----------- Try to initialize using Remote web driver........ ");
                driver = new AndroidDriver(new URL(url), capabilities);
                System.out.println("Remote driver created");
            }catch (Exception e){
                System.out.println("Exception message: " + e.getMessage());
                System.out.println("Stacktrace: ");
                e.printStackTrace();
            }
        }

        System.out.println("line: 231, DriverBuilder -> Driver: " + driver);
        // Null here means both attempts failed; their exceptions were only printed, not rethrown.
        if (driver == null)
        {
            throw new IllegalStateException("The Android driver could not be created");
        }
        return driver;
    }

    /**
     * Creates an Appium iOS session for mobile Safari through XCUITest, or with the caller's caps
     * when gigafox is true, which are modified in place; setPreference overlays work as in
     * buildAndroidDriver. There is no retry here, and a malformed url throws MalformedURLException
     * to the caller.
     */
    public IOSDriver buildiOSDriver(String url, String PlatformName, String deviceName, String version, boolean gigafox, DesiredCapabilities caps) throws MalformedURLException {
        DesiredCapabilities capabilities;
        String[] options = defaultOptions;

        if(!gigafox)
        {
            capabilities = DesiredCapabilities.ipad();

            capabilities.setCapability("browserName", "safari");
            capabilities.setCapability("platform", org.openqa.selenium.Platform.IOS);
            capabilities.setCapability("platformName", PlatformName);
            capabilities.setCapability("deviceName", deviceName);
            capabilities.setCapability("udid", "");
            capabilities.setCapability("version", version);
            capabilities.setCapability("bundleId", "com.apple.mobilesafari");
            capabilities.setCapability("automationName", "XCUITest");

            Map<String, String> customCaps = getCustomOptions(options);
            if (customCaps != null) {
                customCaps.entrySet().forEach(x -> capabilities.setCapability(x.getKey(), x.getValue()));
            }
        }else {
            capabilities = caps;
            Map<String, String> customCaps = getCustomOptions(options);
            if (customCaps != null) {
                customCaps.entrySet().forEach(x -> capabilities.setCapability(x.getKey(), x.getValue()));
            }
        }


        URL uri = new URL(url);
        System.out.println("Uri: " + uri);
        System.out.println("Capabilities: ");
        System.out.println(capabilities.toJson().toString());

        return new IOSDriver(uri,capabilities);
    }

    /**
     * Starts a local driver for the configured type and returns it; Safari and any type without a
     * case return null, and a Desktop failure is printed and also returns null.
     */
    public WebDriver build() {
        WebDriver driver = null;

        String driverPath = "";

        String[] options = defaultOptions;

        if (options == null) {
            options = new String[1];
        }else{
            // An option like "chromeDriverPath:C:\Drivers\chromedriver.exe" overrides the default
            // executable under Main.InstallationPath.
            driverPath = checkForDriverPath(options);
        }

        switch (driverType) {
            case IE:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath +  "\\Drivers\\IEDriverServer.exe";
                }
                System.setProperty("webdriver.ie.driver", driverPath);

                InternetExplorerOptions InternetOptions = (InternetExplorerOptions) getOptions(options);
                driver = new InternetExplorerDriver(InternetOptions);

                // IE and Firefox are maximized through the window API, while Chrome relies on the
                // --start-maximized argument, which getOptions adds in parsed mode and
                // withDefaultOptions lists for raw mode.
                driver.manage().window().maximize();
                break;
            case Chrome:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\chromedriver.exe";
                }
                System.setProperty("webdriver.chrome.driver", driverPath);

                ChromeOptions chromeOptions = (ChromeOptions) getOptions(options);

                driver = new ChromeDriver(chromeOptions);
                break;
            case FireFox:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\geckodriver.exe";
                }

                System.setProperty("webdriver.gecko.driver", driverPath);

                FirefoxOptions firefoxOptions = (FirefoxOptions) getOptions(options);
                System.out.println(firefoxOptions);

                driver = new FirefoxDriver(firefoxOptions);

                driver.manage().window().maximize();
                break;

            case MSEdge:
                if (driverPath.isEmpty()) {
                    driverPath = Main.InstallationPath + "\\Drivers\\MicrosoftWebDriver.exe";
                }

                System.setProperty("webdriver.edge.driver", driverPath);

                DesiredCapabilities caps = (DesiredCapabilities) getOptions(options);

                driver = new EdgeDriver(caps);
                break;
            case Desktop:
                try {
                    if (driverPath.isEmpty()) {
                        driverPath = Main.InstallationPath + "\\Drivers\\Winium.Desktop.Driver.exe";
                    }

                    new File(driverPath);

                    System.setProperty("webdriver.winium.driver.desktop", driverPath);

                    // The Winium server is launched by this builder on a port probed just before,
                    // and the driver then connects to it over localhost on that port.
                    Integer freePort = findRandomOpenPort();
                    URL winiumURL = new URL("http://localhost:" + freePort.toString());

                    Process winiumDriverProcess = new ProcessBuilder(driverPath, "--port", freePort.toString(), "--verbose").start();

                    // Echo the driver's output until it reports that it is listening
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(winiumDriverProcess.getInputStream()))) {
                        String line;
                        // readLine blocks, so build() waits here until the server prints a line
                        // containing listening in any letter case or closes its output; at end of
                        // stream line is null and the print after the loop shows null.
                        while ((line = reader.readLine()) != null && !line.toLowerCase().contains("listening")) {
                            System.out.println(line);
                        }
                        System.out.println(line);
                    }

                    // Options parsed from the strings are applied first and
                    // setDebugConnectToRunningApp is then forced to true, overriding a
                    // setDebugConnectToRunningApp:false entry.
                    DesktopOptions desktopOptions = (DesktopOptions) getOptions(options);
                    desktopOptions.setDebugConnectToRunningApp(true);

                    driver = new WiniumDriver(winiumURL, desktopOptions);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return driver;
    }

    /**
     * Returns the text after the first colon of the last option whose name part contains
     * DriverPath, or an empty string. Cutting at the first colon keeps Windows paths whole:
     * "ieDriverPath:C:\x\IEDriverServer.exe" yields "C:\x\IEDriverServer.exe".
     */
    private String checkForDriverPath (String[] options){
        String path = "";

        for(String option : options){
            if(option.contains(":")){
                String opt = option.substring(0, option.indexOf(":"));
                if(opt.contains("DriverPath")){
                    path = option.substring(option.indexOf(":") + 1);
                }
            }

        }
        return path;
    }

    /**
     * Binding port 0 lets the operating system choose a free port, which is read and then released
     * by closing the socket. On IOException winPort is returned; in build() that value comes from
     * an earlier getOptions call, because getOptions runs after the port is chosen.
     */
    private Integer findRandomOpenPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return winPort;
        }
    }

    /**
     * Collects setPreference entries into a capability map. Everything after an entry's first
     * colon is split at its next colon into key and value, so "setPreference:##app:ProjectName"
     * gives key "##app" and value "ProjectName", which getCustomCap turns into "app" and the
     * project's name. Values keep later colons: "setPreference:k:a:b" gives "a:b".
     */
    public Map<String, String> getCustomOptions(String ...opts){

        if(opts == null)
        {
            return null;
        }
        try {
            // String.split drops trailing empty parts, so "setPreference:key:" has only two parts
            // and is skipped; the filter uses contains, so text before setPreference is allowed
            // and only the first colon position matters.
            Map<String, String> map = Arrays.stream(opts)
                    .filter(s -> s.contains("setPreference") && s.split(":").length >= 3)
                    .map(x -> {

                        String setPreference = x.substring(x.indexOf(":") + 1, x.length());
                        String[] keysAndValue = new String[2];
                        keysAndValue[0] = setPreference.substring(0, setPreference.indexOf(":"));
                        keysAndValue[1] = setPreference.substring(setPreference.indexOf(":") + 1);
                        return keysAndValue;
                    }).map(x -> getCustomCap(x[0], x[1]))
                    .collect(
                            Collectors.toMap(
                                    result -> result[0],
                                    result -> result[1],
                                    (x, y) -> {
                                        // For duplicate keys the first value wins and the clash is
                                        // only reported.
                                        System.err.println("Duplicate capability: " + x);
                                        return x;
                                    }
                            )
                    );
            return map;
        }catch (Exception ex){
            // Any failure while building the map, including a null resolved value, which
            // Collectors.toMap rejects, discards every entry and returns null, which callers treat
            // as no custom options.
            return null;
        }
    }

    /**
     * Resolves one key and value: every ## is removed from the key, the value passes through
     * setChromeCustomCapability so tokens like ProjectId or UserId become real values, and ||
     * becomes a colon in both, letting text carry colons that the splitting above would consume.
     * Example: key "goog||opt" becomes "goog:opt".
     */
    public String[] getCustomCap(String key, String value) {
        try{
            if(key.contains("##")){
                key = key.replace("##","");

                try {
                    value = setChromeCustomCapability(value);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    value = setChromeCustomCapability(value);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            key = key.trim().replace("||", ":");
            value = value.replace("||", ":");

        }catch (Exception ex){
            System.err.println("Failed getting custom capability: "+key);
            System.err.println(ex.getStackTrace());
        }finally {
            // Returning from finally means a pair is always returned, holding whatever
            // transformation finished before an exception, and that exception never propagates.
            return new String[] {key, value};
        }
    }

    /**
     * Translates option strings into the object matching driverType: InternetExplorerOptions,
     * ChromeOptions, FirefoxOptions, DesktopOptions, or DesiredCapabilities for Safari and Edge;
     * callers cast the result accordingly. Returns null for any other driver type.
     */
    public Object getOptions(String ...opts){

        Map<String, String> map = new HashMap<>();
        switch (driverType) {
            case IE:
                InternetExplorerOptions optionsIE = new InternetExplorerOptions();

                // Parsed mode: two IE capabilities are always true, then each name:value string is
                // collected into map, where a later duplicate name overwrites an earlier one.
                if(withOptions) {

                    String[] def_options = {"ignoreZoomSettings","ignoreProtectedModeSettings"};

                    for(String optionDefault : def_options){
                        optionsIE.setCapability(optionDefault, true);
                    }

                    for(String opt : opts){
                        String[] op = opt.split(":");
                        // Proxy names take host and port from the second and third parts:
                        // "httpProxy:proxyhost:8080" stores "proxyhost:8080"; a bare "httpProxy"
                        // stores an empty value, which the loop below skips.
                        if(op[0].endsWith("Proxy")){
                            if(op.length > 1){
                                map.put(op[0], op[1] +":"+ op[2]);
                            }else{
                                map.put(op[0], "");
                            }
                        }else if(!op[0].equalsIgnoreCase("setPreference")) {
                            // setPreference strings are left to getCustomOptions; any other name
                            // without a value means true, e.g. "requireWindowFocus" maps to
                            // "true".
                            map.put(op[0], op.length > 1 ? op[1] : "true");
                        }
                    }

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if(entry.getKey().endsWith("Proxy")){
                            if(!entry.getValue().isEmpty()){
                                String PROXY = entry.getValue();
                                Proxy proxy = new Proxy();
                                proxy.setHttpProxy(PROXY)
                                        .setFtpProxy(PROXY)
                                        .setSslProxy(PROXY);

                                optionsIE.setCapability(entry.getKey().trim(), proxy);
                            }
                            continue;
                        }
                        // Boolean.parseBoolean turns every value except a case-insensitive true
                        // into false, so "nativeEvents:no" sets false.
                        optionsIE.setCapability(entry.getKey().trim(), Boolean.parseBoolean(entry.getValue()));
                    }

                    Map<String, String> customOptions = getCustomOptions(opts);

                    if (customOptions != null) {
                        customOptions.entrySet().forEach(x -> optionsIE.setCapability(x.getKey(), x.getValue()));
                    }


                }else{
                    // Raw mode from withDefaultOptions: each string is a capability name set to
                    // true.
                    for(String opt : opts){
                        optionsIE.setCapability(opt, true);
                    }
                }

                return optionsIE;
            case Chrome:
                ChromeOptions options = new ChromeOptions();
                Map<String, String> mapChrome = new HashMap<>();
                String value = "";
                HashMap<String, Object> chromeExperimentalPrefs = new HashMap<>();



                // Parsed mode always adds the three default arguments, then dispatches each string
                // on its first colon-separated part.
                if(withOptions) {
                    String[] def_opts = {"disable-extensions","--disable-notifications","--start-maximized"};

                    for (String opt : def_opts)
                        options.addArguments(opt);

                    for(String opt : opts){
                        String[] op = opt.split(":");

                        // Strings without a colon, or with only trailing colons, go to the else
                        // branch and become arguments with colons removed, e.g. "--incognito". A
                        // string whose name matches none of the cases below adds nothing.
                        if(op.length > 1){

                            String optionName = op[0].trim();

                            // Chrome proxies use the same host:port convention as IE, e.g.
                            // "proxy:proxyhost:8080".
                            if(optionName.equalsIgnoreCase("proxy")){
                                if(!op[1].isEmpty()){
                                    String PROXY = op[1] + ":" + op[2];
                                    Proxy proxy = new Proxy();
                                    proxy.setHttpProxy(PROXY)
                                            .setFtpProxy(PROXY)
                                            .setSslProxy(PROXY);

                                    options.setCapability(optionName, proxy);
                                }
                            }else if(optionName.endsWith("AutomationExtension")){
                                // isStringBoolean yields true only for a case-insensitive "true".
                                options.setExperimentalOption(optionName, isStringBoolean(op[1]));
                            }else if(optionName.equalsIgnoreCase("user-data-dir")){
                                // Only the text between the first and second colon becomes the
                                // directory value.
                                options.addArguments(optionName + "=" + op[1]);
                            }else if(optionName.contains("setPreference")){
                                String op1 = op.length >= 2 ? op[1] : "";

                                // setExperimentalOption entries become Chrome prefs:
                                // "setPreference:setExperimentalOption:download.prompt_for_download:false"
                                // puts false under download.prompt_for_download. Parts after the
                                // fourth are rejoined with colons, "true" or "false" become
                                // Booleans, and with fewer than four parts op2 stays null and
                                // nothing is stored.
                                if(op1.toLowerCase().equalsIgnoreCase("setExperimentalOption")){
                                    Object op2 = null;
                                    for(int i = 3;i < op.length; i++){
                                        if(i == 3 ){
                                            op2 = op[i];
                                        }else{
                                            op2 = op2.toString().concat(":").concat(op[i]);
                                        }
                                    }
                                    if(op2 != null && (op2.toString().equalsIgnoreCase("true") || op2.toString().equalsIgnoreCase("false"))){
                                        op2 = Boolean.parseBoolean(op2.toString());
                                    }
                                    if(op2 != null){
                                        chromeExperimentalPrefs.put(op[2], op2);
                                    }
                                }else{
                                    // Other setPreference entries take op[1] as the capability
                                    // name and rejoin the remaining parts as the value, which
                                    // setChromeCustomCapability then resolves as a token.
                                    String op2 = "";
                                    if(op.length >= 3){
                                        for(int i = 2;i<op.length;i++){
                                            op2 = i == 2 ? op[i] : op2.concat(":").concat(op[i]);
                                        }
                                    }else{
                                        op2 = "";
                                    }
                                    if(op1.contains("##")){
                                        try {
                                            value = setChromeCustomCapability(op2);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        try {
                                            value = setChromeCustomCapability(op2);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A later entry with the same name replaces the earlier one.
                                    mapChrome.put(op1,value);
                               }
                            }
                        }else{
                            opt = opt.replace(":","");
                            options.addArguments(opt);
                        }
                    }

                    // Names starting with ## are set without the marker and only when the resolved
                    // value is non-empty; other names are set even with an empty value. In both,
                    // || becomes a colon.
                    for(Map.Entry<String, String> entry : mapChrome.entrySet()){
                        if(!entry.getKey().startsWith("##")){
                            options.setCapability(entry.getKey().trim().replace("||", ":"), entry.getValue().replace("||", ":"));
                            System.out.println(entry.getKey().trim().replace("||", ":") + ":" + entry.getValue().replace("||", ":"));
                        }else{
                            String key = entry.getKey().replace("##", "");
                            if(!entry.getValue().isEmpty()){
                                String keyCustom = entry.getValue();
                                options.setCapability(key.trim().replace("||", ":"), keyCustom.replace("||", ":"));
                                System.out.println(key.trim().replace("||", ":") + ":" + keyCustom.replace("||", ":"));
                            }
                        }
                    }

                    // All experimental prefs go into one prefs option, set only when at least one
                    // exists.
                    if(chromeExperimentalPrefs.size() > 0){
                        options.setExperimentalOption("prefs", chromeExperimentalPrefs);
                    }

                }else{
                    // Raw mode: every string is passed to Chrome as an argument unchanged.
                    options.addArguments(opts);
                }
                return options;

            case FireFox:
                FirefoxOptions options_fx = new FirefoxOptions();

                Map<String, String> mapFirefox = new HashMap<>();

                // Parsed mode collects preferences into mapFirefox and applies them to one
                // profile, either a named existing profile or a new one.
                if(withOptions) {
                    FirefoxProfile fxProfile = null;

                    for(String opt : opts){
                        // ".profile" entries load a named local profile, e.g.
                        // "firefox.profile:default" loads the profile named default under the
                        // capability name before the colon.
                        if(opt.contains(".profile")){
                            String[] op = opt.split(":");
                            ProfilesIni profile = new ProfilesIni();
                            fxProfile =  profile.getProfile(op[1].trim());
                            options_fx.setCapability(op[0], fxProfile);
                        }else if(opt.contains(":")){
                            String[] op = opt.split(":");
                                // setPreference entries map op[1] to the rejoined rest, like the
                                // Chrome case but without token resolution; any other name:value
                                // maps op[0] to op[1] only.
                                if(op[0].contains("setPreference")){
                                    String op2 = "";
                                    String op1 = op.length >= 2 ? op[1] : "";

                                    if(op.length >= 3){
                                        for(int i = 2;i<op.length;i++){
                                            op2 = i == 2 ? op[i] : op2.concat(":").concat(op[i]);
                                        }
                                    }else{
                                        op2 = "";
                                    }

                                    mapFirefox.put(op1,op2);
                                }else{
                                    mapFirefox.put(op[0],op[1]);
                                }
                        }else{
                            // A string without a colon becomes a preference or action flag set to
                            // true, e.g. "withClearingCacheAfterBrowserShutdown".
                            mapFirefox.put(opt, "true");
                        }
                    }

                    // Both branches apply mapFirefox through createFireFoxDriverWithOptions and
                    // store the result under firefox_profile; they differ only in where the
                    // profile comes from.
                    if(fxProfile == null){
                        fxProfile = new FirefoxProfile();
                        fxProfile = createFireFoxDriverWithOptions(fxProfile, mapFirefox);
                        options_fx.setCapability("firefox_profile", fxProfile);
                    }else{
                        fxProfile = createFireFoxDriverWithOptions(fxProfile, mapFirefox);
                        options_fx.setCapability("firefox_profile", fxProfile);
                    }

                }else{

                    // Raw mode: marionette becomes a true capability, and each other string adds
                    // the entire opts array as arguments, not just itself.
                    for(String opt : opts){
                        if(opt.equalsIgnoreCase("marionette")){
                            options_fx.setCapability(opt,true);
                        }else{
                            options_fx.addArguments(opts);
                        }
                    }
                }

                return options_fx;
            case Safari:
                DesiredCapabilities capsSafari = new DesiredCapabilities();

                // Safari and Edge take only setPreference entries, and only in parsed mode; in raw
                // mode empty capabilities are returned.
                if(withOptions) {
                    Map<String, String> customOptions = getCustomOptions(opts);

                    if (customOptions != null) {
                        customOptions.entrySet().forEach(x -> capsSafari.setCapability(x.getKey(), x.getValue()));
                    }
                }
                return capsSafari;
            case MSEdge:
                DesiredCapabilities caps = new DesiredCapabilities();

                if(withOptions) {
                    Map<String, String> customOptions = getCustomOptions(opts);
                    if (customOptions != null) {
                        customOptions.entrySet().forEach(x -> caps.setCapability(x.getKey(), x.getValue()));
                    }
                }
                return caps;
            case Desktop:
                // Each string is split at its first colon into a name and value, and names without
                // a case are ignored.
                DesktopOptions desktopOptions = new DesktopOptions();

                for (String opt : opts) {
                    String option = opt;
                    String optValue = "";

                    if (opt.contains(":")) {
                        option = opt.substring(0, opt.indexOf(":"));
                        optValue = opt.substring(opt.indexOf(":") + 1);
                    }

                    switch (option) {
                        case "setApplicationPath":
                            if (!(optValue.trim().isEmpty())) {
                                desktopOptions.setApplicationPath(optValue);
                            }
                            break;
                        case "setDebugConnectToRunningApp":
                            if (!(optValue.trim().isEmpty())) {
                                desktopOptions.setDebugConnectToRunningApp(Boolean.parseBoolean(optValue));
                            } else {
                                desktopOptions.setDebugConnectToRunningApp(true);
                            }
                            break;
                        case "setArguments":
                            if (!(optValue.trim().isEmpty())) {
                                desktopOptions.setArguments(optValue);
                            }
                            if(optValue.contains("--port")){
                                try {
                                    // The port is the text after "--port " up to the next " --":
                                    // "--port 9000 --verbose" gives 9000. Without a following "
                                    // --", indexOf returns -1, substring throws, and the fallback
                                    // parses to the end, so "--port 9000" also gives 9000.
                                    winPort = Integer.parseInt(optValue.substring(optValue.indexOf("--port ") + 7, optValue.indexOf(" --")).trim());
                                }catch (Exception e){
                                    winPort = Integer.parseInt(optValue.substring(optValue.indexOf("--port ") + 7).trim());
                                }

                            }
                            break;
                        case "setKeyboardSimulator":
                            if (optValue.equalsIgnoreCase("BasedOnWindowsFormsSendKeysClass")) {
                                desktopOptions.setKeyboardSimulator(KeyboardSimulatorType.BasedOnWindowsFormsSendKeysClass);
                            } else {
                                // Any value other than BasedOnWindowsFormsSendKeysClass selects
                                // the input-simulator library.
                                desktopOptions.setKeyboardSimulator(KeyboardSimulatorType.BasedOnInputSimulatorLib);
                            }
                            break;
                        case "setLaunchDelay":
                            if (!(optValue.trim().isEmpty())) {
                                desktopOptions.setLaunchDelay(Integer.parseInt(optValue));
                            } else {
                                desktopOptions.setLaunchDelay(0);
                            }
                            break;
                        case "MoveMouseDelay":
                            if (!(optValue.trim().isEmpty())) {
                                // Settings fields are static, so these Sikuli values apply to the
                                // whole JVM, not only this driver. Appending f still parses: "0.5"
                                // becomes "0.5f", read as 0.5.
                                Settings.MoveMouseDelay = Float.parseFloat(optValue + "f");
                            } else {
                                Settings.MoveMouseDelay = 0;
                            }
                            break;
                        case "ClickDelay":
                            if (!(optValue.trim().isEmpty())) {
                                Settings.ClickDelay = Double.parseDouble(optValue);
                            } else {
                                Settings.ClickDelay = 0.0;
                            }
                            break;
                        case "Highlight":
                            if (!(optValue.trim().isEmpty())) {
                                Settings.Highlight = Boolean.parseBoolean(optValue);
                            } else {
                                // An empty Highlight value means true, while empty delay values
                                // mean zero.
                                Settings.Highlight = true;
                            }
                            break;
                        case "OcrDataPath":
                            if (!(optValue.trim().isEmpty())) {
                                Settings.OcrDataPath = optValue;
                            }
                            break;
                        case "OcrLanguage":
                            if (!(optValue.trim().isEmpty())) {
                                Settings.OcrLanguage= optValue;
                            }
                            break;
                        case "TypeDelay":
                            if (!(optValue.trim().isEmpty())) {
                                Settings.TypeDelay= Double.parseDouble(optValue);
                            } else {
                                Settings.TypeDelay= 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return desktopOptions;
        }
        return null;
    }

    /**
     * Points the proxy preference of every listed protocol at the same host and port, sets the two
     * authentication-related preferences, and returns the same profile.
     */
    private FirefoxProfile setProxy(FirefoxProfile profile, String proxy, int port){

        profile.setPreference("network.proxy.http", proxy);
        profile.setPreference("network.proxy.http_port", port);
        profile.setPreference("network.proxy.ssl", proxy);
        profile.setPreference("network.proxy.ssl_port", port);
        profile.setPreference("network.proxy.ftp", proxy);
        profile.setPreference("network.proxy.ftp_port", port);
        profile.setPreference("network.proxy.gopher", proxy);
        profile.setPreference("network.proxy.gopher_port", port);
        profile.setPreference("network.proxy.socks", proxy);
        profile.setPreference("network.proxy.socks_port", port);
        profile.setPreference("network.http.defensive-auth-prompting", false);
        profile.setPreference("security.ask_for_password", 0);

        return profile;
    }

    /**
     * Applies each collected entry to the profile in HashMap order: names containing
     * setAcceptUntrustedCertificates, Proxy or withClearingCacheAfterBrowserShutdown trigger those
     * actions, and any other name becomes a preference typed by its value, e.g. "5" as int,
     * "false" as boolean, anything else as string.
     */
    private FirefoxProfile createFireFoxDriverWithOptions(FirefoxProfile firefoxProfile, Map<String, String> map){
        for(Map.Entry<String, String> entry : map.entrySet()){
            try {
                if(entry.getKey().contains("setAcceptUntrustedCertificates")){
                    firefoxProfile.setAcceptUntrustedCertificates(Boolean.parseBoolean(entry.getValue()));
                }else if(entry.getKey().contains("Proxy")) {

                    // Values are host:port, e.g. "proxyhost:8080"; a value without a port uses
                    // port 0.
                    String[] op = entry.getValue().split(":");

                    if (op.length > 1) {
                        firefoxProfile = setProxy(firefoxProfile, op[0], Integer.parseInt(op[1]));
                    } else {
                        firefoxProfile = setProxy(firefoxProfile, op[0], 0);
                    }
                }else if(entry.getKey().contains("withClearingCacheAfterBrowserShutdown")){

                    firefoxProfile = withClearingCacheAfterBrowserShutdown(firefoxProfile);

                }else{
                    if(isStringInt(entry.getValue())){
                        firefoxProfile.setPreference(entry.getKey(), Integer.parseInt(entry.getValue()));
                    }else if(entry.getValue().equalsIgnoreCase("true") || entry.getValue().equalsIgnoreCase("false")){
                        firefoxProfile.setPreference(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
                    }else{
                        firefoxProfile.setPreference(entry.getKey(), entry.getValue());
                    }
                }
            }catch (Exception e){
                // A failing entry, such as a non-numeric proxy port, is reported and skipped while
                // the remaining entries still apply.
                System.err.println(e.getMessage());
            }

        }

        return firefoxProfile;
    }

    /**
     * Turns on clear-on-shutdown for each listed data category and returns the same profile
     * instance.
     */
    private FirefoxProfile withClearingCacheAfterBrowserShutdown(FirefoxProfile firefoxProfile) {
//        Sites offline data
        firefoxProfile.setPreference("privacy.clearOnShutdown.offlineApps", true);
//        Passwords
        firefoxProfile.setPreference("privacy.clearOnShutdown.passwords", true);
//        Site settings
        firefoxProfile.setPreference("privacy.clearOnShutdown.siteSettings", true);
//        Cache
        firefoxProfile.setPreference("privacy.clearOnShutdown.cache", true);
//        Cookies
        firefoxProfile.setPreference("privacy.clearOnShutdown.cookies", true);
//        Downloads and Download history
        firefoxProfile.setPreference("privacy.clearOnShutdown.downloads", true);
//        Form and search history
        firefoxProfile.setPreference("privacy.clearOnShutdown.formdata", true);
//        Browser and Download history
        firefoxProfile.setPreference("privacy.clearOnShutdown.history", true);
//        Open Windows
        firefoxProfile.setPreference("privacy.clearOnShutdown.openWindows", true);
//        Active logins
        firefoxProfile.setPreference("privacy.clearOnShutdown.sessions", true);
        return firefoxProfile;
    }

    /**
     * Replaces a token with context data: ProjectId gives pId as text, UserName gives userName,
     * ProjectName and UserId query the database through conexion, and any other string comes back
     * unchanged. The two database cases read only the first row and give an empty string when none
     * exists.
     */
    private String setChromeCustomCapability(String op2) throws SQLException {

        String value = "";
        switch (op2)
        {
            case "ProjectId":
                value = op2.replace(op2, String.valueOf(pId));
                break;

            case "ProjectName":
                ResultSet pName = getProjectName(conexion, pId);
                if(pName.next())
                {
                    value = pName.getString("Name");
                }
                break;

            case "UserName":
                value = op2.replace(op2, userName);
                break;

            case "UserId":
                ResultSet mailId = getUser(conexion, userName);
                if(mailId.next())
                {
                    value = mailId.getString("Email");
                }

                break;

                default:
                    value = op2;

        }
        return value;
    }

    /**
     * True when s parses as a decimal int: "42" is true, "4.2" and "2147483648" are false, and
     * null is false because parseInt throws NumberFormatException for it.
     */
    public boolean isStringInt(String s)
    {
        try
        {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex)
        {
            return false;
        }
    }

    /**
     * Boolean.parseBoolean does not throw, so this returns the parsed value, not whether s looks
     * like a boolean: "TRUE" gives true, "false" and "yes" give false.
     */
    public boolean isStringBoolean(String s)
    {
        try
        {
            return Boolean.parseBoolean(s);
        } catch (NumberFormatException ex)
        {
            return false;
        }
    }

    /**
     * A malformed address is printed and null is returned to the caller instead of an exception.
     */
    private URL convertToURLFormat(String x) {
        URL url = null;
        try {
            url = new URL(x);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Runs the query text built for pId through DbConnection.viewTable; setChromeCustomCapability
     * reads the Name column of its first row.
     */
    public ResultSet getProjectName(Connection con, int pId) throws SQLException {
        return DbConnection.viewTable(con, queries.ProjectNameFromId(pId));
    }

    /**
     * Binds userName as the first parameter of the email lookup query; setChromeCustomCapability
     * reads the Email column of the first row.
     */
    public ResultSet getUser(Connection con, String userName) throws SQLException {
        PreparedStatement statement = con.prepareStatement(queries.EmailFromUser());
        statement.setString(1, userName);
        return statement.executeQuery();
    }
}
