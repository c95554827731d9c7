/*
 * Stand-in for the pCloudy Java connector (com.ssts.pcloudy), which is not served by any package registry.
 * Only the members TALOS calls. A device OS version such as "9.3" or "10.*.*" ("*" matches any number).
 */
package com.ssts.pcloudy;

public class Version implements Comparable<Version> {

	private final String[] parts;

	public Version(String version) {
		this.parts = version == null ? new String[0] : version.trim().split("\\.");
	}

	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			String mine = i < parts.length ? parts[i] : "0";
			String theirs = i < other.parts.length ? other.parts[i] : "0";
			if (mine.equals("*") || theirs.equals("*")) {
				continue;
			}
			int difference = Integer.parseInt(mine) - Integer.parseInt(theirs);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return String.join(".", parts);
	}
}
