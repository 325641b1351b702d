// Stand-in for the Simple Facebook sign-in library: sign-in services are not rebuilt here. It keeps
// the configuration that the app stores, and signs in nowhere.
package com.sromku.simple.fb;

public class SimpleFacebook {

	private static SimpleFacebookConfiguration configuration;

	/**
	 * The stored configuration is never read in this stub.
	 */
	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		SimpleFacebook.configuration = configuration;
	}
}
