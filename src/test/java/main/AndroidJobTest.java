package main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AndroidJobTest {

	@Test
	public void runsAnAndroidAppTestCaseOnTheDevice() throws Exception {
		TalosRun.device();
		TalosRun run = new TalosRun("android");
		run.write("shop.apk", TalosRun.resource("shop-app.xml"));
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("shop-android.sql"), run.execution(70, 0)
				.put("Browser", "Mobile").put("Platform", "Android").put("deviceName", "emulator-5554")
				.put("App", run.file("shop.apk").getPath()).put("packageName", "com.demo.shop").put("activityName", ".Main"));

		String report = run.report("reports/TestManagerReport.html");
		assertTrue(run.output, report.contains("Type the name Type Bob name Passed"));
		assertTrue(report, report.matches("(?s).*Say hello Click go Passed Step_\\S+\\.png.*"));
		assertTrue(report, report.contains("Greeting holds VerifyText Hello Bob greeting Passed"));
		assertTrue(report, report.contains("Greeting does not VerifyText Hello Nobody"));
		assertTrue(report, report.contains("Not found in element"));
		assertTrue(report, report.contains("Hide the keyboard HideKeyboard Passed"));
	}
}
