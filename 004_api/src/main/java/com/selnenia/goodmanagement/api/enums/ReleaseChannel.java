/*
 * Release tracks for builds: alpha, beta and release.
 */
package com.selnenia.goodmanagement.api.enums;

public enum ReleaseChannel {
	Alpha,
	Beta,
	Release,
}
