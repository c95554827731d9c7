/*
 * Declares the ComponentStep class, which has no fields or methods.
 */
package dordaBex;

public class ComponentStep {
}
