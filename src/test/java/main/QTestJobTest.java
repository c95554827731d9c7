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

	/* Runs test set 9 with qTest (or the proxy in front of it) on a server of its own; gives what it received */
	private List<String> run(boolean throughProxy) throws Exception {
		// The handler adds from server threads while the test reads the list.
		List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			JSONObject log = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			posts.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
					+ exchange.getRequestHeaders().getFirst("Proxy-Authorization") + " " + log.getString("status") + " "
					+ log.getString("note").replaceAll("(?s).*/", ""));
			// -1 sends 201 with no response body.
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		server.start();
		try {
			TalosRun run = new TalosRun("qtest");
			run.write("greeting.html", TalosRun.resource("greeting.html"));
			// qtest.example is a reserved domain, so the posts reach the local server only through
			// the proxy.
			String domain = throughProxy ? "http://qtest.example:8080/p/77"
					: "http://127.0.0.1:" + server.getAddress().getPort() + "/p/77";
			JSONObject execution = run.execution(9, 9).put("TestInstances", "301,302").put("ThreadLimit", 1);
			if (throughProxy) {
				execution.put("proxyAddress", "http://127.0.0.1:" + server.getAddress().getPort())
						.put("proxyUserName", "puser").put("proxyPassword", "ppass");
			}
			run.start(TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql")
					+ TalosRun.resource("qtest.sql").replace("QTESTURL", domain), execution);
			assertTrue(run.output, run.output.contains("QTest Status Updated successfully."));
			return posts;
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void postsEachLinkedInstanceToQTest() throws Exception {
		// Direct posts carry only the path and no Proxy-Authorization, which is logged as "null".
		assertEquals(List.of("/api/v3/projects/77/test-runs/11/auto-test-logs bearer qtok null PASSED 301.html",
				"/api/v3/projects/77/test-runs/12/auto-test-logs bearer qtok null FAILED 302.html"), run(false));
	}

	@Test
	public void postsThroughTheProxyWhenOneIsSet() throws Exception {
		// Basic proxy credentials are the Base64 of "user:password".
		String credentials = java.util.Base64.getEncoder().encodeToString("puser:ppass".getBytes());
		// Through the proxy the request line holds the absolute URI, which is what is recorded.
		assertEquals(List.of("http://qtest.example:8080/api/v3/projects/77/test-runs/11/auto-test-logs bearer qtok Basic "
				+ credentials + " PASSED 301.html", "http://qtest.example:8080/api/v3/projects/77/test-runs/12/auto-test-logs "
				+ "bearer qtok Basic " + credentials + " FAILED 302.html"), run(true));
	}
}
