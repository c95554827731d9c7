/*
 * Base class for test drivers that keeps shared run state and common helpers, while subclasses
 * supply the actual actions, waits, highlighting and shutdown. Project and datasheet ids are
 * static, so every instance reads whatever the most recent constructor stored. The pCloudy setup
 * methods log in, pick a device and book it, then keep the booked device, Appium endpoint and
 * session in fields for later use. They return an empty string on success and a message otherwise.
 * Other helpers parse "setPreference" capability options into a map, turn locators into Selenium
 * By objects, compare values with an optional regex form and package step outcomes as
 * TestInstanceStep records.
 */
package dordaBex;

import com.ssts.pcloudy.Connector;
import com.ssts.pcloudy.Version;
import com.ssts.pcloudy.appium.PCloudyAppiumSession;
import com.ssts.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.ssts.pcloudy.dto.device.MobileDevice;
import com.ssts.pcloudy.dto.file.PDriveFileDTO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import main.StepObject;
import main.StringHelper;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public abstract class DriverHandlerSource {
	/**
	 * Reported by getScreenShotFileName, which returns "N/A" while the field still holds its
	 * initial empty string.
	 */
	private String scrImgFile = "";

	private boolean StepFailure;

	/**
	 * Number of upcoming steps to skip: skipNextStep reports true while it is positive, and
	 * decreaseStepsToSkip lowers it by one.
	 */
	private int mStepsToSkip = 0;

	/**
	 * These ids are static, so constructing a second driver overwrites the values the first one
	 * set.
	 */
	public static int Project_Id;
	public static Integer Global_Datasheet_Id;
	public static Integer datasheet_Id;
	public static int pollingTime;
	public static int waitTimeOut;

	/**
	 * Stores the ids as given, including null datasheet ids; only the static getters turn null or
	 * non-positive ids into 0.
	 */
	DriverHandlerSource(int projectId, Integer datasheetId, Integer globalDatasheetId) {
		setProjectId(projectId);
		setGlobalDatasheetId(globalDatasheetId);
		setDatasheetId(datasheetId);
	}

	public pCloudyEntity createPCloudyObject(String Email, String AuthKey, String Platform, String Version,
			int Duration, String Browser, String deviceName, String deviceBrand, String Location) {
		String[] locationParts = Location.split("\\|");
		String pAuthKey = (locationParts.length == 4) ? locationParts[2] : AuthKey;
		String pEmail = (locationParts.length == 4) ? locationParts[0] : Email;
		String pLocation = (locationParts.length == 4) ? locationParts[3] : Location;
		pCloudyEntity pCloudyObject = new pCloudyEntity(pEmail, pAuthKey, Platform, Version, Duration, deviceName,
				deviceBrand, pLocation);
		pCloudyObject.setBrowser(Browser);
		return pCloudyObject;
	}

	/**
	 * Keeps options that contain "setPreference" and have at least three colon-separated parts.
	 * Text up to the first colon is dropped, and the rest is split at its next colon, so the value
	 * keeps any later colons: "setPreference:dir:C:/tmp" gives key "dir" and value "C:/tmp". When
	 * two options share a key, the first value is kept, and the printed message shows that kept
	 * value.
	 */
	public Map<String, String> getCustomOptions(String... opts) {
		return Arrays.asList(opts).stream()
				.filter(s -> s.contains("setPreference") && s.split(":").length >= 3).map(x -> {
					String setPreference = x.substring(x.indexOf(":") + 1, x.length());
					String[] keysAndValue = { setPreference.substring(0, setPreference.indexOf(":")),
							setPreference.substring(setPreference.indexOf(":") + 1) };
					return keysAndValue;
				}).map(x -> getCustomCap(x[0], x[1]))
				.collect(Collectors.toMap(result -> result[0], result -> result[1], (x, y) -> {
					System.err.println("Duplicate capability: " + x);
					return x;
				}));
	}

	/**
	 * Returns a {key, value} pair; any "##" marker is removed from the key, and both branches pass
	 * the value through setChromeCustomCapability. Because the return sits in finally, the pair is
	 * returned even when a step throws, and that exception does not reach the caller.
	 */
	public String[] getCustomCap(String key, String value) {
		try {
			if (key.contains("##")) {
				key = key.replace("##", "");
				try {
					value = setChromeCustomCapability(value);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					value = setChromeCustomCapability(value);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Runs after getCustomOptions has split on colons, so "||" is how a colon is written
			// inside a key or value: "a||b" becomes "a:b". Only the key is trimmed.
			key = key.trim().replace("||", ":");
			value = value.replace("||", ":");
		} catch (Exception ex) {
			System.err.println("Failed getting custom capability: " + key);
			System.err.println(ex.getStackTrace());
		} finally {
			return new String[] { key, value };
		}
	}

	/**
	 * Returns its argument unchanged; the declared SQLException is why both call sites in
	 * getCustomCap catch it.
	 */
	private String setChromeCustomCapability(String value) throws SQLException {

		return value;
	}

	public void setStepFailure(boolean failure) {
		this.StepFailure = failure;
	}

	public boolean getStepFailure() {
		return StepFailure;
	}

	public String getScreenShotFileName() {
		return (scrImgFile != "") ? scrImgFile : "N/A";
	}

	public void setProjectId(int projectId) {
		Project_Id = projectId;
	}

	public void setDatasheetId(Integer DatasheetId) {
		datasheet_Id = DatasheetId;
	}

	/**
	 * Null and zero or negative ids both come back as 0, so callers only need to test for a
	 * positive value.
	 */
	public static Integer getDatasheetId() {
		return (datasheet_Id != null && datasheet_Id > 0) ? datasheet_Id : 0;
	}

	public void setGlobalDatasheetId(Integer Global_DatasheetId) {
		Global_Datasheet_Id = Global_DatasheetId;
	}

	public static Integer getGlobalDatasheetId() {
		return (Global_Datasheet_Id != null && Global_Datasheet_Id > 0) ? Global_Datasheet_Id : 0;
	}

	/**
	 * Message templates whose {0} and {1} placeholders are filled by callers.
	 */
	public String ObjectNotFound = "Unable to find object with specified locator (\"{0}\"=\"{1}\")";
	public String ObjectNotEnabled = "Element with specified locator (\"{0}\"=\"{1}\") is not enabled";
	public String ImageNotFound = "Unable to find pattern in screen";
	public String PatternNull = "Pattern must not be null";
	public String ActionOnlySupportedByWinium = "Unable to perform action using Locator Type: Image, please try using other locator type.";
	public String ActionOnlySupportedBySikuli = "Unable to perform action using other locator than of type Image.";
	public String ExpectedConditionNotEqual = "Object \"{0}\" does not match the expected condition.";
	public String invalidInput = "Unable to perform \"{0}\" Invalid Input:  \"{1}\"";

	/**
	 * Written by the pCloudy setup methods and read back through the getters below.
	 */
	private PCloudyAppiumSession pCloudySession;
	private java.net.URL endpoint;
	private BookingDtoDevice bookedDevice;

	public java.net.URL getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(java.net.URL endpoint) {
		this.endpoint = endpoint;
	}

	public PCloudyAppiumSession getpCloudySession() {
		return pCloudySession;
	}

	public void setpCloudySession(PCloudyAppiumSession pCloudySession) {
		this.pCloudySession = pCloudySession;
	}

	public BookingDtoDevice getBookedDevice() {
		return bookedDevice;
	}

	public void setBookedDevice(BookingDtoDevice bookedDevice) {
		this.bookedDevice = bookedDevice;
	}

	public abstract ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType,
			String locator, boolean screenshot, String customCode, int testInstanceId, double number, String description,
			int iteration, int stepSection, boolean isEncrypted) throws Exception;

	/**
	 * Same as the previous overload, but also takes a wait condition and its timeout for the step.
	 */
	public abstract ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType,
			String locator, boolean screenshot, String customCode, int testInstanceId, double number, String description,
			int iteration, int stepSection, String waitCondition, int timeoutForWaitCondition, boolean isEncrypted) throws Exception;

	public abstract ActionResult PerformDesktopAction(SeleniumAction action, StepObject step, byte[] image,
			boolean screenshot, String customCode, int testInstanceId, double stepNumber, int iteration, int stepSection,
			boolean isEncrypted) throws Exception;

	public abstract void cleanHighlight();

	public abstract void HighlightFunction();

	public abstract void Quit();

	/**
	 * The wait primitive that Exist relies on for every supported locator type.
	 */
	protected abstract boolean WaitingForElement(By by, int time);

	public abstract WebElement waitForCondition_Step(String condition, int timeOutForCond, String locator,
			LocatorTypesEnum locatorType);

	/**
	 * Builds a step record from the given values and returns null if any setter throws. The
	 * Duration field is filled with StringHelper.CurrentTimeStamp() at the moment of the call.
	 */
	public TestInstanceStep AddTestInstanceStepResult(int testInstanceId, int iteration, double stepNumber,
			String description, String action, String value, LocatorTypesEnum locatorType, String locator, boolean status,
			String comments, String screenshotPath) {

		TestInstanceStep step = new TestInstanceStep();

		try {

			step.setTestInstanceID(testInstanceId);
			step.setIteration(iteration);
			step.setStepNumber(stepNumber);
			step.setDescription(description);
			step.setAction(action);
			step.setValue(value);
			step.setDuration(StringHelper.CurrentTimeStamp());
			step.setScreenshotPath(screenshotPath);

			if (locatorType != null)
				step.setLocatorType(locatorType.toString());
			step.setLocator(locator);

			// A comment containing "Step not executed" overrides the status flag. For example,
			// status true with comments "Step not executed: skipped" stores "Step not executed";
			// otherwise true gives "Passed" and false gives "Failed".
			if (comments != null && comments.contains("Step not executed"))
				step.setStatus("Step not executed");
			else if (status)
				step.setStatus("Passed");
			else
				step.setStatus("Failed");

			step.setComments(comments);

			return step;
		} catch (Exception ex) {
			return null;
		}
	}

	public boolean compareProperty(String actual, String expected) {
		// An expected value of the form "(regex):pattern" is matched as a regular expression
		boolean decision = false;

		expected = expected.trim();

		// The expected value is split at its first colon only, so a regex pattern may itself
		// contain colons.
		String[] parts = expected.split(":", 2);

		if (parts[0].equalsIgnoreCase("(regex)")) {

			Pattern pat = Pattern.compile(parts[1]);
			Matcher mat = pat.matcher(actual);
			// matches() needs the whole actual string to fit the pattern: "(REGEX):\\d+" accepts
			// "123" but rejects "a123".
			if (mat.matches()) {

				decision = true;

			} else {

				decision = false;

			}
		} else {
			// Only expected is trimmed; actual is compared case-insensitively as given, and a null
			// actual yields false.
			decision = expected.equalsIgnoreCase(actual);
		}

		return decision;

	}

	public void Wait(int seconds) {
		try {
			// The argument is in seconds; an interrupt is printed and the method returns early
			// without rethrowing.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs in with the entity's email and auth key, collects candidate devices, books them for
	 * Appium under the name "STM Session:" plus the first candidate's full name, then starts a
	 * browser hub and stores the endpoint and session. Returns an empty string on success, "The
	 * desired device is not available." when no device matched, or the exception text if any call
	 * fails.
	 */
	public String pCloudySetUp(pCloudyEntity pCloudyObject) throws Exception, IOException {
		String message = "";
		try {
			Connector con = new Connector(pCloudyObject.getLocation()); // Cloud URL
			String authToken = con.authenticateUser(pCloudyObject.getEmail(), pCloudyObject.getAuthKey()); // Login to Cloud
			ArrayList<MobileDevice[]> selectAvailableDevices = new ArrayList<MobileDevice[]>();
			ArrayList<MobileDevice> selectedDevices = new ArrayList<MobileDevice>(); // List of devices which will be selected
			// for this script
			if (pCloudyObject.getDeviceBrand().equalsIgnoreCase("NONE")) {
				if (pCloudyObject.getPlatform().equalsIgnoreCase("android")) {
					selectedDevices.addAll(con.chooseDevices(authToken, pCloudyObject.getPlatform(), new Version("6.*.*"),
							new Version(pCloudyObject.getVersion()), 1));
				} else {
					selectedDevices.addAll(con.chooseDevices(authToken, pCloudyObject.getPlatform(), new Version("10.*.*"),
							new Version(pCloudyObject.getVersion()), 1));
				}
			} else {
				selectAvailableDevices.add(con.getDevices(authToken, 15, pCloudyObject.getPlatform(), true));
				String full_name = pCloudyObject.getUniqueName();

				// A stored unique name is used as is; otherwise one is built as
				// brand_model_platform_version, for example "BrandX_ModelY_android_9", with
				// "Apple" as the brand on ios.
				if (full_name.isEmpty()) {
					full_name = pCloudyObject.getPlatform().equalsIgnoreCase("ios")
							? "Apple_" + pCloudyObject.getDeviceModel() + "_" + pCloudyObject.getPlatform() + "_"
									+ pCloudyObject.getVersion()
							: pCloudyObject.getDeviceBrand() + "_" + pCloudyObject.getDeviceModel() + "_"
									+ pCloudyObject.getPlatform() + "_" + pCloudyObject.getVersion();
				}
				System.out.println("---->DEVICES<----");
				System.out.println("Full name: " + full_name + ", device brand: " + pCloudyObject.getDeviceBrand()
						+ ", device model: " + pCloudyObject.getDeviceModel());

				// The loops do not stop at a match, so every device with the full name, or with
				// the same brand, model or name and exact version, is collected.
				for (MobileDevice[] Devices : selectAvailableDevices) {
					for (MobileDevice dev : Devices) {
						if (dev.full_name.equalsIgnoreCase(full_name)) {
							selectedDevices.add(dev);
						} else if (dev.manufacturer.equalsIgnoreCase(pCloudyObject.getDeviceBrand())
								&& (dev.display_name.equalsIgnoreCase(pCloudyObject.getDeviceModel())
										|| dev.display_name.equalsIgnoreCase(pCloudyObject.getDeviceName()))
								&& dev.version.equals(pCloudyObject.getVersion())) {
							selectedDevices.add(dev);
						}
						System.out.println("Full Name: " + dev.full_name + ", manufacturer: " + dev.manufacturer
								+ ", display name: " + dev.display_name + ", version: " + dev.version);
					}
				}
			}

			if (!selectedDevices.isEmpty()) {
				String name = selectedDevices.get(0).full_name;
				// All collected devices go into the booking request, and only the first booked
				// entry is kept.
				bookedDevice = con.AppiumApis().bookDevicesForAppium(authToken, selectedDevices, pCloudyObject.getDuration(),
						"STM Session:" + name)[0];
				con.AppiumApis().initAppiumHubForBrowser(authToken, pCloudyObject.getBrowser());
				endpoint = con.AppiumApis().getAppiumEndpoint(authToken); // Get Appium Endpoint
				setpCloudySession(new PCloudyAppiumSession(con, authToken, bookedDevice)); // Set booked Device
			} else {
				message = "The desired device is not available.";
			}
		} catch (Exception e) {
			message = e.toString();
		}
		return message;
	}

	/**
	 * Works like pCloudySetUp but for an installed app. It stores the auth token on the entity,
	 * stops at the first match and also accepts a match on display name and version alone. When
	 * appName is given it uploads the app if it is not already on the cloud and starts the hub for
	 * that app. On success it rewrites the entity's unique name from the booked device.
	 */
	public String pCloudySetUpForNativeApp(pCloudyEntity pCloudyObject, String appName)
			throws Exception, IOException {
		String message = "";
		try {
			Connector con = new Connector(pCloudyObject.getLocation());
			pCloudyObject.setAuthToken(con.authenticateUser(pCloudyObject.getEmail(), pCloudyObject.getAuthKey()));
			ArrayList<MobileDevice[]> selectAvailableDevices = new ArrayList<MobileDevice[]>();
			ArrayList<MobileDevice> selectedDevices = new ArrayList<MobileDevice>(); // List of devices which will be selected
			// for this script
			if (pCloudyObject.getDeviceBrand().equalsIgnoreCase("NONE")) {
				if (pCloudyObject.getPlatform().equalsIgnoreCase("android")) {
					selectedDevices.addAll(con.chooseDevices(pCloudyObject.getAuthToken(), pCloudyObject.getPlatform(),
							new Version("6.*.*"), new Version(pCloudyObject.getVersion()), 1));
				} else {
					selectedDevices.addAll(con.chooseDevices(pCloudyObject.getAuthToken(), pCloudyObject.getPlatform(),
							new Version("10.*.*"), new Version(pCloudyObject.getVersion()), 1));
				}
			} else {
				// Whitespace is removed from the device name to build the model part, so "Model 5
				// Plus" becomes "Model5Plus". This name is always rebuilt here; any stored unique
				// name is ignored.
				String deviceModel = pCloudyObject.getDeviceName().replaceAll("\\s+", "");
				String full_name = pCloudyObject.getPlatform().equalsIgnoreCase("ios")
						? "Apple_" + deviceModel + "_" + pCloudyObject.getPlatform() + "_" + pCloudyObject.getVersion()
						: pCloudyObject.getDeviceBrand() + "_" + deviceModel + "_" + pCloudyObject.getPlatform() + "_"
								+ pCloudyObject.getVersion();
				System.out.println("============[ Desired device: ]============");
				System.out.println("Full name: " + full_name + ", device manu: " + pCloudyObject.getDeviceBrand()
						+ ", device model: " + deviceModel + ", dev pcloudy: " + pCloudyObject.getDeviceName() + ", version: "
						+ pCloudyObject.getVersion());
				System.out.println("Getting devices available..................");
				selectAvailableDevices.add(con.getDevices(pCloudyObject.getAuthToken(), 15, pCloudyObject.getPlatform(), true));
				System.out.println("============[ Look up device ]============");
				// Each break leaves only the inner loop, and the outer list holds just the one
				// array fetched above, so the search ends at the first matching device.
				for (MobileDevice[] Devices : selectAvailableDevices) {
					for (MobileDevice dev : Devices) {
						if (dev.full_name.equalsIgnoreCase(full_name)) {
							selectedDevices.add(dev);
							break;
						} else if (dev.manufacturer.equalsIgnoreCase(pCloudyObject.getDeviceBrand())
								&& (dev.display_name.equalsIgnoreCase(deviceModel)
										|| dev.display_name.equalsIgnoreCase(pCloudyObject.getDeviceName()))
								&& dev.version.equals(pCloudyObject.getVersion())) {
							selectedDevices.add(dev);
							break;
						} else if (dev.display_name.equalsIgnoreCase(pCloudyObject.getDeviceName())
								&& dev.version.equals(pCloudyObject.getVersion())) {
							selectedDevices.add(dev);
							System.out.println("=====[ Desired device found ]=====");
							System.out.println("----Device(s) booked successfully: " + dev.display_name + "----");
							break;
						} else {
							System.out.println("Full Name: " + dev.full_name + ", manufacturer: " + dev.manufacturer
									+ ", display name: " + dev.display_name + ", version: " + dev.version);
						}
					}
				}
			}
			if (!selectedDevices.isEmpty()) {
				String name = selectedDevices.get(0).full_name;
				bookedDevice = con.AppiumApis().bookDevicesForAppium(pCloudyObject.getAuthToken(), selectedDevices,
						pCloudyObject.getDuration(), "TALOS Session:" + name)[0];
				if (appName != null && !appName.equals("")) {
					// Upload app by passing appName
					File fileToBeUploaded = new File(appName);
					// A path containing a slash or backslash is looked up by its last element,
					// which File.getName gives: "apps/demo.apk" is searched as "demo.apk".
					String appNameWithExtn = appName;
					if (appName.contains("\\") || appName.contains("/")) {
						fileToBeUploaded = new File(appName);
						appNameWithExtn = fileToBeUploaded.getName();
					}
					PDriveFileDTO alreadyUploadedApp = con.getAvailableAppIfUploaded(pCloudyObject.getAuthToken(),
							appNameWithExtn);
					if (alreadyUploadedApp == null) {
						System.out.println("Uploading App: " + fileToBeUploaded.getAbsolutePath());
						PDriveFileDTO uploadedApp = con.uploadApp(pCloudyObject.getAuthToken(), fileToBeUploaded, false);

						System.out.println("App uploaded");
						// A fresh DTO carrying only the uploaded file's file field is what gets
						// passed to the hub and stored on the entity.
						alreadyUploadedApp = new PDriveFileDTO();
						alreadyUploadedApp.file = uploadedApp.file;
					} else {
						System.out.println("App already present. Not uploading... ");
					}
					// Launch Appium Hub with your app
					con.AppiumApis().initAppiumHubForApp(pCloudyObject.getAuthToken(), alreadyUploadedApp);
					pCloudyObject.setApplication(alreadyUploadedApp);
					endpoint = con.AppiumApis().getAppiumEndpoint(pCloudyObject.getAuthToken());
					setEndpoint(endpoint);
					System.out.println("Appium Endpoint: " + endpoint);
				}
				setpCloudySession(new PCloudyAppiumSession(con, pCloudyObject.getAuthToken(), bookedDevice)); // Set booked
				// Device
				setBookedDevice(bookedDevice);

				// Stored as manufacturer, model and version separated by spaces.
				pCloudyObject.setUniqueName(bookedDevice.manufacturer + " " + bookedDevice.model + " " + bookedDevice.version);
			} else {
				message = "The desired device is not available.";
			}
		} catch (Exception e) {
			message = e.toString();
		}
		return message;
	}

	/**
	 * Starts a result that counts as passed, with empty comments and screenshot, for the caller to
	 * change.
	 */
	public ActionResult ActionResultInit() {
		ActionResult ar = new ActionResult();
		try {
			ar.status = true;
			ar.comments = "";
			ar.screenShot = "";

			return ar;
		} catch (Exception ex) {
			System.err.println("Error:" + ex.getMessage());
			return ar;
		}
	}

	/**
	 * Locator types without a case here fall to default and yield null.
	 */
	public By ElementBy(String locator, LocatorTypesEnum locatorType) {
		By by = null;
		switch (locatorType) {
		case Xpath:
			by = By.xpath(locator);
			break;
		case Id:
			by = By.id(locator);
			break;
		case Name:
			by = By.name(locator);
			break;
		case CSSSelector:
			by = By.cssSelector(locator);
			break;
		case LinkText:
			by = By.linkText(locator);
			break;
		case PartialLinkText:
			by = By.partialLinkText(locator);
			break;
		case TagName:
			by = By.tagName(locator);
			break;
		case ClassName:
			by = By.className(locator);
			break;

		default:
			break;
		}

		return by;
	}

	public boolean Exist(String locator, LocatorTypesEnum locatorType, int seconds) {
		boolean found = false;

		// Uses the same type-to-By mapping as ElementBy; an unmapped type returns false without
		// waiting.
		switch (locatorType) {
		case Xpath:
			found = WaitingForElement(By.xpath(locator), seconds);
			break;
		case Id:
			found = WaitingForElement(By.id(locator), seconds);
			break;
		case Name:
			found = WaitingForElement(By.name(locator), seconds);
			break;
		case CSSSelector:
			found = WaitingForElement(By.cssSelector(locator), seconds);
			break;
		case LinkText:
			found = WaitingForElement(By.linkText(locator), seconds);
			break;
		case PartialLinkText:
			found = WaitingForElement(By.partialLinkText(locator), seconds);
			break;
		case TagName:
			found = WaitingForElement(By.tagName(locator), seconds);
			break;
		case ClassName:
			found = WaitingForElement(By.className(locator), seconds);
			break;

		default:
			break;
		}
		return found;
	}

	public boolean skipNextStep() {
		return mStepsToSkip > 0 ? true : false;
	}

	/**
	 * Package-private, so only classes in dordaBex can set how many steps to skip.
	 */
	void setStepsToSkip(int steps) {
		mStepsToSkip = steps;
	}

	/**
	 * Lowers the counter by one; once it reaches zero, skipNextStep reports false.
	 */
	public void decreaseStepsToSkip() {
		mStepsToSkip--;
	}

	/**
	 * Splits "x,y" on commas and returns the first two parts untrimmed, ignoring any further
	 * parts. For example "10, 20" gives {"10", " 20"}, and input with no comma throws.
	 */
	public String[] dropInAt(String xyOffset) throws Exception {
		String[] xyOffsetformat = xyOffset.split(",");
		
		if (xyOffsetformat.length < 2)
			throw new Exception("Please verify your input value. (x,y)");
		
		return new String[] { xyOffsetformat[0], xyOffsetformat[1] };
	}

}
