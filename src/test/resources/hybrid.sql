-- Test case 90 (Hybrid): a web component (6) and an Android component (7), each with a passing and a failing step.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (90, 'Web and app', 'Both sides', 'DemoShop', 8);
INSERT INTO Component(Id, Name, TestCaseType) VALUES (6, 'Web greeting', 1), (7, 'App greeting', 2);
INSERT INTO StepComponent(Id, ComponentId, Number, Description, ActionId, ParameterValue, LocatorTypeId, Locator)
  SELECT s.id, s.c, s.n, s.d, a.Id, '', l.Id, s.loc FROM (VALUES
    (11, 6, 1, 'Open the page', 'Navigate', NULL, ''),
    (12, 6, 2, 'Title holds', 'VerifyText', 'Id', 'title'),
    (13, 6, 3, 'Title does not', 'VerifyText', 'Id', 'title'),
    (21, 7, 1, 'Type the name', 'Type', 'Id', 'name'),
    (22, 7, 2, 'Say hello', 'Click', 'Id', 'go'),
    (23, 7, 3, 'Greeting holds', 'VerifyText', 'Id', 'greeting'),
    (24, 7, 4, 'Greeting does not', 'VerifyText', 'Id', 'greeting')
  ) AS s(id, c, n, d, act, lt, loc) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = s.lt;
INSERT INTO Step(Id, TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, Locator, ComponentId)
  SELECT s.id, 90, 1, s.n, s.d, a.Id, '', '', s.c FROM (VALUES (901, 1, 'On the web', 6), (902, 2, 'On the device', 7))
  AS s(id, n, d, c), STA_ACTION a WHERE a.Name = 'NoAction';
INSERT INTO Parameter(TestCaseId, TestCaseStepId, ComponentId, ComponentStepId, Value) VALUES
  (90, 901, 6, 11, 'file://TMPDIR/greeting.html'), (90, 901, 6, 12, 'Demo'), (90, 901, 6, 13, 'Nowhere'),
  (90, 902, 7, 21, 'Bob'), (90, 902, 7, 22, ''), (90, 902, 7, 23, 'Hello Bob'), (90, 902, 7, 24, 'Hello Nobody');
