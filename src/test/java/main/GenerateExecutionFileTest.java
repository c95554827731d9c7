package main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.junit.Test;

import dataBase.TestServerConnection;

public class GenerateExecutionFileTest {

	@Test
	public void writesTheTestSetFileFromTheRepository() throws Exception {
		File dir = Files.createTempDirectory("generate").toFile();
		File rows = new File(dir, "rows.sql");
		Files.writeString(rows.toPath(), TalosRun.resource("project.sql") + TalosRun.resource("greeting.sql")
				+ TalosRun.resource("generated-set.sql").replace("TMPDIR", dir.getPath()));
		// The property is set only around getTestInstances and cleared in finally.
		System.setProperty("talos.db.script", rows.getPath());
		String instances;
		try {
			instances = StringUtils.join(new TestServerConnection().getTestInstances("127.0.0.1", "3", "8"), ",");
		} finally {
			System.clearProperty("talos.db.script");
		}
		String lib = new File(dir, "loc/JavaCABuild").getPath();
		new GenerateExecutionFile().GenerateTestSetExecutionFile(lib, "127.0.0.1", "3", "8", instances, true, "2", false,
				true, "30000");

		JSONObject json = new JSONObject(Files.readString(new File(lib, "Execution/TestSetExecution_127.0.0.1_8.txt").toPath()));
		// The instances are joined with commas and no spaces.
		assertEquals("201,202", json.getString("TestInstances"));
		assertEquals(8, json.getInt("Id"));
		// The thread limit, passed in as the string "2", is written as the int 2.
		assertEquals(2, json.getInt("ThreadLimit"));
		assertEquals("Generated", json.getString("Name"));
		assertEquals("DT_", json.getString("PrefixParameter"));
		assertEquals("tester", json.getString("LoggedUser"));
		assertEquals("Chrome", json.getString("Browser"));
		assertEquals(new File(dir, "STM.exe.config").getPath(), json.getString("AppConfigPath"));
	}
}
