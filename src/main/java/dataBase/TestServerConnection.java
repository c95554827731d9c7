/*
 * Reads a test set from a SQL Server test repository: the ids of its instances in Number order,
 * and one JSON object with the set's execution data. Each public method opens its own connection
 * through connect and closes it before returning. getTestInstances prints most failures and
 * returns what it collected so far, while getTestSetExecutionData lets every failure reach the
 * caller.
 */
package dataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * Reads a test set from the test repository on a server, for the start argument
 * Server#Location#ProjectId#TestSetId#JarThreads: its instances in order and the data of its execution file.
 */
public class TestServerConnection {

	public TestServerConnection() {
	}

	private Connection connect(String server) throws Exception {
		String[] hostAndPort = server.split(",");
		// A server written as "host,port" becomes host:port. Any other value gets the SQL Server
		// default port, so dbhost becomes dbhost:1433, and a value with two commas is kept whole
		// with :1433 added.
		String host = hostAndPort.length == 2 ? hostAndPort[0] + ":" + hostAndPort[1] : server + ":1433";
		return new DbConnection().getConnection("jdbc:sqlserver://" + host
				+ ";databaseName=STA.Db;user=example_user;password=<DB_PASSWORD>"
				+ ";Integrated Security=False;Connect Timeout=30;Encrypt=False;TrustServerCertificate=False");
	}

	public List<String> getTestInstances(String server, String projectId, String testSetId)
			throws ClassNotFoundException {
		List<String> instances = new ArrayList<String>();
		try (Connection connection = connect(server);
				PreparedStatement statement = connection
						.prepareStatement("SELECT Id FROM TestInstance WHERE TestExecutionId = ? ORDER BY Number")) {
			statement.setInt(1, Integer.parseInt(testSetId));
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					instances.add(result.getString("Id"));
				}
			}
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is rethrown so the caller can tell it apart. Other failures,
			// such as a non-numeric testSetId, are only printed and give an empty or partial list.
			throw e;
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		return instances;
	}

	public JSONObject getTestSetExecutionData(String server, String projectId, String testSetId) throws Exception {
		JSONObject data = new JSONObject();
		try (Connection connection = connect(server);
				PreparedStatement statement = connection.prepareStatement("SELECT TE.Id, TE.Name, TE.Description, "
						+ "TE.AUT, TE.AUTVersion, TE.Browser, TE.LoggedUser, P.Id AS ProjectId, P.PrefixParameter, "
						+ "P.PrefixGlobalParameter, (SELECT Value FROM ProjectSettings PS WHERE PS.ProjectId = P.Id "
						+ "AND PS.Name = 'AppConfigPath') AS AppConfigPath "
						+ "FROM TestExecution TE, PROJECT P WHERE TE.Id = ? AND P.Id = ?")) {
			statement.setInt(1, Integer.parseInt(testSetId));
			statement.setInt(2, Integer.parseInt(projectId));
			try (ResultSet result = statement.executeQuery()) {
				// The filter on both ids gives at most one row, and no row means either id does
				// not exist.
				if (!result.next()) {
					throw new Exception("Test set " + testSetId + " not found in project " + projectId);
				}
				for (String key : new String[] { "Id", "ProjectId" }) {
					// getInt returns 0 for a SQL NULL id.
					data.put(key, result.getInt(key));
				}
				for (String key : new String[] { "Name", "Description", "AUT", "AUTVersion", "Browser", "LoggedUser",
						"PrefixParameter", "PrefixGlobalParameter", "AppConfigPath" }) {
					// NULL text columns are stored as empty strings, so every one of these keys is
					// present in the result.
					data.put(key, result.getString(key) == null ? "" : result.getString(key));
				}
			}
		}
		// the test set's instances bring their own host configurations: no device or cloud for the whole set
		for (String key : new String[] { "Port", "Platform", "Version", "Device", "DeviceVersion", "DeviceBrand",
				"UDID", "cloudType", "username", "authKey", "location" }) {
			data.put(key, "");
		}
		data.put("duration", 0);
		return data;
	}
}
