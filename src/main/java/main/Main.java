/*
 * Runs one automation pass. It picks an execution file from the command-line arguments and reads
 * it as JSON. From those values it builds a SQL Server JDBC URL and checks the supplied user
 * against the database. It then decrypts the project key and passes the JSON values and the open
 * connection to a test-set or a test-manager execution, chosen by the test set id. The public
 * static fields are filled here as settings are resolved. A single argument containing '#' first
 * calls runTestSetUtility, which generates the execution file that main then reads.
 */
package main;

import dataBase.DbConnection;
import dataBase.Get;
import dataBase.TestServerConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import dordaBex.GetFromDB;
import dordaBex.Logger;
import dordaBex.User;

public class Main
{

	public static String InstallationPath;
	public static String appConfigPath;
	public static String jsonPath;
	public static String connectionString;
	public static JsonValues jsonV;

	public static String proxyAddress;
	public static String proxyUserName;
	public static String proxyPassword;

	public static String DB_Name, DB_User, DB_Password;

	/**
	 * Set from the JSON test set id: true when that id is non-zero.
	 */
	public static boolean testSet;
	public static int pollingTime, waitTimeOut;
	/**
	 * key holds the decrypted project key; username and password come from the parsed command-line
	 * credentials.
	 */
	public static String key, username, password;

	/**
	 * Argument string explanation: no argument: C:\Temp\ with TestManagerExecution.txt.
	 * One single argument: an execution file name if it ends with .txt, a test set request
	 * Server#Location#ProjectId#TestSetId#JarThreads if it contains #, otherwise the location.
	 * Two arguments: arg[0] location, arg[1] execution file name
	 * 
	 * @param args
	 *            - argument
	 * @throws Exception
	 *             - exception e
	 */
	public static void main(String[] args) throws Exception
	{
		String jsonFile = "";
		Get get = new Get();
		testSet = false;
		String stmPath = "";
		commandLineParserHelper cmdLineParser = new commandLineParserHelper();
		String[] options = args;
		// Positional arguments come from getArgs, while the untouched original array goes to
		// option parsing; the credentials are read only after that parsing.
		args = cmdLineParser.getArgs(args);
		cmdLineParser.parseCommandLineOptions(options);
		username = commandLineParserHelper.getCredentials().getKey();
		password = commandLineParserHelper.getCredentials().getValue();
		if (args.length == 0)
		{
			stmPath = "C:\\Temp\\";
			jsonFile = "TestManagerExecution.txt";
		}
		else if (args.length == 1)
		{
			if (args[0].endsWith(".txt"))
			{
				jsonFile = args[0];
				stmPath = "C:\\Temp\\";
			}
			else if (args[0].contains("#"))
			{
				// For example "srv#D:\Tools#12#345#4" gives server srv, location D:\Tools, project
				// 12, test set 345 and 4 jar threads. Fewer than five parts throws before any file
				// is read.
				args = args[0].split("#");
				stmPath = args[1];
				jsonFile = runTestSetUtility(args[0], stmPath + "\\JavaCABuild", args[2], args[3], args[4]);
			}

			else
			{
				stmPath = args[0];
				jsonFile = "TestManagerExecution.txt";
			}
		}
		else
		{
			stmPath = args[0];
			jsonFile = args[1];
		}

		jsonPath = stmPath + "\\JavaCABuild\\Execution\\" + jsonFile;
		if (jsonPath.contains("%programfiles(x86)%"))
		{
			jsonPath = jsonPath.replace("%programfiles(x86)%", "C:\\Program Files (x86)");
		}
		if (get.PlatformIsUnix())
		{
			// With no arguments the path is
			// C:\Temp\\JavaCABuild\Execution\TestManagerExecution.txt. Collapsing the double
			// backslash and then turning backslashes into slashes gives
			// C:/Temp/JavaCABuild/Execution/TestManagerExecution.txt.
			jsonPath = jsonPath.replace("\\\\", "\\").replace("\\", "/");
		}
		// This open is outside the try block, so a missing file ends main with the exception
		// instead of reaching the stop-file handling.
		InputStream is = new FileInputStream(jsonPath);
		String jsonTxt;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
		{
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
				// Line breaks are kept so that the DB_ pattern below, whose ".*" stops at a line
				// end, removes one line at a time.
				sb.append("\n");
			}
			jsonTxt = sb.toString();
		}
		is.close();
		try
		{
			DbConnection conInstance = new DbConnection();

			JSONObject json = new JSONObject(jsonTxt);
			jsonV = new JsonValues(json);
			// Strip the DB_ entries before the json is printed
			String formattedJson = jsonTxt;
			// Each match runs from a quote before DB_ to the end of that line, and every copy of
			// the matched text is removed from the printed copy only. jsonV was already built from
			// the full text.
			Pattern dbEntryPattern = Pattern.compile("\"DB_.*");
			Matcher dbEntryMatcher = dbEntryPattern.matcher(formattedJson);
			while (dbEntryMatcher.find())
			{
				formattedJson = formattedJson.replace(dbEntryMatcher.group(), "");
			}

			// Getting the variables from json file

			InstallationPath = jsonV.getInstallationPath();
			appConfigPath = jsonV.getAppConfigPath();
			pollingTime = jsonV.get_pollingTime();
			waitTimeOut = jsonV.get_waitTimeOut();

			// Proxy values
			proxyAddress = jsonV.getProxyAddress();
			proxyUserName = jsonV.getProxyUserName();
			proxyPassword = jsonV.getProxyPassword();

			// DB connection variables
			if (jsonV.getUseEncryption())
			{
				// The decrypted values replace the stored ones in jsonV before either URL is
				// built, so later readers of jsonV see plain values.
				jsonV.setDB_Name(conInstance.decrypt(jsonV.getDB_Name()));
				jsonV.setDB_User(conInstance.decrypt(jsonV.getDB_User()));
				jsonV.setDB_Password(conInstance.decrypt(jsonV.getDB_Password()));
			}
			String conexion = "jdbc:sqlserver://" + jsonV.getServer() + ":1433;databaseName=" + jsonV.getDB_Name()
					+ ";user=" + jsonV.getDB_User() + ";password=" + jsonV.getDB_Password()
					+ ";Integrated Security=False;Connect Timeout=30;Encrypt=False;TrustServerCertificate=False";

			String[] hostAndPort = jsonV.getServer().split(",");

			if (hostAndPort.length == 2)
			{
				conexion = "jdbc:sqlserver://" + hostAndPort[0] + ":" + hostAndPort[1] + ";databaseName="
						+ jsonV.getDB_Name() + ";user=" + jsonV.getDB_User() + ";password=" + jsonV.getDB_Password()
						+ ";Integrated Security=False;Connect Timeout=30;Encrypt=False;TrustServerCertificate=False";
			}

			connectionString = conexion;
			Connection connectDb = conInstance.getConnection(conexion);
			// Only an active user of the test repository with its password runs anything
			if (cmdLineParser.isPasswordEncrypted())
			{
				password = conInstance.decrypt(password);
			}
			User user = new GetFromDB().getUser(connectDb, username);
			// The comparison is exact string equality with the stored password. On failure the
			// connection is closed and main returns, but the finally block still runs and exits.
			if (user == null || !password.equals(user.getPassword()))
			{
				System.err.println("Authentication failed: unknown or inactive user, or wrong password.");
				connectDb.close();
				return;
			}
			// Decrypt the project key
			String encryptedKey = new GetFromDB().GetEncrKey(connectDb, jsonV.getProjectId());
			// The project id comes from the JSON values, and its stored key is decrypted with the
			// same DbConnection used for the DB values.
			key = conInstance.decrypt(encryptedKey);

			// Depending on the testSetId, execute a TestSet or a Regular
			// TestManager
			testSet = jsonV.getTestSetId() != 0;

			System.out.println("=============================================================================");
			System.out.println("==============================AUTOMATION RUN=================================");
			System.out.println("=============================================================================");
			System.out.println(formattedJson);

			if (testSet)
			{
				try
				{
					// TestSets
					new TestSetExecution(jsonV, connectDb);
				}
				catch (Exception e)
				{
					Logger.Log.WriteLog("Error while trying to execute a test set: " + e.getMessage());
					// isValid waits up to 10 seconds and reports false for a closed connection, so
					// the final close below is skipped once this one has run.
					if (connectDb.isValid(10))
					{
						connectDb.close();
					}
					e.printStackTrace();

				}

			}
			else
			{
				try
				{
					// Test Manager
					new TestManagerExecution(jsonV, connectDb);
				}
				catch (Exception e)
				{
					System.out.println("Error while trying to execute a test case: " + e.getMessage());
					e.printStackTrace();
					Logger.Log.WriteLog("Error while trying to execute a test case: " + e.getMessage());
					String filePathString = 
							FileSystemView.getFileSystemView().getDefaultDirectory().getPath();

					// If StopExecution.txt exists in the user's default directory, it is deleted
					// and the process exits at once; otherwise control falls through to the final
					// close.
					filePathString = filePathString + File.separator + "StopExecution.txt";

					// Close the connection
					if (connectDb.isValid(10))
					{
						connectDb.close();
					}

					File f = new File(filePathString);
					if (f.exists() && !f.isDirectory())
					{
						f.delete();
						System.exit(0);
					}
				}
			}

			// Close the connection
			if (connectDb.isValid(10))
			{
				connectDb.close();
			}
		}
		catch (Exception e1)
		{
			// This catch covers JSON parsing, decryption, connection and user lookup failures, and
			// applies the same stop-file check.
			System.err.println("Error: " + e1.getMessage());
			Logger.Log.WriteLog(e1.getMessage());
			e1.printStackTrace();
			String filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
			filePathString = filePathString + File.separator + "StopExecution.txt";
			File f = new File(filePathString);
			if (f.exists() && !f.isDirectory())
			{
				f.delete();
				System.exit(0);
			}
		}
		finally
		{
			is.close();
			// The exit status is 0 here and at both stop-file exits, whatever the outcome of the
			// run.
			System.exit(0);
		}
	}

	/**
	 * Joins the test server's instance ids with commas, has GenerateExecutionFile write the
	 * test-set execution file under libPath, and returns its expected name. For server srv and
	 * test set 345 that is TestSetExecution_srv_345.txt, which main then resolves under
	 * location\JavaCABuild\Execution.
	 */
	private static String runTestSetUtility(String server, String libPath, String projectId, String testSetId,
			String jarThreads) throws ClassNotFoundException
	{
		TestServerConnection testServer = new TestServerConnection();
		String testInstances = null;
		System.out.println("Getting Test instances.........");
		testInstances = StringUtils.join(testServer.getTestInstances(server, projectId, testSetId), ",");
		System.out.println("Test Instances........." + testInstances + "\n\n");

		GenerateExecutionFile generateExecFile = new GenerateExecutionFile();
		generateExecFile.GenerateTestSetExecutionFile(libPath, server, projectId, testSetId, testInstances, true,
				jarThreads, false, true, "30000");
		return "TestSetExecution_" + server + "_" + testSetId + ".txt";
	}
}
