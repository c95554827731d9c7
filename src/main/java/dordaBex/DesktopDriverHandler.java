/*
 * Runs test steps against Windows desktop applications, using SikuliX screen images and a Winium
 * driver side by side. The constructor builds the Winium driver from the option list and picks the
 * monitor index. PerformDesktopAction is the single entry point: it checks for a stop file,
 * decides whether the step should run, and dispatches the action. Actions that carry an image go
 * through SikuliX; steps with a non-image locator use Winium elements. Failures are recorded
 * through failStep. The _stepFailure flag carries the stop-at-first-failure state from one step to
 * the next, so later steps are skipped until it is cleared.
 */
package dordaBex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

import main.Execute;
import main.JsonValues;
import main.Main;
import main.StepObject;
import main.TestSetExecution;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.openqa.selenium.winium.WiniumDriver;
import org.sikuli.basics.Settings;
import org.sikuli.script.App;
import org.sikuli.script.Button;
import org.sikuli.script.FindFailed;
import org.sikuli.script.Match;
import org.sikuli.script.Pattern;
import org.sikuli.script.Screen;

/**
 * A handler that owns one Winium driver and one monitor index for its whole lifetime; every step
 * sent to it shares those, plus the mutable scrImgFile and _stepFailure fields.
 */
public class DesktopDriverHandler extends DriverHandlerSource {

    final long LOAD_PAGE_TIMEOUT = 120000L;
    String _driverPath;
    WebDriverWait waitVar;
    /**
     * Path of the screenshot for the current step. PerformDesktopAction resets it to empty,
     * failStep or the post-action capture sets it, and getScreenShotFileName reads it.
     */
    String scrImgFile = "";
    WebElement element;
    public String ipHost = "";
    public String getIPHost;

    public String getGetIPHost() {
        return getIPHost;
    }

    public void setGetIPHost(String getIPHost) {
        this.getIPHost = getIPHost;
    }

    LogError logger;
    /**
     * Built once in the constructor and used by every Winium lookup and Actions chain; the
     * Sikuli-only branches of some drag actions use it too.
     */
    WiniumDriver driver;
    String driverError = "";
    boolean runningwinium = false;
    boolean SeleniumBoxFlag = false;
    boolean SauceLabsFlag = false;
    boolean browserStackFlag = false;
    boolean crossBrowserFlag = false;
    int testInsId = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Lets the runner clear or set the skip state; once true, PerformDesktopAction skips later
     * steps except those in section 3.
     */
    @Override
    public void setStepFailure(boolean stepFailure) {
        this._stepFailure = stepFailure;
    }

    @Override
    public boolean getStepFailure() {
        return this._stepFailure;
    }

    private String _reportDirectory;
    private boolean _closeBrowser;
    private boolean _stopAtFirstFailure;
    private boolean _highLight;
    private int _timeOutLimit;
    private String _errorReportDirectory;
    private String _filePath;
    /**
     * Set only by failStep when stop-at-first-failure is on, and by setStepFailure from outside;
     * it is never cleared inside this class.
     */
    private boolean _stepFailure = false;
    private int actionRetryCount;
    /**
     * Index of the monitor given to each new SikuliX Screen; it stays 0 unless a "Screen:<n>"
     * option is supplied.
     */
    private int _screenId = 0;

    /**
     * Copies the run settings into fields; the constructor calls it before building the driver, so
     * the settings are in place even if driver creation throws.
     */
    private void Initialize(String reportDirectory, String errorDirectory, boolean closeBrowser, boolean stopAtFirstFailure, boolean highLight, int timeOutLimit, String filePath) {
        this._reportDirectory = reportDirectory;
        this._errorReportDirectory = errorDirectory;
        this._closeBrowser = closeBrowser;
        this._stopAtFirstFailure = stopAtFirstFailure;
        this._highLight = highLight;
        this._timeOutLimit = timeOutLimit;
        this._filePath = filePath;
    }

    /**
     * Builds the Winium driver for the run. It scans the option list for a monitor index and
     * supplies a default debug-connect option. Without an option list, the builder's defaults are
     * used.
     */
    public DesktopDriverHandler(DriverType driverType, String port, String PlatformName,
            String DeviceName, String DeviceBrand, String version, String cloudType,
            String email, String authKey, String UDID, String location, int duration, String reportDirectory, String errorDirectory,
            boolean closeBrowser, boolean stopAtFirstFailure, boolean highLight,
            int timeOutLimit, List<String> browser_options, String filePath,
            int projectId, Integer dataSheetId, Integer globalDatasheetId,
            String loggedUser, JsonValues jsonV) {
        super(projectId, dataSheetId, globalDatasheetId);
        Initialize(reportDirectory, errorDirectory, closeBrowser, stopAtFirstFailure, highLight, timeOutLimit, filePath);
        if (browser_options != null) {
            for (String opt : browser_options) {
                // Any option containing "Screen" is split on ':' and its second part is parsed.
                // For example, "Screen:1" selects monitor 1. An option without a ':' part, or with
                // a non-integer there, throws out of the constructor.
                if (opt.contains("Screen")) {
                    _screenId = Integer.parseInt(opt.split(":")[1]);
                }
            }
            // Adds the connect-to-running-app option only when the caller gave neither value, so
            // an explicit false is kept. The add changes the caller's own list.
            if (!browser_options.contains("setDebugConnectToRunningApp:true") && !browser_options.contains("setDebugConnectToRunningApp:false")) {
                browser_options.add("setDebugConnectToRunningApp:true");
            }
            // The builder's result is cast to WiniumDriver, so this handler needs a driver type
            // whose builder returns that class.
            driver = (WiniumDriver) new DriverBuilder(driverType).withOptions(browser_options).build();
        } else {
            //default options
            driver = (WiniumDriver) new DriverBuilder(driverType).withDefaultOptions().build();
        }
    }

    /**
     * Adapts the generic action call to the desktop path. It wraps the step fields in a StepObject
     * with zero or empty defaults and passes no image bytes, so only non-image actions or Winium
     * locators can succeed through it.
     */
    @Override
    public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator,
            boolean screenshot, String customCode, int testInstanceId, double number, String description, int iteration, int stepSection, boolean isEncrypted) throws Exception {
        String locType = locatorType == null ? "" : locatorType.toString();
        // The step number is truncated to int. For example, 3.7 is stored as 3, and that stored
        // value later names failure screenshots.
        StepObject step = new StepObject((int) number, false, description, action.toString(), value, locType, locator, screenshot,
                "", 0, "", 0, "", "", 0, 0, "", 0, false);
        return PerformDesktopAction(action, step, null, screenshot, customCode, testInstanceId, number, iteration, stepSection, isEncrypted);
    }

    /**
     * Same adaptation as the overload above. The step is rebuilt the same way and goes to
     * PerformDesktopAction with a null image.
     */
    @Override
    public ActionResult PerformAction(SeleniumAction action, String value, LocatorTypesEnum locatorType, String locator,
            boolean screenshot, String customCode, int testInstanceId, double number, String description, int iteration, int stepSection,
            String waitCondition, int timeoutForCondition, boolean isEncrypted) throws Exception {
        String locType = locatorType == null ? "" : locatorType.toString();
        StepObject step = new StepObject((int) number, false, description, action.toString(), value, locType, locator, screenshot,
                "", 0, "", 0, "", "", 0, 0, "", 0, false);
        return PerformDesktopAction(action, step, null, screenshot, customCode, testInstanceId, number, iteration, stepSection, isEncrypted);
    }

    /**
     * Runs one desktop step and returns its result. It exits the JVM if the stop file is present.
     * Otherwise it prints the step header and decrypts the value when asked. It then runs the
     * action unless the step is skipped, captures a screenshot, and records the outcome for a test
     * instance when testInstanceId is above 0.
     */
    @Override
    public ActionResult PerformDesktopAction(SeleniumAction action, StepObject step, byte[] image, boolean screenshot, String customActionCode,
            int testInstanceId, double number, int iteration, int stepSection, boolean isEncrypted) {
        // A null step value is treated as an empty string, so actions that parse or type the value
        // see "" rather than null.
        String value = step.getValue() != null ? step.getValue() : "";
        scrImgFile = "";
        // The result starts as a pass; only failStep, the skip branch, or an action that sets its
        // own status can turn it false.
        ActionResult ar = new ActionResult();
        ar.status = true;
        ar.comments = "";
        ar.screenShot = "";

        boolean isValueEncrypted = false;
        String encryptedValue = "";
        boolean isLocatorEncrypted = false;
        String encryptedLocator = "";

        // The stop file sits in the platform's default user directory, as FileSystemView reports
        // it. Dropping a StopExecution.txt file there aborts the run at the next step boundary.
        String stopExecFilePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
        stopExecFilePathString = stopExecFilePathString + File.separator + "StopExecution.txt";
        File stopExecutionFile = new File(stopExecFilePathString);

        // The file is deleted before exiting so the next run does not stop at once. This check
        // runs again in the finally block after the action.
        if (stopExecutionFile.exists() && !stopExecutionFile.isDirectory()) {
            stopExecutionFile.delete();
            System.exit(0);
        } else {
            // An empty or missing locator type gives null, which the test-instance record accepts.
            // A name that is not an enum constant makes valueOf throw here, outside the action's
            // try block.
            LocatorTypesEnum locatorType = (step.getLocatorType() != null && !step.getLocatorType().isEmpty()) ? LocatorTypesEnum.valueOf(step.getLocatorType()) : null;

            // check which are the encrypted values from the step
            if (Execute.encryptedValues[0] != null) {
                // Slots 0 and 1 of the shared encryptedValues array hold the value flag and its
                // display text; slots 2 and 3 do the same for the locator. They only change what
                // is printed and recorded, never what is executed.
                isValueEncrypted = (boolean) Execute.encryptedValues[0];
                encryptedValue = (String) Execute.encryptedValues[1];
            }
            if (Execute.encryptedValues[2] != null) {
                isLocatorEncrypted = (boolean) Execute.encryptedValues[2];
                encryptedLocator = (String) Execute.encryptedValues[3];
            }

            // The output copies default to the plain value and locator and are replaced by the
            // shared display text when flagged. This keeps the console line and the stored record
            // from showing the decrypted value.
            String valueOutput = value;
            String locatorOutput = step.getLocatorValue();

            if (isValueEncrypted) {
                valueOutput = encryptedValue;
            }
            if (isLocatorEncrypted) {
                locatorOutput = encryptedLocator;
            }
            // A skipped step still prints a header, marked NOT EXECUTED, so the console log keeps
            // one line per step.
            if (_stepFailure) {
                System.out.println("============[STEP: " + number + " NOT EXECUTED]============[" + action.name() + "]============[" + valueOutput + "]============");
            } else {
                System.out.println("============[STEP: " + number + "]============[" + step.getDescription() + " - " + action.name() + " - " + locatorOutput + "]============[" + valueOutput + "]============");
            }

            // Decryption happens after the header is printed. From here on, value holds the clear
            // text that the actions type or compare.
            if (isEncrypted) {
                value = Execute.decryptValue(value);
            }

            if ((_stepFailure == false && !action.toString().equalsIgnoreCase("NoAction")) || (stepSection == 3 && !action.toString().equalsIgnoreCase("NoAction")))//run unless an earlier step failed; steps of section 3 always run
            {
                // A new Screen is made for every executed step on the configured monitor; the same
                // object is later passed to the screenshot calls, so captures come from that
                // monitor.
                Screen s = new Screen(_screenId);
                
                
                try {
                    switch (action) {
                        case CUSTOM:
                            // Backslashes are normalised to '/' both before and after Paths.get,
                            // so the folder passed to the compiler always uses forward slashes.
                            String customActionsFolderPath = Paths.get(Main.InstallationPath.replace('\\', '/'), "CustomActions").toString();
                            customActionsFolderPath = customActionsFolderPath.replace('\\', '/');

                            System.out.println("----Start Custom Action----");
                            // The custom result is copied field by field into ar. This action
                            // keeps its own status, because the status reset after the switch
                            // excludes CUSTOM.
                            ActionResult res = DynamicCompiler.start(customActionCode, driver, value, customActionsFolderPath, null, iteration);

                            ar.comments = res.getComments();
                            ar.status = res.isStatus();
                            ar.screenShot = res.getScreenShot();
                            ar.columnName = res.getColumnName();
                            ar.propertyValue = res.getPropertyValue();
                            ar.ColumnNames = res.getColumnNames();
                            ar.PropertyValues = res.getPropertyValues();
                            ar.steps = res.getSteps();
                            ar.setPath(res.getPath());
                            // Screenshots that the custom steps return are copied into the
                            // test-set folder only when running as a test set and steps were
                            // returned.
                            if (Main.testSet && ar.steps != null) {
                                saveScreenshots(ar.steps, testInstanceId);
                            }

                            break;
                        case DoubleClick:
                            // Acts at the current mouse position without any target: two left
                            // press/release pairs in a row.
                            s.mouseDown(Button.LEFT);
                            s.mouseUp(Button.LEFT);
                            s.mouseDown(Button.LEFT);
                            s.mouseUp(Button.LEFT);
                            break;
                        case KeyDown:
                            s.keyDown(Key(value));
                            break;
                        case KeyUp:
                            s.keyUp(Key(value));
                            break;
                        case Navigate:
                            // Wraps the application path in double quotes unless it already starts
                            // and ends with one. For example, C:\Tools\app.exe becomes
                            // "C:\Tools\app.exe", while a value that is already quoted passes
                            // unchanged.
                            value = (value.startsWith("\"") && value.endsWith("\"")) ? value.trim() : "\"" + value + "\"";
                            App app = new App(value);
                            // If the app does not report itself valid after opening, the step
                            // fails through the catch below with the message "Invalid app".
                            app.open(2);
                            if (app.isValid()) {
                                app.focus();
                            } else {
                                throw new Exception("Invalid app");
                            }
                            break;
                        case Quit:
                            // The app is closed by the name in the value; the Winium driver stays
                            // open, since the Quit override below does nothing.
                            App.close(value);
                            System.out.println("----Driver Closed Succesfully----");
                            break;
                        case RightClick:
                            s.mouseDown(Button.RIGHT);
                            s.mouseUp(Button.RIGHT);
                            break;
                        case RobotKeyboard:
                            // The simulator's boolean becomes the step status, and the post-switch
                            // reset skips this action, so an unknown shortcut name stays a
                            // failure.
                            ar.status = KeyboardSimulator.SimulateStandardShortcut(value);
                            if (!ar.status) {
                                ar.comments = "Key value does not exists (" + value + ")";
                            }
                            break;
                        case Wait:
                            // The value is a count of seconds. For example, "3" sleeps 3000 ms,
                            // and a non-numeric value throws NumberFormatException, which fails
                            // the step.
                            Thread.sleep(Long.parseLong(value) * 1000L);
                            System.err.println("Waiting for " + value + " seconds!!");
                            break;
                        default: //actions that need an image or a Winium locator
                            // Every action not handled above lands here. The image bytes become a
                            // Sikuli pattern, which is null when no bytes were given or they
                            // cannot be decoded.
                            Pattern pattern = getPattern(image);
                            // Winium is used only when there is no image and the locator type is
                            // set and is not "Image". A step with an image always goes to Sikuli
                            // even if it also has a locator.
                            boolean useWiniumDriver = pattern == null && step.getLocatorType() != null
                                        && !step.getLocatorType().isEmpty() && !step.getLocatorType().equalsIgnoreCase("Image");

                            WebElement WindowsElement = null;
                            Actions actions = null;

                            if (useWiniumDriver) {
                                try {
                                    actions = new Actions(driver);
                                    // A lookup that finds nothing returns null rather than
                                    // throwing, so the null check turns it into a step failure
                                    // with a fixed message.
                                    WindowsElement = FindWindowsElement(step.getLocatorValue(), LocatorTypesEnum.valueOf(step.getLocatorType()));

                                    if (WindowsElement == null) {
                                        throw new Exception("Windows Element not Found");
                                    }
                                } catch (Exception ex) {
                                    System.err.println("Error: " + ex.getMessage());
                                    throw ex;
                                }
                            }

                            //now perform the action
                            switch (action) {
                                case Clear:
                                    if (useWiniumDriver) {
                                        WindowsElement.clear();
                                    } else {
                                        // Sikuli clear types "a" into the pattern with the
                                        // modifier string that Key returns for "CONTROL", then
                                        // sends a backspace to erase what was selected.
                                        s.type(pattern, "a", "\ue021");
                                        s.type("\b");
                                    }
                                    break;
                                case Click:
                                    if (useWiniumDriver) {
                                        WindowsElement.click();
                                    } else {
                                        s.click(pattern);
                                    }
                                    break;
                                case ClickAndHoldOnObject:
                                    if (useWiniumDriver) {
                                        actions.moveToElement(WindowsElement).perform();
                                        // Winium only moves the pointer; the button is pressed
                                        // through Sikuli at the pointer's new position and is left
                                        // down for a later step to release.
                                        s.mouseDown(Button.LEFT);

                                    } else {
                                        throw new Exception(ActionOnlySupportedByWinium);
                                    }
                                    break;
                                case DoubleClickOnObject:
                                    if (useWiniumDriver) {
                                        WindowsElement.click();
                                        WindowsElement.click();
                                    } else {
                                        s.doubleClick(pattern);
                                    }
                                    break;
                                case Drag:
                                    if (useWiniumDriver) {
                                        throw new Exception(ActionOnlySupportedBySikuli);
                                    } else {
                                        s.drag(pattern);
                                    }
                                    break;
                                case DragAndDrop:
                                    // dropInAt splits the value; here its first two parts are
                                    // parsed as integer x and y offsets, and a non-integer part
                                    // fails the step.
                                    String[] coord = dropInAt(value);
                                    if (useWiniumDriver) {
                                        actions.moveToElement(WindowsElement).perform();
                                        s.mouseDown(Button.LEFT);
                                        // Press and release go through Sikuli while the move goes
                                        // through Winium Actions, so the drag relies on both tools
                                        // sharing the real mouse.
                                        actions.moveByOffset(Integer.parseInt(coord[0]), Integer.parseInt(coord[1])).perform();
                                        s.mouseUp(Button.LEFT);
                                    } else {
                                        // The Sikuli branch still needs a Winium Actions object
                                        // for the offset move, because no element lookup created
                                        // one above.
                                        actions = new Actions(driver);
                                        s.drag(pattern);
                                        actions.moveByOffset(Integer.parseInt(coord[0]), Integer.parseInt(coord[1])).perform();
                                        s.mouseUp(Button.LEFT);
                                    }
                                    break;
                                case DragAndDropToObject:
                                    // Here dropInAt's two parts are read as a locator type name
                                    // and a locator for the drop target. The target is always
                                    // found through the Winium driver, even when the source is an
                                    // image.
                                    String[] targetElem = dropInAt(value);
                                    String slocatorType = targetElem[0];
                                    String slocator = targetElem[1];
                                    // ElementTarget lets lookup exceptions escape, so a missing
                                    // drop target fails the step before any mouse button is
                                    // pressed.
                                    WebElement elementTarget = ElementTarget(slocator, slocatorType);
                                    if (useWiniumDriver) {
                                        actions.moveToElement(WindowsElement).perform();
                                        s.mouseDown(Button.LEFT);
                                    } else {
                                        actions = new Actions(driver);
                                        s.drag(pattern);

                                    }
                                    // Both branches end the same way: move to the target with
                                    // Winium, then release the left button with Sikuli.
                                    actions.moveToElement(elementTarget).perform();
                                    s.mouseUp(Button.LEFT);
                                    break;

                                case Drop:
                                    if (useWiniumDriver) {
                                        throw new Exception(ActionOnlySupportedBySikuli);
                                    } else {
                                        s.dropAt(pattern);
                                    }
                                    break;
                                case Highlight:
                                    if (useWiniumDriver) {
                                        throw new Exception(ActionOnlySupportedBySikuli);
                                    } else {
                                        // The pattern is checked for null before searching; a null
                                        // pattern, or a pattern not on screen, fails the step with
                                        // its own message.
                                        if (pattern != null) {
                                            if (s.exists(pattern) != null) {
                                                Match m = s.find(pattern);
                                                m.highlight(1, "red");
                                            } else {
                                                throw new Exception(ImageNotFound);
                                            }
                                        } else {
                                            throw new Exception(PatternNull);
                                        }
                                    }
                                    break;
                                case MouseOver:
                                    if (useWiniumDriver) {
                                        actions.moveToElement(WindowsElement).perform();
                                    } else {
                                        s.hover(pattern);
                                    }
                                    break;
                                case RightClickOnObject:
                                    if (useWiniumDriver) {
                                        actions.contextClick(WindowsElement).perform();
                                    } else {
                                        s.rightClick(pattern);
                                    }
                                    break;
                                case SelectByIndex:
                                    if (useWiniumDriver) {
                                        Select select = new Select(WindowsElement);
                                        select.selectByIndex(Integer.parseInt(value));
                                    } else {
                                        //Select from the combobox a value with an specific index number
                                        s.click(pattern);
                                        // The value is how many times to press the key code that
                                        // the code's own comment calls Arrow down. For example,
                                        // "3" presses it three times and "0" none, then Enter
                                        // confirms.
                                        for (int i = 1; i <= Integer.parseInt(value); i++) {
                                            s.type("\ue002");//Arrow down
                                        }
                                        s.type("\r");//Enter
                                    }
                                    break;

                                case Type:
                                    if (useWiniumDriver) {
                                        WindowsElement.sendKeys(value);
                                    } else {
                                        // With no pattern the text goes to whatever has focus;
                                        // with one, Sikuli clicks the image first and types there.
                                        if (pattern == null) {
                                            s.type(value);
                                        } else {
                                            s.type(pattern, value);
                                        }
                                    }
                                    break;
                                case TypeRandomValue:
                                    // The generated text is returned in the comments, so the
                                    // report shows exactly what was typed; if generation fails,
                                    // this is an empty string.
                                    String randomValue = generateRandomValue(value);
                                    if (useWiniumDriver) {
                                        WindowsElement.sendKeys(randomValue);
                                    } else {
                                        s.type(pattern, randomValue);
                                    }
                                    ar.comments = randomValue;
                                    break;
                                case TypeSecure:
                                    if (useWiniumDriver) {
                                        WindowsElement.sendKeys(Execute.decryptValue(value));
                                    } else {
                                        // The value is decrypted again at typing time, separately
                                        // from the isEncrypted step earlier. A null value types an
                                        // empty string in the Sikuli branch.
                                        s.type(pattern, value == null ? "" : Execute.decryptValue(value));
                                    }
                                    break;
                                case VerifyIfExists:
                                    if (useWiniumDriver) {
                                        System.err.println("Unable to find image Pattern");
                                        throw new Exception(ActionOnlySupportedBySikuli);
                                    } else {
                                        if (s.exists(pattern) != null) {
                                            Match m = s.find(pattern);
                                            m.highlight(1, "red");
                                        } else {
                                            throw new Exception(ImageNotFound);
                                        }
                                    }
                                    break;
                                case VerifyText:
                                    if (useWiniumDriver) {
                                        ar.status = WindowsElement.getText().contains(value);
                                    } else {
                                        try {
                                            // OCR
                                            Settings.OcrTextSearch = true;
                                            // These Sikuli settings are global and are never
                                            // switched back, so OCR stays enabled for later steps
                                            // in the same process.
                                            Settings.OcrTextRead = true;
                                            if (s.exists(pattern) != null) {
                                                String text = s.find(pattern).text();
                                                // Newlines are removed before comparing, but the
                                                // report shows the raw OCR text, line breaks
                                                // included.
                                                String actual = text.replace("\n", "");
                                                // Scores character by character against the expected
                                                // value. The step passes only above 50%, so exactly
                                                // 50 fails; for example, expected "abc" against OCR
                                                // "abd" scores 66 and passes.
                                                int matches = GetMatchesPercentage(value, actual);
                                                System.out.println("Matches = " + matches);
                                                System.out.println("Expected: " + value);
                                                System.out.println("Actual: " + actual);
                                                if (matches > 50) {
                                                    ar.status = true;
                                                    ar.comments = "Text Match " + matches + "%: Text Displayed as: " + text;
                                                    System.out.println("Text Match " + matches + "%: Text Displayed as: " + text);
                                                } else {
                                                    ar.status = false;
                                                    ar.comments = "Text Match " + matches + "%: Text Displayed as: " + text;
                                                    System.out.println("Text Match " + matches + "%: Text Displayed as: " + text);
                                                }
                                            } else {
                                                throw new Exception(ImageNotFound);
                                            }
                                        } catch (FindFailed e) {
                                            // A Sikuli find failure is rethrown so the outer catch
                                            // records it through failStep, like any other
                                            // exception.
                                            throw e;
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                    // Any action that finished without throwing is a pass, except the three that
                    // set their own status: RobotKeyboard, CUSTOM and VerifyText.
                    if (!action.equals(SeleniumAction.RobotKeyboard)
                            && !action.equals(SeleniumAction.CUSTOM) && !action.equals(SeleniumAction.VerifyText)) {
                        ar.status = true;
                    }
                } catch (Exception ex) {
                    // Every exception from the action ends here; the step's stored number names
                    // the failure screenshot, and stop-at-first-failure decides whether later
                    // steps are skipped.
                    failStep(ar, s, Integer.toString(step.getStepNumber()), true, ex, step.getLocatorValue(), _stopAtFirstFailure);
                } finally {
                    // The stop file is checked again after the action, whether or not it failed,
                    // so a long step can still end the run right after it finishes.
                    if (stopExecutionFile.exists() && !stopExecutionFile.isDirectory()) {
                        stopExecutionFile.delete();
                        System.exit(0);
                    }
                }
                // A requested screenshot is taken after the action, even after a failure. On
                // failure this replaces the capture failStep already made, and only this later
                // file is reported.
                scrImgFile = screenshot ? Utility.ScreenShot(s, Integer.toString(step.getStepNumber())) : scrImgFile;
                ar.screenShot = scrImgFile;
                // A test-instance record is written only for positive instance ids. When the value
                // was encrypted, the display text is recorded instead of the decrypted value.
                if (testInstanceId > 0) {
                    ar.setTestInstanceStep(AddTestInstanceStepResult(testInstanceId, iteration, number, step.getDescription(),
                            action.toString(), isEncrypted ? valueOutput : value, locatorType, step.getLocatorValue(), ar.status, ar.comments, ""));
                }
            } else {
                // Reached for NoAction steps and for steps skipped after an earlier failure. Only
                // the skip case marks the result failed; a NoAction step keeps its default pass.
                if (_stepFailure) {
                    ar.screenShot = "";
                    ar.status = false;
                    ar.comments = "Step not executed";
                    ar.setStepFailure(true);
                }
                if (testInstanceId > 0) {
                    ar.setTestInstanceStep(AddTestInstanceStepResult(testInstanceId, iteration, number, step.getDescription(),
                            action.toString(), isEncrypted ? valueOutput : value, locatorType, step.getLocatorValue(), ar.status, ar.comments, ""));
                }
            }
        }
        return ar;
    }

    // Generates the random value described by "type:length" (or "type:min-max").
    public String generateRandomValue(String value) {
        // Returns an empty string on any parse or format error, so callers never receive null.
        String randomValue = "";
        try {
            // The split keeps everything after the first ':' as the length part. For example,
            // "alphabetic:5" gives five letters, and a value with no ':' throws, which returns "".
            String[] tokens = value.split(":", 2);
            String typeOfString = tokens[0].trim();
            String longOfString = tokens[1].trim();

            switch (typeOfString.toLowerCase()) {
                case "alphabetic":
                    randomValue = RandomStringUtils.randomAlphabetic(Integer.parseInt(longOfString));
                    break;
                case "alphanumeric":
                    randomValue = RandomStringUtils.randomAlphanumeric(Integer.parseInt(longOfString));
                    break;
                case "numeric":
                    String chars = "1234567890";
                    // Numeric strings draw only from the ten digits, so a leading zero is
                    // possible. For example, "numeric:3" can give "047".
                    randomValue = RandomStringUtils.random(Integer.parseInt(longOfString), chars);
                    break;
                default:

                    // Generate returns an integer within a specific range.
                    if (longOfString.contains("-")) {
                        // nextInt excludes its upper bound. For example, "range:5-10" returns a
                        // number from 5 to 9, and a minimum not below the maximum throws, which
                        // returns "".
                        String[] tokensRange = longOfString.split("-", 2);
                        if (tokensRange.length == 2) {
                            int minVal = Integer.parseInt(tokensRange[0].trim());
                            int maxVal = Integer.parseInt(tokensRange[1].trim());
                            randomValue = Integer.toString(ThreadLocalRandom.current().nextInt(minVal, maxVal));
                        } else {
                            randomValue = longOfString;
                        }

                    } // Generate a string with random characters taken from the type part.
                    else {
                        // Any other type word becomes the character pool. For example, "xyz:4"
                        // yields four characters each drawn from x, y and z.
                        randomValue = RandomStringUtils.random(Integer.parseInt(longOfString), typeOfString);
                    }
                    break;
            }

        } catch (Exception ex) {
            // The message is printed, but the step itself is not failed; TypeRandomValue then
            // types an empty string.
            System.err.println("Failed generating random value, return empty string instead.");
            System.err.println("Error: " + ex.getMessage());
        }
        return randomValue;
    }

    /**
     * Highlighting and waiting for elements are not used on the desktop path. Quit does not close
     * the driver; apps are closed by the Quit action instead.
     */
    @Override
    public void cleanHighlight() {

    }

    @Override
    public void HighlightFunction() {
    }

    @Override
    public void Quit() {

    }

    @Override
    protected boolean WaitingForElement(By by, int timeToWait) {
        return false;
    }

    /**
     * Turns step image bytes into a Sikuli pattern. Both no bytes and undecodable bytes give null,
     * which sends the step to the Winium or no-target branches.
     */
    public Pattern getPattern(byte[] imageInBytes) {
        try {

            if (imageInBytes == null) {
                return null;
            }

            InputStream in = new ByteArrayInputStream(imageInBytes);
            // ImageIO picks the decoder from the bytes themselves, so any format it supports can
            // be given as a step image.
            BufferedImage image = ImageIO.read(in);
            return new Pattern(image);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.getMessage());
            return null;
        }

    }

    /**
     * Reports "N/A" instead of an empty name when the last step produced no screenshot.
     */
    @Override
    public String getScreenShotFileName() {
        return scrImgFile != "" ? scrImgFile : "N/A";
    }

    /**
     * Records a failed step: it writes the message into the comments, marks the step failed,
     * optionally captures the screen, and arms the skip flag when stop-at-first-failure is on.
     */
    private void failStep(ActionResult ar, Screen s, String name, boolean screenshot, Exception ex, String locator, boolean stopAtFirstFailure) {
        // Messages containing the "__BufferedImage__:" marker are replaced with a short text
        // naming the step's locator, so the report does not show that raw marker text.
        if (ex.getMessage() != null && ex.getMessage().contains("__BufferedImage__:")) {
            ar.comments = "Unable to find image \"" + locator + "\"";
            System.err.println("Unable to find image \"" + locator + "\"");
        } else {
            ar.comments = ex.getMessage();
            System.err.println(ex.getMessage());
        }

        ar.status = false;
        // The call in PerformDesktopAction always passes true here, so every failed step gets a
        // capture named after the step number.
        if (screenshot) {
            scrImgFile = Utility.ScreenShot(s, name);
            ar.screenShot = scrImgFile;
        }
        // Setting _stepFailure here makes later steps in this handler skip, unless their section
        // is 3, until setStepFailure clears it.
        if (stopAtFirstFailure) {
            _stepFailure = true;
            ar.setStepFailure(true);
        }
    }

    /**
     * Maps a key name to the single-character string that the Sikuli keyDown, keyUp and type calls
     * receive. Matching ignores case because the name is upper-cased first; for example, "enter"
     * returns "\r".
     */
    public String Key(String key) {
        // A null key name throws here; KeyDown and KeyUp pass the step value, which is never null
        // at that point.
        key = key.toUpperCase();
        switch (key) {
            case "ALT":
                return "\ue022";
            case "ADD":
                return "\ue03c";
            case "ARROW_DOWN":
                return "\ue002";
            case "ARROW_LEFT":
                return "\ue003";
            case "ARROW_RIGHT":
                return "\ue001";
            case "ARROW_UP":
                return "\ue000";
            case "BACK_SPACE":
                return "\b";
            case "COMMAND":
                return "\ue023";
            case "CONTROL":
                return "\ue021";
            case "DECIMAL":
                return "\ue040";
            case "DELETE":
                return "\ue006";
            case "DIVIDE":
                return "\ue03f";
            case "DOWN":
                return "\ue002";
            case "END":
                return "\ue007";
            case "ENTER":
                return "\r";
            case "ESCAPE":
                return "\u001b";
            case "F1":
                return "\ue011";
            case "F10":
                return "\ue01a";
            case "F11":
                return "\ue01b";
            case "F12":
                return "\ue01c";
            case "F2":
                return "\ue012";
            case "F3":
                return "\ue013";
            case "F4":
                return "\ue014";
            case "F5":
                return "\ue015";
            case "F6":
                return "\ue016";
            case "F7":
                return "\ue017";
            case "F8":
                return "\ue018";
            case "F9":
                return "\ue019";
            case "HOME":
                return "\ue008";
            case "INSERT":
                return "\ue009";
            case "LEFT":
                return "\ue003";
            case "META":
                return "\ue023";
            case "MULTIPLY":
                return "\ue03e";
            case "NUMPAD0":
                return "\ue030";
            case "NUMPAD1":
                return "\ue031";
            case "NUMPAD2":
                return "\ue032";
            case "NUMPAD3":
                return "\ue033";
            case "NUMPAD4":
                return "\ue034";
            case "NUMPAD5":
                return "\ue035";
            case "NUMPAD6":
                return "\ue036";
            case "NUMPAD7":
                return "\ue037";
            case "NUMPAD8":
                return "\ue038";
            case "NUMPAD9":
                return "\ue039";
            case "PAGE_DOWN":
                return "\ue005";
            case "PAGE_UP":
                return "\ue004";
            case "PAUSE":
                return "\ue026";
            case "RIGHT":
                return "\ue001";
            case "SEPARATOR":
                return "\ue03a";
            case "SHIFT":
                return "\ue020";
            case "SPACE":
                return " ";
            case "SUBTRACT":
                return "\ue03d";
            case "TAB":
                return "\t";
            case "UP":
                return "\ue000";
            default:
                // Unknown names return null, and that null is passed on to keyDown or keyUp
                // unchecked. Several aliases share a code, such as DOWN and ARROW_DOWN, or COMMAND
                // and META.
                return null;
        }
    }

    /**
     * Finds one Winium element by locator type, turning any lookup exception into null so the
     * caller can report a single "not found" message.
     */
    public WebElement FindWindowsElement(String locator, LocatorTypesEnum locatorType) {
        WebElement WindowsElement = null;
        // Only Id, Xpath, Name and ClassName are handled; any other locator type leaves the result
        // null.
        switch (locatorType) {
            case Id:
                try {
                    WindowsElement = driver.findElement(By.id(locator));
                } catch (Exception ex) {
                    WindowsElement = null;
                }
                break;

            case Xpath:
                try {
                    WindowsElement = driver.findElement(By.xpath(locator));
                } catch (Exception e) {
                    WindowsElement = null;
                }
                break;

            case Name:
                try {
                    WindowsElement = driver.findElement(By.name(locator));
                } catch (Exception e) {
                    WindowsElement = null;
                }

                break;
            case ClassName:
                try {
                    WindowsElement = driver.findElement(By.className(locator));
                } catch (Exception e) {
                    WindowsElement = null;
                }
                break;
        }
        return WindowsElement;
    }

    /**
     * Resolves the drop target for DragAndDropToObject from a type name given as text. Matching is
     * exact and case-sensitive, so "xpath" falls to the default and returns null.
     */
    private WebElement ElementTarget(String locator, String locatorType) {
        WebElement elementTarget = null;

        // Unlike FindWindowsElement, lookup exceptions are not caught here, so a missing target
        // fails the step with Winium's own message.
        switch (locatorType) {
            case "Xpath":
                elementTarget = driver.findElement(By.xpath(locator));
                break;

            case "Id":
                elementTarget = driver.findElement(By.id(locator));
                break;

            case "Name":
                elementTarget = driver.findElement(By.name(locator));
                break;

            case "ClassName":
                elementTarget = driver.findElement(By.className(locator));
                break;

            default:
                elementTarget = null;
                break;
        }
        return elementTarget;
    }

    /**
     * Scores how well OCR text matches the expected text, as a whole percent of the expected
     * length. It compares characters position by position, and also without spaces when the
     * expected text has any, keeping the better count.
     */
    public int GetMatchesPercentage(String expected, String actual) {
        int matches = 0;
        int matchesNoSpaces = 0;
        try {
            // Only positions present in both strings count. Extra actual characters are ignored
            // and missing ones count as misses, so a shifted string scores low.
            for (int i = 0; i < Math.min(expected.length(), actual.length()); i++) {
                if (expected.charAt(i) == actual.charAt(i)) {
                    matches++;
                }
            }

            // The space-free pass helps when OCR drops spaces. For example, expected "a b" against
            // actual "ab" gives 1 positional match but 2 without spaces.
            if (expected.contains(" ")) {
                String expectedNoSpaces = expected.replace(" ", "");
                String actualNoSpaces = actual.replace(" ", "");
                for (int i = 0; i < Math.min(expectedNoSpaces.length(), actualNoSpaces.length()); i++) {
                    if (expectedNoSpaces.charAt(i) == actualNoSpaces.charAt(i)) {
                        matchesNoSpaces++;
                    }
                }
            }

            // The divisor is the original expected length, spaces included. So the "a b" example
            // scores 2*100/3 = 66, and integer division rounds down.
            return ((matchesNoSpaces > matches) ? matchesNoSpaces : matches) * 100 / expected.length();
        } catch (Exception e) {
            // An empty expected string divides by zero here and returns the raw match count, which
            // is 0, so VerifyText fails.
            return matches;
        }
    }

    /**
     * Wait conditions are not supported on the desktop path; callers always get null.
     */
    @Override
    public WebElement waitForCondition_Step(String condition, int timeOutForCond, String locator, LocatorTypesEnum locatorType) {
        return null;
    }

    /**
     * Copies each custom step's screenshot into the test set's folder for this instance. The
     * step's path is pointed at the copy, and the copy never overwrites an existing file.
     */
    private void saveScreenshots(List<CustomStep> steps, int testInstanceId) {
        // The folder name ends in a hard-coded backslash, so the paths built from it follow
        // Windows separators.
        String path = TestSetExecution.testSetExecutionPathImg + "ScreenShots_" + testInstanceId + "\\";
        steps.forEach(step -> {
            try {
                // Steps with no screenshot file or an empty name are skipped; the length check
                // that follows is always true once the name is non-empty.
                if (step.screenShot != null && (!StringUtils.isEmpty(step.screenshotName) && step.screenshotName.trim().length() >= 0)) {
                    String filePath = path + step.screenshotName;
                    File screenShot = step.screenShot;
                    File tryFile = new File(filePath + ".png");
                    int retryIndex = 1;
                    // Picks the first free name. For example, if shot.png exists, shot_1.png is
                    // tried next, then shot_2.png, and so on.
                    while (tryFile.exists()) {
                        tryFile = new File(filePath + "_" + retryIndex + ".png");

                        retryIndex++;
                    }

                    try {
                        // The step's path is updated only after the copy succeeds, so a failed
                        // copy leaves the old path in place.
                        FileUtils.copyFile(screenShot, tryFile);
                        step.path = tryFile.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors are logged per step and the loop goes on, so one bad file does
                        // not stop the rest from being copied.
                        Logger.Log.WriteLog(e.getMessage());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.Log.WriteLog(ex.getMessage());
            }
        });

    }

}
