/*
 * Stand-in for the pCloudy Java connector: a device offered by the device cloud (here the device stand-in).
 */
package com.ssts.pcloudy.dto.device;

public class MobileDevice {

	public String full_name;
	public String manufacturer;
	public String display_name;
	public String version;
	public String platform;
}
