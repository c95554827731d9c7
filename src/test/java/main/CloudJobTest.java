package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class CloudJobTest {

	@Test
	public void runsAWebInstanceOnSauceLabsWithItsCloudSettings() throws Exception {
		int driverPort;
		// The socket is closed before chromedriver starts so it can bind the port; another process
		// could take it in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			driverPort = socket.getLocalPort();
		}
		// chromedriver must be on PATH. The /wd/hub base lets forwarded paths pass through
		// unchanged.
		Process chromedriver = new ProcessBuilder("chromedriver", "--port=" + driverPort, "--url-base=/wd/hub").start();
		// the SauceLabs hub: records the new session and hands every command on to chromedriver
		List<String> sessions = new CopyOnWriteArrayList<String>();
		HttpServer hub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hub.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (exchange.getRequestURI().getPath().equals("/wd/hub/session")) {
				// Whitespace is stripped so the contains checks do not depend on the JSON layout.
				sessions.add(new String(body).replaceAll("\\s", ""));
			}
			HttpURLConnection driver = (HttpURLConnection) new URL("http://127.0.0.1:" + driverPort
					+ exchange.getRequestURI()).openConnection();
			driver.setRequestMethod(exchange.getRequestMethod());
			// Output is enabled only when there is a body: with setDoOutput(true)
			// HttpURLConnection turns a GET into a POST.
			if (body.length > 0) {
				driver.setDoOutput(true);
				driver.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = driver.getOutputStream()) {
					out.write(body);
				}
			}
			int code = driver.getResponseCode();
			// Below 400 the body comes from getInputStream; from 400 up, getInputStream throws, so
			// the error stream is read.
			byte[] answer = (code < 400 ? driver.getInputStream() : driver.getErrorStream()).readAllBytes();
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		hub.start();
		try {
			TalosRun run = new TalosRun("clouds");
			run.write("greeting.html", TalosRun.resource("greeting.html"));
			run.start(TalosRun.resource("project.sql") + TalosRun.resource("shop-android.sql") + TalosRun.resource("clouds.sql")
					.replace("DEVICEHUB", "http://127.0.0.1:4723/wd/hub").replace("HUBPORT", "0")
					.replace("HUB", "http://127.0.0.1:" + hub.getAddress().getPort() + "/wd/hub"),
					run.execution(11, 11).put("TestInstances", "502").put("ThreadLimit", 1));

			// Only one session is expected to be opened on the hub.
			assertEquals(1, sessions.size());
			assertTrue(sessions.get(0), sessions.get(0).contains("\"username\":\"sluser\""));
			assertTrue(sessions.get(0), sessions.get(0).contains("\"accessKey\":\"slkey\""));
			assertTrue(sessions.get(0), sessions.get(0).contains("\"sauce:options\":\"{}\""));
			assertEquals(List.of("Passed", "Passed"), run.query("SELECT Status FROM TestInstanceSteps ORDER BY StepNumber"));
		} finally {
			hub.stop(0);
			chromedriver.destroy();
		}
	}
}
