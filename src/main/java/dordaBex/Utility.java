/*
 * Writes PNG screenshots, from a Selenium driver or from a SikuliX screen, and an HTML error
 * report. Both screenshot methods name their file through screenshotFile, which picks the folder,
 * creates it and adds a timestamp so an existing file is not overwritten. A failed screen capture
 * returns "N/A", while errors from a driver screenshot reach the caller.
 */
package dordaBex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.sikuli.script.Screen;

import com.ssts.pcloudy.appium.PCloudyAppiumSession;
import com.ssts.pcloudy.dto.appium.booking.BookingDtoDevice;

import main.JsonValues;
import main.Main;
import main.TestSetExecution;
import report.TestSuiteReporter;

/*
 * Step screenshots and the error report written when no driver could be started.
 */
public class Utility {

	private static File screenshotFile(String folder, String name) {
		if (folder == null || folder.isEmpty()) {
			// With no folder, a test set run uses TestSetExecution.testSetExecutionPathImg and
			// other runs use the TestCaseReportDirectory setting plus ScreenShots.
			folder = Main.testSet ? TestSetExecution.testSetExecutionPathImg
					: ConfigurationHelper.GetStringKey("TestCaseReportDirectory") + "\\ScreenShots\\";
		}
		if (File.separatorChar == '/') {
			folder = folder.replace('\\', '/');
		}
		File dir = new File(folder);
		// mkdirs creates any missing parents and does nothing if the folder exists; its result is
		// not checked.
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		File file = new File(dir, name + "_" + stamp + ".png");
		// A second shot in the same millisecond as Step_<stamp>.png becomes Step_<stamp>_1.png,
		// then _2 and so on.
		for (int retryIndex = 1; file.exists(); retryIndex++) {
			file = new File(dir, name + "_" + stamp + "_" + retryIndex + ".png");
		}
		return file;
	}

	public static String ScreenShot(WebDriver driver, String filePath, WebElement element, int testInstanceId,
			PCloudyAppiumSession session, JsonValues jsonV) throws Exception {
		if (driver == null) {
			return "N/A";
		}
		// filePath must end with a separator: C:\out\ with instance 7 gives C:\out\ScreenShots_7\.
		String folder = filePath == null || filePath.isEmpty() ? "" : filePath + "ScreenShots_" + testInstanceId + "\\";
		File screenshot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
		File target = screenshotFile(folder, "Step");
		FileUtils.copyFile(screenshot, target);
		return target.getAbsolutePath();
	}

	public static String ScreenShot(Screen screen, String name) {
		try {
			File target = screenshotFile("", "Step_" + name);
			ImageIO.write(screen.capture().getImage(), "png", target);
			return target.getAbsolutePath();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			return "N/A";
		}
	}

	public static void SetErrorReport(String errorReportDir, BookingDtoDevice device, String location, int duration,
			String platformName, String appName, String message) {
		if (File.separatorChar == '/') {
			errorReportDir = errorReportDir.replace('\\', '/');
		}
		TestSuiteReporter tsr = new TestSuiteReporter(new File(errorReportDir, "Error_Report.html").getPath());
		// The test header fields are set to empty strings, and the device columns show NA when
		// device is null.
		tsr.testName = "";
		tsr.testSuiteDescription = "";
		tsr.AUT = "";
		tsr.AUTversion = "";
		tsr.user = "";
		tsr.writeCloudErrorHeader(location, Integer.toString(duration), platformName, appName,
				device != null ? device.manufacturer : "NA", device != null ? device.model : "NA",
				device != null ? device.version : "NA");
		tsr.writeError("ERROR: " + message, "");
	}
}
