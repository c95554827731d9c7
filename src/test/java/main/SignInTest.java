package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignInTest {

	@Test
	public void aWrongPasswordStopsTheRun() throws Exception {
		TalosRun run = new TalosRun("signin");
		// Extra arguments after the execution: user, password, loc folder and run file.
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql"), run.execution(42, 0), "-u", "tester",
				"-p", "wrong", run.file("loc").getPath(), "run.txt");

		assertTrue(run.output, run.output.contains("Authentication failed"));
		assertFalse(run.output, run.output.contains("AUTOMATION RUN"));
		// A failed sign-in must stop before any report is written.
		assertFalse(run.file("reports/TestManagerReport.html").exists());
	}

	@Test
	public void aNameWithAQuoteSignsIn() throws Exception {
		TalosRun run = new TalosRun("signin-quote");
		// The doubled quote stores the name o'brien, and signing in with that quote must succeed.
		run.start(TalosRun.resource("project.sql") + "INSERT INTO [USER](UserName, Password, Activated) VALUES ('o''brien', 'pw', 1);",
				run.execution(999, 0), "-u", "o'brien", "-p", "pw", run.file("loc").getPath(), "run.txt");

		assertFalse(run.output, run.output.contains("Authentication failed"));
		assertTrue(run.output, run.output.contains("AUTOMATION RUN"));
	}
}
