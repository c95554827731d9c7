package main;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class HybridJobTest {

	@Test
	public void runsAHybridTestCaseOnTheBrowserAndTheDevice() throws Exception {
		devicestandin.DeviceServer device = TalosRun.device();
		TalosRun run = new TalosRun("hybrid");
		run.write("greeting.html", TalosRun.resource("greeting.html"));
		run.write("shop.apk", TalosRun.resource("shop-app.xml"));
		// Per-platform settings go under Executions: Web for the browser, MobileNative for the
		// device.
		JSONObject executions = new JSONObject().put("Web", new JSONObject().put("Browser", "Chrome")).put("MobileNative",
				new JSONObject().put("Platform", "Android").put("DeviceName", "emulator-5554")
						.put("App", run.file("shop.apk").getPath()).put("PackageName", "com.demo.shop").put("ActivityName", ".Main"));
		JSONObject execution = run.execution(90, 0).put("Executions", executions);
		// The top-level Browser key set by execution() is dropped, so only Executions names a
		// browser.
		execution.remove("Browser");
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("hybrid.sql"), execution);

		String report = run.report("reports/TestManagerReport.html");
		assertTrue(run.output, report.contains("1.2 Title holds VerifyText Demo title Passed"));
		assertTrue(report, report.contains("1.3 Title does not VerifyText Nowhere title Failed"));
		assertTrue(report, report.contains("2.3 Greeting holds VerifyText Hello Bob greeting Passed"));
		assertTrue(report, report.contains("2.4 Greeting does not VerifyText Hello Nobody greeting Failed"));
		// The device session opened by the run must be closed by the end of it.
		assertTrue("the device session was not closed", device.sessions.isEmpty());
	}
}
