package report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/*
 * Error report written when a cloud device session could not be started.
 */
public class TestSuiteReporter {

	public String testName, testSuiteDescription, AUT, AUTversion, user;
	private String file;

	public TestSuiteReporter(String file) {
		this.file = file;
	}

	/**
	 * Appends (the true flag), so the header and the error land in one file in call order; an
	 * IOException is only printed and that part of the report is lost.
	 */
	private void write(String html) {
		// getAbsoluteFile is needed because a bare file name has no parent, and getParentFile
		// would then return null.
		new File(file).getAbsoluteFile().getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
			writer.write(html);
			writer.write("\n");
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Call this before writeError: it opens body and html, and only writeError closes them. Every
	 * value is escaped through TestReporter.html.
	 */
	public void writeCloudErrorHeader(String location, String duration, String platform, String app,
			String manufacturer, String model, String osVersion) {
		write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Execution error</title></head><body>"
				+ "<h2>Execution error " + TestReporter.html(testName) + "</h2><table border=\"1\">"
				+ "<tr><th>Location</th><td>" + TestReporter.html(location) + "</td></tr><tr><th>Duration</th><td>"
				+ TestReporter.html(duration) + "</td></tr><tr><th>Platform</th><td>" + TestReporter.html(platform)
				+ "</td></tr><tr><th>App</th><td>" + TestReporter.html(app) + "</td></tr><tr><th>Device</th><td>"
				+ TestReporter.html(manufacturer) + " " + TestReporter.html(model) + " " + TestReporter.html(osVersion)
				+ "</td></tr></table>");
	}

	public void writeError(String message, String detail) {
		write("<p style=\"color:#c00\">" + TestReporter.html(message) + "</p><p>" + TestReporter.html(detail)
				+ "</p></body></html>");
	}
}
