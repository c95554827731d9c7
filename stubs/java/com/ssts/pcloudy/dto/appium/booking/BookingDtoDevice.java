/*
 * Stand-in for the pCloudy Java connector: a device booked for an Appium session.
 */
package com.ssts.pcloudy.dto.appium.booking;

import com.ssts.pcloudy.Version;

public class BookingDtoDevice {

	public String manufacturer;
	public String model;
	public String version;
	public Capabilities capabilities = new Capabilities();

	public static class Capabilities {
		public String deviceName;
		public String platformName;
	}

	public Version getVersion() {
		return new Version(version);
	}
}
