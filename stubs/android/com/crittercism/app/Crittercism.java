// Stand-in for the Crittercism crash-report service: reports nothing.
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

public final class Crittercism {

	public static void initialize(Context context, String appId) {
	}

	public static void setMetadata(JSONObject metadata) {
	}

	public static void setUsername(String username) {
	}
}
