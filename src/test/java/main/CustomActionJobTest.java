package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CustomActionJobTest {

	@Test
	public void runsCustomActionsKeptInTheRepository() throws Exception {
		TalosRun run = new TalosRun("custom");
		run.write("greeting.html", TalosRun.resource("greeting.html"));
		String code = TalosRun.resource("ReadGreeting.java").replace("'", "''");
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("custom.sql").replace("READGREETING", code),
				run.execution(45, 0));

		String report = run.report("reports/TestManagerReport.html");
		assertTrue(run.output, report.contains("4 Read the greeting CUSTOM Hello greeting Passed"));
		assertTrue(report, report.contains("4.1 Greeting read: Hello Bob Passed"));
		assertTrue(report, report.contains("5 Run broken code CUSTOM greeting Failed Custom action does not compile"));
		assertEquals("Hello Bob", run.query("SELECT Value FROM DatasheetIteration WHERE ParameterId = 11").get(0));
	}
}
