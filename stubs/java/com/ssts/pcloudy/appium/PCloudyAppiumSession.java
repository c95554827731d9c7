/*
 * Stand-in for the pCloudy Java connector: a booked Appium session, released through the device stand-in.
 */
package com.ssts.pcloudy.appium;

import org.json.JSONObject;

import com.ssts.pcloudy.Connector;
import com.ssts.pcloudy.dto.appium.booking.BookingDtoDevice;

public class PCloudyAppiumSession {

	private final Connector connector;
	private final String authToken;

	public PCloudyAppiumSession(Connector connector, String authToken, BookingDtoDevice device) {
		this.connector = connector;
		this.authToken = authToken;
	}

	public void releaseSessionNow() throws Exception {
		connector.call("release", new JSONObject().put("token", authToken));
	}

	public Connector getConnector() {
		return connector;
	}

	public String getAuthToken() {
		return authToken;
	}
}
