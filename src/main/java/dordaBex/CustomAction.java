/*
 * Declares the CustomAction class, which has no fields or methods.
 */
package dordaBex;

public class CustomAction {
}
