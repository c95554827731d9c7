/*
 * Wraps a table model built from a database result set in a configured Swing JTable.
 */
package main;

import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;

public class Generate {

	public JTable Table(ResultSet resultSet, BuildTableModel btm) throws SQLException{

		JTable table =new JTable(btm.buildTableModel(resultSet));
		// With auto-resize off, columns keep their widths instead of shrinking to fit. Header
		// dragging is disabled, so the view's column order stays the model's order.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		table.setMinimumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		table.setName("TestCase Execution");
		table.setPreferredSize(new Dimension(800, 64));
		table.setRequestFocusEnabled(false);
		table.getTableHeader().setReorderingAllowed(false);
		return table;

	}

}
