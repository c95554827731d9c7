package report;

/*
 * Closes the HTML report of a test case or test instance; a report is closed once.
 */
public class FinishReport {

	public FinishReport() {
	}

	public void FinalizeReport(TestReporter tr) {
		if (tr == null || tr.finalized) {
			return;
		}
		tr.finalized = true;
		tr.write("</table><p>Passed steps: " + tr.passedSteps + " &nbsp; Failed steps: " + tr.failedSteps
				+ "</p></body></html>");
	}
}
