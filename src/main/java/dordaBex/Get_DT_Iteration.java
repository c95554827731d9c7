package dordaBex;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;

import main.BuildTableModel;
import main.Main;

public class Get_DT_Iteration
{
	/**
	 * Shared by every instance and thread. GetIterationRow sets it and saveTable reads it, so a
	 * save targets the datasheet set most recently.
	 */
	private static int _datasheetId;


	/**
	 * Set only by GetIterationRow. saveTable writes to this iteration, so call GetIterationRow
	 * first for the same iteration.
	 */
	private static int _iteration;


	/**
	 * Returns parameter name to value for one iteration, leaving out the parameters named
	 * Iteration and Skip. It also records the datasheet and iteration that a later saveTable call
	 * writes to.
	 */
	public Map<String,String> GetIterationRow(Connection conn, int datasheetId, int iteration) throws SQLException
	{
		Map<String,String> currentIteration = new HashMap<>();

		_datasheetId = datasheetId;
		_iteration = iteration;
		// Read the parameter names and values of the given iteration
		String query = "SELECT DP.Name, DI.Value FROM DatasheetIteration DI INNER JOIN DatasheetParameter DP " +
				"ON di.ParameterId = dp.Id " +
				"AND dp.DatasheetId = ? " +
				"AND di.Iteration = ? " +
				"AND DP.Name NOT LIKE 'Iteration' and DP.Name not like 'Skip'";


		PreparedStatement statement = conn.prepareStatement(query);
		statement.setString(1, Integer.toString(datasheetId));
		statement.setString(2, Integer.toString(iteration));
		//exec
		ResultSet iterationSet = statement.executeQuery();
		//Build table and do the format
		BuildTableModel btm = new BuildTableModel();
		JTable iterationRow_table = GenerateTable(iterationSet, btm, "dt_iteration");
		for (int i = 0; i < iterationRow_table.getRowCount(); i++)
		{
			String key = "";
			String value = "";
			for (int j = 0; j < iterationRow_table.getColumnCount(); j++)
			{
				switch (j)
				{
					case 0 -> {
						Object DP_Name = iterationRow_table.getModel().getValueAt(i, j);
						if (DP_Name != null)
						{
							key = DP_Name.toString();
						}
					}
					case 1 -> {
						Object DI_Value = iterationRow_table.getModel().getValueAt(i, j);
						if (DI_Value != null)
						{
							value = DI_Value.toString();
						}
					}
				}
			}
			// Rows with a null name are dropped and a null value is stored as "". If two rows
			// share a name, the later row wins.
			if(!key.isEmpty())
				currentIteration.put(key, value);
		}

		return currentIteration;
	}

	/**
	 * Returns the lowest iteration of the datasheet with Skip = 0. Returns 0 when there is none,
	 * because MIN then yields a single null row.
	 */
	public static int getFirstNotSkipped(Connection conn, int datasheetId) throws SQLException
	{
		int firstIterationNotSkipped = 0;
		_datasheetId = datasheetId;

		String query = "SELECT Min(DatasheetIteration.Iteration) " +
				"FROM DatasheetIteration, DatasheetParameter " +
				"WHERE DatasheetParameter.Id = DatasheetIteration.ParameterId " +
				"AND DatasheetParameter.DatasheetId = ? " +
				"AND DatasheetIteration.Skip = 0";


		PreparedStatement statement = conn.prepareStatement(query);
		statement.setString(1, Integer.toString(datasheetId));
		//exec
		ResultSet iterationSet = statement.executeQuery();
		//Build table and do the format
		BuildTableModel btm = new BuildTableModel();
		JTable firstIteration_table = GenerateTable(iterationSet, btm, "MIN_NotSkipped");

		for (int i = 0; i < firstIteration_table.getRowCount(); i++)
		{
			Object value = firstIteration_table.getModel().getValueAt(i, 0);
			if (value != null)
			{
				firstIterationNotSkipped = Integer.parseInt(value.toString());
			}
		}
		return firstIterationNotSkipped;
	}

	/**
	 * Returns the highest iteration with Skip = 0, or 0 when there is none. The datasheet id is
	 * passed as text to the placeholder.
	 */
	public static int getLastNotSkipped(Connection conn, int datasheetId) throws SQLException
	{
		int lastIterationNotSkipped = 0;
		_datasheetId = datasheetId;

		String query = "SELECT MAX(DatasheetIteration.Iteration) " +
				"FROM DatasheetIteration, DatasheetParameter " +
				"WHERE DatasheetParameter.Id = DatasheetIteration.ParameterId " +
				"AND DatasheetParameter.DatasheetId = ? " +
				"AND DatasheetIteration.Skip = 0";


		PreparedStatement statement = conn.prepareStatement(query);
		statement.setString(1, Integer.toString(datasheetId));
		//exec
		ResultSet iterationSet = statement.executeQuery();
		//Build table and do the format
		BuildTableModel btm = new BuildTableModel();
		JTable lastIteration_table = GenerateTable(iterationSet, btm, "MAX_NotSkipped");

		for (int i = 0; i < lastIteration_table.getRowCount(); i++)
		{
			Object value = lastIteration_table.getModel().getValueAt(i, 0);
			if (value != null)
			{
				lastIterationNotSkipped = Integer.parseInt(value.toString());
			}
		}
		return lastIterationNotSkipped;
	}

	/**
	 * Wraps the result set in a named JTable. The methods here read only its model, so the size
	 * settings do not change the returned data.
	 */
	public static JTable GenerateTable(ResultSet db_resultSet,BuildTableModel btm, String setName) throws SQLException
	{
		JTable jTable = new JTable(btm.buildTableModel(db_resultSet));
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		jTable.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jTable.setMinimumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jTable.setName(setName);
		jTable.setPreferredSize(new Dimension(800, 64));
		jTable.setRequestFocusEnabled(false);
		jTable.getTableHeader().setReorderingAllowed(false);
		return jTable;
	}

	/**
	 * Nothing is written when map equals formerData. Otherwise each entry becomes one UPDATE, and
	 * all of them run in a single statement on a new connection.
	 */
	public static void saveTable(Map<String,String> map, Map<String,String> formerData) throws SQLException
	{
		try (Connection con = DriverManager.getConnection(Main.connectionString)) {
		//Validation if the current data is not the same as the previous data, in otherwise dont save the data.
		if(!map.equals(formerData))
		{
			// A holder object is used because the lambda below cannot reassign a local String.
			AtomicReference<String> query = new AtomicReference<>();
			query.set("");
			// Parameter values in the order of the placeholders of the combined query
			List<String> parameters = new ArrayList<>();
			map.forEach((key, value) -> {
				String queryPart = "UPDATE DatasheetIteration SET Value = ? " +
						"FROM DatasheetIteration DI " +
						"INNER JOIN DatasheetParameter DP ON DP.DatasheetId = ? " +
						"AND DP.Name = ? " +
						"AND DI.ParameterId = DP.Id " +
						"AND DI.Iteration = ?; ";
				query.set(query.get() + queryPart);
				// Each part has four placeholders, in the order value, datasheet id, name,
				// iteration, and the list must follow that order. For example, 2 entries give 8
				// placeholders.
				parameters.add(value);
				parameters.add(Integer.toString(_datasheetId));
				parameters.add(key);
				parameters.add(Integer.toString(_iteration));
			});
			try (PreparedStatement statement = con.prepareStatement(query.get())) {
			for (int i = 0; i < parameters.size(); i++)
			{
				statement.setString(i + 1, parameters.get(i));
			}
			statement.executeUpdate();
			}
		}
		}
	}
}
