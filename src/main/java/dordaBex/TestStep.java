/*
 * Data holder for one step of a test case, pairing each related entity's integer id with an
 * optional object reference. The public fields and their getters and setters read and write the
 * same storage. The one method with logic is getStatus, which reports Pending when no status has
 * been stored. Setting an id does not update the matching object reference, and setting an object
 * does not update the id, so callers must keep each pair in step.
 */
package dordaBex;

import java.util.ArrayList;
import java.util.List;

public class TestStep extends ComponentEntity {


    public int TempId;
    public int StepNumber;
    public String Description;
    public String Locator;
    public String Value;
    public boolean Screenshot;
    public int StepSectionId;
    public int ObjectDictionaryId;
    private String status;
    /**
     * The field that getStatus and setStatus actually read and write; it may hold null or an empty
     * string, which getStatus maps to Pending.
     */
    public String Status;

    /**
     * Each id below sits beside an object of the matching type; the two are stored independently
     * and nothing here checks that they agree.
     */
    public int TestCaseId;
    public TestCase TestCase;
    public int ActionId;
    public STAAction Action;
    public int ComponentId;
    public Component Component;
    public int CustomActionId;
    public CustomAction CustomAction;
    public int LocatorTypeId;
    public LocatorType LocatorType;

    /**
     * Starts as an empty list so getParameters returns a usable list on a new step until
     * setParameters replaces it.
     */
    public List<Parameter> Parameters = new ArrayList<>();

    public ObjectDictionary ObjectDictionary;

    /**
     * Substitutes the Pending constant's name when Status is null or empty, so a fresh step reads
     * as "Pending" while its field still holds null. Any other stored text, including whitespace,
     * is returned unchanged.
     */
    public String getStatus() {
        if (isNullOrEmpty(Status))
            return StatusTestInstanceEnum.Pending.toString();
        else
            return Status;
    }

    /**
     * Stores the value as given with no validation; storing null or "" makes getStatus fall back
     * to Pending again.
     */
    public void setStatus(String status) {
        Status = status;
    }


    public int getTempId() {
        return TempId;
    }

    public void setTempId(int tempId) {
        TempId = tempId;
    }

    public int getStepNumber() {
        return StepNumber;
    }

    public void setStepNumber(int stepNumber) {
        StepNumber = stepNumber;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLocator() {
        return Locator;
    }

    public void setLocator(String locator) {
        Locator = locator;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public boolean isScreenshot() {
        return Screenshot;
    }

    public void setScreenshot(boolean screenshot) {
        Screenshot = screenshot;
    }

    public int getStepSectionId() {
        return StepSectionId;
    }

    public void setStepSectionId(int stepSectionId) {
        StepSectionId = stepSectionId;
    }

    public int getObjectDictionaryId() {
        return ObjectDictionaryId;
    }

    public void setObjectDictionaryId(int objectDictionaryId) {
        ObjectDictionaryId = objectDictionaryId;
    }

    public int getTestCaseId() {
        return TestCaseId;
    }

    public void setTestCaseId(int testCaseId) {
        TestCaseId = testCaseId;
    }

    public TestCase getTestCase() {
        return TestCase;
    }

    public void setTestCase(TestCase testCase) {
        TestCase = testCase;
    }

    public int getActionId() {
        return ActionId;
    }

    public void setActionId(int actionId) {
        ActionId = actionId;
    }

    public STAAction getAction() {
        return Action;
    }

    public void setAction(STAAction action) {
        Action = action;
    }

    public int getComponentId() {
        return ComponentId;
    }

    public void setComponentId(int componentId) {
        ComponentId = componentId;
    }

    public Component getComponent() {
        return Component;
    }

    public void setComponent(Component component) {
        Component = component;
    }

    public int getCustomActionId() {
        return CustomActionId;
    }

    public void setCustomActionId(int customActionId) {
        CustomActionId = customActionId;
    }

    public CustomAction getCustomAction() {
        return CustomAction;
    }

    public void setCustomAction(CustomAction customAction) {
        CustomAction = customAction;
    }

    public int getLocatorTypeId() {
        return LocatorTypeId;
    }

    public void setLocatorTypeId(int locatorTypeId) {
        LocatorTypeId = locatorTypeId;
    }

    public LocatorType getLocatorType() {
        return LocatorType;
    }

    public void setLocatorType(LocatorType locatorType) {
        LocatorType = locatorType;
    }

    /**
     * Returns the stored list itself, so adding or removing parameters through the result changes
     * this step.
     */
    public List<Parameter> getParameters() {
        return Parameters;
    }

    /**
     * Replaces the list by reference; passing null makes getParameters return null.
     */
    public void setParameters(List<Parameter> parameters) {
        Parameters = parameters;
    }


    public ObjectDictionary getObjectDictionary() {
        return ObjectDictionary;
    }

    public void setObjectDictionary(ObjectDictionary objectDictionary) {
        ObjectDictionary = objectDictionary;
    }


}
