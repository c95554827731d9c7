-- Test set 7: test case 42 on localhost and on the local grid, test case 43 failing once and passing on a Final retry.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (43, 'Flaky', 'Passes the second time', 'DemoShop', 1);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ComponentId)
  SELECT 43, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0 FROM (VALUES (1, 'Open', 'Navigate', 'FLAKY', ''),
    (2, 'State is ok', 'VerifyText', 'ok', 'state')) AS s(n, d, act, v, loc)
  JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = 'Id' AND s.loc <> '';
INSERT INTO HOSTCONFIGURATION(Id, Alias, HostName, Port, BrowserId) SELECT 1, 'Local', 'localhost', 4444, Id FROM BROWSER WHERE Name = 'Chrome';
INSERT INTO HOSTCONFIGURATION(Id, Alias, HostName, Port, BrowserId) SELECT 2, 'Grid', '127.0.0.1', GRIDPORT, Id FROM BROWSER WHERE Name = 'Chrome';
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, ConfigurationId, Value, IsProjectSetting)
  SELECT MIN(o.Id), 3, c.Id, '', 1 FROM BrowserOptions o, HOSTCONFIGURATION c GROUP BY c.Id;
INSERT INTO TestExecution(Id, ProjectId, Name, StatusId, TypeOfRetry, RetriesCount) VALUES (7, 3, 'Nightly', 1, 'Final', 1);
INSERT INTO TestInstance(Id, TestExecutionId, TestId, Number, StatusId, HostConfigurationId) VALUES (101, 7, 42, 1, 1, 1),
  (102, 7, 42, 2, 1, 2), (103, 7, 43, 3, 1, 1);
