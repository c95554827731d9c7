-- Test set 7: instances 101-103 of test case 42, 104 of an API test case, 105 of a desktop test case.
INSERT INTO TESTCASE(Id, Name, TestCaseType) VALUES (60, 'Desktop case', 7), (61, 'Api case', 5);
INSERT INTO TestExecution(Id, ProjectId, Name, StatusId, TypeOfRetry, RetriesCount) VALUES (7, 3, 'Nightly', 1, 'Final', 1);
INSERT INTO TestInstance(Id, TestExecutionId, TestId, Number, StatusId) VALUES (101, 7, 42, 1, 1), (102, 7, 42, 2, 1),
  (103, 7, 42, 3, 1), (104, 7, 61, 4, 1), (105, 7, 60, 5, 1);
