package main;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class AndroidJobTest {

	/**
	 * A new device is started before every run.
	 */
	private TalosRun run(int testCase, boolean stopAtFirstFailure) throws Exception {
		TalosRun.device();
		TalosRun run = new TalosRun("android");
		run.write("shop.apk", TalosRun.resource("shop-app.xml"));
		JSONObject execution = run.execution(testCase, 0).put("Browser", "Mobile").put("Platform", "Android")
				.put("deviceName", "emulator-5554").put("App", run.file("shop.apk").getPath())
				.put("packageName", "com.demo.shop").put("activityName", ".Main");
		// Both replaces are literal. If the resource changes that exact text, the flag is silently
		// left false.
		run.write("STM.exe.config", TalosRun.resource("STM.exe.config").replace("REPORTS", run.file("reports").getPath())
				.replace("\"StopAtFirstFailure\" value=\"false\"", "\"StopAtFirstFailure\" value=\"" + stopAtFirstFailure + "\""));
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("shop-android.sql"), execution);
		return run;
	}

	@Test
	public void runsAnAndroidAppTestCaseOnTheDevice() throws Exception {
		TalosRun run = run(70, false);
		String report = run.report("reports/TestManagerReport.html");
		// The first assertion prints the run log on failure; the rest print the report.
		assertTrue(run.output, report.contains("Type the name Type Bob name Passed"));
		// (?s) lets . span line breaks. The screenshot name is Step_ followed by non-space
		// characters.
		assertTrue(report, report.matches("(?s).*Say hello Click go Passed Step_\\S+\\.png.*"));
		assertTrue(report, report.contains("Greeting holds VerifyText Hello Bob greeting Passed"));
		assertTrue(report, report.contains("Greeting does not VerifyText Hello Nobody"));
		assertTrue(report, report.contains("Not found in element"));
		assertTrue(report, report.contains("Hide the keyboard HideKeyboard Passed"));
		assertTrue(report, report.contains("Untick the ticked box Click agree Passed"));
		assertTrue(report, report.contains("Type when hidden Type Ann name Failed expected object to not be null"));
		assertTrue(report, report.contains("Scroll to a point Scroll [left,top] Failed For input string"));
	}

	@Test
	public void stopsAtTheFirstFailureOfAnIterationOnly() throws Exception {
		TalosRun run = run(73, true);
		String report = run.report("reports/TestManagerReport.html");
		// Needs both markers in the report, or indexOf returns -1 and substring throws.
		String first = report.substring(report.indexOf("Iteration 1"), report.indexOf("Iteration 2"));
		String second = report.substring(report.indexOf("Iteration 2"));
		// A failure skips only the rest of its own iteration: iteration 2 runs every step again.
		assertTrue(run.output, first.contains("Greeting is for Bob VerifyText Hello Bob greeting Failed"));
		assertTrue(first, first.contains("Hide the keyboard HideKeyboard Failed Step not executed"));
		assertTrue(second, second.contains("Greeting is for Bob VerifyText Hello Bob greeting Passed"));
		assertTrue(second, second.contains("Hide the keyboard HideKeyboard Passed"));
	}
}
