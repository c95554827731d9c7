package main;

import java.util.List;

import dordaBex.Assertion;

/**
 * Holds one test step. Its skip flag can be forced on when an action that needs a value is given
 * an empty one.
 */
public class StepObject {
	
	int stepNumber;
	boolean skipstep;
	/**
	 * This is kept apart from skipstep so that a forced skip can later be undone.
	 */
	boolean configuredSkipstep; // the skip the step was configured with
	String description;
	String action;
	String value;
	String locatorType;
	String locatorValue;
	boolean screenshot;
	String objectDictionary;
	int componentId;
	String stepSection;
	public int id;
	String userSays;
	String botSays;
	List<Assertion> assertion;
	Integer imageId;

	int testCaseType;
	String WaitForCondition;
	int TimeoutWaitForCondition;
	
	boolean IsEncrypted;

	public boolean getIsEncrypted() {
		return IsEncrypted;
	}

	public void setIsEncrypted(boolean isEncrypted) {
		IsEncrypted = isEncrypted;
	}

	public int getTestCaseType() {
		return testCaseType;
	}

	public void setTestCaseType(int testCaseType) {
		this.testCaseType = testCaseType;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer id) {
		this.imageId = id;
	}

	public List<Assertion> getAssertion() {
		return assertion;
	}

	public void setAssertion(List<Assertion> assertion) {
		this.assertion = assertion;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the skiptest
	 */
	public boolean getSkipStep() {
		return skipstep;
	}

	/**
	 * @param skipStep the skiptest to set
	 */
	public void setSkipStep(boolean skipStep) {
		this.skipstep = skipStep;
	}

	/**
	 * @return the stepNumber
	 */
	public int getStepNumber() {
		return stepNumber;
	}

	/**
	 * @param stepNumber the stepNumber to set
	 */
	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the locatorType
	 */
	public String getLocatorType() {
		return locatorType;
	}

	/**
	 * @param locatorType the locatorType to set
	 */
	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}

	/**
	 * @return the locatorValue
	 */
	public String getLocatorValue() {
		return locatorValue;
	}

	/**
	 * @param locatorValue the locatorValue to set
	 */
	public void setLocatorValue(String locatorValue) {
		this.locatorValue = locatorValue;
	}

	/**
	 * @return the screenshot
	 */
	public boolean getScreenshot() {
		return screenshot;
	}

	/**
	 * @param screenshot the screenshot to set
	 */
	public void setScreenshot(boolean screenshot) {
		this.screenshot = screenshot;
	}

	/**
	 * @return the objectDictionary
	 */
	public String getObjectDictionary() {
		return objectDictionary;
	}

	/**
	 * @param objectDictionary the objectDictionary to set
	 */
	public void setObjectDictionary(String objectDictionary) {
		this.objectDictionary = objectDictionary;
	}
	
	/**
	 * @return the componentId
	 */
	public int getComponentId() {
		return componentId;
	}

	/**
	 * @param componentId the componentId to set
	 */
	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}
	
	/**
	 * @return the stepSection
	 */
	public String getStepSection() {
		return stepSection;
	}

	/**
	 * @param stepSection the stepSection to set
	 */
	public void setStepSection(String stepSection) {
		this.stepSection = stepSection;
	}
	
	/**
	 * @return the userSays
	 */
	public String getUserSays() {
		return userSays;
	}

	/**
	 * @param userSays the userSays to set
	 */
	public void setUserSays(String userSays) {
		this.userSays = userSays;
	}
	
	/**
	 * @return the botSays
	 */
	public String getBotSays() {
		return botSays;
	}

	/**
	 * @param botSays the botSays to set
	 */
	public void setBotSays(String botSays) {
		this.botSays = botSays;
	}

	
	/**
	 * @return the WaitForCondition
	 */
	public String getWaitForCondition() {
		return WaitForCondition;
	}

	/**
	 * @param condition the WaitForCondition to set
	 */
	public void setWaitForCondition(String condition) {
		this.WaitForCondition = condition;
	}

	/**
	 * @return the TimeoutWaitForCondition
	 */
	public int getTimeoutWaitForCondition() {
		return TimeoutWaitForCondition;
	}

	/**
	 * @param timeOut the TimeoutWaitForCondition to set
	 */
	public void setTimeoutWaitForCondition(int timeOut) {
		this.TimeoutWaitForCondition = timeOut;
	}

	/**
	 * imageId arrives as a primitive int and is boxed, so this constructor never stores a null
	 * image id. Only setImageId can set it to null.
	 */
	public StepObject(int stepNumber,boolean skipstep,String description, String action, String value, String locatorType, String locatorValue,
			boolean screenshot, String objectDictionary, int componentId, String stepSection, int id, String userSays,
			String botSays,int imageId,int testCaseType,String WaitForCondition,int TimeoutWaitForCondition, boolean IsEncrypted) {
		this.stepNumber = stepNumber;
		this.skipstep = skipstep;
		this.configuredSkipstep = skipstep;
		this.description = description;
		this.action = action;
		this.value = value;
		this.locatorType = locatorType;
		this.locatorValue = locatorValue;
		this.screenshot = screenshot;
		this.objectDictionary = objectDictionary;
		this.componentId = componentId;
		this.stepSection = stepSection;
		this.id = id;
		this.userSays = userSays;
		this.botSays = botSays;
		this.imageId = imageId;
		this.testCaseType = testCaseType;
		this.WaitForCondition = WaitForCondition;
		this.TimeoutWaitForCondition = TimeoutWaitForCondition;
		this.IsEncrypted = IsEncrypted;

		// Actions that require a value are skipped when the value is empty
		if(CastToSeleniumAction.getListActionsIfValueExist().contains(this.action.toString()) && this.value.length() == 0) {
			this.skipstep = true;
		}else {
			this.skipstep = skipstep;
		}
	}

	/**
	 * Recomputes the skip flag for a replacement value without storing that value. An empty
	 * newValue on an action in the list forces a skip. Otherwise the configured flag is restored,
	 * which clears any earlier forced skip. newValue must not be null.
	 */
	public void ValidateActionIfValueExistSkip (String newValue){

		if (CastToSeleniumAction.getListActionsIfValueExist().contains(this.action.toString()) && newValue.length() == 0)
			this.skipstep = true;
		else
			this.skipstep = configuredSkipstep;
	}

}
