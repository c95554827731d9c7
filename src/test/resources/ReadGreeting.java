import java.util.ArrayList;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import dordaBex.ActionResult;
import dordaBex.CustomStep;

public class ReadGreeting {
	/**
	 * Passes when the element's text starts with the given value, and keeps that text under
	 * DT_result.
	 */
	public ActionResult execute(WebDriver driver, String value, WebElement element, Integer iteration) {
		ActionResult result = new ActionResult();
		String text = element.getText();
		result.steps = new ArrayList<CustomStep>();
		result.steps.add(new CustomStep("Greeting read: " + text, text.startsWith(value), false));
		result.columnName = "DT_result";
		result.propertyValue = text;
		result.status = text.startsWith(value);
		result.comments = "Greeting read";
		return result;
	}
}
