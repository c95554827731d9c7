package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class IosJobTest {

	@Test
	public void runsAnIosInstanceOfATestSetOnTheDevice() throws Exception {
		TalosRun.device();
		TalosRun run = new TalosRun("ios");
		run.write("shop.ipa", TalosRun.resource("shop-ios.xml"));
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("shop-ios.sql"),
				run.execution(10, 10).put("TestInstances", "401").put("ThreadLimit", 1));

		// Step statuses are in StepNumber order; only the fourth fails.
		assertEquals(List.of("Passed", "Passed", "Passed", "Failed", "Passed"),
				run.query("SELECT Status FROM TestInstanceSteps ORDER BY StepNumber"));
		// One failed step gives the instance status 3.
		assertEquals("3", run.query("SELECT StatusId FROM TestInstance WHERE Id = 401").get(0));
		// Takes the first folder under test set 10. listFiles has no set order and gives null when
		// the folder is missing.
		File[] sets = run.file("suite/Reports/TestSets/10").listFiles();
		String report = run.report("suite/Reports/TestSets/10/" + sets[0].getName() + "/401.html");
		assertTrue(report, report.contains("Say hello Click go Passed"));
		assertTrue(report, report.contains("Press a missing button Click missing Failed"));
	}
}
