package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PCloudyJobTest {

	@Test
	public void runsAnAndroidAppTestCaseOnABookedPCloudyDevice() throws Exception {
		// The device key is |-separated; the booking records it joined with _.
		JSONArray bookings = TalosRun.device("Samsung|GalaxyS10|Android|10").bookings;
		TalosRun run = new TalosRun("pcloudy");
		run.write("shop.apk", TalosRun.resource("shop-app.xml"));
		// App is a bare file name; the output must show it resolved to the path inside the run
		// folder.
		run.start(TalosRun.resource("project.sql") + TalosRun.resource("shop-android.sql"), run.execution(70, 0)
				.put("Browser", "Mobile").put("Platform", "Android").put("cloudType", "pCloudy")
				.put("username", "tester@example.com").put("authKey", "key123").put("location", "http://127.0.0.1:4723")
				.put("duration", 15).put("deviceName", "GalaxyS10").put("DeviceBrand", "Samsung").put("Version", "10")
				.put("App", "shop.apk").put("packageName", "com.demo.shop").put("activityName", ".Main"));

		assertTrue(run.output, run.output.contains("Uploading App: " + run.file("shop.apk").getPath()));
		String report = run.report("reports/TestManagerReport.html");
		assertTrue(report, report.contains("Greeting holds VerifyText Hello Bob greeting Passed"));
		assertTrue(report, report.contains("Not found in element"));
		// Only the last booking is checked, and it must be released after the run.
		JSONObject booking = bookings.getJSONObject(bookings.length() - 1);
		assertEquals("Samsung_GalaxyS10_Android_10", booking.getString("device"));
		assertEquals("released", booking.getString("state"));
	}
}
