/*
 * Reads cloud settings for one host configuration through a connection that the caller owns and
 * leaves open. It reads the SauceLabs name-value pairs and the user and credentials columns of
 * HOSTCONFIGURATION. Each call runs one prepared query and closes its statement and result set.
 */
package dordaBex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/*
 * Cloud credentials of a host configuration (HOSTCONFIGURATION.[User] and credentials) and the SauceLabs
 * capabilities kept for it (SauceLabsSettings).
 */
public class CloudSettings {

	public CloudSettings() {
	}

	public HashMap<String, String> getSauceLabsSettings(Connection connection, int hostConfigurationId)
			throws SQLException {
		HashMap<String, String> settings = new HashMap<String, String>();
		try (PreparedStatement statement = connection
				.prepareStatement("SELECT Name, Value FROM SauceLabsSettings WHERE HostConfigurationId = ?")) {
			statement.setInt(1, hostConfigurationId);
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					// If a Name repeats, the value from the last row read is kept.
					settings.put(result.getString("Name"), result.getString("Value"));
				}
			}
		}
		return settings;
	}

	private String hostConfigurationValue(Connection connection, int hostConfigurationId, String column)
			throws SQLException {
		try (PreparedStatement statement = connection
				.prepareStatement("SELECT " + column + " FROM HOSTCONFIGURATION WHERE Id = ?")) {
			statement.setInt(1, hostConfigurationId);
			try (ResultSet result = statement.executeQuery()) {
				// A missing row and a NULL value both give an empty string, never null.
				return result.next() && result.getString(1) != null ? result.getString(1) : "";
			}
		}
	}

	public String getUserName(Connection connection, int hostConfigurationId) throws SQLException {
		// User is in brackets because it is a reserved word in SQL Server.
		return hostConfigurationValue(connection, hostConfigurationId, "[User]");
	}

	public String getAccessKey(Connection connection, int hostConfigurationId) throws SQLException {
		return hostConfigurationValue(connection, hostConfigurationId, "credentials");
	}
}
