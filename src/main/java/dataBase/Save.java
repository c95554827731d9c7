/*
 * Writes step results into datasheets. InDataSheet and InDatasheet store a named value for one
 * iteration of a local datasheet, creating the parameter row when it is missing. InGlobalDataSheet
 * and InGlobalDatasheet only update existing global keys of a project. Each writer records failure
 * on the passed ActionResult instead of throwing, either through the driver's step-failure flag or
 * by setting the attached step status to Failed. GetDataSheetNameFromXpath and
 * ReplacingValuesInsteadOfNames substitute datasheet values into a step locator.
 */
package dataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import main.BuildTableModel;
import main.Generate;
import main.StepObject;

import report.TestReporter;

import dordaBex.ActionResult;
import dordaBex.DriverHandlerSource;
import dordaBex.GetFromDB;

public class Save {

	public Save() {
		super();
	}

	/**
	 * Stores Id for later locator lookups; with the no-argument constructor it stays 0.
	 */
	public Save(String conexion, int Id) {
		this.Id = Id;
	}

	/*
	 * Inserción en DatasheetIteration
	 */
	public void InDataSheet(Connection conexion, ActionResult stepResult, int dataSheetId, int actualIteration,
			String parameterName, String parameterValue, DriverHandlerSource driver) throws SQLException {

		GetFromDB DB = new GetFromDB();
		PreparedStatement preparedStmt = null;

		try {

			// The existence check decides which SQL text and which placeholder layout follow. The
			// datasheet id and iteration are written into the text, while names and values are
			// bound.
			Boolean exists = DB.VerifyDatasheetParameterExist(conexion, dataSheetId, parameterName);
			String query;

			if (exists) {
				// Upsert for an existing parameter: it updates the value if this iteration already
				// has a row, and otherwise inserts one tied to the parameter's id.
				query = "IF EXISTS(SELECT * FROM DatasheetIteration where ParameterId = (SELECT ID FROM DatasheetParameter WHERE DatasheetId = "
						+ dataSheetId + " AND NAME = ?) " + " "
						+ "AND ITERATION = " + actualIteration
						+ ") UPDATE DatasheetIteration SET Value = ?  where ParameterId = (SELECT ID FROM DatasheetParameter"
						+ "  WHERE DatasheetId = " + dataSheetId + " AND NAME = ?"
						+ ") " + "AND ITERATION = " + actualIteration + " " + "ELSE " + " BEGIN"
						+ "\tdeclare @pId INT = (SELECT ID FROM DatasheetParameter " + "\t\tWHERE DatasheetId = "
						+ dataSheetId + " AND NAME = ?)" + "\tINSERT INTO DatasheetIteration (Iteration, [Value], ParameterId)"
						+ "\tVALUES (" + actualIteration + ", ?, @pId);"
						+ " END";
			} else {
				// For a new parameter the name row is inserted first, so @pId can read its id
				// before the iteration row is inserted.
				query = "INSERT INTO DatasheetParameter(DatasheetId, Name) VALUES(" + dataSheetId + ", ?"
						+ ");" + "\tdeclare @pId INT = (SELECT ID FROM DatasheetParameter "
						+ "\t\tWHERE DatasheetId = " + dataSheetId + " AND NAME = ?)"
						+ "\tINSERT INTO DatasheetIteration (Iteration, [Value], ParameterId)"
						+ "\tVALUES (" + actualIteration + ", ?, @pId);";
			}

			// insert the data using prepared statement
			preparedStmt = conexion.prepareStatement(query);
			// Bind order follows the placeholders in the text: name, value, name, name, value for
			// the upsert, and name, name, value for the new-parameter batch.
			if (exists) {
				preparedStmt.setString(1, parameterName);
				preparedStmt.setString(2, parameterValue);
				preparedStmt.setString(3, parameterName);
				preparedStmt.setString(4, parameterName);
				preparedStmt.setString(5, parameterValue);
			} else {
				preparedStmt.setString(1, parameterName);
				preparedStmt.setString(2, parameterName);
				preparedStmt.setString(3, parameterValue);
			}
			int n = preparedStmt.executeUpdate();

			// A zero count means nothing was written and is reported like a missing parameter.
			if (n == 0) {
				stepResult.status = false;
				stepResult.comments += " - Parameter: " + parameterName + " does not exist in DataSheet";
				driver.setStepFailure(true);
			}
		} catch (Exception ex) {
			// Any exception raised in the try, including one from the existence check, is absorbed
			// here and reported with the same failure note rather than rethrown.
			stepResult.status = false;

			stepResult.comments += " - Parameter: " + parameterName + " does not exist in DataSheet.";
			driver.setStepFailure(true);
		} finally {
			if (preparedStmt != null)
				preparedStmt.close();
		}
	}

	/**
	 * Passed by GetDataSheetNameFromXpath to each value lookup.
	 */
	int Id;

	public void InDatasheet(Connection conexion, int TestInstanceId, int actualIteration, ActionResult stepResult,
			Integer loopBody) throws SQLException {

		// With loopBody null, the single column name and value are used. Otherwise loopBody
		// indexes both lists, so loopBody 2 takes the third name and the third value. These reads
		// run before the try, so their exceptions reach the caller.
		String parameterName = loopBody == null ? stepResult.columnName.toString()
				: stepResult.ColumnNames.get(loopBody).toString();

		String parameterValue = loopBody == null ? stepResult.propertyValue.toString()
				: stepResult.PropertyValues.get(loopBody).toString();
		PreparedStatement preparedStmt = null;

		try {
			GetFromDB DB = new GetFromDB();

			// TestInstanceId is used as the datasheet id for the check and in both SQL texts. The
			// text and bind order match InDataSheet.
			Boolean exists = DB.VerifyDatasheetParameterExist(conexion, TestInstanceId, parameterName);
			String query;

			if (exists) {
				query = "IF EXISTS(SELECT * FROM DatasheetIteration where ParameterId = (SELECT ID FROM DatasheetParameter WHERE DatasheetId = "
						+ TestInstanceId + " AND NAME = ?) " + " "
						+ "AND ITERATION = " + actualIteration
						+ ") UPDATE DatasheetIteration SET Value = ?  where ParameterId = (SELECT ID FROM DatasheetParameter"
						+ "  WHERE DatasheetId = " + TestInstanceId + " AND NAME = ?"
						+ ") " + "AND ITERATION = " + actualIteration + " " + "ELSE " + " BEGIN"
						+ "\tdeclare @pId INT = (SELECT ID FROM DatasheetParameter " + "\t\tWHERE DatasheetId = "
						+ TestInstanceId + " AND NAME = ?)"
						+ "\tINSERT INTO DatasheetIteration (Iteration, [Value], ParameterId)"
						+ "\tVALUES (" + actualIteration + ", ?, @pId);"
						+ " END";
			} else {
				query = "INSERT INTO DatasheetParameter(DatasheetId, Name) VALUES(" + TestInstanceId + ", ?"
						+ ");" + "\tdeclare @pId INT = (SELECT ID FROM DatasheetParameter "
						+ "\t\tWHERE DatasheetId = " + TestInstanceId + " AND NAME = ?)"
						+ "\tINSERT INTO DatasheetIteration (Iteration, [Value], ParameterId)"
						+ "\tVALUES (" + actualIteration + ", ?, @pId);";
			}

			// insert the data using prepared statement
			preparedStmt = conexion.prepareStatement(query);
			if (exists) {
				preparedStmt.setString(1, parameterName);
				preparedStmt.setString(2, parameterValue);
				preparedStmt.setString(3, parameterName);
				preparedStmt.setString(4, parameterName);
				preparedStmt.setString(5, parameterValue);
			} else {
				preparedStmt.setString(1, parameterName);
				preparedStmt.setString(2, parameterName);
				preparedStmt.setString(3, parameterValue);
			}
			int n = preparedStmt.executeUpdate();

			// Failure is marked on the step record when one is attached, and the comment is
			// extended either way.
			if (n == 0) {
				stepResult.status = false;
				if (stepResult.getTestInstanceStep() != null) {
					stepResult.testInstanceStep.Status = "Failed";
				}

				stepResult.comments += " - Parameter: " + parameterName + " does not exist in DataSheet";
			}
		} catch (Exception ex) {
			stepResult.status = false;
			if (stepResult.getTestInstanceStep() != null) {
				stepResult.testInstanceStep.Status = "Failed";
			}

			stepResult.comments += " - Parameter: " + parameterName + " does not exist in DataSheet";
		} finally {
			if (preparedStmt != null)
				preparedStmt.close();
		}
	}

	public void InGlobalDataSheet(Connection conexion, ActionResult stepResult, int projectId, String parameterName,
			String parameterValue, DriverHandlerSource driver) throws SQLException {
		PreparedStatement preparedStmt = null;

		try {
			new DbConnection();

			String query;
			System.out.println("Parameter Name:" + parameterName + " | Parameter value: " + parameterValue);

			// Only an update is issued, so a key absent for this project leaves zero rows changed
			// and the step fails. A global key is never created here.
			query = "UPDATE GlobalDatasheet " + "SET Value = ? " + "WHERE [Key] = ?"
					+ " AND ProjectId = " + projectId;

			// insert the data using prepared statement
			preparedStmt = conexion.prepareStatement(query);
			preparedStmt.setString(1, parameterValue);
			preparedStmt.setString(2, parameterName);

			int n = preparedStmt.executeUpdate();

			if (n == 0) {
				stepResult.status = false;
				stepResult.comments += " - Parameter: " + stepResult.columnName + " does not exist in GlobalDataSheet";
				driver.setStepFailure(true);
			}

		} catch (Exception ex) {
			stepResult.status = false;
			stepResult.comments += " - Parameter: " + parameterName + " does not exist in Global Datasheet.";
			driver.setStepFailure(true);
		} finally {
			if (preparedStmt != null)
				preparedStmt.close();
		}
	}

	public void InGlobalDatasheet(Connection conexion, ActionResult stepResult, String parameterName,
			String parameterValue, int projectId) throws SQLException {
		PreparedStatement preparedStmt = null;

		try {
			String query;
			System.out.println("Parameter Name:" + parameterName + " | Parameter value: " + parameterValue);

			// Same update as InGlobalDataSheet, but failure goes to the attached step record
			// instead of the driver, and the SQL text is printed first.
			query = "UPDATE GlobalDatasheet " + "SET Value = ? " + "WHERE [Key] = ?"
					+ " AND ProjectId = " + projectId;
			System.out.println(query);

			// insert the data using prepared statement
			preparedStmt = conexion.prepareStatement(query);
			preparedStmt.setString(1, parameterValue);
			preparedStmt.setString(2, parameterName);

			int n = preparedStmt.executeUpdate();

			if (n == 0) {
				stepResult.status = false;
				if (stepResult.getTestInstanceStep() != null) {
					stepResult.testInstanceStep.Status = "Failed";
				}

				stepResult.comments += " - Parameter: " + stepResult.columnName + " does not exist in GlobalDataSheet";
			}

		} catch (Exception ex) {
			stepResult.status = false;
			if (stepResult.getTestInstanceStep() != null) {
				stepResult.testInstanceStep.Status = "Failed";
			}

			stepResult.comments += " - Parameter: " + stepResult.columnName + " does not exist in GlobalDataSheet";
		} finally {
			if (preparedStmt != null)
				preparedStmt.close();
		}
	}

	public String GetDataSheetNameFromXpath(Connection con, StepObject objeto, int actualIteration, int id,
			BuildTableModel btm, int actualRow, DriverHandlerSource driver, TestReporter tr, String conexion2,
			String GlobalDS, String LocalDS, int TestInstanceForStep, int projectId, int idTs) throws Exception {

		System.out.println("Initial Xpath : " + objeto.getLocatorValue());
		String mainData = objeto.getLocatorValue();
		// Unlike the digit-aware pattern in GetDataSheetName, only letters and underscores may
		// follow the prefix here. So GDS_user2 yields the key GDS_user, and the 2 stays in the
		// locator.
		Pattern pat = Pattern.compile("(((" + GlobalDS + ")[a-zA-z_]*\\')|((" + GlobalDS + ")[a-zA-z_]*))");

		Matcher mat = pat.matcher(mainData);
		while (mat.find()) {
			String key = mat.group().replace("'", "");
			System.out.println("Global Data Sheet Name : " + key);
			// Get the data from data sheet
			String data = ReplacingValuesInsteadOfNames(con, key, objeto, actualIteration, Id, btm, actualRow, driver,
					tr, GlobalDS, TestInstanceForStep, projectId, idTs);
			// Keys are looked up with TestInstanceForStep as the local datasheet id and idTs as
			// the global datasheet id.
			mainData = mainData.replace(key, data);
		}

		System.out.println("Initial Xpath : " + mainData);
		// The local pass scans text already rewritten by the global pass.
		pat = Pattern.compile("(((" + LocalDS + ")[a-zA-z_]*\\')|((" + LocalDS + ")[a-zA-z_]*))");
		mat = pat.matcher(mainData);
		while (mat.find()) {
			String key = mat.group().replace("'", "");
			System.out.println("Local Data Sheet Name : " + key);
			// Get the data from data sheet
			String data = ReplacingValuesInsteadOfNames(con, key, objeto, actualIteration, Id, btm, actualRow, driver, tr,
					GlobalDS, TestInstanceForStep, projectId, idTs);

			mainData = mainData.replace(key, data);
		}

		System.out.println("Final Data : " + mainData);
		return mainData;
	}

	public String ReplacingValuesInsteadOfNames(Connection con, String key, StepObject objeto, int actualIteration,
			int Id, BuildTableModel btm, int actualRow, DriverHandlerSource driver, TestReporter tr, String GlobalDS,
			int TestInstanceForStep, int projectId, int idTs) throws Exception {

		String data = null;

		Generate generate = new Generate();
		GetFromDB DB = new GetFromDB();
		Get get = new Get();
		// A key containing the global prefix goes to the project's global datasheet, and any other
		// key goes to the iteration datasheet. A missing row yields an empty string.
		if (key.contains(GlobalDS)) {
			ResultSet resultado = DB.GetGlobalDatasheetParameter(con, key, projectId, idTs);
			boolean found = resultado.next();
			if (found) {
				// Queried again so the table is built from a result set whose cursor next() has
				// not advanced.
				resultado = DB.GetGlobalDatasheetParameter(con, key, projectId, idTs);

				JTable table2 = generate.Table(resultado, btm);
				Object globalValue = get.GlobalParameter(table2, actualRow, 1);
				data = globalValue.toString();
			} else {
				data = "";
			}
		} else {
			ResultSet resultadoDT = DB.GetDatasheetIteration(con, key, actualIteration, TestInstanceForStep);

			boolean found = resultadoDT.next();
			if (found) {
				resultadoDT = DB.GetDatasheetIteration(con, key, actualIteration, TestInstanceForStep);
				JTable tableDT = generate.Table(resultadoDT, btm);
				Object DT = get.DataSheet(tableDT, actualRow, 1);

				data = DT.toString();
			} else {
				data = "";
			}
		}

		return data;

	}

}
