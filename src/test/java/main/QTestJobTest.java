package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class QTestJobTest {

	@Test
	public void postsEachLinkedInstanceToQTest() throws Exception {
		List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer qTest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		qTest.createContext("/", exchange -> {
			JSONObject log = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			posts.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
					+ log.getString("status") + " " + log.getString("note").replaceAll("(?s).*/", ""));
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		qTest.start();
		try {
			TalosRun run = new TalosRun("qtest");
			run.write("greeting.html", TalosRun.resource("greeting.html"));
			run.start(TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql") + TalosRun.resource("qtest.sql")
					.replace("QTESTURL", "http://127.0.0.1:" + qTest.getAddress().getPort() + "/p/77"),
					run.execution(9, 9).put("TestInstances", "301,302").put("ThreadLimit", 1));

			assertTrue(run.output, run.output.contains("QTest Status Updated successfully."));
			assertEquals(List.of("/api/v3/projects/77/test-runs/11/auto-test-logs bearer qtok PASSED 301.html",
					"/api/v3/projects/77/test-runs/12/auto-test-logs bearer qtok FAILED 302.html"), posts);
		} finally {
			qTest.stop(0);
		}
	}
}
