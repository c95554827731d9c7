package dordaBex;

/**
 * Declares no members, so instances carry no state.
 */
public class SelectElement {
}
