package dordaBex;

public enum StatusTestInstanceEnum {
	/**
	 * This is the only constant; name() returns "Pending".
	 */
	Pending
}
