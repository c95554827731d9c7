/*
 * Part of the SQL Server stand-in (see SQLServerDriver): runs a T-SQL batch on H2 statement by statement.
 * H2 runs plain statements itself; this handles what it lacks: DECLARE / SET of @variables, IF ... ELSE with
 * BEGIN ... END blocks, SELECT @v = ... assignments (string building row by row), BEGIN/COMMIT TRAN, several
 * statements without separators, JDBC ? parameters inside such batches, and SUBSTRING with a start below 1.
 */
package com.microsoft.sqlserver.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TSqlBatch {

	private static final Set<String> STATEMENT_STARTS = new HashSet<String>(Arrays.asList("SELECT", "INSERT",
			"UPDATE", "DELETE", "SET", "DECLARE", "IF", "ELSE", "BEGIN", "END", "COMMIT", "ROLLBACK"));

	private final Connection h2;
	private final List<Object> parameters;
	private final Map<String, Object> variables = new HashMap<String, Object>();
	private List<String> tokens;
	private int position;
	private ResultSet result;
	int updateCount;

	TSqlBatch(Connection h2, List<Object> parameters) {
		this.h2 = h2;
		this.parameters = parameters;
	}

	/* Whether H2 cannot run the text as sent */
	static boolean needed(String sql) {
		List<String> tokens = tokenize(sql);
		for (String token : tokens) {
			if (token.trim().startsWith("@")) {
				return true;
			}
		}
		String first = tokens.isEmpty() ? "" : tokens.get(0).trim().toUpperCase();
		return first.equals("IF") || first.equals("BEGIN") || first.equals("DECLARE");
	}

	/* Tokens keep the blanks before them, so that joined again they give the text back */
	static List<String> tokenize(String sql) {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < sql.length()) {
			int start = i;
			while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
				i++;
			}
			if (i >= sql.length()) {
				break;
			}
			char c = sql.charAt(i);
			if (c == '\'' || c == '"' || c == '[') {
				char close = c == '[' ? ']' : c;
				i++;
				while (i < sql.length()) {
					if (sql.charAt(i) == close) {
						if (close != ']' && i + 1 < sql.length() && sql.charAt(i + 1) == close) {
							i += 2;
							continue;
						}
						break;
					}
					i++;
				}
				i++;
			} else if (Character.isLetterOrDigit(c) || c == '@' || c == '_' || c == '#') {
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "@_#$".indexOf(sql.charAt(i)) >= 0)) {
					i++;
				}
			} else if ((c == '!' || c == '<' || c == '>') && i + 1 < sql.length() && "=>".indexOf(sql.charAt(i + 1)) >= 0) {
				i += 2;
			} else {
				i++;
			}
			tokens.add(sql.substring(start, Math.min(i, sql.length())));
		}
		return tokens;
	}

	private String word(int index) {
		return index < tokens.size() ? tokens.get(index).trim().toUpperCase() : "";
	}

	ResultSet run(String sql) throws SQLException {
		tokens = tokenize(sql);
		for (int i = 0, parameter = 0; i < tokens.size() && parameter < parameters.size(); i++) {
			String token = tokens.get(i);
			if (token.trim().equals("?")) {
				tokens.set(i, token.substring(0, token.length() - 1) + literal(parameters.get(parameter++)));
			}
		}
		position = 0;
		while (position < tokens.size()) {
			statement(true);
		}
		return result;
	}

	/* Runs (or, with execute false, skips) the statement at the current position */
	private void statement(boolean execute) throws SQLException {
		String first = word(position);
		if (first.equals(";")) {
			position++;
		} else if ((first.equals("BEGIN") || first.equals("COMMIT") || first.equals("ROLLBACK"))
				&& (word(position + 1).startsWith("TRAN"))) {
			// BEGIN TRAN, COMMIT TRAN and ROLLBACK TRAN are skipped, so no transaction is opened
			// and a ROLLBACK undoes nothing. SQL Server instead discards the work done since BEGIN
			// TRAN.
			position += 2;
		} else if (first.equals("COMMIT") || first.equals("ROLLBACK")) {
			// A bare COMMIT or ROLLBACK is dropped as well, where SQL Server would end the open
			// transaction.
			position++;
		} else if (first.equals("BEGIN")) {
			position++;
			while (position < tokens.size() && !word(position).equals("END")) {
				statement(execute);
			}
			position++;
		} else if (first.equals("IF")) {
			position++;
			int end = expressionEnd(position);
			boolean holds = execute && truth(text(position, end));
			position = end;
			statement(execute && holds);
			while (word(position).equals(";")) {
				position++;
			}
			if (word(position).equals("ELSE")) {
				position++;
				statement(execute && !holds);
			}
		} else if (first.equals("DECLARE")) {
			position++;
			int end = expressionEnd(position);
			if (execute) {
				declare(position, end);
			}
			position = end;
		} else if (first.equals("SET") && word(position + 1).startsWith("@") && word(position + 2).equals("=")) {
			String variable = word(position + 1);
			int end = expressionEnd(position + 3);
			if (execute) {
				variables.put(variable, value(text(position + 3, end)));
			}
			position = end;
		} else if (first.equals("SELECT") && word(position + 1).startsWith("@") && word(position + 2).equals("=")) {
			int end = expressionEnd(position + 3);
			if (execute) {
				assign(word(position + 1), position + 3, end);
			}
			position = end;
		} else {
			int end = expressionEnd(position + 1);
			if (execute) {
				plain(text(position, end));
			}
			position = end;
		}
	}

	/* Where the statement that goes on at from ends: a ';' or the start of the next statement, outside brackets and CASE */
	private int expressionEnd(int from) {
		int depth = 0, cases = 0;
		boolean insert = from > 0 && word(from - 1).equals("INSERT");
		for (int i = from; i < tokens.size(); i++) {
			String token = word(i);
			if (token.equals("(")) {
				depth++;
			} else if (token.equals(")")) {
				depth--;
			} else if (depth == 0 && token.equals("CASE")) {
				cases++;
			} else if (depth == 0 && cases > 0 && token.equals("END")) {
				cases--;
			} else if (depth == 0 && token.equals(";")) {
				return i;
			} else if (depth == 0 && cases == 0 && STATEMENT_STARTS.contains(token)) {
				String previous = i > 0 ? word(i - 1) : "";
				boolean continues = token.equals("SET") && !word(i + 1).startsWith("@")
						|| token.equals("SELECT") && (insert || previous.equals("UNION") || previous.equals("ALL")
								|| previous.equals("EXCEPT") || previous.equals("INTERSECT"));
				if (!continues) {
					return i;
				}
			}
			if (token.equals("VALUES")) {
				insert = false;
			}
		}
		return tokens.size();
	}

	private String text(int from, int to) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < to; i++) {
			text.append(tokens.get(i));
		}
		return text.toString();
	}

	/* The text with its variables as literals, and SUBSTRING starts below 1 moved to 1 */
	private String resolve(String sql) {
		List<String> parts = tokenize(sql);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			String token = parts.get(i);
			String trimmed = token.trim();
			String blank = token.substring(0, token.length() - trimmed.length());
			if (trimmed.startsWith("@") && variables.containsKey(trimmed.toUpperCase())) {
				text.append(blank).append(literal(variables.get(trimmed.toUpperCase())));
			} else if (trimmed.equalsIgnoreCase("SUBSTRING") && i + 1 < parts.size() && parts.get(i + 1).trim().equals("(")) {
				int close = i + 2, depth = 1;
				List<Integer> commas = new ArrayList<Integer>();
				for (; close < parts.size() && depth > 0; close++) {
					String part = parts.get(close).trim();
					depth += part.equals("(") ? 1 : part.equals(")") ? -1 : 0;
					if (depth == 1 && part.equals(",")) {
						commas.add(close);
					}
				}
				String start = commas.size() == 2 ? join(parts, commas.get(0) + 1, commas.get(1)).trim() : "";
				if (start.matches("-?\\d+") && Integer.parseInt(start) < 1) {
					text.append(blank).append("SUBSTRING(").append(resolve(join(parts, i + 2, commas.get(0))))
							.append(", 1, GREATEST((").append(resolve(join(parts, commas.get(1) + 1, close - 1)))
							.append(") + (").append(start).append(") - 1, 0))");
					i = close - 1;
				} else {
					text.append(token);
				}
			} else {
				text.append(token);
			}
		}
		return text.toString();
	}

	private static String join(List<String> parts, int from, int to) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < to; i++) {
			text.append(parts.get(i));
		}
		return text.toString();
	}

	private static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	private Object value(String expression) throws SQLException {
		try (Statement statement = h2.createStatement();
				ResultSet answer = statement.executeQuery("SELECT " + resolve(expression))) {
			return answer.next() ? answer.getObject(1) : null;
		}
	}

	private boolean truth(String condition) throws SQLException {
		Object answer = value("CASE WHEN " + condition + " THEN 1 ELSE 0 END");
		return answer != null && ((Number) answer).intValue() == 1;
	}

	/* DECLARE @a type [= value] [, @b type [= value]] */
	private void declare(int from, int to) throws SQLException {
		int i = from;
		while (i < to) {
			String variable = word(i);
			int next = i + 1, depth = 0, equals = -1;
			for (; next < to; next++) {
				String token = word(next);
				depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
				if (depth == 0 && token.equals("=") && equals < 0) {
					equals = next;
				}
				if (depth == 0 && token.equals(",")) {
					break;
				}
			}
			variables.put(variable, equals > 0 ? value(text(equals + 1, next)) : null);
			i = next + 1;
		}
	}

	/* SELECT @v = expression [FROM ...]: evaluated row by row, each row seeing the value the one before left */
	private void assign(String variable, int from, int to) throws SQLException {
		int clause = from, depth = 0;
		for (; clause < to; clause++) {
			String token = word(clause);
			depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
			if (depth == 0 && token.equals("FROM")) {
				break;
			}
		}
		boolean appends = word(from).equals(variable) && word(from + 1).equals("+");
		String expression = text(appends ? from + 2 : from, clause);
		try (Statement statement = h2.createStatement();
				ResultSet rows = statement.executeQuery("SELECT " + resolve(expression) + resolve(text(clause, to)))) {
			while (rows.next()) {
				Object row = rows.getObject(1);
				if (!appends) {
					variables.put(variable, row);
				} else if (row != null && variables.get(variable) != null) {
					Object before = variables.get(variable);
					variables.put(variable, before instanceof Number && row instanceof Number
							? new BigDecimal(before.toString()).add(new BigDecimal(row.toString()))
							: before.toString() + row.toString());
				} else {
					variables.put(variable, null);
				}
			}
		}
	}

	private void plain(String sql) throws SQLException {
		Statement statement = h2.createStatement();
		if (statement.execute(resolve(sql))) {
			result = statement.getResultSet();
		} else {
			updateCount += Math.max(statement.getUpdateCount(), 0);
			statement.close();
		}
	}
}
