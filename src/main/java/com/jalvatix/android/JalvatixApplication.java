/*
 * Sets up two client libraries once when the application process starts. Parse is initialized with
 * an application id, a client key and a server address read from string resources. SimpleFacebook
 * then gets a static configuration with an app id, a namespace and a permission list.
 */
package com.jalvatix.android;

import android.app.Application;

import com.parse.Parse;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

public class JalvatixApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(getString(R.string.parse_server))
				.build());
		
		Permission[] permissions = new Permission[] {
			    Permission.USER_PHOTOS,
			    Permission.EMAIL,
			    Permission.PUBLISH_ACTION
			    };
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId("YOUR_FACEBOOK_APP_ID")
				.setNamespace("com.jalvatix.android")
				.setPermissions(permissions)
				.build();
		// The configuration is static, so later SimpleFacebook use in the process sees these
		// settings.
		SimpleFacebook.setConfiguration(configuration);
	}
}
