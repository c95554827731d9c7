package dordaBex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import dataBase.DbConnection;
import dataBase.Get;
import main.BuildTableModel;
import main.Generate;
import main.StepObject;
import main.TalosRun;

/* The code's own queries and T-SQL batches on the test repository stand-in */
public class TestRepositoryTest {

	/**
	 * Shared by every test, which all change the same rows, so each test sets the statuses it
	 * checks itself.
	 */
	static Connection connection;
	static GetFromDB DB = new GetFromDB(new BuildTableModel());

	@BeforeClass
	public static void load() throws Exception {
		// project, greeting and test-set rows are concatenated in that order into one script file.
		File rows = Files.createTempFile("rows", ".sql").toFile();
		Files.writeString(rows.toPath(), TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql")
				+ TalosRun.resource("test-set.sql"));
		// The property is set only for this connection and cleared in finally, so later
		// connections in the same JVM do not pick it up.
		System.setProperty("talos.db.script", rows.getPath());
		try {
			connection = new DbConnection().getConnection("jdbc:sqlserver://127.0.0.1:1433;databaseName=Repository;"
					+ "user=sa;password=x;Integrated Security=False");
		} finally {
			System.clearProperty("talos.db.script");
		}
	}

	@Test
	public void readsStepsAndDatasheetIterations() throws Exception {
		JTable body = new Generate().Table(DB.GetInitialBodyOrFinal(connection, 42, 2), new BuildTableModel());
		StepObject step = new Get().Steps(body, 0, 1);
		assertEquals(11, body.getRowCount());
		assertEquals("Type the secret", step.getDescription());
		assertEquals("Type", step.getAction());
		assertEquals("DT_secret", step.getValue());
		assertEquals("Id", step.getLocatorType());

		JTable iterations = new Generate().Table(DB.GetLocalDatasheet(connection, 42), new BuildTableModel());
		assertEquals("2", new Get().Iteration(iterations, 0, 1));
		// Both are 1 because test case 42 skips iteration 2, so iteration 1 is the first and the
		// last run.
		assertEquals(1, DB.GetFirstDTNotSkipped(connection, 42));
		assertEquals(1, DB.GetLastDTNotSkipped(connection, 42));
		JTable value = new Generate().Table(DB.GetDatasheetIteration(connection, "DT_name", 2, 42), new BuildTableModel());
		assertEquals("Ann", new Get().DataSheet(value, 0, 1).toString());
	}

	/**
	 * Builds the query by concatenation; call only with fixed table names and int ids. Reads row
	 * 0, column 0.
	 */
	private String status(String table, int id) throws Exception {
		JTable result = new Generate().Table(
				DbConnection.viewTable(connection, "SELECT StatusId FROM " + table + " WHERE Id = " + id), new BuildTableModel());
		return result.getValueAt(0, 0).toString();
	}

	/**
	 * Status i goes to instance 101 + i, so five statuses cover 101 to 105.
	 */
	private void instances(int... statuses) throws Exception {
		try (Statement statement = connection.createStatement()) {
			for (int i = 0; i < statuses.length; i++) {
				statement.executeUpdate("UPDATE TestInstance SET StatusId = " + statuses[i] + " WHERE Id = " + (101 + i));
			}
		}
	}

	@Test
	public void testSetStatusFollowsItsInstances() throws Exception {
		// Expected rollup: all 2 gives 2, any 3 among them gives 3, all 4 gives 1.
		instances(2, 2, 2, 2, 2);
		DB.UpdateTestSetStatus(7, connection);
		assertEquals("2", status("TestExecution", 7));
		instances(2, 3, 2, 4, 2);
		DB.UpdateTestSetStatus(7, connection);
		assertEquals("3", status("TestExecution", 7));
		instances(4, 4, 4, 4, 4);
		DB.UpdateTestSetStatus(7, connection);
		assertEquals("1", status("TestExecution", 7));
	}

	/**
	 * Deletes every step first, so each call replaces the steps. Each row fills 13 parameters: 1
	 * is instance 101, 9 is the status, the rest are "1".
	 */
	private void steps(String... statuses) throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM TestInstanceSteps");
		}
		for (String status : statuses) {
			try (PreparedStatement insert = connection.prepareStatement(new Queries().InsertTIStep())) {
				for (int i = 1; i <= 13; i++) {
					insert.setString(i, i == 1 ? "101" : i == 9 ? status : "1");
				}
				insert.executeUpdate();
			}
		}
	}

	@Test
	public void testInstanceStatusFollowsItsSteps() throws Exception {
		// Expected rollup: all Passed gives 2, any Failed gives 3, only "Step not executed" gives
		// 4.
		steps("Passed", "Passed");
		DB.UpdateTestInstanceStatus(101, connection);
		assertEquals("2", status("TestInstance", 101));
		steps("Passed", "Failed", "Step not executed");
		DB.UpdateTestInstanceStatus(101, connection);
		assertEquals("3", status("TestInstance", 101));
		steps("Step not executed");
		DB.UpdateTestInstanceStatus(101, connection);
		assertEquals("4", status("TestInstance", 101));
	}

	@Test
	public void instancesAreJoinedByTypeInTheirOrder() throws Exception {
		assertEquals("101,102,103,104", DB.InstancesByTestCaseType(7, connection, "101,102,103,104,105", "0,1,2,3,4,5,6"));
		// The type list may carry spaces after commas, as in "7, 8".
		assertEquals("105", DB.InstancesByTestCaseType(7, connection, "101,102,103,104,105", "7, 8"));
		// None of 101 and 102 has type 7 or 8, so the result is the empty string, not null.
		assertEquals("", DB.InstancesByTestCaseType(7, connection, "101,102", "7, 8"));
		// With statuses 2,3,2,4,1, every instance whose status is not 2 counts as failed:
		// 102,104,105.
		instances(2, 3, 2, 4, 1);
		JTable failed = new Generate().Table(DB.FailedTestInstances(7, "101,102,103,104,105", connection), new BuildTableModel());
		assertEquals("102,104,105", new Get().Iteration(failed, 0, 1));
	}
}
