-- Test set 8: two instances of test case 42 on localhost, read by the Server#Location#ProjectId#TestSetId#JarThreads start.
INSERT INTO ProjectSettings(ProjectId, Name, Value) VALUES (3, 'AppConfigPath', 'TMPDIR/STM.exe.config');
INSERT INTO HOSTCONFIGURATION(Id, Alias, HostName, Port, BrowserId) SELECT 1, 'Local', 'localhost', 4444, Id FROM BROWSER WHERE Name = 'Chrome';
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, ConfigurationId, Value, IsProjectSetting)
  SELECT MIN(Id), 3, 1, '', 1 FROM BrowserOptions;
INSERT INTO TestExecution(Id, ProjectId, Name, Description, AUT, AUTVersion, Browser, LoggedUser, StatusId)
  VALUES (8, 3, 'Generated', 'Two greetings', 'DemoShop', '1.0', 'Chrome', 'tester', 1);
INSERT INTO TestInstance(Id, TestExecutionId, TestId, Number, StatusId, HostConfigurationId) VALUES (202, 8, 42, 2, 1, 1),
  (201, 8, 42, 1, 1, 1);
