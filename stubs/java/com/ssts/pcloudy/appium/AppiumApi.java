/*
 * Stand-in for the pCloudy Java connector: the Appium booking calls, answered by the device stand-in.
 */
package com.ssts.pcloudy.appium;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

import com.ssts.pcloudy.Connector;
import com.ssts.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.ssts.pcloudy.dto.device.MobileDevice;
import com.ssts.pcloudy.dto.file.PDriveFileDTO;

public class AppiumApi {

	private final Connector connector;

	public AppiumApi(Connector connector) {
		this.connector = connector;
	}

	public BookingDtoDevice[] bookDevicesForAppium(String token, List<MobileDevice> devices, int minutes,
			String sessionName) throws Exception {
		BookingDtoDevice[] booked = new BookingDtoDevice[devices.size()];
		for (int i = 0; i < devices.size(); i++) {
			MobileDevice device = devices.get(i);
			JSONObject answer = connector.call("book", new JSONObject().put("token", token)
					.put("device", device.full_name).put("minutes", minutes).put("session", sessionName));
			booked[i] = new BookingDtoDevice();
			booked[i].manufacturer = device.manufacturer;
			booked[i].model = device.display_name;
			booked[i].version = device.version;
			booked[i].capabilities.deviceName = answer.getString("deviceName");
			booked[i].capabilities.platformName = device.platform;
		}
		return booked;
	}

	public void initAppiumHubForBrowser(String token, String browser) throws Exception {
		connector.call("hub", new JSONObject().put("token", token).put("browser", browser));
	}

	public void initAppiumHubForApp(String token, PDriveFileDTO app) throws Exception {
		connector.call("hub", new JSONObject().put("token", token).put("app", app.file));
	}

	public URL getAppiumEndpoint(String token) throws Exception {
		return new URL(connector.call("hub", new JSONObject().put("token", token)).getString("endpoint"));
	}
}
