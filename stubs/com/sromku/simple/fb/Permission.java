// Stand-in for the Simple Facebook sign-in library: sign-in services are not rebuilt here. Only the
// permissions that the app names.
package com.sromku.simple.fb;

public enum Permission {
	/**
	 * Only three values, with none of the library's other permissions.
	 */
	USER_PHOTOS, EMAIL, PUBLISH_ACTION
}
