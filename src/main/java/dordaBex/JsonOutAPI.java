/*
 * Pairs a numeric id with a JSON output string, exposed both as public fields and through getters
 * and setters.
 */
package dordaBex;

public class JsonOutAPI {
	
	public JsonOutAPI(int id, String jsonOut) {
		super();
		this.id = id;
		this.jsonOut = jsonOut;
	}
	public int id; 
	public String jsonOut; 
	/**
	 * Not set by the constructor and has no accessor, so it stays 0 unless assigned directly.
	 */
	public int testInstanceId;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getJsonOut() {
		return jsonOut;
	}
	public void setJsonOut(String jsonOut) {
		this.jsonOut = jsonOut;
	}

}
