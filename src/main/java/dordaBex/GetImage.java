/*
 * Loads image bytes from the ImageRepository table by id, using a connection that the caller
 * supplies and the object keeps.
 */
package dordaBex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Images of the image repository, used by desktop (SikuliX) steps.
 */
public class GetImage {

	Connection connection;

	public GetImage(Connection connection) {
		this.connection = connection;
	}

	public byte[] GetImageById(Integer imageId) throws SQLException {
		// A null or zero id returns null without a query, and so does an id with no row.
		if (imageId == null || imageId == 0) {
			return null;
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT Image FROM ImageRepository WHERE Id = ?")) {
			statement.setInt(1, imageId);
			try (ResultSet result = statement.executeQuery()) {
				return result.next() ? result.getBytes("Image") : null;
			}
		}
	}
}
