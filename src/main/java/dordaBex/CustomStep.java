package dordaBex;

import java.io.File;

/*
 * A sub-step reported by a custom action (a header or a passed/failed line, with its screenshot).
 */
public class CustomStep {

	public String comments;
	public boolean status;
	public boolean isHeader;
	public String screenshotName;
	public String path;
	public File screenShot;

	public CustomStep(String comments, boolean status, boolean isHeader) {
		this.comments = comments;
		this.status = status;
		this.isHeader = isHeader;
	}
}
