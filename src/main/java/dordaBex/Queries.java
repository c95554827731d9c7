/*
 * Builds the SQL text of a test-automation database as Strings, one statement per method, without
 * running anything and without holding any state, so the methods can be called in any order.
 * Callers execute the returned text. Most values are concatenated straight into the SQL.
 * EmailFromUser, GetQTestCredentials, GetUser, InsertTIStep and InstancesByTestCaseType contain ?
 * placeholders that the caller must bind before execution. The syntax is SQL Server's: bracketed
 * identifiers, ISNULL, @ variables and multi-statement batches.
 */
package dordaBex;

import main.StepObject;

public class Queries {

	/**
	 * Returns option name and project value pairs for one browser, limited to rows whose
	 * ConfigurationId is NULL, so configuration-specific values are excluded. Because WHERE tests
	 * BROWSER.Name, options with no matching browser row drop out despite the LEFT JOIN.
	 */
	public String GetBrowserOptions(String browserName, int projectId) {
		return "SELECT" +
				" BO.OptionName AS OptionName" +
				", BObyP.Value as Default_Value " +
				"FROM BrowserOptionsByProject BObyP " +
				"INNER JOIN BrowserOptions BO  ON BO.Id = BObyP.BrowserOptionId " +
				"LEFT JOIN BROWSER  ON BROWSER.Id = BO.BrowserId " +
				"WHERE BROWSER.Name='" +
				browserName + "' " +
				"AND BObyP.ProjectId = " + projectId + " " +
				"AND BObyP.ConfigurationId IS NULL";
	}

	/**
	 * The argument is compared with Datasheet.Id, so callers pass the datasheet's id under the
	 * testcaseId name.
	 */
	public String GetLocalDataSheetId(int testcaseId) {
		return "select Id, Name from Datasheet where Id =" +	testcaseId ;

	}

	/**
	 * testSetId identifies a TestExecution row, whose GlobalsheetId is returned.
	 */
	public String GetGlobalDataSheetIdByTestSetId(int testSetId) {
		return "select GlobalsheetId from TestExecution where Id = " + testSetId;
	}

	/**
	 * Returns the highest iteration number over every parameter of datasheet Id, under the alias
	 * iteration. With no iterations, MAX still yields one row, holding NULL.
	 */
	public String GetLocalDataSheet(int Id) {
		return "select MAX(DatasheetIteration.Iteration) as iteration from DatasheetIteration, DatasheetParameter where DatasheetIteration.ParameterId = DatasheetParameter.Id and DatasheetParameter.DatasheetId =" +	Id ;
	}

	/**
	 * Lists the Skip flag and value of every parameter in one iteration. Its filters sit in the
	 * INNER JOIN's ON clause, which acts like WHERE. For example, Id 7 and iteration 2 give the
	 * rows of iteration 2 in datasheet 7.
	 */
	public String GetSkippedParameters(int Id, int iteration) {
		return "SELECT DI.[Skip], DI.[Value], DP.DatasheetId " +
				"FROM DatasheetIteration DI " +
				"INNER JOIN DatasheetParameter DP ON di.ParameterId = dp.Id and dp.DatasheetId = " + Id + " and di.Iteration =" + iteration ;
	}

	/**
	 * Steps of one test case in one section, selected by StepSectionId and ordered by StepNumber.
	 * The columns and aliases are the same as in GetTestCaseWithoutIteration. The left joins keep
	 * steps that lack a locator type, action or section, with NULL names for the missing parts.
	 */
	public String GetInitialBodyOrFinal(int testId, int stepSection) {
		return "SELECT [Extent1].[StepNumber] AS [#], "
				+ "[Extent1].[SkipStep] AS [SkipStep], "
				+ "[Extent1].[Description] AS [Description], "
				+ "act.Name as [Action], "
				+ "[Extent1].[Value] AS [Value], "
				+ "lt.Name as [Locator Type], "
				+ "[Extent1].[Locator] AS [Locator Value], "
				+ "[Extent1].[Screenshot] AS [Screenshot], "
				+ "[Extent1].[ObjectDictionaryId] AS [ObjectDictionaryId], "
				+ "[Extent1].[ComponentId] AS [ComponentId], "
				+ "ss.Name as StepSection , "
				+ "[Extent1].[Id] as id, "
				+ "[Extent1].[UserSays] as userSays, "
				+ "[Extent1].[BotSays] as BotSays, "
				+ "[Extent1].[ImageRepositoryId], "
				+ "[tc].TestCaseType, "
				+ "[Extent1].[WaitForCondition], "
				+ "[Extent1].[TimeoutWaitForCondition], "
				+ "[Extent1].[IsEncrypted] "
				+ "FROM [dbo].[Step] AS [Extent1] "
				+ "left join LOCATOR_TYPE lt on [Extent1].LocatorTypeId = lt.Id "
				+ "left join STA_ACTION act on [Extent1].ActionId = act.Id "
				+ "left join StepSection ss on [Extent1].StepSectionId = ss.Id "
				+ "left join TESTCASE tc on [Extent1].TestCaseId = tc.Id "
				+ "  WHERE [Extent1].[TestCaseId] = "+testId+" "
				+ "and [Extent1].StepSectionId = "+stepSection+" "
				+ "ORDER by StepNumber;";
	}

	public String GetStepSections(int testId) {

		// Returns one row with three counts: the test case's steps whose section name matches
		// Initial, Body and Final. LIKE without wildcards acts as an equality test here. For
		// example, 2 Initial steps, 5 Body steps and none in Final give 2, 5, 0.
		return "Select "
				+ "(SELECT "
				+ "Count(ss.Name) "
				+ "FROM [dbo].[Step] AS [Extent1] "
				+ "left join LOCATOR_TYPE lt on [Extent1].LocatorTypeId = lt.Id "
				+ "left join STA_ACTION act on [Extent1].ActionId = act.Id "
				+ "left join StepSection ss on [Extent1].StepSectionId = ss.Id "
				+ "left join TESTCASE tc on [Extent1].TestCaseId = tc.Id "
				+ "  WHERE [Extent1].[TestCaseId] = "+testId+" "
				+ " AND ss.Name LIKE 'Initial') as InitialSection,"
				+ "(SELECT "
				+ "Count(ss.Name) "
				+ "FROM [dbo].[Step] AS [Extent1] "
				+ "left join LOCATOR_TYPE lt on [Extent1].LocatorTypeId = lt.Id "
				+ "left join STA_ACTION act on [Extent1].ActionId = act.Id "
				+ "left join StepSection ss on [Extent1].StepSectionId = ss.Id "
				+ "left join TESTCASE tc on [Extent1].TestCaseId = tc.Id "
				+ "  WHERE [Extent1].[TestCaseId] = "+testId+" "
				+ " AND ss.Name LIKE 'Body') as BodySection,"
				+ "(SELECT "
				+ "Count(ss.Name) "
				+ "FROM [dbo].[Step] AS [Extent1] "
				+ "left join LOCATOR_TYPE lt on [Extent1].LocatorTypeId = lt.Id "
				+ "left join STA_ACTION act on [Extent1].ActionId = act.Id "
				+ "left join StepSection ss on [Extent1].StepSectionId = ss.Id "
				+ "left join TESTCASE tc on [Extent1].TestCaseId = tc.Id "
				+ "  WHERE [Extent1].[TestCaseId] = "+testId+" "
				+ " AND ss.Name LIKE 'Final') as FinalSection;";
	}

	/**
	 * Finds the component steps linked to one test-case step through the Parameter table's
	 * ComponentStepId. Skipped steps (SkipStep = 0 is kept) are excluded, and rows are ordered by
	 * Number. The inner join on STA_ACTION drops component steps without an action. The step id is
	 * read from the objeto.id field directly.
	 */
	public String GetComponentSteps(int testId, StepObject objeto) {
		return "SELECT StepComponent.SkipStep, StepComponent.Description,STA_ACTION.Name as ActionName, StepComponent.ParameterValue, LOCATOR_TYPE.Name as LocatorName, StepComponent.Locator, StepComponent.Number, StepComponent.Screenshot, StepComponent.ImageRepositoryId, StepComponent.WaitForCondition, StepComponent.TimeoutWaitForCondition, Component.TestCaseType, StepComponent.IsEncrypted from StepComponent inner join STA_ACTION on STA_ACTION.Id = StepComponent.ActionId Left join LOCATOR_TYPE on StepComponent.LocatorTypeId = LOCATOR_TYPE.Id inner join Component on StepComponent.ComponentId = Component.Id where StepComponent.id in (SELECT ComponentStepId from Parameter where ComponentId = '" + objeto.getComponentId() +  "' AND TestCaseId = '" + testId + "' AND TestCaseStepId = '" + objeto.id +  "') AND StepComponent.SkipStep = 0  ORDER BY Number";

	}

	/**
	 * Distinct parameter values of one component step. The step's id comes from a scalar subquery
	 * that matches componente's step number inside objeto's component. SQL Server raises an error
	 * if that subquery returns more than one row. StepComponent also appears in FROM without a
	 * join condition, which repeats each row, and DISTINCT collapses those repeats.
	 */
	public String GetParameterValueFromDB(int Id, StepObject objeto, StepObject componente) {
		return "SELECT "
				+ "distinct   "
				+ " [Extent1].[Value] AS [Value]"
				+ " FROM [dbo].[Parameter] AS [Extent1],StepComponent"
				+ " WHERE ([Extent1].[TestCaseId] = " + Id + ") "
				+ " AND ([Extent1].[ComponentId] = " + objeto.getComponentId() + " and TestCaseStepId =" + objeto.getId() + " and [Extent1].ComponentStepId =  (select id from StepComponent where Number = "+ componente.getStepNumber() + " and ComponentId = "+ objeto.getComponentId() + "))";
	}

	/**
	 * Value of a named parameter in one iteration of a datasheet. The \t characters are only
	 * whitespace. For example, "user", 3 and 12 produce Name='user', Iteration = 3 and DatasheetId
	 * =12.
	 */
	public String GetDatasheetIteration(String parameterName, int actualIteration, int Id) {
		return "select\t "
				+ "DatasheetIteration.Value "
				+ "from\t "
				+ "DatasheetIteration, DatasheetParameter "
				+ "where\t "
				+ "DatasheetParameter.Name='" + parameterName + "' and "
				+ "\t\t DatasheetParameter.Id = DatasheetIteration.ParameterId and "
				+ "\t\t DatasheetIteration.Iteration = " + actualIteration + " and DatasheetId =" + Id;
	}

	/**
	 * Lowest iteration not marked Skip = 0, over the datasheet parameters whose DatasheetId equals
	 * the test case id. If every iteration is skipped, MIN returns NULL.
	 */
	public String GetFirstDTNotSkipped(int testCaseId) {
		return "SELECT Min(DatasheetIteration.Iteration) FROM DatasheetIteration, DatasheetParameter INNER JOIN TestCase t on t.id = DatasheetParameter.datasheetId WHERE DatasheetParameter.Id = DatasheetIteration.ParameterId AND t.id = "+testCaseId+" AND DatasheetIteration.Skip = 0" ;
	}

	/**
	 * Counterpart of GetFirstDTNotSkipped that takes MAX instead of MIN, so together they bound
	 * the runnable iterations.
	 */
	public String GetLastDTNotSkipped(int testCaseId) {
		return "SELECT MAX(DatasheetIteration.Iteration) FROM DatasheetIteration, DatasheetParameter INNER JOIN TestCase t on t.id = DatasheetParameter.datasheetId WHERE DatasheetParameter.Id = DatasheetIteration.ParameterId AND t.id = "+testCaseId+" AND DatasheetIteration.Skip = 0" ;
	}

	/**
	 * key is a reserved word in SQL Server, so it is double-quoted as an identifier. Calling
	 * toString on a null key throws a NullPointerException.
	 */
	public String GetGlobalDatasheetParameter(String key, int projectId) {
		return "SELECT value from GlobalDatasheet where \"key\" ='"+key.toString()+"' and ProjectId = "+projectId+";";
	}

	/**
	 * A datasheetId of 0 selects the project rows that have no GlobalSheetId; any other value
	 * matches that sheet, so 5 adds "GlobalSheetId = 5". Comparing the Integer with 0 unboxes it,
	 * so a null datasheetId throws a NullPointerException.
	 */
	public String GetGlobalDatasheetParameterWithDatasheetId(String key, int projectId, Integer datasheetId) {
		if (datasheetId == 0) return "SELECT value from GlobalDatasheet where \"key\" ='"+key.toString()+"' and ProjectId = "+projectId+" and GlobalSheetId is NULL";
		else return "SELECT value from GlobalDatasheet where \"key\" ='"+key.toString()+"' and ProjectId = "+projectId+" and GlobalSheetId = "+datasheetId;
	}

	/**
	 * Custom action code attached to the step with this number in test case Id, ordered by
	 * CustomActionId.
	 */
	public String GetCA(StepObject step, int Id) {
		return "Select Code from CustomAction inner join STEP stp on CustomAction.Id = stp.CustomActionId where TestCaseId =" + Id+"and stp.StepNumber = "+step.getStepNumber()+" ORDER BY stp.CustomActionId";

	}

	/**
	 * Same lookup for component steps, matched on the component's id and its step Number instead
	 * of a test case.
	 */
	public String GetCAComponent(StepObject component, int Id) {
		return "Select Code from CustomAction inner join StepComponent stp on CustomAction.Id = stp.CustomActionId where ComponentId =" + component.getComponentId()+"and stp.Number = "+component.getStepNumber()+" ORDER BY stp.CustomActionId"
				;
	}

	/**
	 * All steps of the test case regardless of section, with the same columns as
	 * GetInitialBodyOrFinal.
	 */
	public String GetTestCaseWithoutIteration(int Id) {
		return "SELECT [Extent1].[StepNumber] AS [#], "
				+ "[Extent1].[SkipStep] AS [SkipStep], "
				+ "[Extent1].[Description] AS [Description], "
				+ "act.Name as [Action], "
				+ "[Extent1].[Value] AS [Value], "
				+ "lt.Name as [Locator Type], "
				+ "[Extent1].[Locator] AS [Locator Value], "
				+ "[Extent1].[Screenshot] AS [Screenshot], "
				+ "[Extent1].[ObjectDictionaryId] AS [ObjectDictionaryId], "
				+ "[Extent1].[ComponentId] AS [ComponentId], "
				+ "ss.Name as StepSection , "
				+ "[Extent1].[Id] as id , "
				+ "[Extent1].[UserSays] as userSays, "
				+ "[Extent1].[BotSays] as BotSays, "
				+ "[Extent1].[ImageRepositoryId], "
				+ "[tc].TestCaseType, "
				+ "[Extent1].[WaitForCondition], "
				+ "[Extent1].[TimeoutWaitForCondition], "
				+ "[Extent1].[IsEncrypted] "
				+ "FROM [dbo].[Step] AS [Extent1] "
				+ "left join LOCATOR_TYPE lt on [Extent1].LocatorTypeId = lt.Id "
				+ "left join STA_ACTION act on [Extent1].ActionId = act.Id "
				+ "left join StepSection ss on [Extent1].StepSectionId = ss.Id "
				+ "left join TESTCASE tc on [Extent1].TestCaseId = tc.Id "
				+ "   WHERE [Extent1].[TestCaseId] ="+Id + "ORDER by StepNumber;";
	}

	public String GetFailedTestInstances(int idTS) {
		return "DECLARE @TMP VARCHAR(MAX) SET @TMP = '' "
				+ "SELECT @TMP = @TMP + CONVERT(NVARCHAR(MAX),Id) + ',' "
				+ "FROM TestInstance AS TestInstance "
				+ "WHERE TestExecutionId=" + idTS + " AND StatusId IN(1,3,4) "
				+ "ORDER BY TestInstance.Number "
				+ "SELECT SUBSTRING(@TMP, 0, LEN(@TMP)) AS TestInstanceId";
	}

	/**
	 * Both this and GetRetryCount read a single column of the TestExecution row.
	 */
	public String TypeOfRetry(int testSetId) {
		return "Select TypeOfRetry from TestExecution where id =" + testSetId;
	}
	public String GetRetryCount(int idTS) {
		return "Select RetriesCount from TestExecution where id =" + idTS;
	}
	/**
	 * Reads the ActionExecutionsAttempts value from ProjectSettings. The value column is returned
	 * as stored, and no conversion happens here.
	 */
	public String GetActionRetriesCount(int projectId) {
		return "SELECT VALUE FROM [dbo].ProjectSettings "
				+ "WHERE ProjectId =" + projectId + ""
				+ "AND Name LIKE 'ActionExecutionsAttempts'";
	}
	/**
	 * TestCaseType of one TESTCASE row. GetComponentTestType reads the same column from Component.
	 */
	public String GetTestCaseType(int id) {
		return "select TestCaseType from TESTCASE where Id = " + id;
	}
	public String GetUriFromDB(int id) {
		return "SELECT uri FROM [dbo].testcase WHERE id = " + id;

	}
	/**
	 * Returns every column of the assertions tied to one step id.
	 */
	public String GetAssertionByStep(int stepid) {
		return "SELECT * FROM Assertions where Step_id = " + stepid;

	}
	/**
	 * Same ProjectSettings lookup as GetActionRetriesCount, but for the Screenshots setting.
	 */
	public String GetScreenShotConfig(int projectId) {
		return "SELECT VALUE FROM [dbo].ProjectSettings "
				+ "WHERE ProjectId =" + projectId + ""
				+ "AND Name LIKE 'Screenshots'";
	}

	/**
	 * Parameter names of a datasheet. An empty result means the datasheet has no parameters.
	 */
	public String VerifyDatasheetParameterExist(int datasheetId) {
		return "SELECT Name FROM dbo.[DatasheetParameter] WHERE DatasheetId = " + datasheetId;
	}
	/**
	 * Recorded per-step results of one test instance, as written by the InsertTIStep statement.
	 */
	public String GetTestInstanceSteps(int Id) {
		return "SELECT [Extent1].[StepNumber], "
				+ "[Extent1].[Description], "
				+ "[Extent1].[Action], "
				+ "[Extent1].[Value], "
				+ "[Extent1].[LocatorType], "
				+ "[Extent1].[Locator], "
				+ "[Extent1].[Status], "
				+ "[Extent1].[Duration] "
				+ "FROM [dbo].TestInstanceSteps AS [Extent1]"
				+ "WHERE [Extent1].[TestInstanceID] = "+Id;
	}

	/**
	 * Same ProjectSettings lookup, for DriverInitializationsAttempts.
	 */
	public String GetDriverInitRetriesCount(int projectId) {
		return "SELECT VALUE FROM [dbo].ProjectSettings "
				+ "WHERE ProjectId =" + projectId + ""
				+ "AND Name LIKE 'DriverInitializationsAttempts'";
	}


	/**
	 * Rolls instance statuses up to the execution inside one transaction, starting from 'Failed'.
	 * If every instance has StatusId 2 or 4, all 2 gives Passed and all 4 gives Pending, while a
	 * mix stays Failed. Otherwise any 3 keeps Failed, all 4 gives Pending and all 2 gives Passed.
	 * The chosen name is mapped to an id through StatusTestExecution. For example, 2, 2, 4 gives
	 * Failed. With zero instances both IFs hold (0 = 0) and the later one wins, giving Pending.
	 */
	public String UpdateTestSetStatus(int testSetId) {
		String sql = "BEGIN TRAN";
		sql += " DECLARE @STATUS_TS NVARCHAR(20) = 'Failed'; DECLARE @IDSTATUS_TS INT;";
		sql += " IF ((Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId + " AND "
				+ "((StatusId = 2 Or StatusId = 4) And StatusId <> 3)) = ";
		sql += " (Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId + ")) ";
		sql += " BEGIN";
		sql += " IF((Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId
				+ " AND StatusId = 2) = (Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId
				+ "))";
		sql += " \tSET @STATUS_TS = 'Passed';";
		sql += " IF((Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId
				+ " AND StatusId = 4) = (Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId
				+ "))";
		sql += " \tSET @STATUS_TS = 'Pending';";
		sql += " END";
		sql += " ELSE";
		sql += " BEGIN";
		sql += " IF ((Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId + " AND StatusId = 3) > 0)";
		sql += " SET @STATUS_TS = 'Failed';";
		sql += " ELSE";
		sql += " IF ((Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId+ " AND StatusId = 4) =";
		sql += " (Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId + ")) ";
		sql += " SET @STATUS_TS = 'Pending';";
		sql += " ELSE";
		sql += " IF ((Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId + " AND StatusId = 2) =";
		sql += " (Select COUNT(*) FROM TestInstance Where TestExecutionId = " + testSetId + ")) ";
		sql += " SET @STATUS_TS = 'Passed';";
		sql += " END;";
		sql += " SET @IDSTATUS_TS = (Select Id from StatusTestExecution Where Name = @STATUS_TS);";
		sql += " UPDATE TestExecution SET StatusId = @IDSTATUS_TS WHERE Id = " + testSetId + ";";
		sql += " COMMIT TRAN";
		return sql;
	}

	/**
	 * Same roll-up for one instance, from its TestInstanceSteps status strings and without a
	 * transaction. All 'Passed' gives Passed, all 'Step not executed' gives Incomplete, and a mix
	 * of the two stays Failed. Otherwise any 'Failed' keeps Failed. For example, Passed plus Step
	 * not executed gives Failed. With no steps, both IFs hold and the result is Incomplete.
	 */
	public String UpdateTestInstanceStatus(int testInstanceId) {
		String sql = "DECLARE @STATUS_TI NVARCHAR(20) = 'Failed'; DECLARE @IDSTATUS_TI INT; ";
		sql += " IF ((Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId
				+ " AND ((Status = 'Passed' Or Status = 'Step not executed') And Status <> 'Failed')) =";
		sql += " (Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId + ")) ";
		sql += " BEGIN";
		sql += " IF((Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId +" AND Status = 'Passed') = (Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = "+ testInstanceId + "))";
		sql += " SET @STATUS_TI = 'Passed';";
		sql += " IF((Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId +  " AND Status = 'Step not executed') = (Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = "+ testInstanceId + "))";
		sql += " SET @STATUS_TI = 'Incomplete';";
		sql += " END";
		sql += " ELSE";
		sql += " BEGIN";
		sql += " IF ((Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId + " AND Status = 'Failed') > 0)";
		sql += " SET @STATUS_TI = 'Failed';";
		sql += " ELSE";
		sql += " IF ((Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId + " AND Status = 'Step not executed') =";
		sql += " (Select COUNT(*) FROM TestInstanceSteps Where TestInstanceID = " + testInstanceId + ")) ";
		sql += " SET @STATUS_TI = 'Pending';";
		sql += " END";
		sql += " SET @IDSTATUS_TI = (Select Id from StatusTestInstance Where Name = @STATUS_TI);";
		sql += " UPDATE TestInstance SET StatusId = @IDSTATUS_TI WHERE Id = " + testInstanceId +";";
		return sql;
	}

	/**
	 * instances and testType are pasted inside IN(...), so each must already be a comma-separated
	 * SQL list. TestExecutionId is a ? placeholder that the caller binds. The id list is built and
	 * trimmed in the same way as in GetFailedTestInstances.
	 */
	public String InstancesByTestCaseType(String instances,String testType) {
		return "DECLARE @TMP VARCHAR(MAX) SET @TMP = '' "
				+ "SELECT @TMP = @TMP + CONCAT(TestInstance.Id,',') "
				+ "FROM TestInstance AS TestInstance "
				+ "left join TESTCASE TC on TestInstance.TestId = TC.Id "
				+ "WHERE TestExecutionId= ?  AND TestInstance.Id "
				+ "IN("+instances+") "
				+ " AND TC.TestCaseType IN ("+testType+") "
				+ "ORDER BY TestInstance.Number "
				+ "SELECT SUBSTRING(@TMP, 0, LEN(@TMP)) AS TestInstanceId";
	}

	/**
	 * Same comma list as GetFailedTestInstances, narrowed to the ids in instances, for example
	 * "4,9".
	 */
	public String FailedInstances(int idTS, String instances) {
		return "DECLARE @TMP VARCHAR(MAX) SET @TMP = '' "
				+ "SELECT @TMP = @TMP + CONCAT(Id,',') "
				+ "FROM TestInstance AS TestInstance "
				+ "WHERE TestExecutionId=" + idTS + " AND StatusId IN(1,3,4) "
				+ "AND Id IN("+instances+")"
				+ "ORDER BY TestInstance.Number "
				+ "SELECT SUBSTRING(@TMP, 0, LEN(@TMP)) AS TestInstanceId";
	}
	/**
	 * Reads the ReportDirectory setting of the project.
	 */
	public String ProjectSettings(int projectId) {
		return "SELECT Value FROM  ProjectSettings "
				+ " WHERE NAME = 'ReportDirectory'"
				+ " AND [ProjectSettings].ProjectId ="+projectId;
	}
	/**
	 * Despite the name, returns each listed instance's TestId, ordered by instance Number.
	 */
	public String TestInstanceId(String instances) {
		return "SELECT TestId AS TestId "
				+ "FROM TestInstance AS TestInstance "
				+ "WHERE TestInstance.Id in ("+instances+")"
				+ " order by TestInstance.Number";
	}
	/**
	 * Host settings of one instance. The left joins keep the instance row, and ISNULL fills the
	 * defaults, including ConfigurationId 0 when no host configuration exists. Platform is name
	 * plus version, so Name 'P' and Version '2' give 'P 2'. A NULL or blank version falls to ELSE
	 * and yields the name alone, because SQL Server pads trailing spaces when comparing.
	 */
	public String HostConfiguration(String TestInstanceId) {
		return "SELECT "
				+ "ISNULL(BROWSER.Name, 'FireFox') as Name, "
				+ "ISNULL(HostName, 'localhost') as HostName, "
				+ "ISNULL(Port, 4444) as Port, "
				+ "ISNULL(CASE WHEN [PLATFORM].Version != ' ' THEN [PLATFORM].Name + ' ' + [PLATFORM].Version ELSE [PLATFORM].Name  END, 'Windows 10') as platformName,"
				+ "DeviceVersion,"
				+ "BrowserVersion,"
				+ " CloudType, "
				+ "CloudId, "
				+ "[HOSTCONFIGURATION].[User] , "
				+ "credentials ,"
				+ "ISNULL([HOSTCONFIGURATION].Id, 0) As ConfigurationId "
				+ "FROM TestInstance "
				+ "LEFT OUTER JOIN HOSTCONFIGURATION ON TestInstance.HostConfigurationId = HOSTCONFIGURATION.Id "
				+ "LEFT OUTER JOIN BROWSER ON HOSTCONFIGURATION.BrowserId = BROWSER.Id "
				+ "LEFT OUTER JOIN [PLATFORM] ON HOSTCONFIGURATION.PlatformId = [PLATFORM].Id "
				+ "WHERE TestInstance.id = " + TestInstanceId + ""
				+ " ORDER BY TestInstance.Number"
				+ "";
	}
	
	/**
	 * Goes through TestInstanceConfiguration, where one instance can have several rows, so
	 * hostConfId narrows the result to one. null or "0" turns into HOSTCONFIGURATION.Id IS NULL,
	 * which matches the row reported with ConfigurationId 0, and "7" adds HOSTCONFIGURATION.Id =
	 * 7.
	 */
	public String HostConfiguration_Hybrid(String TestInstanceId, String HostConfigurationId) {
		String hostConfId = (HostConfigurationId != null && !"0".equals(HostConfigurationId)) ? " AND HOSTCONFIGURATION.Id = " + HostConfigurationId : " AND HOSTCONFIGURATION.Id IS NULL";
		return "SELECT "
				+ "ISNULL(BROWSER.Name, 'FireFox') as Name, "
				+ "ISNULL(HostName, 'localhost') as HostName, "
				+ "ISNULL(Port, 4444) as Port, "
				+ "ISNULL(CASE WHEN [PLATFORM].Version != ' ' THEN [PLATFORM].Name + ' ' + [PLATFORM].Version ELSE [PLATFORM].Name END, 'Windows 10') as platformName,"
				+ "DeviceVersion,"
				+ "BrowserVersion,"
				+ "CloudType, "
				+ "CloudId, "
				+ "[HOSTCONFIGURATION].[User], "
				+ "credentials, "
				+ " ISNULL(HOSTCONFIGURATION.Id, 0) As ConfigurationId "
				+ "FROM TestInstance "
				+ "left outer join TestInstanceConfiguration on TestInstanceConfiguration.TestInstanceId = TestInstance.id "
				+ "LEFT OUTER JOIN HOSTCONFIGURATION ON TestInstanceConfiguration.HostConfigurationId = HOSTCONFIGURATION.Id "
				+ "LEFT OUTER JOIN BROWSER ON HOSTCONFIGURATION.BrowserId = BROWSER.Id "
				+ "LEFT OUTER JOIN [PLATFORM] ON HOSTCONFIGURATION.PlatformId = [PLATFORM].Id "
				+ "WHERE TestInstance.Id = " + TestInstanceId + hostConfId
				+ " ORDER BY TestInstance.Number;";
	}

	/**
	 * The ? takes the user name.
	 */
	public String EmailFromUser() {
		return "SELECT Email from [USER] where UserName = ?";
	}
	public String ProjectNameFromId(int pId) {
		return "SELECT Name from PROJECT where Id ="+pId;
	}

	/**
	 * Name, Description and AUT of the test case behind one instance. The left join keeps the
	 * instance even without a matching test case.
	 */
	public String TestInstanceNameDescAut(String TestInstanceId) {
		return "SELECT "
				+ "Name,"
				+ "Description,"
				+ "AUT "
				+ "FROM TestInstance "
				+ "LEFT JOIN TESTCASE ON TESTCASE.id = TestInstance.TestId "
				+ "WHERE TestInstance.Id = "+TestInstanceId;
	}
	/**
	 * path is wrapped in single quotes as a string literal.
	 */
	public String UpdateTestInstanceReportPath(String path, String TestInstanceId) {
		return "UPDATE TestInstance SET ReportPath ='" + path +"'"
				+ "WHERE Id = "+TestInstanceId;
	}

	/**
	 * duration is stored as a quoted string literal.
	 */
	public String UpdateTestInstanceDuration(String duration, String TestInstanceId) {
		return "UPDATE TestInstance SET Duration= '" +	duration + "' "
				+ "WHERE Id = "+TestInstanceId;
	}

	/**
	 * Sets StatusId to 3 directly, without the roll-up in UpdateTestInstanceStatus. The two
	 * methods below set 2 in the same way.
	 */
	public String UpdateTestInstanceStatusId3(String TestInstanceId) {
		return "UPDATE TestInstance SET StatusId=3 "
				+ "WHERE Id = "+TestInstanceId;
	}

	public String UpdateTestExecutionStatusId2(int IdTS) {
		return "UPDATE TestExecution SET StatusId=2 "
				+ "WHERE id = "+IdTS;
	}
	public String UpdateTestInstanceStatusId2(String TestInstanceId) {
		return "UPDATE TestInstance SET StatusId=2 "
				+ "WHERE Id = "+TestInstanceId;
	}
	/**
	 * Current StatusId of one instance.
	 */
	public String GetInstanceStatus(String testInstanceId) {
		return "Select StatusId from TestInstance "
				+ "where id ="+testInstanceId;
	}

	/**
	 * Removes every step record of the listed instances, so "4,9" becomes IN (4,9).
	 */
	public String DeleteInstanceSteps(String testInstances) {
		return "DELETE FROM TestInstanceSteps "
				+ "WHERE TestInstanceID in ("+testInstances+")";
	}

	/**
	 * Lists thirteen columns and thirteen placeholders, bound in column order from TestInstanceID
	 * (1) to Output (13).
	 */
	public String InsertTIStep() {
		return "INSERT INTO TestInstanceSteps" +
				"(TestInstanceID,"
				+ "Iteration,"
				+ "StepNumber,"
				+ "Description,"
				+ "Action,"
				+ "Value,"
				+ "LocatorType,"
				+ "Locator,Status,"
				+ "Comments,"
				+ "Duration,"
				+ "Input,"
				+ "Output)  "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}
	public String GetComponentTestType(int componentId) {
		return "Select TestCaseType from Component where Id = " + componentId;
	}
	
	/**
	 * Listed instances that already carry a QTestRunId.
	 */
	public String GetQTestExistingInstances(String instances) {
		return "Select Id, TestId, StatusId, HostConfigurationId, ReportPath, QTestRunId from TestInstance where Id in (" + instances + ") AND QTestRunId IS NOT NULL";
	}

	/**
	 * The inner join drops instances without a host configuration. Name here comes from HC.Alias,
	 * not from the browser.
	 */
	public String GetQTestConfigurations(int instance) {
		return "SELECT TestId, ReportPath, QTestRunId, StatusId, ISNULL(HC.Alias, 'FireFox') as Name, ISNULL(HostName, 'localhost') as HostName, ISNULL(Port, 4444) as Port FROM TestInstance TI inner join HOSTCONFIGURATION HC ON HC.Id = TI.HostConfigurationId Where TI.Id = " + instance + "  AND QTestRunId IS NOT NULL";
	}
	
	/**
	 * Configuration rows of one instance, returned only while the instance has a QTestRunId.
	 */
	public String GetQTestConfigurations_Hybrid(int instance) {
		return "SELECT TestInstanceId, TIC.HostConfigurationId FROM TestInstanceConfiguration TIC INNER JOIN TestInstance TI ON TIC.TestInstanceId = TI.Id WHERE TestInstanceId = " + instance + " AND TI.QTestRunId IS NOT NULL";
	}
	
	/**
	 * Same host-configuration filter and defaults as HostConfiguration_Hybrid, plus the instance's
	 * status, report path and QTestRunId.
	 */
	public String GetQTestInstanceDetails(int TestInstanceId, String HostConfigurationId) {
		String hostConfId = (HostConfigurationId != null && !"0".equals(HostConfigurationId)) ? " AND HOSTCONFIGURATION.Id = " + HostConfigurationId : " AND HOSTCONFIGURATION.Id IS NULL";
		
		return "SELECT TestInstance.Id as testInstanceId, statusId, ReportPath, QTestRunId, ISNULL(BROWSER.Name, 'FireFox') as Name, "
				+ "ISNULL(HostName, 'localhost') as HostName, "
				+ "ISNULL(Port, 4444) as Port, "
				+ "ISNULL(CASE WHEN [PLATFORM].Version != ' ' THEN [PLATFORM].Name + ' ' + [PLATFORM].Version ELSE [PLATFORM].Name END, 'Windows 10') as platformName,"
				+ "DeviceVersion,"
				+ "BrowserVersion,"
				+ "CloudType, "
				+ "CloudId, "
				+ "[HOSTCONFIGURATION].[User], "
				+ "credentials, "
				+ " ISNULL(HOSTCONFIGURATION.Id, 0) As ConfigurationId "
				+ "FROM TestInstance "
				+ "left outer join TestInstanceConfiguration on TestInstanceConfiguration.TestInstanceId = TestInstance.id "
				+ "LEFT OUTER JOIN HOSTCONFIGURATION ON TestInstanceConfiguration.HostConfigurationId = HOSTCONFIGURATION.Id "
				+ "LEFT OUTER JOIN BROWSER ON HOSTCONFIGURATION.BrowserId = BROWSER.Id "
				+ "LEFT OUTER JOIN [PLATFORM] ON HOSTCONFIGURATION.PlatformId = [PLATFORM].Id "
				+ "WHERE TestInstance.Id = " + TestInstanceId + hostConfId
				+ " ORDER BY TestInstance.Number;";
	}
	
	/**
	 * The ? takes the user name.
	 */
	public String GetQTestCredentials() {
		return "Select QTest_User, QTest_Password, QTest_Token from [dbo].[USER] where UserName = ?";
	}

	public String GetQTestProject(int projectId) {
		return "Select QTest_ProjectDomain, QTest_ProjectKey from PROJECT where Id = " + projectId;
	}

	/**
	 * Every configuration row of the instance, with its ComponentType.
	 */
	public String GetConfiguration_Hybrid(int testInstanceId) {
		return "SELECT TestInstanceId, HostConfigurationId, ComponentType FROM TestInstanceConfiguration WHERE TestInstanceId = " + testInstanceId;
	}
	
	/**
	 * activated maps to 1 or 0 for the Activated column; the ? takes the user name.
	 */
	public String GetUser(boolean activated) {
		int isActivated = (activated)? 1 : 0;
		return "SELECT * FROM [USER] WHERE UserName = ? AND Activated = " + isActivated; 
	}

	/**
	 * Reads the project's EncryptionKey setting.
	 */
	public String GetEncryptionKey(int projectId) {
		return "SELECT value FROM ProjectSettings WHERE name= 'EncryptionKey' and projectId = " + projectId;
	}

	/**
	 * Names of the datasheet's parameters flagged IsEncrypted = 1.
	 */
	public String GetEncryptedParameters(int datasheetId) {
		return "SELECT Name FROM DatasheetParameter WHERE DatasheetId="+ datasheetId +" and IsEncrypted = 1;";
	}

	/**
	 * Keys of the project's encrypted global parameters, with key double-quoted as in
	 * GetGlobalDatasheetParameter.
	 */
	public String GetEncryptedGlobalParameters(int projectId) {
		return "SELECT \"key\" FROM GlobalDatasheet WHERE IsEncrypted = 1 and ProjectId = "+projectId;
	}
}
