/*
 * Reads values out of JTable models that hold steps, custom actions, parameters and one
 * environment record, turning empty cells into defaults and returning strings or built StepObject
 * and CustomActionFromDb objects. The environment getters read fixed columns of row 0, and three
 * of them split a '|'-separated device field in column 4. Most row-scanning methods keep only the
 * last value they read, while GetParameterValue(JTable) and BrowserOptions collect one entry per
 * row. The row arguments are plain ints, so any increment inside these methods never reaches the
 * caller. TypeOfRetry is the only database query here, and it goes through DbConnection.viewTable.
 */
package dataBase;

import com.mysql.jdbc.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import main.CustomActionFromDb;
import main.StepObject;

public class Get {

	public Get(){

	}

	/*Obtengo toda la info del inventario de Costumm Actions*/
	public CustomActionFromDb CustomAction (JTable table, int actualRow, int nextRow) {		

		// actualRow is reset to 0, and the inner loop moves down one row per column, so cells are
		// read along a diagonal. With 3 columns and nextRow 2 it reads (0,0), (1,1) and (2,2) and
		// builds the result from (2,2). The inner loop never checks nextRow, so it can reach rows
		// at or past it.
		Object codeCA = null;		
		

		// the row advances once per column read
		for (actualRow = 0; actualRow< nextRow;) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				codeCA = table.getModel().getValueAt(actualRow, column);
				if (codeCA == null)
					codeCA = "";
				actualRow++;
			}		
		}
		
		// codeCA is null only when nextRow is 0 or less, and then toString throws.
		return new CustomActionFromDb(codeCA.toString());					

	}	

	/*Obtengo data de la hoja de excel*/
	public Object DataSheet (JTable table, int actualRow, int nextRow) {		

		// Only column 0 is kept, but actualRow still rises once per column, so with C columns the
		// rows read are 0, C, 2C and so on. With one column and nextRow 3 it reads rows 0 to 2 and
		// returns row 2's first cell. If nextRow is 0 or less, null is returned.
		Object value = null;	


		for (actualRow = 0; actualRow < nextRow;) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					value = table.getModel().getValueAt(actualRow, column);
					if (value == null)
						value = "";
					break;
				}
				actualRow++;
			}
		}

		return value;

	}

	/*Obtengo data de la hoja de excel*/
	public Object GlobalParameter(JTable table, int actualRow, int nextRow) {		

		// Always returns cell (0,0), or "" when it is empty. The loop ends after one pass because
		// the inner loop lifts actualRow to the column count.
		Object value = null;	




		for (actualRow = 0; actualRow < 1;) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					value = table.getModel().getValueAt(0, 0);
					if (value == null)
						value = "";
					break;
				}
				actualRow++;
			}
		}


		return value;

	}

	/*Obtengo data de Iteration*/
	public String  Iteration(JTable table, int actualRow, int nextRow) {
		
		// Scans rows as DataSheet does, but an empty cell becomes the text "null". nextRow must be
		// positive, or value stays null and toString throws.
		Object value = null;		


		for (actualRow = 0; actualRow < nextRow;) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					value = table.getModel().getValueAt(actualRow, column);
					if (value == null)
						value = "null";
					break;
				}
				actualRow++;
			}
		}
		return value.toString();		

	}


	public String GetParameterValue(JTable table, int actualRow, int nextRow) {

		// actualRow is incremented before it is tested against 1, so the loop runs only when it
		// arrives as -1 or lower. For example, -1 reads only row 0 and returns its first cell.
		// When it arrives as 0 or more, nothing is read and toString on null throws.
		Object parameterValue = null;

		for (actualRow++ ; actualRow < 1;) {

			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					parameterValue = table.getModel().getValueAt(actualRow, column);
					if (parameterValue == null)
						parameterValue = "";
					actualRow++;
					break;
				}
			}
		}

		return parameterValue.toString();
	}

	public List<String> GetParameterValue(JTable table) {

		// Collects column 0 of every row and leaves out rows whose text is Iteration or Skip in
		// any letter case. For example, a, Skip, ITERATION, b gives [a, b]. Empty cells are kept
		// as empty strings.
		List<String> list = new ArrayList<String>();

		Object value = null;	

		for (int row = 0; row < table.getRowCount(); row++) {

			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					value = table.getModel().getValueAt(row, column);
					if (value == null)
						value = "";
					break;
				}
			}
			if (value.toString().equalsIgnoreCase("Iteration"))
				continue;

			if (!value.toString().equalsIgnoreCase("Skip")) {
				list.add(value.toString());
			}
		}
		return list;
	}


	/**
	 * Row 0 of tableEM is one environment record read by fixed columns: 0 browser, 1 name, 2 port,
	 * 3 platform, 4 browser version or device details, 5 version, 6 cloud type, 7 cloud id, 8
	 * user, 9 auth key, 10 configuration id.
	 */
	public String Platform(JTable tableEM, int actualRowEM, int rowEM) {	

		Object platform = null;

		platform = tableEM.getModel().getValueAt(0, 3);
		if (platform == null)
			platform = "";
		// This changes only the method's copy of the argument, so the caller's counter stays as it
		// was.
		actualRowEM++;
		return platform.toString();
	}

	public Boolean PlatformIsUnix() {
		// The substring tests are case-sensitive: Linux matches nux, while Mac OS X gives false.
		String OS = System.getProperty("os.name");
        if(OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0 )		{
        	return true;
        }
       return false;
}
	
	public String PortNumber(JTable tableEM, int actualRowEM, int rowEM) {				

		Object portNumber = null;
		portNumber = tableEM.getModel().getValueAt(0, 2);
		if (portNumber == null)
			portNumber = "";
		actualRowEM++;
		return portNumber.toString();
	}	

	public String TestStepId (JTable tableEM, int actualRow, int rowEM) {

		// Reads column 0 from row actualRow+1 through rowEM and returns the last one, which is row
		// rowEM. For example, actualRow 2 and rowEM 5 read rows 3, 4 and 5. When actualRow is not
		// below rowEM, nothing is read and toString on null throws.
		Object testStepId = null;


		for (actualRow++; actualRow <= rowEM;) {
			for (int column = 0; column < tableEM.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					testStepId = tableEM.getModel().getValueAt(actualRow, column);
					if (testStepId == null)
						testStepId = "";
					actualRow++;
					break;
				}					
			}
		}	
		return testStepId.toString();
	}

	/*Obtengo toda la info de los steps*/
	public StepObject Steps (JTable table, int actualRow, int nextRow) {

		// Reads rows actualRow+1 through nextRow using columns 0 to 18 in the order of the cases
		// below. Each row overwrites the one before, so the returned step carries row nextRow's
		// values.
		Object stepNumber = null;
		Object skipStep = null;
		Object description = null;
		Object action = null;
		Object value = null;
		Object locatorType = null;
		Object locatorValue = null;
		Object screenshot = null;
		Object objectDictionary = null;		
		Object componentId = null;
		Object stepSection = null;
		Object id = null;
		Object userSays = null;
		Object botSays = null;
		Object WaitForCondition = null;
		Object TimeOutForWaitCond = null;
		// imageId and testCaseType start at 0, so they still parse when the table has no column 14
		// or 15; the other fields start null.
		Object imageId = 0;
		Object testCaseType = 0;
		Object IsEncrypted = null;	

		for (actualRow++; actualRow<= nextRow; actualRow++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					stepNumber = table.getModel().getValueAt(actualRow, column);
					if (stepNumber == null)
						stepNumber = "";
					break;
				case 1:
					skipStep = table.getModel().getValueAt(actualRow, column);
					if (skipStep == null)
						skipStep = "";
					break;
				case 2: 
					description = table.getModel().getValueAt(actualRow, column);
					if (description == null)
						description = "";
					break;
				case 3:
					action = table.getModel().getValueAt(actualRow, column);
					if (action == null)
						action = "";
					break;
				case 4: 
					value = table.getModel().getValueAt(actualRow, column);
					if (value == null)
						value = "";
					break;
				case 5: 
					locatorType = table.getModel().getValueAt(actualRow, column);
					if (locatorType == null)
						locatorType = "";
					break;
				case 6: locatorValue = table.getModel().getValueAt(actualRow, column);
				if (locatorValue == null)
					locatorValue = "";
				break;
				case 7: 
					screenshot = table.getModel().getValueAt(actualRow, column);
					// A missing screenshot flag becomes false, and missing numeric cells become 0
					// so that Integer.parseInt accepts them.
					if (screenshot == null)
						screenshot = false;
					break;
				case 8: 
					objectDictionary = table.getModel().getValueAt(actualRow, column);
					if (objectDictionary == null)
						objectDictionary = "";
					break;
				case 9: 
					componentId = table.getModel().getValueAt(actualRow, column);
					if (componentId == null)
						componentId = 0;
					break;
				case 10: 
					stepSection = table.getModel().getValueAt(actualRow, column);
					if (stepSection == null)
						stepSection = "";
					break;
				case 11: 
					id = table.getModel().getValueAt(actualRow, column);
					if (id == null)
						id = 0;
					break;			
				case 12: 
					userSays = table.getModel().getValueAt(actualRow, column);
					if (userSays == null)
						userSays = "";
					break;
				case 13: 
					botSays = table.getModel().getValueAt(actualRow, column);
					if (botSays == null)
						botSays = "";
					break;
				case 14: 
					imageId = table.getModel().getValueAt(actualRow, column);
					if (imageId == null)
						imageId = 0;
					break;	
				case 15: 
					testCaseType = table.getModel().getValueAt(actualRow, column);
					if (testCaseType == null)
						testCaseType = 0;
					break;
				case 16: 
					WaitForCondition = table.getModel().getValueAt(actualRow, column);
					if (WaitForCondition == null)
						WaitForCondition = "";
					break;
				case 17: 
					TimeOutForWaitCond = table.getModel().getValueAt(actualRow, column);
					if (TimeOutForWaitCond == null)
						TimeOutForWaitCond = 0;
					break;
				case 18: 
					IsEncrypted = table.getModel().getValueAt(actualRow, column);
					if (IsEncrypted == null)
						IsEncrypted = 0;
					break;

				}				
			}		
		}	

		// userSays is still null only when no column 12 was read; in that case both chat texts
		// become empty strings.
		if (userSays == null) { 
			userSays = "";
			botSays = "" ;
		}
		// Integer.parseInt throws NumberFormatException on non-numeric text, including the "" used
		// for an empty step number. Boolean.parseBoolean is true only for "true" in any case, so
		// the 0 default for IsEncrypted reads as false.
		return new StepObject(Integer.parseInt(stepNumber.toString()), Boolean.parseBoolean(skipStep.toString()), description.toString(), action.toString(), value.toString(),
				locatorType.toString(), locatorValue.toString(), Boolean.parseBoolean(screenshot.toString()), objectDictionary.toString(), Integer.parseInt(componentId.toString()),
				stepSection.toString(), Integer.parseInt(id.toString()), userSays.toString(), botSays.toString(), Integer.parseInt(imageId.toString()),Integer.parseInt(testCaseType.toString()), WaitForCondition.toString(), Integer.parseInt(TimeOutForWaitCond.toString()), 
				Boolean.parseBoolean(IsEncrypted.toString()));
	}


	/**
	 * Builds a step from a table with another column layout: 0 skip flag, 1 description, 2 action,
	 * 3 value, 4 and 5 locator, 6 step number, 7 screenshot, 8 image id, 9 wait condition, 10
	 * timeout, 11 test case type, 12 encrypted flag. objectDictionary, componentId, stepSection
	 * and id come from the arguments, and the chat texts are left empty.
	 */
	public StepObject Steps (JTable table, int actualRow, int nextRow,  Object stepNumber,
			Object description, Object screenshot, Object objectDictionary, Object componentId,
			Object stepSection, Object id) {		

		Object action = null;
		Object value = null;
		Object locatorType = null;
		Object locatorValue = null;	
		Object number = null;
		Object description2 = null;
		Object SkipStep = null;
		Object Screenshot = null;
		Object WaitForCondition = null;
		Object TimeoutWaitForCondition = null;
		Object imageId = 0;
		int testCaseType = 0;
		Object IsEncrypted = null;

		for (actualRow++; actualRow<= nextRow; actualRow++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					SkipStep = table.getModel().getValueAt(actualRow, column);
					if (SkipStep == null)
						SkipStep = "";
					break;
				case 1: 
					description2 = table.getModel().getValueAt(actualRow, column);
					if (description2 == null)
						description2 = "";
					break;
				case 2:
					action = table.getModel().getValueAt(actualRow, column);
					if (action == null)
						action = "";
					break;
				case 3: 
					value = table.getModel().getValueAt(actualRow, column);
					if (value == null)
						value = "";
					break;
				case 4: 
					locatorType = table.getModel().getValueAt(actualRow, column);
					if (locatorType == null)
						locatorType = "";
					break;
				case 5: 
					locatorValue = table.getModel().getValueAt(actualRow, column);
					if (locatorValue == null)
						locatorValue = "";
					break;
				case 6: 
					number = table.getModel().getValueAt(actualRow, column);
					if (number == null)
						number = 0;
					break;
				case 7: 
					Screenshot = table.getModel().getValueAt(actualRow, column);
					if (Screenshot == null)
						Screenshot = "";
				case 8: 
					imageId = table.getModel().getValueAt(actualRow, column);
					if (imageId == null)
						imageId = 0;
					break;	
				case 9: 
					WaitForCondition = table.getModel().getValueAt(actualRow, column);
					if (WaitForCondition == null)
						WaitForCondition = "";
					break;
				case 10: 
					TimeoutWaitForCondition = table.getModel().getValueAt(actualRow, column);
					if (TimeoutWaitForCondition == null)
						TimeoutWaitForCondition = 0;
					break;

				case 11: 
					// The cell is cast straight to int, so a non-null value must be an Integer; a
					// String there throws ClassCastException.
					testCaseType = table.getModel().getValueAt(actualRow, column) == null ? 0 : (int)table.getModel().getValueAt(actualRow, column);
					break;

				case 12: 
					IsEncrypted = table.getModel().getValueAt(actualRow, column);
					if (IsEncrypted == null)
						IsEncrypted = false;
					break;
				}				
			}
		}	

		// A screenshot argument of true in any case forces the flag on; otherwise the table's
		// column 7 decides. A null argument throws here.
		if(screenshot.toString().compareToIgnoreCase("true") == 0){
			Screenshot="true";
		}
		// componentId and id must hold integer text, because they go through Integer.parseInt.
		return new StepObject(Integer.parseInt(number.toString()), Boolean.parseBoolean(SkipStep.toString()), description2.toString(), action.toString(), value.toString(),
				locatorType.toString(), locatorValue.toString(), Boolean.parseBoolean(Screenshot.toString()), objectDictionary.toString(), Integer.parseInt(componentId.toString()), stepSection.toString(),
				Integer.parseInt(id.toString()), "", "", Integer.parseInt(imageId.toString()), testCaseType , WaitForCondition.toString(), Integer.parseInt(TimeoutWaitForCondition.toString()), Boolean.parseBoolean(IsEncrypted.toString()));
	}

	public String TestBrowserName (JTable tableEM, int actualRowEM, int rowEM) {

		Object browser = null;
		browser = tableEM.getModel().getValueAt(0, 0);
		if (browser == null)
			browser = "";
		actualRowEM++;
		return browser.toString();
	}	

	public String BrowserVersion(JTable tableEM, int actualRowEM, int rowEM) {

		Object browserVersion = null;
		// Column 5 is also read by DeviceVersion, while GetTestBrowserVersion reads column 4, the
		// cell the device getters split.
		browserVersion = tableEM.getModel().getValueAt(0, 5);
		if (browserVersion == null)
			browserVersion = "";
		return browserVersion.toString();
	}

	public String GetTestBrowserVersion(JTable tableEM, int actualRowEM, int rowEM) {

		Object browserVersion = null;
		browserVersion = tableEM.getModel().getValueAt(0, 4);
		if (browserVersion == null)
			browserVersion = "";
		actualRowEM++;
		return browserVersion.toString();
	}


	/* Gets the Browser options from the table and returns it as a list*/
	public List<String> BrowserOptions (JTable table) {
		
		List<String> optionsList = new ArrayList<String>();
	    Object optionName = null;
	    Object defaultValue = null;			

		for (int row = 0; row < table.getRowCount(); row++) {

			for (int column = 0; column < table.getColumnCount(); column++) {
				switch(column) {
				case 0: 
					optionName = table.getModel().getValueAt(row, column);
					if (optionName == null)
						optionName = "";
					break;
					
				case 1: 
					defaultValue = table.getModel().getValueAt(row, column);
					if (defaultValue == null)
						defaultValue = "";
					break;
				}
			} // end of columns
			// Each row gives either name or name:value. For example, headless with an empty
			// default gives headless, and window-size with 1280,800 gives window-size:1280,800.
			String format = defaultValue.toString().length() == 0 ? optionName.toString() : optionName + ":" +defaultValue;
			optionsList.add(format);
		}

		return optionsList;
	}

	public String CloudType(JTable tableEM, int actualRowEM, int rowEM) {

		Object cloudType = null;
		cloudType = tableEM.getModel().getValueAt(0, 6);
		if (cloudType == null)
			cloudType = "";
		actualRowEM++;
		return cloudType.toString();
	}

	public String CloudId(JTable tableEM, int actualRowEM, int rowEM) {

		Object cloudId = null;
		cloudId = tableEM.getModel().getValueAt(0, 7);
		if (cloudId == null)
			cloudId = "";
		actualRowEM++;
		return cloudId.toString();
	}

	public String User (JTable tableEM, int actualRowEM, int rowEM) {

		Object user = null;
		user = tableEM.getModel().getValueAt(0, 8);
		if (user == null)
			user = "";
		actualRowEM++;
		return user.toString();
	}

	public String Auth (JTable tableEM, int actualRowEM, int rowEM) {

		Object authKey = null;
		authKey = tableEM.getModel().getValueAt(0, 9);
		if (authKey == null)
			authKey = "";
		actualRowEM++;
		return authKey.toString();
	}	

	public String AppDetails (JTable tableEM, int actualRowEM, int rowEM) {

		Object authKey = null;
		// Reads the same cell as Auth, column 9.
		authKey = tableEM.getModel().getValueAt(0, 9);
		if (authKey == null)
			authKey = "";
		actualRowEM++;
		return authKey.toString();
	}	

	public String Name(JTable tableEM, int actualRowEM, int rowEM) {

		Object hostName = null;
		hostName = tableEM.getModel().getValueAt(0, 1);
		if (hostName == null)
			hostName = "";
		actualRowEM++;
		return hostName.toString();
	}	


	/**
	 * This method handles the difference in the format in the device details column,
	 * which may hold a plain value or a '|'-separated list.
	 * @return DeviceBrand
	 */
	public String DeviceBrand(JTable tableEM, int actualRowEM, int rowEM) {

		Object deviceBrand = null; String actualDeviceBrand = "";
		// Column 4 holds either a plain value or '|'-separated parts, and the brand is the first
		// part, so b1|m2|u3 gives b1. A value made only of '|' splits into an empty array, which
		// gives "".
		deviceBrand = tableEM.getModel().getValueAt(0, 4);
		if (deviceBrand == null)
			actualDeviceBrand = "";

		else if (deviceBrand.toString().contains("|")){
			String deviceDetails[] = deviceBrand.toString().split("\\|");
			if (deviceDetails.length >= 1) {
				actualDeviceBrand = deviceDetails[0];
				if (actualDeviceBrand == null) actualDeviceBrand = "";
			}
			else
				actualDeviceBrand = "";
		}
		else {
			if (deviceBrand.toString().length() > 0) 	
				actualDeviceBrand = deviceBrand.toString();
			else
				actualDeviceBrand = "";
		}

		actualRowEM++;
		return actualDeviceBrand;
	}	

	public String DeviceName(JTable tableEM, int actualRowEM, int rowEM, String platform) {

		Object deviceName = null; 
		String actualDeviceName = "";

		// On android, a split with two or more parts gives the second part; other platforms need
		// exactly three parts. For example, b1|m2 gives m2 on android and "" elsewhere, while
		// b1|m2|u3 gives m2 on both. platform is read only when the cell contains '|'.
		deviceName = tableEM.getModel().getValueAt(0, 4);
		if (deviceName == null)
			actualDeviceName = "";

		else if (deviceName.toString().contains("|")) {

			String deviceN[] = deviceName.toString().split("\\|");

			if (platform.equalsIgnoreCase("android")) {

				if (deviceN.length > 1) {
					actualDeviceName = deviceN[1];
					if (actualDeviceName == null) actualDeviceName = "";
				}				
				else
					actualDeviceName = "";
			}
			else {
				if(deviceN.length == 3) {
					actualDeviceName = deviceN[1];
					if (actualDeviceName == null) actualDeviceName = "";
				}
				else
					actualDeviceName = "";
			}
		}
		else {
			if (deviceName.toString().length() > 0) 	
				actualDeviceName = deviceName.toString();
			else
				actualDeviceName = "";
		}
		actualRowEM++;
		return actualDeviceName;
	}	

	public String UDID(JTable tableEM, int actualRowEM, int rowEM) {

		Object udid = null; String actualUdid = "";

		// Examples: b1|X9 gives X9, b1|m2|X9 gives X9, and b1|m2|id: X9 gives X9. A third part
		// such as a:b:c splits into three pieces, so it is used whole.
		udid = tableEM.getModel().getValueAt(0, 4);
		if (udid == null)
			actualUdid = "";

		else if (udid.toString().contains("|")) {

			String deviceN[] = udid.toString().split("\\|");

			if (deviceN.length >= 2) {
				/*
				 * With two parts the UDID is the second one.
				 * With three parts the UDID is the third one; if it has the form
				 * "key:value", only the trimmed value is used.
				 */
				if(deviceN.length == 2) {
					actualUdid = deviceN[1];
				}
				else {
					if(deviceN[2].contains(":") && deviceN[2].split(":").length == 2) {
						String[] temp = deviceN[2].split(":");
						actualUdid=  temp[1].trim();
					}
					else{
						actualUdid = deviceN[2];
					}
				}
				if (actualUdid == null) actualUdid = "";
			}				
			else
				actualUdid = "";
		}
		else {
			if (udid.toString().length() > 0) 	
				actualUdid = udid.toString();
			else
				actualUdid = "";
		}
		actualRowEM++;
		return actualUdid;
	}

	public String DeviceVersion(JTable tableEM, int actualRowEM, int rowEM) {

		Object deviceVersion = null;
		deviceVersion = tableEM.getModel().getValueAt(0, 5);
		if (deviceVersion == null)
			deviceVersion = "";
		actualRowEM++;
		return deviceVersion.toString();
	}	

	public String ConfigurationId(JTable tableEM, int actualRowEM, int rowEM) {

		Object hostConfigurationId = null;
		// An empty configuration id becomes 0, so callers get "0" rather than an empty string.
		hostConfigurationId = tableEM.getModel().getValueAt(0, 10);
		if (hostConfigurationId == null)
			hostConfigurationId = 0;
		actualRowEM++;
		return hostConfigurationId.toString();
	}	

	public String HostUser(JTable tableEM, int actualRowEm, int rowEm){		

		Object user = null;
		// Reads the same cell as User, column 8.
		user = tableEM.getModel().getValueAt(0, 8);
		if (user == null)
			user = "";
		actualRowEm++;
		return user.toString();
	}
	
	/*Obtencion del TypeOfRetry del TestExecution*/
 	public ResultSet TypeOfRetry( int idTS, Connection conect) throws SQLException{				
			// idTS is an int, so only a number is joined into the query. The result is null when
			// the query fails, and otherwise the Statement behind it is left open for the caller.
			return DbConnection.viewTable(conect, "Select TypeOfRetry from TestExecution where id =" + idTS);
			}
}
