INSERT INTO PROJECT(Id, Name, PrefixParameter, PrefixGlobalParameter) VALUES (3, 'Demo', 'DT_', 'GP_');
INSERT INTO [USER](UserName, Password, Email, Activated) VALUES ('tester', 'pw', 'tester@example.com', 1);
INSERT INTO ProjectSettings(ProjectId, Name, Value) VALUES (3, 'EncryptionKey', '6I7MRO22IwaPBM0dvCHjbQ=='),
  (3, 'Screenshots', 'true'), (3, 'ReportDirectory', 'TMPDIR/suite');
INSERT INTO BrowserOptions(BrowserId, OptionName) SELECT b.Id, o.n FROM BROWSER b, (VALUES ('ChromeDriverPath'), ('--headless'),
  ('--no-sandbox'), ('--disable-gpu'), ('--disable-dev-shm-usage'), ('--disable-background-networking')) AS o(n) WHERE b.Name = 'Chrome';
INSERT INTO BrowserOptionsByProject(BrowserOptionId, ProjectId, Value)
  SELECT Id, 3, CASE WHEN OptionName = 'ChromeDriverPath' THEN '/usr/bin/chromedriver' ELSE '' END FROM BrowserOptions;
