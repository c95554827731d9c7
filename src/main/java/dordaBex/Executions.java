package dordaBex;

/*
 * Settings of a Hybrid test case per component kind (execution file "Executions" or TestInstanceConfiguration rows).
 */
public class Executions {

	private ExecutionDetails Web;
	private ExecutionDetails MobileNative;
	private ExecutionDetails Desktop;
	private ExecutionDetails API;

	public Executions() {
	}

	public ExecutionDetails getWeb() {
		return Web;
	}

	public void setWeb(ExecutionDetails web) {
		Web = web;
	}

	public ExecutionDetails getMobileNative() {
		return MobileNative;
	}

	public void setMobileNative(ExecutionDetails mobileNative) {
		MobileNative = mobileNative;
	}

	public ExecutionDetails getDesktop() {
		return Desktop;
	}

	public void setDesktop(ExecutionDetails desktop) {
		Desktop = desktop;
	}

	public void setAPI(ExecutionDetails api) {
		API = api;
	}
}
