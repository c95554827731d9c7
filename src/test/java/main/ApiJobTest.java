package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ApiJobTest {

	@Test
	public void runsAnApiTestCaseFromMain() throws Exception {
		List<String> requests = new ArrayList<String>();
		// Port 0 takes a free port; the real one is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/items", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A GET has an empty body, hence the double space in "GET  Bearer tok123".
			requests.add(exchange.getRequestMethod() + " " + body + " " + exchange.getRequestHeaders().getFirst("Authorization"));
			// GET is answered 200, anything else 201 with the request body echoed under "created".
			byte[] answer = (exchange.getRequestMethod().equals("GET") ? "{\"status\":\"ok\",\"items\":[]}"
					: "{\"created\":" + body + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 200 : 201, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			TalosRun run = new TalosRun("api");
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/items";
			run.start(TalosRun.resource("project.sql") + TalosRun.resource("items-api.sql").replace("URI", uri),
					run.execution(50, 0));

			// The body must reach the server verbatim, "$" included.
			assertEquals(List.of("GET  Bearer tok123", "POST {\"name\":\"Bob $5\"} Bearer tok123"), requests);
			String report = run.report("reports/TestManagerReport.html");
			assertTrue(report, report.contains("List items Get Passed Status: 200."));
			// The report escapes quotes as &quot;. A 201 still fails the step when an assertion
			// fails.
			assertTrue(report, report.contains("Create item Post Failed Status: 201. Response: {&quot;created&quot;:"
					+ "{&quot;name&quot;:&quot;Bob $5&quot;}} | Assertion 2 failed: response does not contain &quot;Nobody&quot;"));
		} finally {
			server.stop(0);
		}
	}
}
