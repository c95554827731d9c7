/*
 * Extends ComponentEntity with two collections linking an entry to test-case steps and component
 * steps; each starts as an empty ArrayList and can be replaced through its setter.
 */
package dordaBex;

import java.util.ArrayList;
import java.util.Collection;

public class LocatorType extends ComponentEntity
{
    public Collection<TestStep> TestCaseSteps = new ArrayList<TestStep>();
    public Collection<ComponentStep> ComponentSteps = new ArrayList<ComponentStep>();

    /**
     * Returns the field itself, so callers that add to it change this object's state.
     */
    public Collection<TestStep> getTestCaseSteps()
    {
        return TestCaseSteps;
    }
    public void setTestCaseSteps(Collection<TestStep> testCaseSteps)
    {
        // Stores the given reference as is, with no copy or null check, so a null argument makes
        // the getter return null.
        TestCaseSteps = testCaseSteps;
    }
    public Collection<ComponentStep> getComponentSteps()
    {
        return ComponentSteps;
    }
    public void setComponentSteps(Collection<ComponentStep> componentSteps)
    {
        ComponentSteps = componentSteps;
    }




}
