-- Test set 11: test case 46 on BrowserStack, SauceLabs, Gigafox, SeleniumBox and CrossBrowserTesting web hubs
-- (HUB stands for a local WebDriver hub), test case 70 on Gigafox and BrowserStack devices (DEVICEHUB).
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (46, 'Title', 'Checks the title', 'DemoShop', 1);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ComponentId)
  SELECT 46, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0 FROM (VALUES (1, 'Open', 'Navigate', 'file://TMPDIR/greeting.html', ''),
    (2, 'Title is shown', 'VerifyText', 'Demo', 'title')) AS s(n, d, act, v, loc)
  JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = 'Id' AND s.loc <> '';
INSERT INTO [PLATFORM](Id, Name) VALUES (1, 'Android');
INSERT INTO ProjectSettings(Id, ProjectId, Name, Value) VALUES (50, 3, 'SeleniumBox', 'box'), (51, 3, 'GigaFox', 'x|gfuser|gfkey');
INSERT INTO HOSTCONFIGURATION(Id, Alias, HostName, Port, BrowserId, PlatformId, CloudType, CloudId, [User], credentials)
  SELECT c.id, c.alias, c.host, c.port, b.Id, c.platform, c.cloud, c.cloudId, c.u, c.cred FROM (VALUES
    (11, 'BrowserStack web', 'HUB', NULL, 'Chrome', NULL, 'BrowserStack', NULL, 'bsuser', 'bskey'),
    (12, 'SauceLabs web', 'HUB', NULL, 'Chrome', NULL, 'SauceLabs', NULL, 'sluser', 'slkey'),
    (13, 'Gigafox web', 'HUB', NULL, 'Chrome', NULL, 'GigaFox', NULL, 'gfuser', 'gfkey'),
    (14, 'SeleniumBox web', '127.0.0.1', HUBPORT, 'Chrome', NULL, NULL, '50', NULL, NULL),
    (15, 'CrossBrowserTesting web', '127.0.0.1', HUBPORT, 'Chrome', NULL, 'CrossBrowserTesting', NULL, NULL, NULL),
    (16, 'Gigafox device', 'DEVICEHUB', NULL, 'Mobile', 1, NULL, '51', NULL, 'TMPDIR/shop.apk'),
    (17, 'BrowserStack device', 'DEVICEHUB', NULL, NULL, 1, 'BrowserStack', NULL, NULL, 'TMPDIR/shop.apk')
  ) AS c(id, alias, host, port, browser, platform, cloud, cloudId, u, cred) LEFT JOIN BROWSER b ON b.Name = c.browser;
INSERT INTO SauceLabsSettings VALUES (12, 'sauce:options', '{}');
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, ConfigurationId, Value, IsProjectSetting)
  SELECT MIN(o.Id), 3, c.Id, '', 1 FROM BrowserOptions o, HOSTCONFIGURATION c WHERE c.Id < 16 GROUP BY c.Id;
INSERT INTO BrowserOptions(Id, BrowserId, OptionName) SELECT 100, Id, 'setPreference' FROM BROWSER WHERE Name = 'Mobile';
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, ConfigurationId, Value) VALUES (100, 3, 16, 'app:TMPDIR/shop.apk');
INSERT INTO TestExecution(Id, ProjectId, Name, StatusId) VALUES (11, 3, 'Clouds', 1);
INSERT INTO TestInstance(Id, TestExecutionId, TestId, Number, StatusId, HostConfigurationId) VALUES (501, 11, 46, 1, 1, 11),
  (502, 11, 46, 2, 1, 12), (503, 11, 46, 3, 1, 13), (504, 11, 46, 4, 1, 14), (505, 11, 46, 5, 1, 15), (506, 11, 70, 6, 1, 16),
  (507, 11, 70, 7, 1, 17);
