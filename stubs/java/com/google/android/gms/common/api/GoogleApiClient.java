// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the app only builds
// one and never connects it.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class GoogleApiClient {

	private final List<Api> apis;

	GoogleApiClient(List<Api> apis) {
		this.apis = apis;
	}

	public static class Builder {

		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apis);
		}
	}
}
