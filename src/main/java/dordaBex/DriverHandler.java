package dordaBex;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.sql.Connection;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.ParserConfigurationException;

import main.CastToSeleniumAction;
import main.Execute;
import main.JsonValues;
import main.Main;
import main.StepObject;
import main.StringHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.xml.sax.SAXException;

/*
 * Driver handler used for browser actions: local browsers, Selenium grids and cloud hubs, and mobile browsers.
 */
public class DriverHandler extends DriverHandlerSource {

	WebDriver driver;
	WebElement element;
	ActionResult ar;
	String filePathString;
	int _timeOutLimit;
	String driverError = "";
	int testInsId;
	private boolean _stopAtFirstFailure;
	private boolean _highLight;
	private boolean _stepFailure;
	private boolean _takeScreenshotToStep;
	private String _filePath = "";
	String scrImgFile = "";
	public JsonValues jsonV;

	@Override
	public void setStepFailure(boolean stepFailure) {
		this._stepFailure = stepFailure;
	}

	@Override
	public boolean getStepFailure() {
		return _stepFailure;
	}

	@Override
	public String getScreenShotFileName() {
		return scrImgFile != "" ? scrImgFile : "N/A";
	}

	private void initialize(boolean stopAtFirstFailure, boolean highLight, int timeOutLimit, String filePath,
			JsonValues jsonValues) {
		_stopAtFirstFailure = stopAtFirstFailure;
		_highLight = highLight;
		// Zero or negative limits fall back to 5; this limit is the timeout of the
		// WaitForCondition action only.
		_timeOutLimit = timeOutLimit > 0 ? timeOutLimit : 5;
		// A null path becomes empty so the screenshot helper always receives a string.
		_filePath = filePath != null ? filePath : "";
		this.jsonV = jsonValues;
	}

	/* Local browsers, mobile browsers and pCloudy browsers */
	public DriverHandler(DriverType driverType, String port, String platformName, String deviceName,
			String deviceBrand, String version, String cloudType, String user, String authKey, String udid,
			String location, int duration, String reportDirectory, String errorReportDirectory, boolean closeBrowser,
			boolean stopAtFirstFailure, boolean highLight, int timeOutLimit, List<String> options, String filePath,
			int projectId, Integer datasheetId, Integer globalDatasheetId, Connection connection, String loggedUser,
			JsonValues jsonV) throws IOException {
		super(projectId, datasheetId, globalDatasheetId);
		initialize(stopAtFirstFailure, highLight, timeOutLimit, filePath, jsonV);
		DriverBuilder builder = new DriverBuilder(driverType);
		if (options != null) {
			builder.withOptions(options, projectId, connection, loggedUser);
		} else {
			builder.withDefaultOptions();
		}
		// && binds tighter than ||, so the Safari device types count as iOS even with a null
		// platform name; iOS picks Safari and IOSDriver, anything else Chrome and AndroidDriver.
		boolean ios = platformName != null && platformName.toLowerCase().startsWith("ios")
				|| driverType == DriverType.iphone_Safari || driverType == DriverType.ipad_Safari;
		try {
			if (cloudType != null && cloudType.equalsIgnoreCase("pCloudy")) {
				String browser = ios ? "Safari" : "Chrome";
				// A non-empty message means the device could not be set up; it is thrown before
				// any driver is created.
				String message = pCloudySetUp(createPCloudyObject(user, authKey, platformName, version, duration,
						browser, deviceName, deviceBrand, location));
				if (!message.isEmpty()) {
					throw new IOException(message);
				}
				DesiredCapabilities caps = new DesiredCapabilities();
				caps.setCapability("browserName", browser);
				// Device and platform names come from the booked device, not from the requested
				// deviceName.
				caps.setCapability("deviceName", getBookedDevice().capabilities.deviceName);
				caps.setCapability("platformName", getBookedDevice().capabilities.platformName);
				driver = ios ? new IOSDriver<>(getEndpoint(), caps) : new AndroidDriver<>(getEndpoint(), caps);
			} else if (driverType == DriverType.Mobile || driverType == DriverType.iphone_Safari
					|| driverType == DriverType.ipad_Safari) {
				// A null or empty location means an Appium server on this machine.
				String host = location == null || location.isEmpty() ? "localhost" : location;
				String url = "http://" + host + ":" + port + "/wd/hub";
				driver = ios ? builder.buildiOSDriver(url, platformName, deviceName, version, false, null)
						: builder.buildAndroidDriver(url, deviceName, version, false, null);
			} else {
				driver = builder.build();
			}
		} catch (IOException e) {
			// IOExceptions pass through unchanged; any other exception is wrapped, so callers only
			// handle IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		// Once the constructor returns, driver is never null.
		if (driver == null) {
			throw new IOException("The " + driverType + " driver could not be started");
		}
	}

	/* Selenium grid, SeleniumBox, CrossBrowserTesting, BrowserStack, SauceLabs and Gigafox hubs */
	public DriverHandler(RemoteConnection remote, String testInstanceId, String testCaseName, String reportDirectory,
			String errorReportDirectory, boolean closeBrowser, boolean stopAtFirstFailure, boolean highLight,
			int timeOutLimit, String platformBox, List<String> options, String filePath, String browserVersion,
			HashMap<String, String> sauceLabsSettings, int projectId, Integer datasheetId, Integer globalDatasheetId,
			Connection connection, String loggedUser, JsonValues jsonV)
			throws IOException, ParserConfigurationException, SAXException {
		super(projectId, datasheetId, globalDatasheetId);
		initialize(stopAtFirstFailure, highLight, timeOutLimit, filePath, jsonV);
		// BrowserName must be the exact name of a DriverType constant, otherwise valueOf throws
		// IllegalArgumentException.
		DriverBuilder builder = new DriverBuilder(DriverType.valueOf(remote.BrowserName));
		if (options != null) {
			builder.withOptions(options, projectId, connection, loggedUser);
		} else {
			builder.withDefaultOptions();
		}
		// Hub names are compared lowercased; a null box means a plain Selenium grid built by the
		// builder.
		String box = platformBox == null ? "" : platformBox.toLowerCase();
		String port = remote.Port == null ? "" : remote.Port;
		if (box.equals("browserstack") || box.equals("saucelabs") || box.equals("gigafox")) {
			MutableCapabilities caps = (MutableCapabilities) builder.getOptions(options != null
					? options.toArray(new String[0]) : new String[0]);
			if (browserVersion != null && !browserVersion.isEmpty()) {
				caps.setCapability("browserVersion", browserVersion);
			}
			// Default is reached only by gigafox, because the enclosing if admits just three
			// names.
			switch (box) {
			case "browserstack":
				caps.setCapability("browserstack.user", remote.User);
				caps.setCapability("browserstack.key", remote.Password);
				caps.setCapability("os", remote.DisplayFullPlatform);
				caps.setCapability("name", testCaseName);
				break;
			case "saucelabs":
				caps.setCapability("username", remote.User);
				caps.setCapability("accessKey", remote.Password);
				caps.setCapability("name", testCaseName);
				if (sauceLabsSettings != null) {
					// Applied after the name, so a setting with the same key replaces it.
					sauceLabsSettings.forEach(caps::setCapability);
				}
				break;
			default:
				caps.setCapability("gigafox:username", remote.User);
				caps.setCapability("gigafox:apiKey", remote.Password);
				break;
			}
			String url = remote.Hostname.startsWith("http") ? remote.Hostname
					: "http://" + remote.Hostname + ":" + port + "/wd/hub";
			driver = new RemoteWebDriver(new URL(url), caps);
		} else {
			// The port is dropped when the hostname is already a full URL.
			driver = builder.buildRemote(remote.Hostname, remote.Hostname.startsWith("http") ? "" : port);
		}
	}

	/* Only to record test instance steps */
	public DriverHandler(int projectId, Integer datasheetId, Integer globalDatasheetId) {
		// No driver is built and initialize is not called, so the timeout limit stays 0 and jsonV
		// stays null.
		super(projectId, datasheetId, globalDatasheetId);
	}

	@Override
	public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType,
			String locator, boolean screenshot, String customCode, int testInstanceId, double number,
			String description, int iteration, int stepSection, boolean isEncrypted) throws Exception {
		// No wait condition, so elements are found with FindElement's global fluent wait.
		return PerformAction(action, value, locatorType, locator, screenshot, customCode, testInstanceId, number,
				description, iteration, stepSection, null, 0, isEncrypted);
	}

	@Override
	public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType,
			String locator, boolean screenshot, String customCode, int testInstanceId, double number,
			String description, int iteration, int stepSection, String waitCondition, int timeoutForWaitCondition,
			boolean isEncrypted) throws Exception {
		// testInsId names the screenshots; element is cleared so a previous step's element is
		// never highlighted or captured.
		testInsId = testInstanceId;
		value = (value != null) ? value : "";
		locator = (locator != null) ? locator : "";
		_takeScreenshotToStep = screenshot;
		ar = ActionResultInit();
		scrImgFile = "";
		element = null;
		// If this file exists, checkStopFileExists deletes it, quits the driver and ends the JVM;
		// it is checked before and after each action.
		filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
		filePathString = filePathString + File.separator + "StopExecution.txt";

		// A non-empty driverError fails every step without running it.
		if (this.driverError.equalsIgnoreCase("")) {
			this.checkStopFileExists(filePathString);
			if (_stepFailure) {
				System.out.println("---STEPS NOT EXECUTED--------{" + action.name() + "}------------{"
						+ (StringHelper.isNullOrEmpty(value) ? locator : value) + "}------------");
			} else {
				System.out.println("------------{" + action.name() + "}------------{"
						+ (StringHelper.isNullOrEmpty(value) ? locator : value) + "}------------");
			}
			// NoAction is never executed; after a stop-at-first-failure, later steps are only
			// recorded, except steps of section 3 with a real action, which still run.
			if (_stepFailure || action == SeleniumAction.NoAction) {
				if (!(stepSection == 3 && action != SeleniumAction.NoAction)) {
					ar.screenShot = "";
					ar.status = false;
					ar.comments = _stepFailure ? "Step not executed" : "Step not executed, ACTION required";
					ar.setStepFailure(true);
					// testInstanceId 0 or below records no step row.
					if (testInstanceId > 0)
						ar.setTestInstanceStep(this.AddTestInstanceStepResult(testInstanceId, iteration, number,
								description, action.toString(), value, locatorType, locator, ar.status, ar.comments,
								ar.screenShot));
					return ar;
				}
			}

			// the step's record keeps the value as stored, the action gets it decrypted
			final String input = isEncrypted ? Execute.decryptValue(value) : value;
			switch (action) {
			case AlertAccept:
				Alert(input, false, true);
				break;
			case AlertAcceptIfExist:
				Alert(input, true, true);
				break;
			case AlertDissmis:
				Alert(input, false, false);
				break;
			case AlertGetText:
				AlertGetText(input);
				break;
			case AlertSetText:
				AlertSetText(input);
				break;
			case AlertAuthenticate:
				AlertAuthenticate(input);
				break;
			case Check:
			case CheckOption:
				// Clicks only when unchecked, so repeating Check leaves it checked; Uncheck
				// mirrors this.
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition, e -> {
					if (!e.isSelected())
						e.click();
				});
				break;
			case Uncheck:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition, e -> {
					if (e.isSelected())
						e.click();
				});
				break;
			case Clear:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition, e -> e.clear());
				break;
			case Click:
				Click(locatorType, locator, input, waitCondition, timeoutForWaitCondition);
				break;
			case ClickAndHold:
				OnDriver(() -> new Actions(driver).clickAndHold().perform());
				break;
			case ClickAndHoldOnObject:
			case Drag:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Actions(driver).clickAndHold(e).perform());
				break;
			case Drop:
				Drop(locatorType, locator, input, waitCondition, timeoutForWaitCondition);
				break;
			case DragAndDrop:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition, e -> {
					// dropInAt must give at least two entries; each is trimmed and parsed as an
					// int, else the step fails.
					String[] offset = dropInAt(input);
					new Actions(driver).dragAndDropBy(e, Integer.parseInt(offset[0].trim()),
							Integer.parseInt(offset[1].trim())).perform();
				});
				break;
			case DragAndDropToObject:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Actions(driver).dragAndDrop(e, TargetElement(input)).perform());
				break;
			case DoubleClick:
				OnDriver(() -> new Actions(driver).doubleClick().perform());
				break;
			case DoubleClickOnObject:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Actions(driver).doubleClick(e).perform());
				break;
			case RightClick:
				OnDriver(() -> new Actions(driver).contextClick().perform());
				break;
			case RightClickOnObject:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Actions(driver).contextClick(e).perform());
				break;
			case MouseOver:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Actions(driver).moveToElement(e).perform());
				break;
			case Highlight:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition, e -> HighlightFunction());
				break;
			case KeyDown:
				// The value must name a Keys constant: " enter " becomes ENTER; an unknown name
				// fails the step.
				OnDriver(() -> new Actions(driver).keyDown(Keys.valueOf(input.trim().toUpperCase())).perform());
				break;
			case KeyUp:
				OnDriver(() -> new Actions(driver).keyUp(Keys.valueOf(input.trim().toUpperCase())).perform());
				break;
			case Close:
				OnDriver(() -> driver.close());
				break;
			case Quit:
				Quit();
				break;
			case GoBack:
				OnDriver(() -> driver.navigate().back());
				break;
			case Navigate:
				OnDriver(() -> driver.navigate().to(input));
				break;
			case Scroll:
				Scroll(locatorType, locator, input);
				break;
			case Type:
			case TypeIfValueExists:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition, e -> e.sendKeys(input));
				break;
			case TypeAction:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Actions(driver).sendKeys(e, input).build().perform());
				break;
			case TypeJS:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> ((JavascriptExecutor) driver).executeScript("arguments[0].value = arguments[1];", e, input));
				break;
			case TypeSecure:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> e.sendKeys(Execute.decryptValue(input)));
				break;
			case TypeRandomValue:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> e.sendKeys(RandomValue(input)));
				break;
			case SelectByIndex:
			case SelectByIndexIfValueExists:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Select(e).selectByIndex(Integer.parseInt(input.trim())));
				break;
			case SelectListByText:
			case SelectListByTextIfValueExists:
			case SelectByTextIfValueExists:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Select(e).selectByVisibleText(input));
				break;
			case SelectByValueIfValueExists:
				OnElement(locatorType, locator, waitCondition, timeoutForWaitCondition,
						e -> new Select(e).selectByValue(input));
				break;
			case SwitchToFrame:
				SwitchToFrame(input, locatorType, locator);
				break;
			case SwitchToDefaultContent:
				OnDriver(() -> driver.switchTo().defaultContent());
				break;
			case SwitchToWindow:
				SwitchToWindow(input);
				break;
			case Wait:
				Wait(input);
				break;
			case WaitForCondition:
				WaitForCondition(locator, locatorType, input);
				break;
			case ObjectDisplayed:
				Verify(locatorType, locator, input, waitCondition, timeoutForWaitCondition, "displayed");
				break;
			case ObjectEnabled:
				Verify(locatorType, locator, input, waitCondition, timeoutForWaitCondition, "enabled");
				break;
			case ObjectSelected:
				Verify(locatorType, locator, input, waitCondition, timeoutForWaitCondition, "selected");
				break;
			case VerifyIfExists:
				VerifyIfExists(locatorType, locator, input);
				break;
			case VerifyProperty:
				VerifyProperty(locatorType, locator, input, waitCondition, timeoutForWaitCondition);
				break;
			case VerifyText:
				VerifyText(locatorType, locator, input, waitCondition, timeoutForWaitCondition);
				break;
			case GetProperty:
				GetProperty(locatorType, locator, input, waitCondition, timeoutForWaitCondition);
				break;
			case CUSTOM:
				Custom(customCode, input, locatorType, locator, waitCondition, timeoutForWaitCondition, testInstanceId,
						iteration);
				break;
			default:
				// Fails the step, which also takes a screenshot because the status is false.
				this.ar = setActionResultValues(ar, false,
						MessageFormat.format(invalidInput, action, "action not supported by browsers"), false, true,
						null);
				break;
			}
		} else {
			ar.screenShot = "";
			ar.status = false;
			ar.comments = driverError;
			ar.setStepFailure(true);
			// Marks the handler failed as well as this result.
			_stepFailure = true;
		}
		// The row keeps the value as stored, not the decrypted input.
		if (testInstanceId > 0)
			ar.setTestInstanceStep(this.AddTestInstanceStepResult(testInstanceId, iteration, number, description,
					action.toString(), value, locatorType, locator, ar.status, ar.comments, ar.screenShot));
		return ar;
	}

	interface ElementStep {
		void run(WebElement element) throws Exception;
	}

	interface DriverStep {
		void run() throws Exception;
	}

	/* Runs a step on the element of the locator; the result follows the step's outcome */
	private void OnElement(LocatorTypesEnum locatorType, String locator, String condition, int timeout,
			ElementStep step) {
		try {
			element = getElement(locator, locatorType, condition, timeout);
			setHighLight();
			step.run(element);
			this.ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void OnDriver(DriverStep step) {
		try {
			step.run();
			this.ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private String ErrorMessage(Exception e, LocatorTypesEnum locatorType, String locator) {
		// A null message falls back to toString; timeouts are rewritten with the global wait
		// settings, other messages keep only their first line.
		String message = e.getMessage() == null ? e.toString() : e.getMessage();
		if (message.contains("Expected condition failed:") || e instanceof org.openqa.selenium.TimeoutException) {
			return "waiting for " + locatorType + " : " + locator + "(tried for " + Main.waitTimeOut
					+ " second(s) with " + Main.pollingTime + " seconds interval)";
		}
		return message.split("\n")[0];
	}

	private void Click(LocatorTypesEnum locatorType, String locator, String value, String condition, int timeout) {
		try {
			element = getElement(locator, locatorType, condition, timeout);
			setHighLight();
			try {
				element.click();
			} catch (Exception e) {
				// a click intercepted by another element is sent by script
				((JavascriptExecutor) driver).executeScript("arguments[0].click();", element);
			}
			this.ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
		} catch (Exception e) {
			// A value containing "ifexist", in any case, turns a missing element into a pass with
			// a comment.
			if (value.toLowerCase().contains("ifexist")) {
				this.ar = setActionResultValues(ar, _takeScreenshotToStep, "element does not exist.", true, false,
						null);
			} else {
				this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
			}
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void Drop(LocatorTypesEnum locatorType, String locator, String value, String condition, int timeout) {
		// With a locator the pointer is released over the element; without one it moves by the
		// offset from its current position.
		if (locatorType != null && !locator.isEmpty()) {
			OnElement(locatorType, locator, condition, timeout,
					e -> new Actions(driver).moveToElement(e).release().perform());
		} else {
			OnDriver(() -> {
				String[] offset = dropInAt(value);
				new Actions(driver).moveByOffset(Integer.parseInt(offset[0].trim()), Integer.parseInt(offset[1].trim()))
						.release().perform();
			});
		}
	}

	/* value: "locatorType,locator" of the target element */
	private WebElement TargetElement(String value) throws Exception {
		String[] target = dropInAt(value);
		LocatorTypesEnum targetType = new CastToSeleniumAction().GetCastToLocatorTypesEnum(target[0].trim());
		// The locator is everything after the first comma, so "xpath,//a[@t='1,2']" keeps
		// "//a[@t='1,2']".
		return FindElement(targetType, value.substring(value.indexOf(",") + 1).trim());
	}

	private void Alert(String value, boolean ifExists, boolean accept) {
		try {
			Alert alert = driver.switchTo().alert();
			if (accept)
				alert.accept();
			else
				alert.dismiss();
			// Success never takes a screenshot; the value is not used by alert actions.
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (NoAlertPresentException ex) {
			// The IfExist variant passes when no alert is shown; the others fail.
			this.ar = setActionResultValues(ar, false, "Alert not displayed", ifExists, !ifExists, null);
		} catch (Exception ex) {
			this.ar = setActionResultValues(ar, false, ex.getMessage(), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/* value: columnName where the alert text is saved */
	private void AlertGetText(String value) {
		try {
			String text = driver.switchTo().alert().getText();
			// With an empty value the text only goes into the comment and nothing is saved.
			if (!value.isEmpty()) {
				this.ar.columnName = value.trim();
				this.ar.propertyValue = text;
			}
			this.ar = setActionResultValues(ar, false, "Alert text: \"" + text + "\"", true, false, null);
		} catch (Exception ex) {
			this.ar = setActionResultValues(ar, false, "Alert not displayed", false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void AlertSetText(String value) {
		try {
			driver.switchTo().alert().sendKeys(value);
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, "No prompt dialog is currently open", false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/* value: user:password, sent in the address of the current page */
	private void AlertAuthenticate(String value) {
		OnDriver(() -> {
			// Limit 2 lets the password hold colons: "u:p:q" gives user "u", password "p:q".
			String[] credentials = value.split(":", 2);
			if (credentials.length < 2)
				throw new Exception(MessageFormat.format(invalidInput, "AlertAuthenticate", value));
			URL url = new URL(driver.getCurrentUrl());
			// getFile keeps the path and query; a fragment is not carried over.
			driver.navigate().to(url.getProtocol() + "://" + credentials[0] + ":" + credentials[1] + "@"
					+ url.getAuthority() + url.getFile());
		});
	}

	/* value: [x,y] to scroll by, or nothing to scroll the element into view */
	private void Scroll(LocatorTypesEnum locatorType, String locator, String value) {
		if (locatorType != null && !locator.isEmpty()) {
			OnElement(locatorType, locator, null, 0,
					e -> ((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", e));
		} else {
			OnDriver(() -> {
				// Brackets are stripped: "[0, 300]" scrolls by 0 and 300; a missing second number
				// fails the step.
				String[] coord = value.replace("[", "").replace("]", "").split(",");
				((JavascriptExecutor) driver).executeScript("window.scrollBy(arguments[0], arguments[1]);",
						Integer.parseInt(coord[0].trim()), Integer.parseInt(coord[1].trim()));
			});
		}
	}

	/**
	 * value is "type:length"; an unknown type is used as the character set, so "abc:4" gives four
	 * letters from a, b and c. A value without a colon fails the step.
	 */
	private String RandomValue(String value) {
		String[] tokens = value.split(":", 2);
		String typeOfString = tokens[0].trim();
		int length = Integer.parseInt(tokens[1].trim());
		if (typeOfString.equalsIgnoreCase("alphabetic"))
			return RandomStringUtils.randomAlphabetic(length);
		if (typeOfString.equalsIgnoreCase("alphanumeric"))
			return RandomStringUtils.randomAlphanumeric(length);
		if (typeOfString.equalsIgnoreCase("numeric"))
			return RandomStringUtils.random(length, "1234567890");
		return RandomStringUtils.random(length, typeOfString);
	}

	/* value: parent, active, a frame index or name; or the frame element's locator */
	private void SwitchToFrame(String value, LocatorTypesEnum locatorType, String locator) {
		OnDriver(() -> {
			// Any value holding a colon goes here; only the prefixes parent and active switch
			// anything.
			if (value.contains(":") || value.equalsIgnoreCase("parent") || value.equalsIgnoreCase("active")) {
				// parent:columnName or parent: or active:columName or active
				switch (value.toLowerCase().split(":")[0]) {
				case "parent":
					driver.switchTo().parentFrame();
					break;
				case "active":
					driver.switchTo().activeElement();
					break;
				}
			} else if (locatorType != null && !locator.trim().isEmpty()) {
				driver.switchTo().frame(FindElement(locatorType, locator));
			} else if (!value.isEmpty() && StringUtils.isNumeric(value)) {
				driver.switchTo().frame(Integer.parseInt(value));
			} else {
				driver.switchTo().frame(value);
			}
		});
	}

	/* value: the window's name or handle, or its title */
	private void SwitchToWindow(String name) {
		OnDriver(() -> {
			if (name.trim().isEmpty())
				throw new Exception("Window's name needed to perform action.");
			try {
				// Tried first as a name or handle; then each window is visited and its title
				// compared exactly.
				driver.switchTo().window(name);
			} catch (Exception e) {
				for (String handle : driver.getWindowHandles()) {
					if (driver.switchTo().window(handle).getTitle().equals(name))
						return;
				}
				// No title matched: the first error is rethrown and the driver stays on the last
				// window visited.
				throw e;
			}
		});
	}

	private void Wait(String value) {
		try {
			// An empty value waits 5; a non-integer value fails the step.
			Wait(Integer.parseInt(StringHelper.isNullOrEmpty(value) ? "5" : value.trim()));
			this.ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
		} catch (NumberFormatException e) {
			this.ar = setActionResultValues(ar, false, MessageFormat.format(invalidInput, "Wait", value), false, true,
					null);
		}
	}

	private void WaitForCondition(String locator, LocatorTypesEnum locatorType, String value) {
		try {
			// Uses the handler's time-out limit, not the step's own wait timeout.
			WebDriverWait waitVar = new WebDriverWait(driver, _timeOutLimit);
			if (value.contains(":")) { // condition with a parameter, e.g. titleis:Home
				// Limit 2 keeps later colons in the parameter: "urlcontains:a:b" waits for "a:b".
				String[] waitCond = value.split(":", 2);
				switch (waitCond[0].toLowerCase()) {
				case "frameavailableandswitch":
					waitVar.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(waitCond[1]));
					break;
				case "titlecontains":
					waitVar.until(ExpectedConditions.titleContains(waitCond[1]));
					break;
				case "titleis":
					waitVar.until(ExpectedConditions.titleIs(waitCond[1]));
					break;
				case "urlis":
					waitVar.until(ExpectedConditions.urlToBe(waitCond[1]));
					break;
				case "urlcontains":
					waitVar.until(ExpectedConditions.urlContains(waitCond[1]));
					break;
				default:
					throw new Exception(MessageFormat.format(invalidInput, "WaitForCondition", value));
				}
			} else {
				// Conditions without a parameter need the step's locator; names are matched
				// case-insensitively.
				By by = ElementBy(locator, locatorType);
				switch (value.toLowerCase()) {
				case "elementtobeclickable":
					waitVar.until(ExpectedConditions.elementToBeClickable(by));
					break;
				case "elementtobeselected":
					waitVar.until(ExpectedConditions.elementToBeSelected(by));
					break;
				case "invisibilityofelement":
					waitVar.until(ExpectedConditions.invisibilityOfElementLocated(by));
					break;
				case "presenceofallelements":
					waitVar.until(ExpectedConditions.presenceOfAllElementsLocatedBy(by));
					break;
				case "visibilityofallelements":
					waitVar.until(ExpectedConditions.visibilityOfAllElementsLocatedBy(by));
					break;
				case "elementisvisible":
					waitVar.until(ExpectedConditions.visibilityOfElementLocated(by));
					break;
				default:
					throw new Exception(MessageFormat.format(invalidInput, "WaitForCondition", value));
				}
			}
			this.ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
		} catch (Exception ex) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(ex, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/* VERIFICATION */

	/* value "NOT" expects the opposite state */
	private void Verify(LocatorTypesEnum locatorType, String locator, String value, String condition, int timeout,
			String state) {
		try {
			element = getElement(locator, locatorType, condition, timeout);
			setHighLight();
			boolean actual = state.equals("displayed") ? element.isDisplayed()
					: state.equals("enabled") ? element.isEnabled() : element.isSelected();
			// Any value other than NOT, in any case, expects the state to be true.
			boolean passed = value.equalsIgnoreCase("NOT") ? !actual : actual;
			this.ar = setActionResultValues(ar, _takeScreenshotToStep,
					"Element is " + (actual ? "" : "not ") + state, passed, !passed, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/* value: seconds to wait, or ExecuteNextSteps:n to skip the next n steps when the element does not exist */
	private void VerifyIfExists(LocatorTypesEnum locatorType, String locator, String value) {
		try {
			// A number waits that many seconds; anything else, ExecuteNextSteps:n included, uses
			// Main.waitTimeOut.
			int seconds = StringUtils.isNumeric(value.trim()) && !value.trim().isEmpty()
					? Integer.parseInt(value.trim()) : Main.waitTimeOut;
			if (Exist(locator, locatorType, seconds)) {
				this.ar = setActionResultValues(ar, _takeScreenshotToStep, "Element Found", true, false, null);
			} else {
				String[] tokens = value.split(":");
				// Needs exactly two tokens: "ExecuteNextSteps:3" skips three steps and passes; a
				// non-integer count fails the step.
				int steps = tokens.length == 2 && tokens[0].toUpperCase().contains("EXECUTENEXTSTEPS")
						? Integer.parseInt(tokens[1].trim()) : 0;
				if (steps > 0) {
					setStepsToSkip(steps);
					this.ar = setActionResultValues(ar, _takeScreenshotToStep, "", true, false, null);
				} else {
					this.ar = setActionResultValues(ar, _takeScreenshotToStep,
							MessageFormat.format(ObjectNotFound, locatorType, locator), false, true, null);
				}
			}
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/**
	 * Attributes win, except "text", which always reads the visible text and falls back to the
	 * value attribute when it is empty; x, y, height and width apply only when no attribute has
	 * that name; other missing names give null.
	 */
	private String PropertyValue(WebElement element, String propName) {
		String propValue = element.getAttribute(propName);
		if (propValue == null || propName.equalsIgnoreCase("text")) {
			if (propName.equalsIgnoreCase("text")) {
				propValue = element.getText();
				if (propValue.length() == 0 && element.getAttribute("value") != null)
					propValue = element.getAttribute("value");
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
		return propValue;
	}

	/* value: property:expected value */
	private void VerifyProperty(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeout) {
		try {
			element = getElement(locator, locatorType, condition, timeout);
			setHighLight();
			String[] tokens = value.split(":", 2);
			String propName = tokens[0].trim();
			// Trimmed, with one leading and one trailing quote removed: title:"Home" expects Home;
			// no colon expects an empty value.
			String expectedValue = tokens.length > 1 ? tokens[1].trim().replaceAll("^\"|\"$", "") : "";
			String propValue = PropertyValue(element, propName);
			if (propValue == null || !compareProperty(propValue, expectedValue)) {
				this.ar = setActionResultValues(ar, _takeScreenshotToStep, "Verification Failed. Expected: " + '"'
						+ expectedValue + '"' + " Found: " + '"' + propValue + '"', false, true, null);
			} else {
				this.ar = setActionResultValues(ar, _takeScreenshotToStep, "Successful Verification. Expected: " + '"'
						+ expectedValue + '"' + " Found: " + '"' + propValue + '"', true, false, null);
			}
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void VerifyText(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeout) {
		try {
			element = getElement(locator, locatorType, condition, timeout);
			setHighLight();
			String text = PropertyValue(element, "text");
			// An empty expected text passes only on empty text; otherwise a case-insensitive
			// substring match.
			boolean status = !value.equals("") ? text.toLowerCase().contains(value.toLowerCase()) : text.equals("");
			this.ar = setActionResultValues(ar, _takeScreenshotToStep,
					(status ? "Successful Verification. Expected text: " : "Verification Failed. Expected text: ")
							+ '"' + value + '"' + (status ? " Found in element" : " Not found in element"),
					status, !status, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	/* value: property:columnName, or regex:columnName:regular expression on the element's text */
	private void GetProperty(LocatorTypesEnum locatorType, String locator, String value, String condition,
			int timeout) {
		// Limit 3 lets the pattern hold colons: regex:col:\d+:\d+ uses the pattern \d+:\d+ and
		// saves the first match in col.
		String[] paramSub = value.split(":", 3);
		try {
			element = getElement(locator, locatorType, condition, timeout);
			setHighLight();
			String propVal;
			if (paramSub[0].equalsIgnoreCase("regex")) {
				Matcher mat = Pattern.compile(paramSub[2].trim()).matcher(element.getText());
				propVal = mat.find() ? mat.group(0) : null;
			} else {
				propVal = PropertyValue(element, paramSub[0].trim());
			}
			if (propVal != null) {
				this.ar.columnName = paramSub[1].trim();
				// The saved value is trimmed; the comment shows it untrimmed.
				this.ar.propertyValue = propVal.trim();
				this.ar = setActionResultValues(ar, _takeScreenshotToStep, "Value: " + '"' + propVal + '"'
						+ " Succesfully saved in: " + '"' + paramSub[1] + '"', true, false, null);
			} else {
				this.ar = setActionResultValues(ar, _takeScreenshotToStep, "Property " + value + " not found", false,
						true, null);
			}
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, ErrorMessage(e, locatorType, locator), false, true, null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void Custom(String customCode, String value, LocatorTypesEnum locatorType, String locatorValue,
			String condition, int timeoutForWaitCondition, int testInstanceId, Integer iteration) {
		// Slashes are forced on every platform, before and after joining.
		String customActionsFolderPath = Paths.get(Main.InstallationPath.replace('\\', '/'), "CustomActions")
				.toString().replace('\\', '/');
		System.out.println("----Start Custom Action----");
		ActionResult res = null;
		try {
			try {
				// A missing element does not stop the custom action; the code then receives a null
				// element.
				element = locatorType != null && !locatorValue.isEmpty()
						? getElement(locatorValue, locatorType, condition, timeoutForWaitCondition) : null;
			} catch (Exception e) {
				element = null;
			}
			res = DynamicCompiler.start(customCode, driver, value, customActionsFolderPath, element, iteration);
			// No screenshot on success; a failing status still takes one.
			this.ar = setActionResultValues(ar, false, res.comments, res.isStatus(), !res.isStatus(), res.steps);
			this.ar.columnName = res.getColumnName();
			this.ar.propertyValue = res.getPropertyValue();
			this.ar.ColumnNames = res.getColumnNames();
			this.ar.PropertyValues = res.getPropertyValues();
			// Only test set runs copy the custom steps' screenshots.
			if (Main.testSet && ar.steps != null)
				saveScreenshots(ar.steps, testInstanceId);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, e.getMessage(), false, true, res != null ? res.steps : null);
		} finally {
			this.checkStopFileExists(filePathString);
		}
	}

	private void saveScreenshots(List<CustomStep> steps, int testInstanceId) {
		String path = main.TestSetExecution.testSetExecutionPathImg + "ScreenShots_" + testInstanceId + "\\";
		if (File.separatorChar == '/')
			path = path.replace('\\', '/');
		for (CustomStep step : steps) {
			if (step.screenShot != null && !StringUtils.isEmpty(step.screenshotName)) {
				File tryFile = new File(path + step.screenshotName + ".png");
				// Existing names get a number: login.png, then login_1.png, login_2.png; a failed
				// copy is logged and leaves the step's path unchanged.
				for (int retryIndex = 1; tryFile.exists(); retryIndex++) {
					tryFile = new File(path + step.screenshotName + "_" + retryIndex + ".png");
				}
				try {
					FileUtils.copyFile(step.screenShot, tryFile);
					step.path = tryFile.toString();
				} catch (Exception e) {
					Logger.Log.WriteLog(e.getMessage());
				}
			}
		}
	}

	/* DRIVER ACTIONS */

	public WebElement getElement(String locator, LocatorTypesEnum locatorType, String condition, int timeOutForCond)
			throws Exception {
		// With a condition the step's own timeout applies; without one the global fluent wait
		// does.
		if (condition != null && !condition.isEmpty()) {
			return waitForCondition_Step(condition, timeOutForCond, locator, locatorType);
		}
		return FindElement(locatorType, locator);
	}

	private WebElement FindElement(LocatorTypesEnum locatorType, String locator) throws Exception {
		if (locatorType == null) {
			throw new Exception(MessageFormat.format(ObjectNotFound, locatorType, locator));
		}
		By by = ElementBy(locator, locatorType);
		if (by == null) {
			throw new Exception(MessageFormat.format(invalidInput, locatorType, locator));
		}
		// Polls at least every second, even when pollingTime is 0 or negative; only
		// NoSuchElementException is ignored, and a timeout surfaces as TimeoutException.
		return new FluentWait<WebDriver>(driver).withTimeout(Duration.ofSeconds(Main.waitTimeOut))
				.pollingEvery(Duration.ofSeconds(Math.max(Main.pollingTime, 1)))
				.ignoring(org.openqa.selenium.NoSuchElementException.class).until(d -> d.findElement(by));
	}

	@Override
	public WebElement waitForCondition_Step(String condition, int timeOutForCond, String locator,
			LocatorTypesEnum locatorType) {
		// Condition names match exactly, case included; invisibility and unknown names return null
		// instead of an element.
		WebDriverWait wait = new WebDriverWait(driver, timeOutForCond);
		By by = ElementBy(locator, locatorType);
		switch (condition) {
		case "Element is visible":
			return wait.until(ExpectedConditions.visibilityOfElementLocated(by));
		case "Element to be clickable":
			return wait.until(ExpectedConditions.elementToBeClickable(by));
		case "Element to be selected":
			// This condition yields a Boolean, so the element is looked up again.
			wait.until(ExpectedConditions.elementToBeSelected(by));
			return driver.findElement(by);
		case "Invisibility of element":
			wait.until(ExpectedConditions.invisibilityOfElementLocated(by));
			return null;
		case "Presence of element located":
			return wait.until(ExpectedConditions.presenceOfElementLocated(by));
		default:
			return null;
		}
	}

	@Override
	protected boolean WaitingForElement(By by, int time) {
		try {
			// Any exception, a timeout or otherwise, reads as not visible.
			new WebDriverWait(driver, time).until(ExpectedConditions.visibilityOfElementLocated(by));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void Quit() {
		try {
			if (driver != null)
				driver.quit();
			// Passes even when there is no driver.
			this.ar = setActionResultValues(ar, false, "", true, false, null);
		} catch (Exception e) {
			this.ar = setActionResultValues(ar, false, e.getMessage(), false, true, null);
		}
	}

	private void setHighLight() {
		if (_highLight && element != null) {
			// The old outline is cleared before the new one is drawn.
			cleanHighlight();
			HighlightFunction();
		}
	}

	@Override
	public void cleanHighlight() {
		((JavascriptExecutor) driver).executeScript("arguments[0].style.outline = '' ; ", element);
	}

	@Override
	public void HighlightFunction() {
		String border = "#f00 solid 5px";
		((JavascriptExecutor) driver).executeScript("arguments[0].style.outline = " + "'" + border + "'; ", element);
	}

	private void checkStopFileExists(String filePath) {
		File f = new File(filePath);
		if (f.exists() && !f.isDirectory()) {
			// Ends the whole run with status 0 in the middle of the step, so the current step is
			// not recorded.
			f.delete();
			if (driver != null)
				driver.quit();
			System.exit(0);
		}
	}

	private ActionResult setActionResultValues(ActionResult ar, boolean takeScreenshot, String comments,
			boolean arStatus, boolean isError, List<CustomStep> steps) {
		ar = (ar == null) ? this.ActionResultInit() : ar;
		// Cleared so a previous step's screenshot name is never reported.
		scrImgFile = "";
		ar.steps = steps;
		ar.comments = comments;
		ar.status = arStatus;
		ar.screenShot = "N/A";
		// Only stop-at-first-failure marks the handler failed; nothing in this method clears it.
		if (!arStatus && _stopAtFirstFailure) {
			this._stepFailure = true;
			ar.setStepFailure(true);
		}
		try {
			// Every failure takes a screenshot, whatever takeScreenshot says.
			if (!arStatus || takeScreenshot) {
				scrImgFile = Utility.ScreenShot(driver, _filePath, element, testInsId, getpCloudySession(), jsonV);
				// Only a .png path is kept; if the capture throws, the result keeps "N/A".
				ar.screenShot = scrImgFile.endsWith(".png") ? scrImgFile : "N/A";
			}
		} catch (Exception e) {
			scrImgFile = "N/A";
		}
		return ar;
	}

	@Override
	public ActionResult PerformDesktopAction(SeleniumAction action, StepObject step, byte[] image, boolean screenshot,
			String customCode, int testInstanceId, double stepNumber, int iteration, int stepSection,
			boolean isEncrypted) throws Exception {
		// Browser handlers run no desktop actions.
		throw new Exception("Unsupported Execution");
	}
}
