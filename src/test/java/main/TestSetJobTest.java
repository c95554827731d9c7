package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TestSetJobTest {

	@Test
	public void runsATestSetOnTwoThreadsWithAFinalRetry() throws Exception {
		// The first request gets "not yet" and every later one gets "ok", so only a second visit,
		// as on a retry, sees ok.
		AtomicInteger visits = new AtomicInteger();
		HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		flaky.createContext("/", exchange -> {
			byte[] page = ("<html><body><p id=\"state\">" + (visits.incrementAndGet() > 1 ? "ok" : "not yet")
					+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		flaky.start();
		int gridPort;
		// Binding port 0 and then closing the socket finds a free port for chromedriver.
		try (ServerSocket socket = new ServerSocket(0)) {
			gridPort = socket.getLocalPort();
		}
		// chromedriver must be on the PATH. --url-base makes it answer under /wd/hub, like a
		// Selenium grid.
		Process grid = new ProcessBuilder("chromedriver", "--port=" + gridPort, "--url-base=/wd/hub").start();
		try {
			TalosRun run = new TalosRun("testset");
			run.write("greeting.html", TalosRun.resource("greeting.html"));
			String rows = TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql")
					+ TalosRun.resource("test-set-run.sql").replace("FLAKY", "http://127.0.0.1:" + flaky.getAddress().getPort() + "/")
							.replace("GRIDPORT", Integer.toString(gridPort));
			run.start(rows, run.execution(7, 7).put("TestInstances", "101,102,103").put("ThreadLimit", 2).put("AUTVersion", "2.1")
					.put("CloseBrowser", true)
					.put("ExternalDBServerName", "reporting").put("ExternalDBCatalogName", "Results").put("ExternalDBTableName", "Last"));

			// Ordered by Number, instances 1 and 2 have status 3 and instance 3 has status 2,
			// which the report shows as Failed, Failed and Passed.
			assertEquals(List.of("3", "3", "2"), run.query("SELECT StatusId FROM TestInstance ORDER BY Number"));
			assertEquals(List.of("14", "14", "2"), run.query("SELECT COUNT(*) FROM TestInstanceSteps GROUP BY TestInstanceID ORDER BY TestInstanceID"));
			assertEquals("3", run.query("SELECT StatusId FROM TestExecution WHERE Id = 7").get(0));
			assertEquals(List.of("cxMKRkUOsEA/EtpXL13WOQ==", "cxMKRkUOsEA/EtpXL13WOQ=="),
					run.query("SELECT Value FROM TestInstanceSteps WHERE Description = 'Type the secret'"));
			assertEquals(List.of("101", "101", "102", "102", "103", "103"),
					run.query("SELECT TestInstanceId FROM LastExecutionData WHERE TableName = 'Last' ORDER BY TestInstanceId"));
			// The folder under the set's reports has no fixed name, so the first one listed is
			// read.
			File[] sets = run.file("suite/Reports/TestSets/7").listFiles();
			String suite = run.report("suite/Reports/TestSets/7/" + sets[0].getName() + "/TestSuiteReport.html");
			assertTrue(suite, suite.contains("AUT DemoShop 2.1"));
			assertTrue(suite, suite.contains("1 Greeting Failed"));
			assertTrue(suite, suite.contains("2 Greeting Failed"));
			assertTrue(suite, suite.contains("3 Flaky Passed"));
			String instance = run.report("suite/Reports/TestSets/7/" + sets[0].getName() + "/103.html");
			assertTrue(instance, instance.contains("State is ok VerifyText ok state Passed"));
		} finally {
			// Both are stopped even when an assertion fails, so no chromedriver outlives the test.
			grid.destroy();
			flaky.stop(0);
		}
	}
}
