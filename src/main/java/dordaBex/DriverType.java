/*
 * Lists driver kinds, each carrying a display string from getValue that can differ from its name,
 * e.g. IE gives "Internet Explorer".
 */
package dordaBex;

public enum DriverType {
	Nihil("Nihil"), IE("Internet Explorer"), Chrome("Chrome"), FireFox("FireFox"), MSEdge("Edge"), Mobile("Mobile"), Safari("Safari"), iphone_Safari("iphone_Safari"),ipad_Safari("ipad_Safari"), Desktop("Desktop");

	private final String value;

	private DriverType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
