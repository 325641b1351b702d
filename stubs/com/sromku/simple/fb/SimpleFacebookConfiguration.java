// Stand-in for the Simple Facebook sign-in library: sign-in services are not rebuilt here. It holds
// the values that the app sets, and signs in nowhere.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

	private String appId;
	private String namespace;
	private Permission[] permissions;

	public static class Builder {
		private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

		public Builder setAppId(String appId) {
			configuration.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			configuration.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			configuration.permissions = permissions;
			return this;
		}

		/**
		 * Returns the one object the builder keeps, so later setter calls change an already built
		 * configuration, unlike the library, which builds a new one.
		 */
		public SimpleFacebookConfiguration build() {
			return configuration;
		}
	}
}
