package main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/* Starts main.Main as a user does, on an execution file and test repository rows of the test's own */
public class TalosRun {

	/**
	 * One server serves the whole JVM. Only the first call starts it; later calls just add
	 * devices, which accumulate across tests.
	 */
	private static devicestandin.DeviceServer device;

	/* The device stand-in on Appium's port 4723, offering the given pCloudy devices (Brand|Model|Platform|Version) */
	public static synchronized devicestandin.DeviceServer device(String... devices) throws Exception {
		if (device == null) {
			device = new devicestandin.DeviceServer();
			device.start(4723);
		}
		for (String offered : devices) {
			// For example "Google|Pixel 7|Android|13" gives the four fields Brand, Model, Platform
			// and Version.
			device.devices.add(offered.split("\\|"));
		}
		return device;
	}

	public final File dir;
	public final File database;
	public String output = "";

	public TalosRun(String name) throws Exception {
		// Each run gets its own fresh temporary folder, and nothing here deletes it.
		dir = Files.createTempDirectory("talos-" + name).toFile();
		database = new File(dir, "db/repository");
		new File(dir, "loc/JavaCABuild/Execution").mkdirs();
	}

	public File file(String name) {
		return new File(dir, name);
	}

	public void write(String name, String text) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String resource(String name) throws Exception {
		// A resource missing from the test classpath makes getResourceAsStream return null, so
		// this throws a NullPointerException.
		return new String(TalosRun.class.getResourceAsStream("/" + name).readAllBytes(), StandardCharsets.UTF_8);
	}

	/* An execution file for the project of the test rows, with the given keys on top */
	public JSONObject execution(int id, int testSetId) throws Exception {
		write("STM.exe.config", resource("STM.exe.config").replace("REPORTS", file("reports").getPath()));
		return new JSONObject().put("Id", id).put("TestSetId", testSetId).put("ProjectId", 3).put("Name", "Run " + id)
				.put("Description", "Test run").put("AUT", "DemoShop").put("PrefixParameter", "DT_")
				.put("PrefixGlobalParameter", "GP_").put("Server", "127.0.0.1").put("LoggedUser", "tester")
				.put("InstallationPath", file("loc/JavaCABuild").getPath())
				.put("AppConfigPath", file("STM.exe.config").getPath()).put("Browser", "Chrome").put("WaitTimeOut", 3);
	}

	public int start(String rows, JSONObject execution, String... arguments) throws Exception {
		// TMPDIR in the rows becomes this run's folder, so the rows can name files of this run.
		write("rows.sql", rows.replace("TMPDIR", dir.getPath()));
		write("loc/JavaCABuild/Execution/run.txt", execution.toString(2));
		// The child runs the same java binary and class path as the test.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Dtalos.db.script=" + file("rows.sql"), "-Dtalos.db.file=" + database, "-cp",
				System.getProperty("java.class.path"), "main.Main"));
		// Without arguments, the default command line gives user tester, password pw, the loc
		// folder and run.txt, which is written just above.
		command.addAll(arguments.length > 0 ? List.of(arguments) : List.of("-u", "tester", "-p", "pw", file("loc").getPath(), "run.txt"));
		// Output goes to a file rather than a pipe, so the child cannot stall on a full pipe while
		// waitFor blocks.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(file("output.log"));
		builder.environment().put("TALOS_CP", System.getProperty("java.class.path"));
		Process process = builder.start();
		// A run that hangs is killed after five minutes.
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		output = new String(Files.readAllBytes(file("output.log").toPath()), StandardCharsets.UTF_8);
		return process.exitValue();
	}

	/* The report as text, one table row a line */
	public String report(String path) throws Exception {
		String html = new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
		// For example "<tr><td>1</td><td>Greeting</td></tr>" becomes a new line holding " 1
		// Greeting ". Newlines survive because only spaces and tabs are squeezed.
		return html.replace("<tr", "\n<tr").replaceAll("<[^>]*>", " ").replaceAll("[ \t]+", " ");
	}

	/* The first column of each row the query gives, read from the run's test repository */
	public List<String> query(String sql) throws Exception {
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		// The property is set only while connecting, and it is cleared even when the connection
		// fails.
		System.setProperty("talos.db.file", database.getPath());
		Connection connection;
		try {
			connection = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:1433;databaseName=STA.Db");
		} finally {
			System.clearProperty("talos.db.file");
		}
		List<String> values = new ArrayList<String>();
		try (connection; Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
			while (result.next()) {
				values.add(result.getString(1));
			}
		}
		return values;
	}
}
