/*
 * Declares an empty public class with no fields or methods.
 */
package dordaBex;

public class Javascript {
	
}
