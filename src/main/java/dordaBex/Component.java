/*
 * Declares the Component class, which has no fields or methods.
 */
package dordaBex;

public class Component {
}
