/*
 * Holds a datasheet's id and name; only the id can be read back.
 */
package dordaBex;

public class DataSheet {

	private int id;
	private String name;

	public DataSheet() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
