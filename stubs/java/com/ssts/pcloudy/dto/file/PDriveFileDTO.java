/*
 * Stand-in for the pCloudy Java connector: an app file kept in the cloud drive.
 */
package com.ssts.pcloudy.dto.file;

public class PDriveFileDTO {

	public String file;

	public PDriveFileDTO() {
	}
}
