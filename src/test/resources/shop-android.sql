-- Test case 70 (Mobile): types, clicks, verifies a text that holds and one that does not, hides the keyboard;
-- a click once the box is selected, a type under a wait condition the handler does not know, a malformed scroll.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (70, 'Shop app', 'Greets on the device', 'DemoShop', 2);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, Screenshot, ComponentId)
  SELECT 70, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, s.shot, 0 FROM (VALUES
    (1, 'Type the name', 'Type', 'Bob', 'Id', 'name', 0),
    (2, 'Say hello', 'Click', '', 'Id', 'go', 1),
    (3, 'Greeting holds', 'VerifyText', 'Hello Bob', 'Id', 'greeting', 0),
    (4, 'Greeting does not', 'VerifyText', 'Hello Nobody', 'Xpath', '//*[@resource-id=''com.demo.shop:id/greeting'']', 0),
    (5, 'Hide the keyboard', 'HideKeyboard', '', NULL, '', 0)
  ) AS s(n, d, act, v, lt, loc, shot) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = s.lt;
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ComponentId,
  WaitForCondition, TimeoutWaitForCondition) SELECT 70, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0, s.w, 2 FROM (VALUES
    (6, 'Tick the box', 'Click', '', 'Id', 'agree', NULL),
    (7, 'Untick the ticked box', 'Click', '', 'Id', 'agree', 'Element to be selected'),
    (8, 'Type when hidden', 'Type', 'Ann', 'Id', 'name', 'Element is hidden'),
    (9, 'Scroll to a point', 'Scroll', '[left,top]', NULL, '', NULL)
  ) AS s(n, d, act, v, lt, loc, w) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = s.lt;
-- Test case 73 (Mobile): two iterations; the first fails its check, the second passes.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (73, 'Shop app twice', 'Greets two names', 'DemoShop', 2);
INSERT INTO Datasheet VALUES (73, 'Names');
INSERT INTO DatasheetParameter(Id, DatasheetId, Name) VALUES (73, 73, 'DT_name');
INSERT INTO DatasheetIteration(ParameterId, Iteration, Value, Skip) VALUES (73, 1, 'Nobody', 0), (73, 2, 'Bob', 0);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ComponentId)
  SELECT 73, 2, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0 FROM (VALUES (1, 'Clear the name', 'Clear', '', 'Id', 'name'),
    (2, 'Type the name', 'Type', 'DT_name', 'Id', 'name'), (3, 'Say hello', 'Click', '', 'Id', 'go'),
    (4, 'Greeting is for Bob', 'VerifyText', 'Hello Bob', 'Id', 'greeting'), (5, 'Hide the keyboard', 'HideKeyboard', '', NULL, '')
  ) AS s(n, d, act, v, lt, loc) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = s.lt;
