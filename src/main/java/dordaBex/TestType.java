/*
 * Test categories, each bound to a fixed integer id that getType returns.
 */
package dordaBex;

public enum TestType {

    All(0),
    Browser(1),
    Mobile(2),
    Chatbot(3),
    Gherkin(4),
    API(5),
    Gherkin_Mobile(6),
    Desktop(7),
    Hybrid(8);



    private final int typeId;


    private TestType(int typeID) {
        typeId = typeID;
    }


    /**
     * Returns the id given in the constant's declaration; for example, API yields 5.
     */
    public int getType() {
        return typeId;
    }
}
