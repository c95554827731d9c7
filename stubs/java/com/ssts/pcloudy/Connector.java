/*
 * Stand-in for the pCloudy Java connector (com.ssts.pcloudy.Connector), which is not served by any package
 * registry. Only the members TALOS calls. It talks to the device stand-in (stubs/, DeviceServer) at the cloud
 * URL: sign-in, the device list, bookings, the app drive and the Appium endpoint are kept there.
 */
package com.ssts.pcloudy;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ssts.pcloudy.appium.AppiumApi;
import com.ssts.pcloudy.dto.device.MobileDevice;
import com.ssts.pcloudy.dto.file.PDriveFileDTO;

public class Connector {

	final String cloudUrl;

	public Connector(String cloudUrl) {
		this.cloudUrl = cloudUrl.replaceAll("/+$", "");
	}

	public JSONObject call(String path, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(cloudUrl + "/pcloudy/" + path).openConnection();
		if (body != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int code = connection.getResponseCode();
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (answer.getInt("status") != 0) {
				throw new Exception(answer.getJSONObject("value").optString("message", "pCloudy error " + code));
			}
			return answer.getJSONObject("value");
		}
	}

	public JSONObject call(String path, JSONObject body) throws Exception {
		return call(path, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	public String authenticateUser(String email, String authKey) throws Exception {
		return call("login", new JSONObject().put("email", email).put("key", authKey)).getString("token");
	}

	public MobileDevice[] getDevices(String token, int minutes, String platform, boolean showOnlyAvailable)
			throws Exception {
		JSONArray devices = call("devices", new JSONObject().put("token", token).put("platform", platform)
				.put("available", showOnlyAvailable)).getJSONArray("devices");
		MobileDevice[] result = new MobileDevice[devices.length()];
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.getJSONObject(i);
			result[i] = new MobileDevice();
			result[i].full_name = device.getString("full_name");
			result[i].manufacturer = device.getString("manufacturer");
			result[i].display_name = device.getString("display_name");
			result[i].version = device.getString("version");
			result[i].platform = device.getString("platform");
		}
		return result;
	}

	public List<MobileDevice> chooseDevices(String token, String platform, Version minVersion, Version maxVersion,
			int count) throws Exception {
		List<MobileDevice> chosen = new ArrayList<MobileDevice>();
		for (MobileDevice device : getDevices(token, 15, platform, true)) {
			Version version = new Version(device.version);
			if (chosen.size() < count && version.compareTo(minVersion) >= 0 && version.compareTo(maxVersion) <= 0) {
				chosen.add(device);
			}
		}
		return chosen;
	}

	public PDriveFileDTO getAvailableAppIfUploaded(String token, String fileName) throws Exception {
		JSONObject answer = call("apps", new JSONObject().put("token", token).put("file", fileName));
		if (!answer.optBoolean("found")) {
			return null;
		}
		PDriveFileDTO app = new PDriveFileDTO();
		app.file = fileName;
		return app;
	}

	public PDriveFileDTO uploadApp(String token, File file, boolean showProgress) throws Exception {
		PDriveFileDTO app = new PDriveFileDTO();
		app.file = call("upload?token=" + URLEncoder.encode(token, "UTF-8") + "&file="
				+ URLEncoder.encode(file.getName(), "UTF-8"), Files.readAllBytes(file.toPath())).getString("file");
		return app;
	}

	public AppiumApi AppiumApis() {
		return new AppiumApi(this);
	}

	public void revokeTokenPrivileges(String token) throws Exception {
		call("revoke", new JSONObject().put("token", token));
	}
}
