/*
 * Copies a JDBC result set into a Swing DefaultTableModel, one row per result row and one column
 * per selected column, named by its label.
 */
package main;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/*
 * Copies the rows of a query result into a table model, columns in SELECT order.
 */
public class BuildTableModel {

	public BuildTableModel() {
	}

	public TableModel buildTableModel(ResultSet rs) throws SQLException {
		Vector<String> columnNames = new Vector<String>();
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		// A null result set gives an empty model with no columns.
		if (rs == null) {
			return new DefaultTableModel(data, columnNames);
		}
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int column = 1; column <= columnCount; column++) {
			columnNames.add(metaData.getColumnLabel(column));
		}
		// The cursor is read to the end and the result set is not closed here, so closing it is up
		// to the caller.
		while (rs.next()) {
			Vector<Object> row = new Vector<Object>();
			for (int column = 1; column <= columnCount; column++) {
				row.add(rs.getObject(column));
			}
			data.add(row);
		}
		return new DefaultTableModel(data, columnNames);
	}
}
