/*
 * Runs single test steps of a recorded test case against a driver and records how each one ended.
 * Each public method turns a StepObject into a SeleniumAction and a locator type, takes the web or
 * desktop path according to the test case type, and calls the driver. It then writes any returned
 * column/value pairs to the local or global datasheet through Save and writes one or more rows to
 * the TestReporter. Several variants also append the driver's TestInstanceStep to the static
 * _TestInstanceSteps list, which every instance shares. StepFromDTComponente first merges a
 * datasheet row into the step through handleDecrypt and the static encryptedValues array, then
 * runs the step directly or hands custom actions to StepCAcomponent.
 */
package main;

import dataBase.Get;
import dataBase.GetFromLocal;
import dataBase.Save;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JTable;

import org.apache.commons.codec.binary.Base64;

import report.TestReporter;

import dordaBex.ActionResult;
import dordaBex.Assertion;
import dordaBex.Authentications;
import dordaBex.CustomStep;
import dordaBex.DriverHandler;
import dordaBex.DriverHandlerAPI;
import dordaBex.DriverHandlerSource;
import dordaBex.GetFromDB;
import dordaBex.GetImage;
import dordaBex.JsonOutAPI;
import dordaBex.LocatorTypesEnum;
import dordaBex.SeleniumAction;
import dordaBex.TestInstanceStep;
import dordaBex.TestType;

/**
 * Holds the helpers and datasheet ids for one run; ListJOut belongs to each instance, while
 * _TestInstanceSteps and encryptedValues are static and shared by all instances.
 */
public class Execute {

	/**
	 * Looks up the expected value of Verify Property steps in the datasheets.
	 */
	GetFromLocal localData = new GetFromLocal();
	/**
	 * Builds the JTable from which StepFromDTComponente reads a custom action.
	 */
	Generate generate = new Generate();
	/**
	 * Step results collected for the whole run. Because the field is static, every Execute
	 * instance appends to the same list, and the list-taking constructor swaps in the caller's
	 * list for all of them.
	 */
	public static List<TestInstanceStep> _TestInstanceSteps = Collections.synchronizedList(new ArrayList<TestInstanceStep>());
	/**
	 * Writes values returned by the driver into the local or global datasheet.
	 */
	Save save = new Save();

	/**
	 * Passed with localDatasheetId to the DriverHandler that StepCAcomponent creates for custom
	 * sub-steps.
	 */
	Integer globalDatasheetId;
	/**
	 * Stays null when the list-taking constructor is used.
	 */
	Integer localDatasheetId;
	/**
	 * Per-row scratch state written by handleDecrypt. Index 0 flags an encrypted value and index 1
	 * holds its encrypted text; index 2 flags an encrypted locator and index 3 holds its encrypted
	 * text. StepFromDTComponente replaces the array at the start of each call.
	 */
	public static Object[] encryptedValues = new Object[4];

	/**
	 * Keeps both datasheet ids and leaves the shared step list unchanged.
	 */
	public Execute(Integer globalDatasheetId, Integer localDatasheetId) {
		this.globalDatasheetId = globalDatasheetId;
		this.localDatasheetId = localDatasheetId;
	}

	/**
	 * Replaces the static step list for every instance, so later appends go into the caller's
	 * list.
	 */
	public Execute(List<TestInstanceStep> TestInstanceSteps, Integer globalDatasheetId) {
		Execute._TestInstanceSteps = TestInstanceSteps;
		this.globalDatasheetId = globalDatasheetId;
	}

	/**
	 * Runs one component step (componente) reached from a test step (objeto). The web path runs
	 * only when neither object is a Desktop test case; otherwise the desktop driver gets a stored
	 * image. Afterwards any datasheet output is saved, the TestInstanceStep is kept, and a report
	 * row shows the parameter value that was used.
	 */
	public void Step(StepObject componente, StepObject objeto, DriverHandlerSource driver, String parameterValue,
			TestReporter tr, String GlobalDS, String LocalDS, Connection conexion, int projectId, int actualIteration,
			int Id, int testInstanceId, String testSuiteReportPath, int stepSection) throws Exception {
		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(componente);
		LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(componente);
		// Inside a component the two numbers are joined. For example, step 3 with component step 2
		// gives "3.2", which is parsed to the double 3.2 for the driver; a plain step keeps its
		// own number.
		String stepNumber = objeto.componentId > 0 ? objeto.getStepNumber() + "." + componente.getStepNumber()
				: Integer.toString(objeto.getStepNumber());
		ActionResult stepResult;

		if (objeto.getTestCaseType() != TestType.Desktop.getType()
				&& componente.getTestCaseType() != TestType.Desktop.getType()) {
			// For Verify Property the expected value is looked up by property first, and it
			// replaces the parameterValue argument both for the action and in the report row.
			if (componente.getAction().equals("Verify Property")) {

				parameterValue = localData.GetParameterValueByProperty(conexion, Id, componente, parameterValue,
						actualIteration, GlobalDS, LocalDS, projectId);
				stepResult = driver.PerformAction(action, parameterValue, locatorType, componente.getLocatorValue(),
						componente.getScreenshot(), "", testInstanceId, Double.parseDouble(stepNumber),
						componente.description, actualIteration, stepSection, componente.WaitForCondition,
						componente.TimeoutWaitForCondition, componente.IsEncrypted);
			} else
				stepResult = driver.PerformAction(action, parameterValue, locatorType, componente.getLocatorValue(),
						componente.getScreenshot(), "", testInstanceId, Double.parseDouble(stepNumber),
						componente.description, actualIteration, stepSection, componente.WaitForCondition,
						componente.TimeoutWaitForCondition, componente.IsEncrypted);

		} else {
			byte[] image;
			GetImage getImage = new GetImage(conexion);

			// The step's own image is used when its id is positive; otherwise the component's
			// image is used.
			if (objeto.getImageId() > 0) {
				image = getImage.GetImageById(objeto.getImageId());
			} else {
				image = getImage.GetImageById(componente.getImageId());
			}

			stepResult = driver.PerformDesktopAction(action, componente, image, objeto.getScreenshot(), "",
					testInstanceId, componente.getStepNumber(), actualIteration, stepSection,
					componente.getIsEncrypted());

		}
		// A value that still begins with a datasheet prefix was never replaced by a datasheet
		// entry. The global check runs second, so its message wins when both prefixes match.
		if (parameterValue.startsWith(LocalDS)) {
			stepResult.comments = "Parameter name not found in Local Datasheet.";
		}
		if (parameterValue.startsWith(GlobalDS)) {
			stepResult.comments = "Parameter name not found in Global Datasheet.";
		}

		// Saving needs both a column name and a value. Names starting with the GlobalDS prefix go
		// to the project's global datasheet; all others go to the local datasheet row for this Id
		// and iteration.
		if (stepResult.columnName != null && stepResult.propertyValue != null) {
			if (stepResult.columnName.startsWith(GlobalDS)) {
				save.InGlobalDatasheet(conexion, stepResult, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), projectId);
			} else {
				save.InDatasheet(conexion, Id, actualIteration, stepResult, null);
			}

		}

		// Only results that carry a TestInstanceStep are added to the shared list.
		if (stepResult.getTestInstanceStep() != null)
			_TestInstanceSteps.add(stepResult.getTestInstanceStep());

		tr.writeRow(stepNumber, componente, stepResult.comments,
				stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), parameterValue,
				stepResult == null ? "" : stepResult.getPath(), stepResult == null ? false : stepResult.getSkippedStep());

	}

	/**
	 * Runs a standalone step, passing step number 0 and an empty description to the driver. For
	 * Verify Property the lookup starts from the step's own value, not the parameterValue
	 * argument, and the report shows the step's own value. This overload saves through the Save
	 * methods that take the driver and adds nothing to _TestInstanceSteps.
	 */
	public void StepObjeto(StepObject objeto, DriverHandlerSource driver, String parameterValue, TestReporter tr,
			String GlobalDS, String LocalDS, Connection conexion, int projectId, int actualIteration, int Id,
			int stepSection, int testInstanceId) throws Exception {

		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(objeto);
		LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(objeto);
		ActionResult stepResult;
		// Desktop steps here use only the step's own image id.
		if (objeto.getTestCaseType() == TestType.Desktop.getType()) {
			GetImage getImage = new GetImage(conexion);
			byte[] image = getImage.GetImageById(objeto.getImageId());
			stepResult = driver.PerformDesktopAction(action, objeto, image, objeto.getScreenshot(), "", testInstanceId,
					0, actualIteration, stepSection, objeto.IsEncrypted);
		} else if (objeto.getAction().equals("Verify Property")) {
			parameterValue = localData.GetParameterValueByProperty(conexion, Id, objeto, objeto.getValue(),
					actualIteration, GlobalDS, LocalDS, projectId);
			stepResult = driver.PerformAction(action, parameterValue, locatorType, objeto.getLocatorValue(),
					objeto.getScreenshot(), "", testInstanceId, 0, "", actualIteration, stepSection,
					objeto.WaitForCondition, objeto.TimeoutWaitForCondition, objeto.IsEncrypted);
		} else {
			stepResult = driver.PerformAction(action, objeto.getValue(), locatorType, objeto.getLocatorValue(),
					objeto.getScreenshot(), "", testInstanceId, 0, "", actualIteration, stepSection,
					objeto.WaitForCondition, objeto.TimeoutWaitForCondition, objeto.IsEncrypted);
		}

		stepResult.getStepFailure();
		// Same column/value rule as in Step, but through the Save variants that also receive the
		// driver.
		if (stepResult.columnName != null && stepResult.propertyValue != null) {
			if (stepResult.columnName.startsWith(GlobalDS)) {
				save.InGlobalDataSheet(conexion, stepResult, projectId, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), driver);
			} else {
				save.InDataSheet(conexion, stepResult, Id, actualIteration, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), driver);
			}

		}
		tr.writeRow(objeto.getStepNumber() + "", objeto, stepResult.comments,
				stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), objeto.getValue(),
				stepResult == null ? "" : stepResult.getPath(),
				stepResult == null ? false : stepResult.getSkippedStep());
	}

	/* StepObjeto overload that also records the test instance step */
	public void StepObjeto(StepObject objeto, DriverHandlerSource driver, String parameterValue, TestReporter tr,
			String GlobalDS, String LocalDS, Connection conexion, int projectId, int actualIteration, int Id,
			int testInstanceId, String testSuiteReportPath, int stepSection) throws Exception {
		// Unlike the other StepObjeto overload, this one passes the real step number and
		// description to the driver and saves through the Save variants without the driver.
		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(objeto);
		LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(objeto);
		ActionResult stepResult;
		if (objeto.getTestCaseType() == TestType.Desktop.getType()) {
			GetImage getImage = new GetImage(conexion);
			byte[] image = getImage.GetImageById(objeto.getImageId());
			stepResult = driver.PerformDesktopAction(action, objeto, image, objeto.getScreenshot(), "", testInstanceId,
					objeto.getStepNumber(), actualIteration, stepSection, objeto.IsEncrypted);
		} else if (objeto.getAction().equals("Verify Property")) {
			parameterValue = localData.GetParameterValueByProperty(conexion, Id, objeto, objeto.getValue(),
					actualIteration, GlobalDS, LocalDS, projectId);
			stepResult = driver.PerformAction(action, parameterValue, locatorType, objeto.getLocatorValue(),
					objeto.getScreenshot(), "", testInstanceId, objeto.getStepNumber(), objeto.description,
					actualIteration, stepSection, objeto.WaitForCondition, objeto.TimeoutWaitForCondition,
					objeto.IsEncrypted);
		} else {

			stepResult = driver.PerformAction(action, objeto.getValue(), locatorType, objeto.getLocatorValue(),
					objeto.getScreenshot(), "", testInstanceId, objeto.getStepNumber(), objeto.description,
					actualIteration, stepSection, objeto.WaitForCondition, objeto.TimeoutWaitForCondition,
					objeto.IsEncrypted);
		}
		stepResult.getStepFailure();
		if (stepResult.columnName != null && stepResult.propertyValue != null) {
			if (stepResult.columnName.startsWith(GlobalDS)) {
				save.InGlobalDatasheet(conexion, stepResult, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), projectId);
			} else {
				save.InDatasheet(conexion, Id, actualIteration, stepResult, null);
			}

		}
		if (stepResult.getTestInstanceStep() != null)
			_TestInstanceSteps.add(stepResult.getTestInstanceStep());
		tr.writeRow(objeto.getStepNumber() + "", objeto, stepResult.comments,
				stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), objeto.getValue(),
				stepResult == null ? "" : stepResult.getPath(),
				stepResult == null ? false : stepResult.getSkippedStep());
	}

	/* DESENCRIPTAR */

	public static String decryptValue(String valueToDecrypt) {
		// Right-justifies Main.key to 32 characters by padding spaces on the left, so a key "abc"
		// becomes 29 spaces followed by "abc"; a longer key is not cut.
		String key = String.format("%1$32s", Main.key);
		// The IV comes from a fixed 16-byte array, so every value is decrypted with the same IV.
		String iv = new String(new byte[16]);
		String alg = "AES";
		String transformation = "AES/CBC/PKCS5Padding";
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), alg);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());

			// The stored value is Base64 text of the ciphertext, which is decoded before
			// decryption.
			byte[] enc = Base64.decodeBase64(valueToDecrypt);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

			byte[] decrypted = cipher.doFinal(enc);
			return new String(decrypted);
		} catch (Exception e) {
			// Any exception from the cipher returns the input unchanged, so a value that does not
			// decrypt passes through as it is.
			return valueToDecrypt;
		}
	}

	/**
	 * Merges the datasheet row value DT into the component when objeto.componentId is positive,
	 * otherwise into the step itself. If the value names an encrypted parameter, it becomes the
	 * decryption of DT and the encrypted text is kept in encryptedValues; otherwise DT replaces it
	 * only when it differs from userSays. Locators take their text from userSays in the same way.
	 */
	private void handleDecrypt(StepObject objeto, StepObject componente, Object DT) throws Exception {
		if (objeto.componentId > 0) {

			// SI ES CLONADO UN COMPONENTE

			// Entra al If si el step contiene un parametro
			if (!componente.getValue().isEmpty()) {
				// Si el valor esta entre los valores encriptados se desencripta el DT
				if (StepIs.encryptedParameterNames.get().contains(componente.value)) {
					// AQUI SE GUARDA LOS VALOR
					encryptedValues[0] = true;
					// The encrypted text is kept so the caller can record it instead of the plain
					// value.
					encryptedValues[1] = DT.toString();
					componente.value = decryptValue(DT.toString());
				}
				else if (!componente.userSays.equals(DT.toString())) {
					componente.value = DT.toString();
				}
			}

			// Entra al if si el step contiene una localizacion
			if (!componente.getLocatorValue().isEmpty()) {
				// For locators the source is userSays, not DT; the locator is decrypted only when
				// it names an encrypted parameter.
				if (StepIs.encryptedParameterNames.get().contains(componente.locatorValue)) {
					encryptedValues[2] = true;
					encryptedValues[3] = componente.userSays;
					componente.locatorValue = decryptValue(componente.userSays);
				} else if (!componente.userSays.isEmpty()) {
					componente.setLocatorValue(componente.userSays);
				}

			}

		} else {
			// SI ES UN STEP

			// Entra al If si el step contiene un parametro
			if (!objeto.getValue().isEmpty()) {

				// Si el valor esta entre los valores encriptados se desencripta el DT
				if (StepIs.encryptedParameterNames.get().contains(objeto.value)) {
					// AQUI SE GUARDA LOS VALOR
					encryptedValues[0] = true;
					encryptedValues[1] = DT.toString();
					objeto.value = decryptValue(DT.toString());
				}
				else if (!objeto.userSays.equals(DT.toString())) {
					objeto.value = DT.toString();
				}
			}

			// Entra al if si el step contiene una localizacion
			if (!objeto.getLocatorValue().isEmpty()) {
				// Same locator rule as in the component branch, applied to the step itself.
				if (StepIs.encryptedParameterNames.get().contains(objeto.locatorValue)) {
					encryptedValues[2] = true;
					encryptedValues[3] = objeto.userSays;
					objeto.locatorValue = decryptValue(objeto.userSays);
				} else if (!objeto.userSays.isEmpty())
					objeto.setLocatorValue(objeto.userSays);

			}

		}
	}

	/**
	 * Runs one component step for one datasheet row DT; a null DT keeps the stored values. It
	 * resets encryptedValues, merges DT through handleDecrypt, then runs a custom action, a web
	 * action or a desktop action. The reported value is the encrypted text when a parameter was
	 * decrypted, otherwise objeto's value.
	 */
	public void StepFromDTComponente(StepObject componente, StepObject objeto, DriverHandlerSource driver, Object DT,
			TestReporter tr, Connection conexion, int Id, int actualIteration, String GlobalDS, int projectId,
			int testInstanceId, String testSuiteReportPath, int stepSection) throws Exception {
		// reset variable global cada comprobacion de fila en ds

		encryptedValues = new Object[4];
		// Without a row, the step keeps its stored value and locator.
		if (DT != null)
			handleDecrypt(objeto, componente, DT);
		// Reads encryptedValues[1] only when handleDecrypt set index 0 during this call.
		String value = encryptedValues[0] != null ? encryptedValues[1].toString() : objeto.getValue();

		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(componente);
		LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(componente);

		Get get = new Get();
		GetFromDB DB = new GetFromDB();

		// Choose by step type
		if (objeto.getTestCaseType() != TestType.Desktop.getType()
				&& componente.getTestCaseType() != TestType.Desktop.getType()) {
			// RobotKeyboard
			if (componente.getAction().equalsIgnoreCase("RobotKeyboard")) {
				// RobotKeyboard wraps the value in <"...">, so DT abc becomes <"abc">. The wrapped
				// text becomes the component value, which the ordinary action path below then
				// uses.
				DT = "<\"" + (DT != null ? DT.toString() : componente.value) + "\">";
				componente.value = DT.toString(); // run below as a step
			}
			// Step is a custom action
			if (componente.getAction().equalsIgnoreCase("custom")) {
				// Custom actions load their definition from the database for this component and
				// Id, turn the ResultSet into a table, and read the action from it. They then run
				// through StepCAcomponent with DT's text, or the component value, as the
				// parameter.
				BuildTableModel btm = new BuildTableModel();
				ResultSet resultadoCA = DB.GetCAComponent(conexion, componente, Id);
				JTable table2 = generate.Table(resultadoCA, btm);
				CustomActionFromDb CA = get.CustomAction(table2, 0, 1);
				StepCAcomponent(componente, objeto, driver, CA, conexion, tr, Id, actualIteration, DT != null ? DT.toString() : componente.value,
						GlobalDS, projectId, testInstanceId, testSuiteReportPath, stepSection);
			}
			// Step NOT is a custom action
			else {
				// Same numbering rule as in Step.
				String stepNumber = componente.getStepNumber() + "";
				if (objeto.componentId > 0)
					stepNumber = objeto.getStepNumber() + "." + componente.getStepNumber();

				// The action runs with whatever value handleDecrypt left in the component, which
				// may be the decrypted text.
				ActionResult stepResult = driver.PerformAction(action, componente.value, locatorType,
						componente.getLocatorValue(), componente.getScreenshot(), "", testInstanceId,
						Double.parseDouble(stepNumber), componente.description, actualIteration, stepSection,
						componente.WaitForCondition, componente.TimeoutWaitForCondition, componente.IsEncrypted);

				stepResult.getStepFailure();
				if (encryptedValues[0] != null && stepResult.getTestInstanceStep() != null)
					stepResult.getTestInstanceStep().setValue(value); // the record keeps the value encrypted
				if (stepResult.getTestInstanceStep() != null)
					_TestInstanceSteps.add(stepResult.getTestInstanceStep());

				tr.writeRow(stepNumber, componente, stepResult.comments,
						stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), value,
						stepResult == null ? "" : stepResult.getPath(),
						stepResult == null ? false : stepResult.getSkippedStep());
			}
		}
		// Step is a desktop step
		else {

			byte[] image;

			GetImage getImage = new GetImage(conexion);

			// Same image choice as in Step: the step's image when its id is positive, otherwise
			// the component's.
			if (objeto.getImageId() > 0) {
				image = getImage.GetImageById(objeto.getImageId());
			} else {
				image = getImage.GetImageById(componente.getImageId());
			}

			ActionResult stepResult = driver.PerformDesktopAction(action, componente, image, objeto.getScreenshot(), "",
					testInstanceId, componente.getStepNumber(), actualIteration, stepSection,
					componente.IsEncrypted);

			if (encryptedValues[0] != null && stepResult.getTestInstanceStep() != null)
				stepResult.getTestInstanceStep().setValue(value); // the record keeps the value encrypted
			if (stepResult.getTestInstanceStep() != null)
				_TestInstanceSteps.add(stepResult.getTestInstanceStep());

			// Desktop rows use the component's own step number, not the joined form.
			tr.writeRow(componente.getStepNumber() + "", componente, stepResult.comments,
					stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), value,
					stepResult == null ? "" : stepResult.getPath(),
					stepResult == null ? false : stepResult.getSkippedStep());
		}

	}

	/**
	 * Runs a custom action CA inside a component and passes CA.getCode() to the driver. It saves
	 * every returned output to a datasheet, then picks a report layout by result: a list of
	 * CustomStep entries, comments holding "---->" separated sub-steps, or a single row.
	 */
	public void StepCAcomponent(StepObject componente, StepObject objeto, DriverHandlerSource driver,
			CustomActionFromDb CA, Connection conexion, TestReporter tr, int Id, int actualIteration,
			String parameterValue, String GlobalDS, int projectId, int testInstanceId, String testSuiteReportPath,
			int stepSection) throws Exception {

		// A joined number such as "3.2"; for a plain step it is reset to the component's own
		// number before reporting.
		String stepNumber = objeto.getStepNumber() + "." + componente.getStepNumber();

		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(componente);

		ActionResult stepResult = null;
		// The desktop path is taken when either object is a Desktop test case, which matches the
		// test in Step.
		if (objeto.getTestCaseType() == TestType.Desktop.getType()
				|| componente.getTestCaseType() == TestType.Desktop.getType()) {
			byte[] image;

			GetImage getImage = new GetImage(conexion);

			if (objeto.getImageId() > 0) {
				image = getImage.GetImageById(objeto.getImageId());
			} else {
				image = getImage.GetImageById(componente.getImageId());

			}

			stepResult = driver.PerformDesktopAction(action, componente, image, objeto.getScreenshot(), CA.getCode(),
					testInstanceId, componente.getStepNumber(), actualIteration, stepSection, componente.IsEncrypted);

			stepResult.getStepFailure();

		} else {
			LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(componente);
			stepResult = driver.PerformAction(action, parameterValue, locatorType, componente.getLocatorValue(),
					componente.getScreenshot(), CA.getCode(), testInstanceId, Double.parseDouble(stepNumber),
					componente.description, actualIteration, stepSection, componente.WaitForCondition,
					componente.TimeoutWaitForCondition, componente.IsEncrypted);
			stepResult.getStepFailure();

		}

		// ColumnNames and PropertyValues are read as parallel lists paired by index. An exception
		// on one pair is swallowed so later pairs are still saved; global names are saved with
		// their value, local ones by index i into the result.
		if (!(stepResult.ColumnNames.size() == 0) && !(stepResult.PropertyValues.size() == 0)) {
			for (int i = 0; i < stepResult.ColumnNames.size(); i++) {
				try {
					if (stepResult.ColumnNames.get(i).toString().startsWith(GlobalDS)) {
						save.InGlobalDatasheet(conexion, stepResult, stepResult.ColumnNames.get(i),
								stepResult.PropertyValues.get(i).toString(), projectId);
					} else {
						save.InDatasheet(conexion, Id, actualIteration, stepResult, i);
					}
				} catch (Exception e) {

				}
			}
		}

		// The single column/value pair is saved after the lists, using the same prefix rule.
		if (stepResult.columnName != null && stepResult.propertyValue != null) {
			if (stepResult.columnName.startsWith(GlobalDS)) {
				// Guarda los resultados en el datasheet GLOBAL
				save.InGlobalDatasheet(conexion, stepResult, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), projectId);
			} else {

				// Guarda los resultados en el datasheet LOCAL
				save.InDatasheet(conexion, Id, actualIteration, stepResult, null);
			}

		}

		// When the driver returns CustomStep entries, the component gets one row and each entry
		// gets its own row.
		if (stepResult.steps != null && stepResult.steps.size() > 0) {
			// A plain step is reported under the component's own number.
			if (objeto.componentId == 0)
				stepNumber = componente.getStepNumber() + "";

			/** Write original component test case */
			tr.writeRow(stepNumber, componente, "", stepResult == null ? false : stepResult.status,
					driver.getScreenShotFileName(), parameterValue, stepResult == null ? "" : stepResult.getPath(),
					stepResult == null ? false : stepResult.getSkippedStep());

			// Add a test instance step to result
			DriverHandler dr = new DriverHandler(projectId, localDatasheetId, globalDatasheetId);
			// Numbers only non-header entries, starting at 1. A header, a step and a step print as
			// the header text, then 1 and 2.
			int counter = 1;
			for (CustomStep step : stepResult.steps) {
				// InsertTestInstanceStepResult
				stepResult.setTestInstanceStep(dr.AddTestInstanceStepResult(testInstanceId, actualIteration,
						objeto.getStepNumber(), step.comments, objeto.action, step.comments,
						LocatorTypesEnum.Description, "", step.status, objeto.description, step.screenshotName));
				// Each entry's TestInstanceStep, just created through DriverHandler under objeto's
				// step number and action, replaces the one in stepResult before it is added.
				_TestInstanceSteps.add(stepResult.getTestInstanceStep());
				if (step.isHeader) {
					tr.writeCustomHeader(step.comments, step.path);
				} else {
					tr.writeCA(stepNumber, counter, step.comments, step.status, step.path, true);
					counter++;
				}
			}

		} else {

			// Comments such as "---->Open PASSED---->Save FAILED" split into "", "Open PASSED" and
			// "Save FAILED". The empty piece is skipped, and each other piece is written as passed
			// only if it contains PASSED.
			if (stepResult.comments != null && stepResult.comments.contains("---->")) {

				String[] PasosCA = stepResult.comments.split("---->");

				if (objeto.componentId == 0)
					stepNumber = componente.getStepNumber() + "";

				// The parent row gets an empty comment because the sub-steps carry the text.
				tr.writeRow(stepNumber, componente, "", stepResult == null ? false : stepResult.status,
						driver.getScreenShotFileName(), parameterValue, stepResult == null ? "" : stepResult.getPath(),
						stepResult == null ? false : stepResult.getSkippedStep());
				_TestInstanceSteps.add(stepResult.getTestInstanceStep());

				for (String paso : PasosCA) {
					if (!paso.equals("")) {
						if (paso.contains("PASSED")) {
							tr.writeCA(paso, true);

						} else {
							tr.writeCA(paso, false);
						}
					}
				}
			} else {
				// Without sub-steps, a single row carries the driver's comments.
				if (objeto.componentId == 0)
					stepNumber = componente.getStepNumber() + "";

				// InsertTestInstanceStepResult
				_TestInstanceSteps.add(stepResult.getTestInstanceStep());

				tr.writeRow(stepNumber, componente, stepResult.comments, stepResult == null ? false : stepResult.status,
						driver.getScreenShotFileName(), parameterValue, stepResult.getPath(),
						stepResult == null ? false : stepResult.getSkippedStep());
			}

		}

	}

	/* custom */

	public void StepCAobjeto(StepObject objeto, DriverHandlerSource driver, CustomActionFromDb CA,
			Connection conexion, TestReporter tr, int Id, int actualIteration, String GlobalDS, int projectId,
			String parameterValue, int stepSection, int testInstanceId) throws Exception {

		// Runs a custom action attached directly to a step, passing CA.getCode() and step number
		// 0. Outputs are saved through the Save methods that take the driver, and nothing is added
		// to _TestInstanceSteps.
		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(objeto);
		LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(objeto);

		ActionResult stepResult = driver.PerformAction(action, parameterValue, locatorType, objeto.getLocatorValue(),
				objeto.getScreenshot(), CA.getCode(), testInstanceId, 0, objeto.description, actualIteration,
				stepSection, objeto.WaitForCondition, objeto.TimeoutWaitForCondition, objeto.IsEncrypted);
		stepResult.getStepFailure();

		/** Save the returned values inside datasheet at Local or Global */

		if (!(stepResult.ColumnNames.size() == 0) && !(stepResult.PropertyValues.size() == 0)) {

			// Pairs names and values by index, as in StepCAcomponent.
			for (int i = 0; i < stepResult.ColumnNames.size(); i++) {
				try {
					if (stepResult.ColumnNames.get(i).toString().startsWith(GlobalDS)) {
						// Guarda los resultados en el datasheet GLOBAL
						save.InGlobalDataSheet(conexion, stepResult, projectId, stepResult.ColumnNames.get(i).toString(),
								stepResult.PropertyValues.get(i).toString(), driver);
					} else {
						// Guarda los resultados en el datasheet LOCAL
						save.InDataSheet(conexion, stepResult, Id, actualIteration,
								stepResult.ColumnNames.get(i).toString(), stepResult.PropertyValues.get(i).toString(),
								driver);
					}
				} catch (Exception e) {
					// The error message replaces comments, so it shows in the report row below
					// instead of any sub-step text.
					stepResult.comments = e.getMessage();

				}
			}
		}

		/** Save the results inside datasheet at Local or Global */
		if (stepResult.columnName != null && stepResult.propertyValue != null) {
			if (stepResult.columnName.startsWith(GlobalDS)) {
				// Guarda los resultados en el datasheet
				save.InGlobalDataSheet(conexion, stepResult, projectId, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), driver);
			} else {
				save.InDataSheet(conexion, stepResult, Id, actualIteration, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), driver);
			}

		}

		// Splits sub-step comments as in StepCAcomponent; otherwise writes one row with the
		// comments.
		if (stepResult.comments.contains("---->")) {

			String[] PasosCA = stepResult.comments.split("---->");

			tr.writeRow(objeto.getStepNumber() + "", objeto, "", stepResult == null ? false : stepResult.status,
					driver.getScreenShotFileName(), parameterValue, stepResult == null ? "" : stepResult.getPath(),
					stepResult == null ? false : stepResult.getSkippedStep());

			for (String paso : PasosCA) {
				if (!paso.equals("")) {
					if (paso.contains("PASSED")) {
						tr.writeCA(paso, true);
					} else {
						tr.writeCA(paso, false);
					}
				}
			}
		} else {
			tr.writeRow(objeto.getStepNumber() + "", objeto, stepResult.comments,
					stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), parameterValue,
					stepResult.getPath(), stepResult == null ? false : stepResult.getSkippedStep());
		}
	}

	public void StepCAobjeto(StepObject objeto, DriverHandlerSource driver, CustomActionFromDb CA,
			Connection conexion, TestReporter tr, int Id, int actualIteration, String GlobalDS, int projectId,
			String parameterValue, int testInstanceId, String testSuiteReportPath, int stepSection) throws Exception {

		// Passes the real step number and description to the driver and saves through the Save
		// methods without the driver. Failed list saves are skipped without a message, a single
		// report row is written, and the result is added to _TestInstanceSteps when it carries
		// one.
		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(objeto);
		LocatorTypesEnum locatorType = casteo.GetCastToLocatorTypesEnum(objeto);

		ActionResult stepResult = driver.PerformAction(action, parameterValue, locatorType, objeto.getLocatorValue(),
				objeto.getScreenshot(), CA.getCode(), testInstanceId, objeto.getStepNumber(), objeto.getDescription(),
				actualIteration, stepSection, objeto.WaitForCondition, objeto.TimeoutWaitForCondition,
				objeto.IsEncrypted);
		stepResult.getStepFailure();

		/** Save the returned values inside datasheet at Local or Global */

		if (!(stepResult.ColumnNames.size() == 0) && !(stepResult.PropertyValues.size() == 0)) {
			// Name/value pairs are matched by index; local names are saved by their index into the
			// result.
			for (int i = 0; i < stepResult.ColumnNames.size(); i++) {
				try {
					if (stepResult.ColumnNames.get(i).toString().startsWith(GlobalDS)) {
						save.InGlobalDatasheet(conexion, stepResult, stepResult.ColumnNames.get(i).toString(),
								stepResult.PropertyValues.get(i).toString(), projectId);
					} else {
						save.InDatasheet(conexion, Id, actualIteration, stepResult, i);
					}
				} catch (Exception e) {

				}
			}
		}
		/** Save the results inside datasheet at Local or Global */
		if (stepResult.columnName != null && stepResult.propertyValue != null) {
			if (stepResult.columnName.startsWith(GlobalDS)) {
				save.InGlobalDatasheet(conexion, stepResult, stepResult.columnName.toString(),
						stepResult.propertyValue.toString(), projectId);
			} else {
				save.InDatasheet(conexion, Id, actualIteration, stepResult, null);
			}

		}

		if (stepResult.getTestInstanceStep() != null)
			_TestInstanceSteps.add(stepResult.getTestInstanceStep());

		tr.writeRow(objeto.getStepNumber() + "", objeto, stepResult.comments,
				stepResult == null ? false : stepResult.status, driver.getScreenShotFileName(), parameterValue,
				stepResult == null ? "" : stepResult.getPath(),
				stepResult == null ? false : stepResult.getSkippedStep());
	}

	/* API */

	public void StepAPI(StepObject step, DriverHandlerAPI driver, TestReporter tr, int projectId, int actualIteration,
			int Id, Connection con, String Ouri) throws Exception {
		// Runs an API step. The request body comes from userSays and the expected response from
		// botSays, with authentication and assertions loaded for this Id and step id. This
		// overload passes 0 as the test instance id and adds nothing to _TestInstanceSteps.
		GetFromDB DB = new GetFromDB();
		String uri;
		// An empty Ouri falls back to the URI stored for this Id.
		if (Ouri.isEmpty()) {
			uri = DB.GetUriFromDB(con, Id);

		} else {
			uri = Ouri;
		}
		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(step);
		String jsonIn = step.userSays;
		String jsonOut = step.botSays;
		boolean stepFailure = false;
		Authentications auth = new Authentications();
		auth = auth.AuthenticationFromDb(con, Id);

		ArrayList<Assertion> assertion = DB.GetAssertionByStep(con, step.id);
		ActionResult stepResult = driver.PerformActionAPI(action, uri, jsonIn, jsonOut, stepFailure, 0, actualIteration,
				step.getStepNumber(), step.getDescription(), assertion, con, step.id, auth);

		// Only non-empty driver output jOut is kept, tagged with the step id.
		if (!driver.jOut.isEmpty()) {
			ListJOut.add(new JsonOutAPI(step.getId(), driver.jOut));
		}

		// API rows have no screenshot, so they show N/A, and their parameter value is empty.
		tr.writeRow(step.getStepNumber() + "", step, stepResult.comments,
				stepResult == null ? false : stepResult.status, "N/A", "",
				stepResult == null ? "" : stepResult.getPath(),
				stepResult == null ? false : stepResult.getSkippedStep());
	}

	/**
	 * Collects API outputs for this instance across StepAPI calls; nothing shown here clears it.
	 */
	ArrayList<JsonOutAPI> ListJOut = new ArrayList<JsonOutAPI>();

	public void StepAPI(StepObject step, DriverHandlerAPI driver, TestReporter tr, int projectId, int actualIteration,
			int Id, Connection con, int testInstanceId, String Ouri) throws Exception {
		// Same as the other StepAPI overload, but it passes the real test instance id and adds the
		// result's TestInstanceStep to the shared list.
		GetFromDB DB = new GetFromDB();
		String uri;
		if (Ouri.isEmpty()) {
			uri = DB.GetUriFromDB(con, Id);

		} else {
			uri = Ouri;
		}

		CastToSeleniumAction casteo = new CastToSeleniumAction();
		SeleniumAction action = casteo.GetCastToSeleniumAction(step);
		String jsonIn = step.userSays;
		String jsonOut = step.botSays;
		boolean stepFailure = false;
		Authentications auth = new Authentications();
		auth = auth.AuthenticationFromDb(con, Id);

		ArrayList<Assertion> assertion = DB.GetAssertionByStep(con, step.id);
		ActionResult stepResult = driver.PerformActionAPI(action, uri, jsonIn, jsonOut, stepFailure, testInstanceId,
				actualIteration, step.getStepNumber(), step.getDescription(), assertion, con, step.id, auth);

		if (!driver.jOut.isEmpty()) {
			ListJOut.add(new JsonOutAPI(step.getId(), driver.jOut));
		}
		// The TestInstanceStep is added as returned, even when it is null.
		_TestInstanceSteps.add(stepResult.getTestInstanceStep());

		tr.writeRow(step.getStepNumber() + "", step, stepResult.comments,
				stepResult == null ? false : stepResult.status, "N/A", "",
				stepResult == null ? "" : stepResult.getPath(),
				stepResult == null ? false : stepResult.getSkippedStep());
	}

}
