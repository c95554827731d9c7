/*
 * Entity kinds; the only one declared is TestCase.
 */
package dordaBex;

public enum EntityEnum {
	TestCase
}
