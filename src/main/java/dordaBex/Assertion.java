package dordaBex;

/*
 * An assertion of an API step (Assertions table): its type and the expected value.
 * Types: 1 the response status code equals the expected one, 2 the response body contains the expected text,
 * 3 the response body does not contain it.
 */
public class Assertion {

	public static final int STATUS_CODE = 1;
	public static final int CONTAINS = 2;
	public static final int NOT_CONTAINS = 3;

	public int id;
	public int assertionType;
	public String expected;

	public Assertion(int id, int assertionType, String expected) {
		this.id = id;
		this.assertionType = assertionType;
		this.expected = expected;
	}

	/* null when the assertion holds, otherwise why it does not */
	public String check(int statusCode, String body) {
		switch (assertionType) {
		case STATUS_CODE:
			return String.valueOf(statusCode).equals(expected.trim()) ? null
					: "expected status " + expected + ", got " + statusCode;
		case CONTAINS:
			return body.contains(expected) ? null : "response does not contain \"" + expected + "\"";
		case NOT_CONTAINS:
			return !body.contains(expected) ? null : "response contains \"" + expected + "\"";
		default:
			return "unknown assertion type " + assertionType;
		}
	}
}
