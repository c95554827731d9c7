package report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

import dordaBex.EntityEnum;
import main.StepObject;

/*
 * HTML report of one test case or test instance: a header, then one row per step as the steps run.
 * FinishReport closes it.
 */
public class TestReporter {

	public String configBrowser;
	public String testName;
	public String testDescription;
	public String AUT;

	String reportFile;
	EntityEnum entity;
	boolean finalized;
	int passedSteps, failedSteps;

	/**
	 * Backslashes become slashes where '/' is the separator, so Windows-style paths still work.
	 * The old file is deleted because write only appends.
	 */
	public TestReporter(String dir, String fileName, EntityEnum entity) {
		if (File.separatorChar == '/') {
			dir = dir.replace('\\', '/');
		}
		new File(dir).mkdirs();
		this.reportFile = new File(dir, fileName).getPath();
		this.entity = entity;
		new File(reportFile).delete();
	}

	/**
	 * Synchronized so rows from concurrent callers do not interleave. Each call reopens the file
	 * in append mode. I/O errors are printed, not thrown, so a report failure never stops the run.
	 */
	synchronized void write(String html) {
		try (FileWriter writer = new FileWriter(reportFile, StandardCharsets.UTF_8, true)) {
			writer.write(html);
			writer.write("\n");
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Every text inserted into the page goes through this. Null becomes an empty string.
	 */
	static String html(String text) {
		return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
	}

	/**
	 * Null, empty or "N/A" gives "N/A". Otherwise the link is a file: URI and the link text is
	 * only the file name.
	 */
	static String link(String path) {
		if (path == null || path.isEmpty() || path.equals("N/A")) {
			return "N/A";
		}
		return "<a href=\"" + new File(path).toURI() + "\">" + html(new File(path).getName()) + "</a>";
	}

	static String result(boolean status) {
		return status ? "<td class=\"passed\">Passed</td>" : "<td class=\"failed\">Failed</td>";
	}

	/**
	 * The steps table is left open so later rows append into it.
	 */
	public void writeShortHeader() {
		write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + html(testName) + "</title>"
				+ "<style>body{font-family:Arial,sans-serif;font-size:13px} table{border-collapse:collapse;width:100%}"
				+ " td,th{border:1px solid #999;padding:4px} th{background:#345;color:#fff} .passed{color:#080}"
				+ " .failed{color:#c00} .iteration{background:#ddd;font-weight:bold} .component{background:#eef}"
				+ " .custom{background:#f8f8f8}</style></head><body>");
		write("<h2>" + html(entity == EntityEnum.TestCase ? "Test Case Report" : "Report") + ": " + html(testName)
				+ "</h2>");
		write("<table><tr><th>Description</th><td>" + html(testDescription) + "</td></tr><tr><th>AUT</th><td>"
				+ html(AUT) + "</td></tr><tr><th>Browser</th><td>" + html(configBrowser) + "</td></tr><tr><th>Date</th><td>"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</td></tr></table><br>");
		write("<table id=\"steps\"><tr><th>#</th><th>Description</th><th>Action</th><th>Value</th><th>Locator</th>"
				+ "<th>Result</th><th>Comments</th><th>Screenshot</th></tr>");
	}

	public void writeError(String message) {
		// colspan 8 spans the eight columns of the steps table.
		write("<tr><td colspan=\"8\" class=\"failed\">ERROR: " + html(message) + "</td></tr>");
	}

	public void writeIteration(int iteration) {
		write("<tr class=\"iteration\"><td colspan=\"8\">Iteration " + iteration + "</td></tr>");
	}

	public void writeIterationSkipped(int iteration) {
		write("<tr class=\"iteration\"><td colspan=\"8\">Iteration " + iteration + " skipped</td></tr>");
	}

	public void writeComponentHeader(int stepNumber, String description, String action, int componentId) {
		write("<tr class=\"component\"><td>" + stepNumber + "</td><td>" + html(description) + "</td><td>"
				+ html(action) + "</td><td colspan=\"5\">Component " + componentId + "</td></tr>");
	}

	public void writeCustomHeader(String text, String path) {
		write("<tr class=\"custom\"><td></td><td colspan=\"6\"><b>" + html(text) + "</b></td><td>" + link(path)
				+ "</td></tr>");
	}

	public void writeRow(String stepNumber, StepObject step, String comments, boolean status, String screenshotFile,
			String value, String path, boolean skipped) {
		// Skipped rows still count as passed or failed according to status.
		if (status)
			passedSteps++;
		else
			failedSteps++;
		// A non-empty path takes precedence over screenshotFile.
		String screenshot = path != null && !path.isEmpty() ? path : screenshotFile;
		write("<tr><td>" + html(stepNumber) + "</td><td>" + html(step.getDescription()) + "</td><td>"
				+ html(step.getAction()) + "</td><td>" + html(value) + "</td><td>" + html(step.getLocatorValue())
				+ "</td>" + (skipped ? "<td>Skipped</td>" : result(status)) + "<td>" + html(comments) + "</td><td>"
				+ link(screenshot) + "</td></tr>");
	}

	public void writeCA(String stepNumber, int subStep, String comments, boolean status, String path, boolean flag) {
		// The sub-step is numbered "stepNumber.subStep", e.g. step "3", sub-step 2 gives "3.2".
		write("<tr class=\"custom\"><td>" + html(stepNumber) + "." + subStep + "</td><td colspan=\"4\">"
				+ html(comments) + "</td>" + result(status) + "<td></td><td>" + link(path) + "</td></tr>");
	}

	public void writeCA(String text, boolean passed) {
		write("<tr class=\"custom\"><td></td><td colspan=\"4\">" + html(text) + "</td>" + result(passed)
				+ "<td></td><td></td></tr>");
	}
}
