/*
 * Holds one step result as public fields with setters, and getters only for the instance id and
 * the value. Input and Output have no setters and are assigned directly, as DriverHandlerAPI does
 * with the request body and the response.
 */
package dordaBex;

/*
 * One row of TestInstanceSteps: the result of a step run by a test instance.
 */
public class TestInstanceStep {

	public int TestInstanceID;
	public int Iteration;
	/**
	 * Stored as a double, so a fraction such as 2.5 fits; an int argument widens to it.
	 */
	public double StepNumber;
	public String Description;
	public String Action;
	public String Value;
	public String LocatorType;
	public String Locator;
	public String Status;
	public String Comments;
	/**
	 * A String, and DriverHandlerAPI puts a timestamp here.
	 */
	public String Duration;
	public String ScreenshotPath;
	public String Input;
	public String Output;

	public int getTestInstanceID() {
		return TestInstanceID;
	}

	public void setTestInstanceID(int testInstanceID) {
		TestInstanceID = testInstanceID;
	}

	public void setIteration(int iteration) {
		Iteration = iteration;
	}

	public void setStepNumber(double stepNumber) {
		StepNumber = stepNumber;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setAction(String action) {
		Action = action;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public void setScreenshotPath(String screenshotPath) {
		ScreenshotPath = screenshotPath;
	}

	public void setLocatorType(String locatorType) {
		LocatorType = locatorType;
	}

	public void setLocator(String locator) {
		Locator = locator;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setComments(String comments) {
		Comments = comments;
	}
}
