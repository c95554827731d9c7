package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CustomActionJobTest {

	private static String rows() throws Exception {
		// Single quotes are doubled so the code can sit inside a SQL string literal.
		String code = TalosRun.resource("ReadGreeting.java").replace("'", "''");
		return TalosRun.resource("project.sql") + TalosRun.resource("custom.sql").replace("READGREETING", code);
	}

	@Test
	public void runsCustomActionsKeptInTheRepository() throws Exception {
		TalosRun run = new TalosRun("custom");
		run.write("greeting.html", TalosRun.resource("greeting.html"));
		run.start(rows(), run.execution(45, 0));

		String report = run.report("reports/TestManagerReport.html");
		// Step 4.1 is the sub-step the custom action reports.
		assertTrue(run.output, report.contains("4 Read the greeting CUSTOM Hello greeting Passed"));
		assertTrue(report, report.contains("4.1 Greeting read: Hello Bob Passed"));
		// A compile error and a thrown message both become step failures, not a stopped run.
		assertTrue(report, report.contains("5 Run broken code CUSTOM greeting Failed Custom action does not compile"));
		assertTrue(report, report.contains("6 Empty the basket CUSTOM greeting Failed basket is empty"));
		// Parameter 11 receives the greeting the custom action read.
		assertEquals("Hello Bob", run.query("SELECT Value FROM DatasheetIteration WHERE ParameterId = 11").get(0));
	}

	@Test
	public void reportsWhatACustomActionThrowsOnTheDevice() throws Exception {
		TalosRun.device();
		TalosRun run = new TalosRun("custom-app");
		run.write("shop.apk", TalosRun.resource("shop-app.xml"));
		run.start(rows(), run.execution(72, 0).put("Browser", "Mobile").put("Platform", "Android")
				.put("deviceName", "emulator-5554").put("App", run.file("shop.apk").getPath()));

		String report = run.report("reports/TestManagerReport.html");
		assertTrue(run.output, report.contains("4.1 Greeting read: Hello Bob Passed"));
		assertTrue(report, report.contains("6 Empty the basket CUSTOM greeting Failed basket is empty"));
	}
}
