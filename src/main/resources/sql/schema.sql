-- TALOS test repository: the tables, columns and lookup rows the runner's SQL reads and writes.
CREATE TABLE PROJECT (Id INT PRIMARY KEY, Name VARCHAR(200), PrefixParameter VARCHAR(50), PrefixGlobalParameter VARCHAR(50),
  QTest_ProjectDomain VARCHAR(500), QTest_ProjectKey VARCHAR(50));
CREATE TABLE [USER] (Id INT IDENTITY(1,1) PRIMARY KEY, UserName VARCHAR(200), Password VARCHAR(500), Email VARCHAR(200),
  SiteAdmin BIT DEFAULT 0, Activated BIT DEFAULT 1, QTest_User VARCHAR(200), QTest_Password VARCHAR(500), QTest_Token VARCHAR(500));
CREATE TABLE ProjectSettings (Id INT IDENTITY(1,1) PRIMARY KEY, ProjectId INT, Name VARCHAR(200), Value VARCHAR(2000));
CREATE TABLE TESTCASE (Id INT PRIMARY KEY, Name VARCHAR(500), Description VARCHAR(2000), AUT VARCHAR(200),
  TestCaseType INT DEFAULT 1, uri VARCHAR(2000));
CREATE TABLE StepSection (Id INT PRIMARY KEY, Name VARCHAR(50));
CREATE TABLE STA_ACTION (Id INT IDENTITY(1,1) PRIMARY KEY, Name VARCHAR(100));
CREATE TABLE LOCATOR_TYPE (Id INT IDENTITY(1,1) PRIMARY KEY, Name VARCHAR(100));
CREATE TABLE Component (Id INT PRIMARY KEY, Name VARCHAR(500), TestCaseType INT NOT NULL DEFAULT 1);
CREATE TABLE CustomAction (Id INT PRIMARY KEY, Name VARCHAR(500), Code VARCHAR(1000000));
CREATE TABLE ImageRepository (Id INT PRIMARY KEY, Name VARCHAR(500), Image VARBINARY(100000000));
CREATE TABLE Step (Id INT IDENTITY(1,1) PRIMARY KEY, TestCaseId INT, StepSectionId INT, StepNumber INT, SkipStep BIT DEFAULT 0,
  Description VARCHAR(2000), ActionId INT, Value VARCHAR(4000), LocatorTypeId INT, Locator VARCHAR(4000), Screenshot BIT DEFAULT 0,
  ObjectDictionaryId VARCHAR(200), ComponentId INT, UserSays VARCHAR(1000000), BotSays VARCHAR(1000000), ImageRepositoryId INT,
  WaitForCondition VARCHAR(200), TimeoutWaitForCondition INT, IsEncrypted BIT DEFAULT 0, CustomActionId INT);
CREATE TABLE StepComponent (Id INT IDENTITY(1,1) PRIMARY KEY, ComponentId INT, Number INT, SkipStep BIT DEFAULT 0,
  Description VARCHAR(2000), ActionId INT, ParameterValue VARCHAR(4000), LocatorTypeId INT, Locator VARCHAR(4000),
  Screenshot BIT DEFAULT 0, ImageRepositoryId INT, WaitForCondition VARCHAR(200), TimeoutWaitForCondition INT,
  IsEncrypted BIT DEFAULT 0, CustomActionId INT);
CREATE TABLE Parameter (Id INT IDENTITY(1,1) PRIMARY KEY, TestCaseId INT, TestCaseStepId INT, ComponentId INT, ComponentStepId INT,
  Value VARCHAR(4000));
CREATE TABLE Assertions (Id INT IDENTITY(1,1) PRIMARY KEY, Step_id INT, AssertionType INT, Expected VARCHAR(4000));
CREATE TABLE TestCaseAuthentication (TestCaseId INT PRIMARY KEY, AuthType VARCHAR(20), UserName VARCHAR(200),
  Password VARCHAR(500), Token VARCHAR(2000));
CREATE TABLE Datasheet (Id INT PRIMARY KEY, Name VARCHAR(500));
CREATE TABLE DatasheetParameter (Id INT IDENTITY(1,1) PRIMARY KEY, DatasheetId INT, Name VARCHAR(200), IsEncrypted BIT DEFAULT 0);
CREATE TABLE DatasheetIteration (Id INT IDENTITY(1,1) PRIMARY KEY, ParameterId INT, Iteration INT, Value VARCHAR(4000),
  Skip INT DEFAULT 0);
CREATE TABLE GlobalDatasheet (Id INT IDENTITY(1,1) PRIMARY KEY, ProjectId INT, GlobalSheetId INT, [Key] VARCHAR(200),
  Value VARCHAR(4000), IsEncrypted BIT DEFAULT 0);
CREATE TABLE StatusTestInstance (Id INT PRIMARY KEY, Name VARCHAR(50));
CREATE TABLE StatusTestExecution (Id INT PRIMARY KEY, Name VARCHAR(50));
CREATE TABLE TestExecution (Id INT PRIMARY KEY, ProjectId INT, Name VARCHAR(500), Description VARCHAR(2000), AUT VARCHAR(200),
  AUTVersion VARCHAR(50), Browser VARCHAR(50), LoggedUser VARCHAR(200), StatusId INT DEFAULT 1, TypeOfRetry VARCHAR(50),
  RetriesCount INT DEFAULT 0, GlobalsheetId INT);
CREATE TABLE BROWSER (Id INT IDENTITY(1,1) PRIMARY KEY, Name VARCHAR(50));
CREATE TABLE [PLATFORM] (Id INT IDENTITY(1,1) PRIMARY KEY, Name VARCHAR(50), Version VARCHAR(50));
CREATE TABLE HOSTCONFIGURATION (Id INT IDENTITY(1,1) PRIMARY KEY, Alias VARCHAR(200), HostName VARCHAR(500), Port INT,
  BrowserId INT, PlatformId INT, DeviceVersion VARCHAR(500), BrowserVersion VARCHAR(50), CloudType VARCHAR(50),
  CloudId VARCHAR(20), [User] VARCHAR(200), credentials VARCHAR(2000));
CREATE TABLE SauceLabsSettings (HostConfigurationId INT, Name VARCHAR(200), Value VARCHAR(2000));
CREATE TABLE TestInstance (Id INT PRIMARY KEY, TestExecutionId INT, TestId INT, Number INT, StatusId INT DEFAULT 1,
  HostConfigurationId INT, ReportPath VARCHAR(2000), Duration VARCHAR(20), QTestRunId VARCHAR(500));
CREATE TABLE TestInstanceConfiguration (TestInstanceId INT, HostConfigurationId INT, ComponentType INT);
CREATE TABLE TestInstanceSteps (Id INT IDENTITY(1,1) PRIMARY KEY, TestInstanceID INT, Iteration INT, StepNumber DOUBLE,
  Description VARCHAR(2000), Action VARCHAR(100), Value VARCHAR(4000), LocatorType VARCHAR(100), Locator VARCHAR(4000),
  Status VARCHAR(50), Comments VARCHAR(1000000), Duration VARCHAR(50), Input VARCHAR(1000000), Output VARCHAR(1000000));
CREATE TABLE BrowserOptions (Id INT IDENTITY(1,1) PRIMARY KEY, BrowserId INT, OptionName VARCHAR(500));
CREATE TABLE BrowserOptionsByProject (Id INT IDENTITY(1,1) PRIMARY KEY, BrowserOptionId INT, ProjectId INT, ConfigurationId INT,
  Value VARCHAR(2000) NOT NULL DEFAULT '', IsProjectSetting BIT DEFAULT 0);
CREATE TABLE LastExecutionData (TestInstanceId INT, ServerName VARCHAR(200), CatalogName VARCHAR(200), SchemaName VARCHAR(200),
  TableName VARCHAR(200));

INSERT INTO StepSection VALUES (1, 'Initial'), (2, 'Body'), (3, 'Final');
INSERT INTO StatusTestInstance VALUES (1, 'Pending'), (2, 'Passed'), (3, 'Failed'), (4, 'Incomplete');
INSERT INTO StatusTestExecution VALUES (1, 'Pending'), (2, 'Passed'), (3, 'Failed');
INSERT INTO LOCATOR_TYPE(Name) VALUES ('ClassName'), ('TagName'), ('Id'), ('Name'), ('LinkText'), ('PartialLinkText'), ('Xpath'),
  ('CSS Selector'), ('Outer HTML'), ('Image'), ('Description');
INSERT INTO BROWSER(Name) VALUES ('Chrome'), ('FireFox'), ('IE'), ('MSEdge'), ('Safari'), ('Mobile'), ('iphone_Safari'),
  ('ipad_Safari'), ('Desktop');
INSERT INTO STA_ACTION(Name) VALUES ('NoAction'), ('AlertAccept'), ('AlertAcceptIfExist'), ('AlertAuthenticate'), ('AlertDissmis'),
  ('AlertGetText'), ('AlertSetText'), ('CUSTOM'), ('Check Option'), ('Clear'), ('Click'), ('ClickAndHold'), ('ClickAndHoldOnObject'),
  ('Close'), ('DoubleClick'), ('DoubleClickOnObject'), ('Drag'), ('DragAndDrop'), ('DragAndDropToObject'), ('Drop'), ('Get Property'),
  ('GoBack'), ('GoHome'), ('HideKeyboard'), ('Highlight'), ('KeyDown'), ('KeyUp'), ('MouseOver'), ('MultiTouch'), ('Navigate'),
  ('ObjectDisplayed'), ('ObjectEnabled'), ('ObjectSelected'), ('Quit'), ('RightClick'), ('RightClickOnObject'), ('RobotKeyboard'),
  ('Scroll'), ('SelectByIndex'), ('SelectListByText'), ('SelectSpinnerByText'), ('SwitchContext'), ('SwitchToDefaultContent'),
  ('SwitchToFrame'), ('SwitchToWindow'), ('Type'), ('TypeAction (Actions)'), ('TypeJS (JavaScript)'), ('TypeRandomValue'),
  ('TypeSecure'), ('Uncheck'), ('Verify if exists'), ('Verify Property'), ('VerifyText'), ('Wait'), ('WaitForCondition'),
  ('TypeIfValueExists'), ('SelectByIndexIfValueExists'), ('SelectByTextIfValueExists'), ('SelectByValueIfValueExists'),
  ('SelectListByTextIfValueExists'), ('Get'), ('Put'), ('Post'), ('Delete');
