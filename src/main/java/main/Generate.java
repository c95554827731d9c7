package main;

import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;

public class Generate {

	public JTable Table(ResultSet resultSet, BuildTableModel btm) throws SQLException{

		JTable tableLD =new JTable(btm.buildTableModel(resultSet));
		tableLD.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableLD.setMaximumSize(new Dimension(32767, 32767));
		tableLD.setMinimumSize(new Dimension(32767, 32767));
		tableLD.setName("TestCase Execution");
		tableLD.setPreferredSize(new Dimension(800, 64));
		tableLD.setRequestFocusEnabled(false);
		tableLD.getTableHeader().setReorderingAllowed(false);
		return tableLD;

	}

}
