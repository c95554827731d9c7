/*
 * Plain data holder for a test-instance status: an integer Order plus the collection of
 * TestInstance objects in that status, exposed through getters and setters.
 */
package dordaBex;

import java.util.ArrayList;
import java.util.Collection;

public class TestInstanceStatus extends ComponentEntity  {


    public int Order;
    public Collection<TestInstance> TestInstances = new ArrayList<>();

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }


    public Collection<TestInstance> getTestInstances() {
        return TestInstances;
    }

    /**
     * Replaces the whole collection by reference, so passing null leaves getTestInstances
     * returning null.
     */
    public void setTestInstances(Collection<TestInstance> testInstances) {
        TestInstances = testInstances;
    }
}
