-- Test set 10: one iOS instance of test case 71 on localhost, with a step that passes and one that fails, and a custom
-- action that returns no sub-steps.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (71, 'Shop iOS', 'Greets on the iPhone', 'DemoShop', 2);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ComponentId)
  SELECT 71, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0 FROM (VALUES (1, 'Type the name', 'Type', 'Bob', 'name'),
    (2, 'Say hello', 'Click', '', 'go'), (3, 'Clear the greeting', 'Clear', '', 'greeting'),
    (4, 'Press a missing button', 'Click', '', 'missing')) AS s(n, d, act, v, loc)
  JOIN STA_ACTION a ON a.Name = s.act JOIN LOCATOR_TYPE l ON l.Name = 'Id';
INSERT INTO CustomAction(Id, Name, Code) VALUES (5, 'Quiet', 'public class Quiet { public dordaBex.ActionResult execute('
  + 'org.openqa.selenium.WebDriver d, String v, org.openqa.selenium.WebElement e, Integer i) { dordaBex.ActionResult r = '
  + 'new dordaBex.ActionResult(); r.status = true; return r; } }');
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, CustomActionId, ComponentId)
  SELECT 71, 1, 5, 'Say nothing', a.Id, '', l.Id, 'greeting', 5, 0 FROM STA_ACTION a, LOCATOR_TYPE l WHERE a.Name = 'CUSTOM' AND l.Name = 'Id';
INSERT INTO [PLATFORM](Id, Name) VALUES (2, 'iOS');
INSERT INTO HOSTCONFIGURATION(Id, Alias, HostName, Port, PlatformId, DeviceVersion, BrowserVersion, credentials)
  VALUES (3, 'iPhone', 'localhost', 4723, 2, 'Apple|iPhone 14|UDID-14', '16.4', 'TMPDIR/shop.ipa');
INSERT INTO TestExecution(Id, ProjectId, Name, StatusId) VALUES (10, 3, 'iOS set', 1);
INSERT INTO TestInstance(Id, TestExecutionId, TestId, Number, StatusId, HostConfigurationId) VALUES (401, 10, 71, 1, 1, 3);
