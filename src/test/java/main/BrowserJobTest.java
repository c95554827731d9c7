package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class BrowserJobTest {

	@Test
	public void runsABrowserTestCaseFromMain() throws Exception {
		TalosRun run = new TalosRun("browser");
		run.write("greeting.html", TalosRun.resource("greeting.html"));
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql"), run.execution(42, 0));

		String report = run.report("reports/TestManagerReport.html");
		assertTrue(run.output, report.contains("Iteration 1 "));
		assertTrue(report, report.contains("Iteration 2 skipped"));
		// The exact text expected in the report for the secret step.
		assertTrue(report, report.contains("Type the secret Type cxMKRkUOsEA/EtpXL13WOQ== secret Passed"));
		assertTrue(report, report.contains("Type the site Type demo.example site Passed"));
		assertTrue(report, report.contains("Greeting is right Verify Property text:Hello Bob greeting Passed"));
		assertTrue(report, report.contains("Greeting is wrong Verify Property text:Hello Nobody greeting Failed"));
		assertTrue(report, report.contains("8.1 Tick the box Check Option agree Passed"));
		// Exactly one match: step 8.2 must be reported once, not repeated.
		assertEquals(report, 1, StringUtils.countMatches(report, "8.2 Greeting is global Verify Property"));
		assertTrue(report, report.contains("8.2 Greeting is global Verify Property greeting Passed"));
		assertTrue(report, report.contains("Site is typed Verify Property value:js.example site Passed"));
		assertTrue(report, report.contains("Title is shown VerifyText Demo title Passed"));
		// "Greeting is wrong" is the only failing step.
		assertTrue(report, report.contains("Failed steps: 1"));
		// The run writes the read value back into iteration 1. The second query finds the
		// parameter by name instead of by Id.
		assertEquals("Hello Bob", run.query("SELECT Value FROM DatasheetIteration WHERE ParameterId = 3 AND Iteration = 1").get(0));
		assertEquals("Hello Bob", run.query("SELECT i.Value FROM DatasheetIteration i JOIN DatasheetParameter p "
				+ "ON p.Id = i.ParameterId WHERE p.Name = 'DT_kept' AND i.Iteration = 1").get(0));
	}
}
