/*
 * Stand-in for Microsoft's SQL Server JDBC driver and the SQL Server holding the TALOS test repository:
 * no SQL Server can be had here. It answers the code's own jdbc:sqlserver://... URL and hands the SQL on to
 * H2 in MSSQLServer mode, loaded with the project's schema (src/main/resources/sql/schema.sql) and the rows
 * of the SQL file named by the setting talos.db.script (system property) or TALOS_DB_SCRIPT (environment).
 * talos.db.file / TALOS_DB_FILE keeps the database in that H2 file instead of in memory.
 * T-SQL that H2 cannot run as sent is run by TSqlBatch.
 */
package com.microsoft.sqlserver.jdbc;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {

	private static final Set<String> initialized = new HashSet<String>();
	/* a handler's answer that stands for null */
	static final Object NONE = new Object();

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static String setting(String property, String variable) {
		String value = System.getProperty(property);
		return value != null && !value.isEmpty() ? value : System.getenv(variable);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sqlserver:");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher name = Pattern.compile("databaseName=([^;]*)", Pattern.CASE_INSENSITIVE).matcher(url);
		String database = name.find() ? name.group(1).replaceAll("[^A-Za-z0-9_]", "_") : "STA_Db";
		String file = setting("talos.db.file", "TALOS_DB_FILE");
		String h2Url = (file != null && !file.isEmpty() ? "jdbc:h2:file:" + Paths.get(file).toAbsolutePath()
				: "jdbc:h2:mem:" + database)
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
				+ ";NON_KEYWORDS=VALUE,KEY,USER;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1"
				+ ";INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
		Connection h2 = DriverManager.getConnection(h2Url, "sa", "");
		synchronized (initialized) {
			if (initialized.add(h2Url) && !h2.getMetaData().getTables(null, "dbo", "TESTCASE", null).next()) {
				load(h2);
			}
		}
		return (Connection) wrap(Connection.class, h2, (proxy, method, args) -> {
			switch (method.getName() + (args == null ? 0 : args.length)) {
			case "createStatement0":
				return wrap(Statement.class, h2.createStatement(), new Batch(h2, null));
			case "prepareStatement1":
				if (TSqlBatch.needed((String) args[0])) {
					return wrap(PreparedStatement.class, h2.prepareStatement("SELECT 1"),
							new Batch(h2, (String) args[0]));
				}
				return null;
			case "prepareCall1":
				return h2.prepareCall(((String) args[0]).replaceAll("^\\s*\\{\\s*call\\s+(.*)\\}\\s*$", "CALL $1"));
			default:
				return null;
			}
		});
	}

	private static void load(Connection h2) throws SQLException {
		try (Statement statement = h2.createStatement();
				InputStream schema = SQLServerDriver.class.getResourceAsStream("/sql/schema.sql")) {
			statement.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
			statement.execute("CREATE ALIAS IF NOT EXISTS SP_UpdateLastExecutionData FOR \""
					+ SQLServerDriver.class.getName() + ".updateLastExecutionData\"");
			String rows = setting("talos.db.script", "TALOS_DB_SCRIPT");
			if (rows != null && !rows.isEmpty()) {
				statement.execute(new String(Files.readAllBytes(Paths.get(rows)), StandardCharsets.UTF_8));
			}
			// identity columns go on after the ids the rows gave
			List<String> tables = new ArrayList<String>();
			try (ResultSet identities = statement.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS "
					+ "WHERE TABLE_SCHEMA = 'dbo' AND COLUMN_NAME = 'Id' AND IS_IDENTITY = 'YES'")) {
				while (identities.next()) {
					tables.add(identities.getString(1));
				}
			}
			for (String table : tables) {
				try (ResultSet max = statement.executeQuery("SELECT ISNULL(MAX(Id), 0) + 1 FROM \"" + table + "\"")) {
					max.next();
					statement.execute("ALTER TABLE \"" + table + "\" ALTER COLUMN Id RESTART WITH " + max.getInt(1));
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException("Test repository rows not loaded: " + e.getMessage(), e);
		}
	}

	/* The stand-in procedure: records the instance whose last execution data goes to the external table */
	public static void updateLastExecutionData(Connection connection, int testInstanceId, String serverName,
			String catalogName, String schemaName, String tableName) throws SQLException {
		try (PreparedStatement insert = connection.prepareStatement("INSERT INTO LastExecutionData(TestInstanceId, "
				+ "ServerName, CatalogName, SchemaName, TableName) VALUES (?, ?, ?, ?, ?)")) {
			insert.setInt(1, testInstanceId);
			insert.setString(2, serverName);
			insert.setString(3, catalogName);
			insert.setString(4, schemaName);
			insert.setString(5, tableName);
			insert.executeUpdate();
		}
	}

	/* A handler answers the calls it takes (NONE for null); any other call (a null answer) goes to the H2 object */
	static Object wrap(Class<?> type, Object target, InvocationHandler handler) {
		return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					Object answer = handler.invoke(proxy, method, args);
					if (answer == NONE) {
						return null;
					}
					if (answer != null) {
						return answer;
					}
					try {
						return method.invoke(target, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/* Statements: T-SQL batches run through TSqlBatch; an UPDATE sent with executeQuery runs, then is refused as SQL Server's driver does */
	static class Batch implements InvocationHandler {
		private final Connection h2;
		private final String preparedSql;
		private final List<Object> parameters = new ArrayList<Object>();
		private ResultSet lastResult;
		private int lastUpdateCount = -1;

		Batch(Connection h2, String preparedSql) {
			this.h2 = h2;
			this.preparedSql = preparedSql;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (preparedSql != null && name.startsWith("set") && args != null && args.length >= 2
					&& args[0] instanceof Integer) {
				while (parameters.size() < (Integer) args[0]) {
					parameters.add(null);
				}
				parameters.set((Integer) args[0] - 1, name.equals("setNull") ? null : args[1]);
				return NONE;
			}
			if (name.equals("getResultSet")) {
				return lastResult != null ? lastResult : NONE;
			}
			if (name.equals("getUpdateCount")) {
				return lastResult != null ? -1 : lastUpdateCount;
			}
			String sql = preparedSql != null && (args == null || args.length == 0) ? preparedSql
					: args != null && args.length == 1 && args[0] instanceof String ? (String) args[0] : null;
			if (sql == null || !(name.equals("executeQuery") || name.equals("executeUpdate") || name.equals("execute"))) {
				return null;
			}
			TSqlBatch batch = new TSqlBatch(h2, parameters);
			ResultSet result = batch.run(sql);
			lastResult = result;
			lastUpdateCount = batch.updateCount;
			switch (name) {
			case "executeQuery":
				if (result == null) {
					throw new SQLException("The statement did not return a result set.");
				}
				return result;
			case "executeUpdate":
				return batch.updateCount;
			default:
				return result != null;
			}
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
