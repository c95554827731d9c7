/*
 * Runs one API step. It builds an HTTP request for the step's action, adds Basic or Bearer
 * authentication, sends the request and judges the reply. A step passes only when three things
 * hold: the status is 2xx, the optional expected body is found in the response, and each assertion
 * holds. The response text stays in jOut for the caller, and when a test instance id is given the
 * outcome is also packed into a TestInstanceStep on the result. updateJsonOutListWithDT writes
 * collected responses into datasheet parameters.
 */
package dordaBex;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import main.StringHelper;

/*
 * Driver handler used for API steps: sends the request of the step's action (Get, Put, Post, Delete),
 * checks the response against the expected body and the step's assertions, keeps the response in jOut.
 */
public class DriverHandlerAPI {

	/**
	 * Body of the last response. It is reset at the start of each call and stays empty when the
	 * request fails before a body is read.
	 */
	public String jOut = "";

	public DriverHandlerAPI() {
	}

	public ActionResult PerformActionAPI(SeleniumAction action, String uri, String jsonIn, String jsonOut,
			boolean stepFailure, int testInstanceId, int iteration, int stepNumber, String description,
			ArrayList<Assertion> assertions, Connection con, int stepId, Authentications auth) throws Exception {
		ActionResult ar = new ActionResult();
		jOut = "";
		// Null bodies become empty strings, so the emptiness checks below need no null tests.
		jsonIn = jsonIn == null ? "" : jsonIn;
		jsonOut = jsonOut == null ? "" : jsonOut;
		System.out.println("------------{" + action.name() + "}------------{" + uri + "}------------");
		HttpRequestBase request;
		switch (action) {
		case Get:
			request = new HttpGet(uri);
			break;
		case Delete:
			request = new HttpDelete(uri);
			break;
		case Put:
			request = new HttpPut(uri);
			break;
		case Post:
			request = new HttpPost(uri);
			break;
		default:
			// Only the four HTTP actions are accepted; any other action throws before a request is
			// built.
			throw new Exception("Action " + action + " is not an API action");
		}
		// Only PUT and POST can carry a body here. An empty jsonIn sends none, and a jsonIn given
		// to GET or DELETE is ignored.
		if (request instanceof HttpEntityEnclosingRequestBase && !jsonIn.isEmpty()) {
			((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(jsonIn, ContentType.APPLICATION_JSON));
		}
		// The auth type is matched ignoring case. A null auth, or any other type, sends no
		// Authorization header.
		if (auth != null && "Basic".equalsIgnoreCase(auth.type)) {
			// For example, user u and password p encode "u:p" as UTF-8 Base64, giving the header
			// Basic dTpw.
			request.addHeader("Authorization", "Basic " + Base64.getEncoder()
					.encodeToString((auth.userName + ":" + auth.password).getBytes(StandardCharsets.UTF_8)));
		} else if (auth != null && "Bearer".equalsIgnoreCase(auth.type)) {
			request.addHeader("Authorization", "Bearer " + auth.token);
		}

		StringBuilder comments = new StringBuilder();
		boolean status;
		// A new default client is created for each step. try-with-resources closes the response
		// and then the client.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			int statusCode = response.getStatusLine().getStatusCode();
			jOut = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			// Codes 200 to 299 pass, so 204 passes and 301 or 404 fail. The later checks can only
			// turn status to false.
			status = statusCode >= 200 && statusCode < 300;
			comments.append("Status: ").append(statusCode).append(". Response: ").append(jOut);
			// An empty expected body skips this check.
			if (!jsonOut.isEmpty() && !matches(jOut, jsonOut)) {
				status = false;
				comments.append(" | Expected response not found: ").append(jsonOut);
			}
			// All assertions run even after one fails, so the comments list every failure.
			for (Assertion assertion : assertions) {
				String failure = assertion.check(statusCode, jOut);
				if (failure != null) {
					status = false;
					comments.append(" | Assertion ").append(assertion.id).append(" failed: ").append(failure);
				}
			}
		} catch (Exception ex) {
			// Any failure while sending or reading, such as a refused connection, fails the step
			// with the exception message as its comment.
			status = false;
			comments.append(ex.getMessage());
		}
		ar.status = status;
		ar.comments = comments.toString();
		ar.screenShot = "N/A";
		ar.setStepFailure(!status);

		// An id above zero gets a TestInstanceStep with the request body as Input and the response
		// as Output; zero or less attaches none.
		if (testInstanceId > 0) {
			TestInstanceStep step = new TestInstanceStep();
			step.setTestInstanceID(testInstanceId);
			step.setIteration(iteration);
			step.setStepNumber(stepNumber);
			step.setDescription(description);
			step.setAction(action.toString());
			step.setValue(uri);
			step.setDuration(StringHelper.CurrentTimeStamp());
			step.setStatus(status ? "Passed" : "Failed");
			step.setComments(ar.comments);
			step.Input = jsonIn;
			step.Output = jOut;
			ar.setTestInstanceStep(step);
		}
		return ar;
	}

	/* The expected body is found in the response: every field of an expected JSON value, or the text itself */
	static boolean matches(String actual, String expected) {
		try {
			// Both strings are parsed as JSON values, and the plain substring test is used only
			// when parsing throws.
			return contains(new JSONTokener(actual).nextValue(), new JSONTokener(expected).nextValue());
		} catch (Exception e) {
			return actual.contains(expected);
		}
	}

	/**
	 * An expected object matches when each of its keys exists in the actual object with a matching
	 * value, so {"a":1} matches {"a":1,"b":2} but not {"a":2}. An expected array matches when each
	 * item matches some actual item, in any order. Other values are compared by string form, so 1
	 * equals "1".
	 */
	private static boolean contains(Object actual, Object expected) {
		if (expected instanceof JSONObject) {
			if (!(actual instanceof JSONObject)) {
				return false;
			}
			for (String key : ((JSONObject) expected).keySet()) {
				if (!((JSONObject) actual).has(key)
						|| !contains(((JSONObject) actual).get(key), ((JSONObject) expected).get(key))) {
					return false;
				}
			}
			return true;
		}
		if (expected instanceof JSONArray) {
			if (!(actual instanceof JSONArray)) {
				return false;
			}
			for (Object item : (JSONArray) expected) {
				boolean found = false;
				for (Object candidate : (JSONArray) actual) {
					// Once found is true the || skips further comparisons, though the loop still
					// runs to the end.
					found = found || contains(candidate, item);
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}
		return String.valueOf(actual).equals(String.valueOf(expected));
	}

	/* Responses of steps whose expected body names a datasheet parameter are kept in that parameter */
	public void updateJsonOutListWithDT(ArrayList<JsonOutAPI> outputs, Connection con) throws Exception {
		for (JsonOutAPI output : outputs) {
			// Each output is written to every DatasheetIteration row whose parameter name equals
			// the BotSays text of the step with that id. With no matching parameter, no row
			// changes.
			try (PreparedStatement statement = con.prepareStatement("UPDATE DatasheetIteration SET Value = ? "
					+ "WHERE ParameterId IN (SELECT DP.Id FROM DatasheetParameter DP, Step S "
					+ "WHERE S.Id = ? AND DP.Name = S.BotSays)")) {
				statement.setString(1, output.getJsonOut());
				statement.setInt(2, output.getId());
				statement.executeUpdate();
			}
		}
	}
}
