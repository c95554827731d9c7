/*
 * Reads datasheet values for Verify Property steps, extracts placeholder names from URIs, and
 * calls a stored procedure that writes last execution data to an external table. The external
 * server, catalog and table names are set through the three-argument constructor and read only by
 * UpdateExternalDB.
 */
package dataBase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import main.BuildTableModel;
import main.Generate;
import main.StepObject;

import dordaBex.GetFromDB;
import dordaBex.Logger;

public class GetFromLocal {

	String gtExternalServerName;
	String gtExternalCatalogName;
	String gtExternalTableName;

	public GetFromLocal() {
		super();
	}

	public GetFromLocal(String gtExternalServerName, String gtExternalCatalogName, String gtExternalTableName) {
		this.gtExternalCatalogName = gtExternalCatalogName;
		this.gtExternalServerName = gtExternalServerName;
		this.gtExternalTableName = gtExternalTableName;

	}

	public String GetParameterValueByProperty(Connection conexion, int testId, StepObject step, String originalValue,
			int actualIteration, String GlobalDS, String LocalDS, int projectId) throws Exception {

		String[] array = null;
		String parameterValue = originalValue;

		BuildTableModel btm = new BuildTableModel();

		Get get = new Get();
		Generate generate = new Generate();
		GetFromDB DB = new GetFromDB();

		try {
			// Any other action returns originalValue untouched. The value must contain a colon, as
			// in text:LDS_name. Only the part after the first colon is looked up and the part
			// before it is kept, so text:LDS_name becomes text: followed by the stored value, and
			// anything after a second colon is dropped.
			if (step.getAction().equalsIgnoreCase("Verify Property")) {
				array = parameterValue.split(":");

				if (array[1].startsWith(LocalDS)) {

					// testId serves as the local datasheet id here, and actualIteration picks both
					// the iteration and the table row. When no row is found the value stays as
					// given.
					ResultSet resultadoDT = DB.GetDatasheetIteration(conexion, array[1], actualIteration, testId);

					boolean found = resultadoDT.next();
					if (found) {
						resultadoDT = DB.GetDatasheetIteration(conexion, array[1], actualIteration, testId);
						JTable tableDT = generate.Table(resultadoDT, btm);
						Object DT = get.DataSheet(tableDT, actualIteration, 1);

						parameterValue = array[0] + ":" + DT;
					}
				} else {

					// The global lookup always passes 0 as the datasheet id.
					ResultSet resultado = DB.GetGlobalDatasheetParameter(conexion, array[1], projectId, 0);
					boolean found = resultado.next();
					if (found) {
						resultado = DB.GetGlobalDatasheetParameter(conexion, array[1], projectId, 0);
						JTable table2 = generate.Table(resultado, btm);
						Object globalValue = get.GlobalParameter(table2, actualIteration, 1);

						parameterValue = array[0] + ":" + globalValue;

					}
				}
			}
		} catch (SQLException e) {

			// SQL failures fall back to the unchanged input; other exceptions propagate.
			return originalValue;
		}
		return parameterValue;
	}

	public ArrayList<String> GetDTNameInUri(String uri) {
		ArrayList<String> matches = new ArrayList<String>();
		// Only lower-case letters may follow DT_, so /users/<DT_id>/x yields [DT_id] while <DT_Id>
		// is skipped. A URI without placeholders yields an empty list.
		Pattern p = Pattern.compile("<DT_[a-z]*>");
		Matcher m = p.matcher(uri);
		String param;
		while (m.find()) {
			param = m.group();
			param = param.replaceAll("<", "");
			param = param.replaceAll(">", "");
			matches.add(param);
		}
		return matches;
	}

	public void UpdateExternalDB(Connection conn, int testInstanceId) {

		// An instance built with the no-argument constructor has a null catalog and skips the
		// update.
		if (gtExternalCatalogName == null) {
			return;
		}

		if (gtExternalServerName.isEmpty() || gtExternalCatalogName.isEmpty() || gtExternalTableName.isEmpty()) {
			return;
		}

		CallableStatement cstmt = null;

		try {
			// The schema name is fixed as the third procedure argument, so the four placeholders
			// map to instance id, server, catalog and table in that order. Errors are logged and
			// printed, not rethrown.
			cstmt = conn.prepareCall("{call SP_UpdateLastExecutionData(?, ?, ?, 'dbo', ?)}");
			cstmt.setInt(1, testInstanceId);
			cstmt.setString(2, gtExternalServerName);
			cstmt.setString(3, gtExternalCatalogName);
			cstmt.setString(4, gtExternalTableName);
			cstmt.execute();
		} catch (SQLException e) {

			Logger.Log.WriteLog("Error while execut sp to update External DB: " + e.getMessage());
			System.out.println(e.getMessage());

		} finally {
			if (cstmt != null) {
				try {

					cstmt.close();
				} catch (SQLException e) {

					Logger.Log.WriteLog("Error while execut sp to update External DB: " + e.getMessage());
					System.out.println(e.getMessage());
				}
			}
		}

	}

}
