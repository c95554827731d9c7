/*
 * User roles, each with a fixed int; Administrator maps to 1.
 */
package dordaBex;

public enum RolesEnum {

    Administrator(1);

    private final int value;

    private RolesEnum(int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
