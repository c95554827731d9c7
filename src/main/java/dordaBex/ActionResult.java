package dordaBex;

import java.util.ArrayList;
import java.util.List;

/*
 * Outcome of one step: status, comments, screenshot, values to save in the datasheets,
 * custom action sub-steps and the test instance step row.
 */
public class ActionResult {

	public boolean status;
	public String comments;
	public String screenShot;
	public String columnName;
	public String propertyValue;
	/**
	 * Start empty rather than null, so they can be read without a null check; Custom replaces both
	 * with the lists from the custom action's own result.
	 */
	public List<String> ColumnNames = new ArrayList<String>();
	public List<String> PropertyValues = new ArrayList<String>();
	/**
	 * Null for every non-custom step, because DriverHandler passes null steps when it fills a
	 * result.
	 */
	public List<CustomStep> steps;
	public TestInstanceStep testInstanceStep;
	/**
	 * Starts empty, not null.
	 */
	private String path = "";
	private boolean skippedStep;
	private boolean stepFailure;

	public ActionResult() {
	}

	public TestInstanceStep getTestInstanceStep() {
		return testInstanceStep;
	}

	public void setTestInstanceStep(TestInstanceStep testInstanceStep) {
		this.testInstanceStep = testInstanceStep;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean getSkippedStep() {
		return skippedStep;
	}

	public boolean getStepFailure() {
		return stepFailure;
	}

	public void setStepFailure(boolean stepFailure) {
		this.stepFailure = stepFailure;
	}

	public boolean isStatus() {
		return status;
	}

	public String getComments() {
		return comments;
	}

	public String getScreenShot() {
		return screenShot;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public List<String> getColumnNames() {
		return ColumnNames;
	}

	public List<String> getPropertyValues() {
		return PropertyValues;
	}

	public List<CustomStep> getSteps() {
		return steps;
	}
}
