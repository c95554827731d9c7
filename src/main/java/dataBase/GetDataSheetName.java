/*
 * Resolves datasheet references embedded in a step's locator. fromXpath scans the locator first
 * for tokens starting with the global prefix, then for tokens starting with the local prefix, and
 * swaps each token for a value looked up by replacingValuesInsteadOfNames. That lookup uses the
 * project's global datasheet when the token contains the global prefix, and the iteration
 * datasheet otherwise. It returns an empty string when no row exists. Database errors are not
 * caught and reach the caller.
 */
package dataBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import main.BuildTableModel;
import main.Generate;
import main.StepObject;

import report.TestReporter;

import dordaBex.DriverHandlerSource;
import dordaBex.GetFromDB;

public class GetDataSheetName {

	public String fromXpath(Connection con, StepObject objeto,
			int actualIteration, int Id, BuildTableModel btm, int actualRow,
			DriverHandlerSource driver, TestReporter tr, String GlobalDS,
			String LocalDS, int projectId, int globalDatasheetId,
			int localDatasheetId) throws Exception {

		System.out.println("Initial Xpath : " + objeto.getLocatorValue());
		String mainData = objeto.getLocatorValue();
		// The prefix goes into the regex unescaped, so any regex metacharacters in it take effect.
		// The first alternative also captures a trailing quote, which is stripped below: with
		// prefix GDS_, //a[text()='GDS_user1'] yields the key GDS_user1.
		Pattern pat = Pattern.compile("(((" + GlobalDS + ")[0-9]*[a-zA-z_]*[0-9]*\\')|((" + GlobalDS + ")[0-9]*[a-zA-z_]*[0-9]*))");

		Matcher mat = pat.matcher(mainData);
		while (mat.find()) {
			String key = mat.group().replace("'", "");
			System.out.println("Global Data Sheet Name : " + key);
			// Get the data from data sheet
			String data = replacingValuesInsteadOfNames(con, key, objeto,
					actualIteration, Id, btm, actualRow, driver, tr, GlobalDS,
					projectId, globalDatasheetId, localDatasheetId);
			// The matcher keeps scanning the original locator, while replace rewrites every
			// occurrence of the key in mainData at once. A repeated token is looked up again but
			// finds nothing left to replace.
			mainData = mainData.replace(key, data);
		}

		System.out.println("Initial Xpath : " + mainData);
		// The local pass scans text the global pass has already rewritten, so an inserted value
		// that contains the local prefix can be matched again.
		pat = Pattern.compile("(((" + LocalDS + ")[0-9]*[a-zA-z_]*[0-9]*\\')|((" + LocalDS + ")[0-9]*[a-zA-z_]*[0-9]*))");
		mat = pat.matcher(mainData);
		while (mat.find()) {
			String key = mat.group().replace("'", "");
			System.out.println("Local Data Sheet Name : " + key);
			// Get the data from data sheet
			String data = replacingValuesInsteadOfNames(con, key, objeto,
					actualIteration, Id, btm, actualRow, driver, tr, GlobalDS,
					projectId, globalDatasheetId, localDatasheetId);

			mainData = mainData.replace(key, data);
		}

		System.out.println("Final Data : " + mainData);
		return mainData;
	}

	public String replacingValuesInsteadOfNames(Connection con, String key,
			StepObject objeto, int actualIteration, int Id,
			BuildTableModel btm, int actualRow, DriverHandlerSource driver,
			TestReporter tr, String GlobalDS, int projectId,
			int globalDatasheetId, int localDatasheetId) throws Exception {

		String data = null;
		Get get = new Get();
		Generate generate = new Generate();
		GetFromDB DB = new GetFromDB(btm);

		if (key.contains(GlobalDS)) {
			ResultSet resultado = DB.GetGlobalDatasheetParameter(con,
					key, projectId, globalDatasheetId);
			// next() only tests whether a row exists. The query is run again so the table is built
			// from a result set whose cursor has not moved.
			boolean found = resultado.next();
			if (found) {
				resultado = DB.GetGlobalDatasheetParameter(con,
						key, projectId, globalDatasheetId);
				JTable table2 = generate
						.Table(resultado, btm);
				Object globalValue = get.GlobalParameter(table2, actualRow, 1);
				data = globalValue.toString();
			} else {
				data = "";
			}
		} else {
			ResultSet resultadoDT = DB.GetDatasheetIteration(con, key, actualIteration, localDatasheetId);

			boolean found = resultadoDT.next();
			if (found) {
				resultadoDT = DB.GetDatasheetIteration(con,
						key, actualIteration, localDatasheetId);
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
