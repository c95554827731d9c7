package report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * TestSuiteReport.html of a test set: a header, one row per test instance, the totals and a chart.
 */
public class TestSetReporter {

	private String htmlPath;
	private String testName, testSuiteDescription, user, AUT, AUTversion;
	/**
	 * Rows are buffered apart from the page so they land inside the instances table at
	 * writeMainInformation. Nothing reaches disk until close.
	 */
	private StringBuilder rows = new StringBuilder();
	private StringBuilder page = new StringBuilder();
	private int passed, failed, pending, notExecuted;

	public TestSetReporter(String htmlPath) {
		if (File.separatorChar == '/') {
			htmlPath = htmlPath.replace('\\', '/');
		}
		this.htmlPath = htmlPath;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public void setTestSuiteDescription(String testSuiteDescription) {
		this.testSuiteDescription = testSuiteDescription;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setAUT(String aUT) {
		AUT = aUT;
	}

	public void setAUTversion(String aUTversion) {
		AUTversion = aUTversion;
	}

	public void writeHeader() {
		page.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(TestReporter.html(testName))
				.append("</title><style>body{font-family:Arial,sans-serif;font-size:13px} table{border-collapse:collapse}")
				.append(" td,th{border:1px solid #999;padding:4px} th{background:#345;color:#fff} .passed{color:#080}")
				.append(" .failed{color:#c00}</style></head><body>\n<h2>Test Suite Report: ")
				.append(TestReporter.html(testName)).append("</h2>\n<table><tr><th>Description</th><td>")
				.append(TestReporter.html(testSuiteDescription)).append("</td></tr><tr><th>AUT</th><td>")
				.append(TestReporter.html(AUT)).append(" ").append(TestReporter.html(AUTversion))
				.append("</td></tr><tr><th>User</th><td>").append(TestReporter.html(user))
				.append("</td></tr><tr><th>Date</th><td>")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("</td></tr></table><br>\n");
	}

	/**
	 * A non-empty tsResult replaces the pass/fail cell and goes in as HTML as given. tsResult must
	 * not be null. When it is empty, passed must not be null, because it is unboxed.
	 */
	public void writeRow(String number, String name, Boolean passed, String reportPath, String tsResult,
			String duration, String testInstanceId) {
		String result;
		if (!tsResult.isEmpty()) {
			result = "<td>" + tsResult + "</td>";
		} else {
			result = TestReporter.result(passed);
		}
		rows.append("<tr id=\"").append(TestReporter.html(testInstanceId)).append("\"><td>")
				.append(TestReporter.html(number)).append("</td><td>").append(TestReporter.html(name)).append("</td>")
				.append(result).append("<td>").append(TestReporter.html(duration)).append("</td><td>")
				.append(TestReporter.link(reportPath)).append("</td></tr>\n");
	}

	/**
	 * Only rows written before this call appear. Later writeRow calls never reach the page.
	 */
	public void writeMainInformation() {
		page.append("<table id=\"instances\"><tr><th>#</th><th>Test case</th><th>Result</th><th>Duration</th>")
				.append("<th>Report</th></tr>\n").append(rows).append("</table><br>\n");
	}

	/**
	 * The counts are kept for the chart, so this must run before writeJavascriptCode or the chart
	 * sees zeros.
	 */
	public void chartInformation(int passed, int failed, int pending, int notExecuted, String totalDuration) {
		this.passed = passed;
		this.failed = failed;
		this.pending = pending;
		this.notExecuted = notExecuted;
		page.append("<table id=\"totals\"><tr><th>Passed</th><th>Failed</th><th>Pending</th><th>Not executed</th>")
				.append("<th>Total duration</th></tr><tr><td>").append(passed).append("</td><td>").append(failed)
				.append("</td><td>").append(pending).append("</td><td>").append(notExecuted).append("</td><td>")
				.append(TestReporter.html(totalDuration)).append("</td></tr></table><br>\n");
	}

	/**
	 * Each slice spans 2π·value/total radians. For example, 3 passed and 1 failed give 3π/2 and
	 * π/2. With a total of 0 the loop draws nothing.
	 */
	public void writeJavascriptCode(String htmlPath) {
		page.append("<canvas id=\"chart\" width=\"200\" height=\"200\"></canvas>\n<script>\n")
				.append("var values = [").append(passed).append(", ").append(failed).append(", ").append(pending)
				.append(", ").append(notExecuted).append("], colors = ['#080', '#c00', '#fa0', '#999'];\n")
				.append("var total = values.reduce(function (a, b) { return a + b; }, 0), start = 0;\n")
				.append("var ctx = document.getElementById('chart').getContext('2d');\n")
				.append("for (var i = 0; i < values.length && total > 0; i++) {\n")
				.append("  ctx.beginPath(); ctx.moveTo(100, 100); ctx.fillStyle = colors[i];\n")
				.append("  ctx.arc(100, 100, 90, start, start + 2 * Math.PI * values[i] / total); ctx.fill();\n")
				.append("  start += 2 * Math.PI * values[i] / total;\n}\n</script>\n");
	}

	/**
	 * The whole page is written in one go, replacing any existing file. getAbsoluteFile gives a
	 * bare file name a parent directory to create. Errors are printed, not thrown.
	 */
	public void close() {
		page.append("</body></html>\n");
		new File(htmlPath).getAbsoluteFile().getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(htmlPath, StandardCharsets.UTF_8)) {
			writer.write(page.toString());
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
	}
}
