/*
 * Kinds of application under test: native, web or hybrid.
 */
package dordaBex;

public enum ApplicationTypeEnum {
	Native, Web, Hybrid
}
