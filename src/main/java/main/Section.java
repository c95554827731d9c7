package main;

import dataBase.Get;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JTable;

import report.TestReporter;

import dordaBex.DriverHandlerSource;
import dordaBex.DynamicTCDriverHandler;
import dordaBex.GetFromDB;
import dordaBex.TestType;

/**
 * Runs one test case in three step sections: 1 is the initial section, 2 is the body repeated once
 * per iteration, and 3 is the final section. Every field marked static is shared by all instances
 * and is replaced whenever any Section is constructed.
 */
public class Section {

	static BuildTableModel btm;
	/**
	 * All sections read this one connection, so building a second Section redirects the queries of
	 * the first.
	 */
	static Connection con;
	static GetFromDB DB;
	static Generate generate;
	static Get get;

	public String iteration;
	final int Id;
	public int stepSection;

	static DriverHandlerSource driver;
	static int projectId;

	public String GlobalDS;
	public String LocalDs;

	private int actualIteration;

	static TestReporter tr;
	public int testCaseType;

	public String testSuiteReportPath;

	final int testInstanceId;

	public JsonValues jsonV;

	public DynamicTCDriverHandler payload;

	public RemoteExecution execution_hybrid;
	
	Integer globalDatasheetId;
	Integer localDatasheetId;

	/**
	 * Instantiates a new section.
	 *
	 * @param conexion            the conexion
	 * @param iteration           the iteration
	 * @param Id                  the id
	 * @param projectId           the project id
	 * @param globalDatasheetId   the global datasheet id
	 * @param GlobalDS            the global DS
	 * @param localDatasheetId    the local datasheet id
	 * @param LocalDs             the local Ds
	 * @param actualIteration     the actual iteration
	 * @param testCaseType        the test case type
	 * @param testSuiteReportPath the test suite report path
	 * @param testInstanceId      the test instance identifier
	 * @param payload             the payload
	 */
	public Section(Connection conexion, String iteration, final int Id, int projectId, Integer globalDatasheetId,
			String GlobalDS, Integer localDatasheetId, String LocalDs, int actualIteration, int testCaseType,
			String testSuiteReportPath, int testInstanceId, DynamicTCDriverHandler payload) {

		// Each constructor rebuilds the shared static helpers before setting its own instance
		// fields.
		btm = new BuildTableModel();
		con = conexion;
		DB = new GetFromDB(btm);
		generate = new Generate();
		get = new Get();
		this.iteration = iteration;
		this.Id = Id;
		// This writes the static projectId, so the value from the latest construction applies to
		// every instance.
		this.projectId = projectId;

		this.globalDatasheetId = globalDatasheetId;
		this.GlobalDS = GlobalDS;
		this.localDatasheetId = localDatasheetId;
		this.LocalDs = LocalDs;

		this.setActualIteration(actualIteration);

		this.testCaseType = testCaseType;

		this.testSuiteReportPath = testSuiteReportPath;

		this.testInstanceId = testInstanceId;

		this.payload = payload;

	}

	// Hybrid
	/**
	 * Instantiates a new section.
	 *
	 * @param conexion            the conexion
	 * @param iteration           the iteration
	 * @param Id                  the id
	 * @param projectId           the project id
	 * @param globalDatasheetId   the global datasheet id
	 * @param GlobalDS            the global DS
	 * @param localDatasheetId    the local datasheet id
	 * @param LocalDs             the local Ds
	 * @param actualIteration     the actual iteration
	 * @param testCaseType        the test case type
	 * @param testSuiteReportPath the test suite report path
	 * @param testInstanceId      the test instance identifier
	 * @param execution_hybrid    the execution hybrid
	 */
	public Section(Connection conexion, String iteration, final int Id, int projectId, Integer globalDatasheetId,
			String GlobalDS, Integer localDatasheetId, String LocalDs, int actualIteration, int testCaseType,
			String testSuiteReportPath, int testInstanceId, RemoteExecution execution_hybrid) {

		// This constructor leaves payload null, and the other one leaves execution_hybrid null.
		btm = new BuildTableModel();
		con = conexion;
		DB = new GetFromDB(btm);
		generate = new Generate();
		get = new Get();
		this.iteration = iteration;
		this.Id = Id;
		this.projectId = projectId;

		this.GlobalDS = GlobalDS;
		this.LocalDs = LocalDs;

		this.setActualIteration(actualIteration);

		this.testCaseType = testCaseType;

		this.testSuiteReportPath = testSuiteReportPath;

		this.testInstanceId = testInstanceId;

		this.execution_hybrid = execution_hybrid;
		
		this.globalDatasheetId = globalDatasheetId;
		this.localDatasheetId = localDatasheetId;

	}

	public int getActualIteration() {
		return actualIteration;
	}

	public void setActualIteration(int actualIteration) {
		this.actualIteration = actualIteration;
	}

	/**
	 * Initial.
	 *
	 * @param driver the driver
	 * @param tr     the tr
	 * @throws Exception the exception
	 */
	public void Initial(DriverHandlerSource driver, TestReporter tr) throws Exception {

		ResultSet initial = null;

		// This compares against the literal text "null", not a null reference. When that text is
		// present, all steps of the test case are fetched without splitting them into sections.
		if (this.iteration.equals("null")) {

			initial = DB.GetTestCaseWithoutIteration(con, this.Id);

		} else {

			// The assignment sets stepSection to 1 and also passes 1 as the section to fetch.
			initial = DB.GetInitialBodyOrFinal(con, this.Id, (this.stepSection = 1));
		}

		JTable table = generate.Table(initial, btm);

		for (int rowSteps = 0; rowSteps < table.getRowCount(); rowSteps++) {

			// With a null driver, skip counting is off. Otherwise a pending skip consumes this
			// row, and no step object is built for it.
			if (driver == null || !driver.skipNextStep()) {
				// actualRow trails rowSteps by one, so it is -1 on the first row, and StepIs
				// receives that value.
				int actualRow = rowSteps - 1;
				StepObject step = get.Steps(table, actualRow, rowSteps);

				StepIs stepIs = new StepIs(driver, initial, step, con, this.LocalDs, this.actualIteration, this.Id, tr,
						projectId, actualRow, this.GlobalDS, (this.stepSection = 1), this.testSuiteReportPath,
						this.testInstanceId, payload, this.execution_hybrid);

				// When the step does not set its own datasheet ids, it inherits the section's ids.
				stepIs.localDatasheetId = stepIs.localDatasheetId == null ? this.localDatasheetId : stepIs.localDatasheetId;
				stepIs.globalDatasheetId = stepIs.globalDatasheetId == null ? this.globalDatasheetId : stepIs.globalDatasheetId;

				if (!step.getSkipStep()) {
																	           
					if (step.getComponentId() != 0) {

						// Only in the initial section is a component failure printed and
						// swallowed, so the remaining initial steps still run. When this happens,
						// the hybrid driver update below is skipped.
						try {

							stepIs.Component();

							// Send driver hybrid
							if (this.execution_hybrid != null)
								driver = stepIs.hybridExecution.driver; 

						} catch (Exception e) {

							e.printStackTrace();
						}

					}

					else if (this.testCaseType == TestType.API.getType()) {

						stepIs.API();

					}

					else {

						stepIs.TestCase(this.testCaseType);

					}
				}

			} else {
				driver.decreaseStepsToSkip();
			}

		}

	}

	/**
	 * Body.
	 *
	 * @param driver the driver
	 * @param tr     the tr
	 * @throws Exception the exception
	 */
	public void Body(DriverHandlerSource driver, TestReporter tr) throws Exception {

		ResultSet body = DB.GetInitialBodyOrFinal(con, this.Id, (this.stepSection = 2));
		JTable tableBody = generate.Table(body, btm);

		// Runs from actualIteration up to the parsed iteration count, inclusive. For example, 1
		// and "3" run iterations 1, 2 and 3. Text that is not a number, including "null", throws
		// NumberFormatException here.
		while (this.actualIteration <= Integer.parseInt(this.iteration)) {

			ResultSet skipped = DB.GetSkippedParameters(con, this.Id, this.actualIteration);
			JTable tableSkip = generate.Table(skipped, btm);

			// The value "1" at row 0, column 1 of the skip table marks the whole iteration as
			// skipped. The check ignores case.
			String skip = get.Iteration(tableSkip, 0, 1);

			if (!skip.equalsIgnoreCase("1")) {

				// For test types other than API and Hybrid, the driver must be non-null here. The
				// failure flag is cleared at the start of every iteration.
				if (this.testCaseType != TestType.API.getType() && this.testCaseType != TestType.Hybrid.getType()) {
					driver.setStepFailure(false);
				}

				tr.writeIteration(this.actualIteration);

				for (int rowSteps = 0; rowSteps < tableBody.getRowCount(); rowSteps++) {

					if (driver == null || !driver.skipNextStep()) {

						int actualRow = rowSteps - 1;
						StepObject step = get.Steps(tableBody, actualRow, rowSteps);

						StepIs stepIs = new StepIs(driver, body, step, con, this.LocalDs, this.actualIteration, this.Id,
								tr, projectId, actualRow, this.GlobalDS, (this.stepSection = 2), this.testSuiteReportPath,
								this.testInstanceId, payload, this.execution_hybrid);

						
						stepIs.localDatasheetId = stepIs.localDatasheetId == null ? this.localDatasheetId : stepIs.localDatasheetId;
						stepIs.globalDatasheetId = stepIs.globalDatasheetId == null ? this.globalDatasheetId : stepIs.globalDatasheetId;

						// This must follow the datasheet fallback, so that Execute receives the
						// resolved ids.
						stepIs.execute = new Execute(stepIs.globalDatasheetId, stepIs.localDatasheetId);

						if (!step.getSkipStep()) {

							if (step.getComponentId() != 0) {

								stepIs.payload = this.payload;

								stepIs.Component();

								// Send driver hybrid
								if (this.execution_hybrid != null)
									driver = stepIs.hybridExecution.driver;

							}

							else {

								// In the body section, every step that is not a component goes to
								// TestCase, whatever the test type is.
								stepIs.TestCase(this.testCaseType);

							}
						}

					} else {
						driver.decreaseStepsToSkip();
					}

				}

				// Both branches advance the counter, which keeps the loop finite. The value left
				// behind, for example 4 after iterations 1 to 3, is what the final section passes
				// to its steps.
				this.actualIteration += 1;

			} else {
				tr.writeIterationSkipped(this.actualIteration);
				this.actualIteration += 1;

			}
		}

	}

	/**
	 * Final.
	 *
	 * @param driver the driver
	 * @param tr     the tr
	 * @throws Exception the exception
	 */
	public void Final(DriverHandlerSource driver, TestReporter tr) throws Exception {

		// The assignment sets stepSection to 3 and also passes 3 as the section to fetch.
		ResultSet resultadoFinal = DB.GetInitialBodyOrFinal(con, this.Id, (this.stepSection = 3));
		JTable tableFinal = generate.Table(resultadoFinal, btm);

		for (int rowSteps = 0; rowSteps < tableFinal.getRowCount(); rowSteps++) {

			if (driver == null || !driver.skipNextStep()) {
				int actualRow = rowSteps - 1;
				StepObject step = get.Steps(tableFinal, actualRow, rowSteps);

				StepIs stepIs = new StepIs(driver, resultadoFinal, step, con, this.LocalDs, this.actualIteration,
						this.Id, tr, projectId, actualRow, this.GlobalDS, (this.stepSection = 3),
						this.testSuiteReportPath, this.testInstanceId, this.payload, this.execution_hybrid);

				stepIs.localDatasheetId = stepIs.localDatasheetId == null ? this.localDatasheetId : stepIs.localDatasheetId;
				stepIs.globalDatasheetId = stepIs.globalDatasheetId == null ? this.globalDatasheetId : stepIs.globalDatasheetId;

				if (!step.getSkipStep()) {

					if (step.getComponentId() != 0) {

						stepIs.Component();

						// Send driver hybrid
						if (this.execution_hybrid != null)
							driver = stepIs.hybridExecution.driver;

					}

					else if (this.testCaseType == TestType.API.getType()) {

						stepIs.API();

					}

					else {

						stepIs.TestCase(this.testCaseType);

					}
				}
			} else {
				driver.decreaseStepsToSkip();
			}
		}

	}

}
