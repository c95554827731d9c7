-- Custom actions: ReadGreeting reads the greeting, records a sub-step and saves it in DT_result; Broken does not compile;
-- Throws throws.
-- Test case 45 runs them in a browser, test case 72 on the device.
INSERT INTO CustomAction(Id, Name, Code) VALUES (1, 'ReadGreeting', 'READGREETING'), (2, 'Broken', 'public class Broken { int x = ; }'),
  (3, 'Throws', 'public class Throws { public dordaBex.ActionResult execute(org.openqa.selenium.WebDriver d, String v, '
    + 'org.openqa.selenium.WebElement e, Integer i) { throw new IllegalStateException("basket is empty"); } }');
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (45, 'Custom web', 'Custom actions', 'DemoShop', 1),
  (72, 'Custom app', 'Custom actions', 'DemoShop', 2);
INSERT INTO Datasheet VALUES (45, 'Custom web data'), (72, 'Custom app data');
INSERT INTO DatasheetParameter(Id, DatasheetId, Name) VALUES (11, 45, 'DT_result'), (12, 72, 'DT_result');
INSERT INTO DatasheetIteration(ParameterId, Iteration, Value, Skip) VALUES (11, 1, '', 0), (12, 1, '', 0);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, CustomActionId,
  ComponentId) SELECT s.tc, 2, s.n, s.d, a.Id, s.v, l.Id, s.loc, s.ca, 0 FROM (VALUES
    (45, 1, 'Open the page', 'Navigate', 'file://TMPDIR/greeting.html', '', NULL),
    (45, 2, 'Type the name', 'Type', 'Bob', 'name', NULL), (72, 2, 'Type the name', 'Type', 'Bob', 'name', NULL),
    (45, 3, 'Say hello', 'Click', '', 'go', NULL), (72, 3, 'Say hello', 'Click', '', 'go', NULL),
    (45, 4, 'Read the greeting', 'CUSTOM', 'Hello', 'greeting', 1), (72, 4, 'Read the greeting', 'CUSTOM', 'Hello', 'greeting', 1),
    (45, 5, 'Run broken code', 'CUSTOM', '', 'greeting', 2), (72, 5, 'Run broken code', 'CUSTOM', '', 'greeting', 2),
    (45, 6, 'Empty the basket', 'CUSTOM', '', 'greeting', 3), (72, 6, 'Empty the basket', 'CUSTOM', '', 'greeting', 3)
  ) AS s(tc, n, d, act, v, loc, ca) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = 'Id' AND s.loc <> '';
