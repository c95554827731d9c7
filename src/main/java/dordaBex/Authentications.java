package dordaBex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Authentication of the requests of an API test case (TestCaseAuthentication): Basic (user and password)
 * or Bearer (token). No row: the requests go without authentication.
 */
public class Authentications {

	public String type = "";
	public String userName = "";
	public String password = "";
	public String token = "";

	public Authentications() {
	}

	public Authentications AuthenticationFromDb(Connection connection, int testCaseId) throws SQLException {
		Authentications auth = new Authentications();
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT AuthType, UserName, Password, Token FROM TestCaseAuthentication WHERE TestCaseId = ?")) {
			statement.setInt(1, testCaseId);
			try (ResultSet result = statement.executeQuery()) {
				if (result.next()) {
					auth.type = result.getString("AuthType");
					auth.userName = result.getString("UserName");
					auth.password = result.getString("Password");
					auth.token = result.getString("Token");
				}
			}
		}
		return auth;
	}
}
