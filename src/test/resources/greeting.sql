-- Test case 42: Initial, Body (iteration 1 runs, 2 is skipped), Final; a component (with a global value), datasheet and
-- global values, a new column.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (42, 'Greeting', 'Types a name', 'DemoShop', 1);
INSERT INTO Datasheet VALUES (42, 'Greeting data');
INSERT INTO DatasheetParameter(Id, DatasheetId, Name, IsEncrypted) VALUES (1, 42, 'DT_name', 0), (2, 42, 'DT_secret', 1),
  (3, 42, 'DT_result', 0);
INSERT INTO DatasheetIteration(ParameterId, Iteration, Value, Skip) VALUES (1, 1, 'Bob', 0), (2, 1, 'cxMKRkUOsEA/EtpXL13WOQ==', 0),
  (3, 1, '', 0), (1, 2, 'Ann', 1), (2, 2, 'cxMKRkUOsEA/EtpXL13WOQ==', 1), (3, 2, '', 1);
INSERT INTO GlobalDatasheet(ProjectId, [Key], Value) VALUES (3, 'GP_site', 'demo.example'), (3, 'GP_greeting', 'Hello Bob');
INSERT INTO Component(Id, Name, TestCaseType) VALUES (5, 'Accept terms', 1);
INSERT INTO StepComponent(Id, ComponentId, Number, Description, ActionId, ParameterValue, LocatorTypeId, Locator)
  SELECT 1, 5, 1, 'Tick the box', a.Id, '', l.Id, 'agree' FROM STA_ACTION a, LOCATOR_TYPE l WHERE a.Name = 'Check Option' AND l.Name = 'Id';
INSERT INTO StepComponent(Id, ComponentId, Number, Description, ActionId, ParameterValue, LocatorTypeId, Locator)
  SELECT 2, 5, 2, 'Greeting is global', a.Id, '', l.Id, 'greeting' FROM STA_ACTION a, LOCATOR_TYPE l WHERE a.Name = 'Verify Property' AND l.Name = 'Id';
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, Screenshot, ComponentId)
  SELECT 42, s.sec, s.n, s.d, a.Id, s.v, l.Id, s.loc, 0, s.c FROM (VALUES
    (1, 1, 'Open the page', 'Navigate', 'file://TMPDIR/greeting.html', '', 0),
    (2, 1, 'Type the name', 'Type', 'DT_name', 'name', 0),
    (2, 2, 'Type the secret', 'Type', 'DT_secret', 'secret', 0),
    (2, 3, 'Type the site', 'Type', 'GP_site', 'site', 0),
    (2, 4, 'Say hello', 'Click', '', 'go', 0),
    (2, 5, 'Greeting is right', 'Verify Property', 'text:Hello Bob', 'greeting', 0),
    (2, 6, 'Greeting is wrong', 'Verify Property', 'text:Hello Nobody', 'greeting', 0),
    (2, 7, 'Keep the greeting', 'Get Property', 'text:DT_result', 'greeting', 0),
    (2, 8, 'Accept terms', 'NoAction', '', '', 5),
    (2, 9, 'Keep it anew', 'Get Property', 'text:DT_kept', 'greeting', 0),
    (2, 10, 'Type the site by script', 'TypeJS (JavaScript)', 'js.example', 'site', 0),
    (2, 11, 'Site is typed', 'Verify Property', 'value:js.example', 'site', 0),
    (3, 1, 'Title is shown', 'VerifyText', 'Demo', 'title', 0)
  ) AS s(sec, n, d, act, v, loc, c) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = 'Id' AND s.loc <> '';
INSERT INTO Parameter(TestCaseId, TestCaseStepId, ComponentId, ComponentStepId, Value)
  SELECT 42, Id, 5, 1, '' FROM Step WHERE TestCaseId = 42 AND ComponentId = 5;
INSERT INTO Parameter(TestCaseId, TestCaseStepId, ComponentId, ComponentStepId, Value)
  SELECT 42, Id, 5, 2, 'text:GP_greeting' FROM Step WHERE TestCaseId = 42 AND ComponentId = 5;
