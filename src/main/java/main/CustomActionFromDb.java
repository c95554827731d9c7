package main;

/*
 * A custom action's Java source as kept in CustomAction.Code.
 */
public class CustomActionFromDb {

	private String code;

	/**
	 * The code is stored as given; null is accepted and returned unchanged by getCode.
	 */
	public CustomActionFromDb(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
