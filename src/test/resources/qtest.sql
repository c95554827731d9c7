-- Test set 9 linked to qTest: instance 301 (test case 44) passes, 302 (test case 42) fails.
UPDATE PROJECT SET QTest_ProjectDomain = 'QTESTURL', QTest_ProjectKey = '77' WHERE Id = 3;
UPDATE [USER] SET QTest_Token = 'qtok' WHERE UserName = 'tester';
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (44, 'Title', 'Checks the title', 'DemoShop', 1);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ComponentId)
  SELECT 44, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0 FROM (VALUES (1, 'Open', 'Navigate', 'file://TMPDIR/greeting.html', ''),
    (2, 'Title is shown', 'VerifyText', 'Demo', 'title')) AS s(n, d, act, v, loc)
  JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = 'Id' AND s.loc <> '';
INSERT INTO HOSTCONFIGURATION(Id, Alias, HostName, Port, BrowserId) SELECT 1, 'Local', 'localhost', 4444, Id FROM BROWSER WHERE Name = 'Chrome';
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, ConfigurationId, Value, IsProjectSetting)
  SELECT MIN(Id), 3, 1, '', 1 FROM BrowserOptions;
INSERT INTO TestExecution(Id, ProjectId, Name, StatusId) VALUES (9, 3, 'Linked to qTest', 1);
INSERT INTO TestInstance(Id, TestExecutionId, TestId, Number, StatusId, HostConfigurationId, QTestRunId)
  VALUES (301, 9, 44, 1, 1, 1, '11@Smoke run@x@5'), (302, 9, 42, 2, 1, 1, '12@Greeting run@x@6');
