-- Test case 80 (Desktop): SikuliX clicks on a shown image and on one that is not shown, Winium types and clicks,
-- a RobotKeyboard shortcut.
INSERT INTO BrowserOptions(BrowserId, OptionName) SELECT b.Id, o.n FROM BROWSER b, (VALUES ('WiniumDriverPath'),
  ('setApplicationPath'), ('setLaunchDelay')) AS o(n) WHERE b.Name = 'Desktop';
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, Value) SELECT o.Id, 3, CASE o.OptionName
  WHEN 'WiniumDriverPath' THEN 'LAUNCHER' WHEN 'setLaunchDelay' THEN '' ELSE 'TMPDIR/desktop-app.xml' END FROM BrowserOptions o JOIN BROWSER b
  ON b.Id = o.BrowserId WHERE b.Name = 'Desktop';
INSERT INTO ImageRepository(Id, Name, Image) VALUES (1, 'Shown', X'SHOWN'), (2, 'Hidden', X'HIDDEN');
INSERT INTO TESTCASE(Id, Name, Description, AUT, TestCaseType) VALUES (80, 'Desktop shop', 'On the screen', 'DemoShop', 7);
INSERT INTO Step(TestCaseId, StepSectionId, StepNumber, Description, ActionId, Value, LocatorTypeId, Locator, ImageRepositoryId,
  ComponentId) SELECT 80, 1, s.n, s.d, a.Id, s.v, l.Id, s.loc, s.img, 0 FROM (VALUES
    (1, 'Click the shown image', 'Click', '', 'Image', 'shown', 1),
    (2, 'Click the hidden image', 'Click', '', 'Image', 'hidden', 2),
    (3, 'Type the name', 'Type', 'Bob', 'Id', 'name', 0),
    (4, 'Say hello', 'Click', '', 'Id', 'go', 0),
    (5, 'Select all', 'RobotKeyboard', 'ctrl+a', NULL, '', 0)
  ) AS s(n, d, act, v, lt, loc, img) JOIN STA_ACTION a ON a.Name = s.act LEFT JOIN LOCATOR_TYPE l ON l.Name = s.lt;
