-- Test case 50 (API): a Get and a Post whose body takes DT_name; one assertion holds, one does not.
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType, uri) VALUES (50, 'Items API', 'Items', 'DemoShop', 5, 'URI');
INSERT INTO TestCaseAuthentication VALUES (50, 'Bearer', NULL, NULL, 'tok123');
INSERT INTO Datasheet VALUES (50, 'Items data');
INSERT INTO DatasheetParameter(Id, DatasheetId, Name) VALUES (1, 50, 'DT_name');
INSERT INTO DatasheetIteration(ParameterId, Iteration, Value, Skip) VALUES (1, 1, 'Bob $5', 0);
INSERT INTO Step(Id, TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, UserSays, BotSays, ComponentId)
  SELECT 1, 50, 2, 1, 'List items', a.Id, '', '', '{"status":"ok"}', 0 FROM STA_ACTION a WHERE a.Name = 'Get';
INSERT INTO Step(Id, TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, UserSays, BotSays, ComponentId)
  SELECT 2, 50, 2, 2, 'Create item', a.Id, '', '{"name":"<DT_name>"}', '{"created":{"name":"Bob $5"}}', 0 FROM STA_ACTION a
  WHERE a.Name = 'Post';
INSERT INTO Assertions(Step_id, AssertionType, Expected) VALUES (2, 1, '201'), (2, 2, 'Nobody');
