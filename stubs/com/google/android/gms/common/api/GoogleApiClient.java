// Stand-in for Play services' GoogleApiClient (not on Maven Central): connects asynchronously.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
	private final Context context;
	private final Map<Object, Object> apis;
	private final List<Runnable> whenConnected = new ArrayList<>();
	private boolean connecting;
	private boolean connected;

	GoogleApiClient(Context context, Map<Object, Object> apis) {
		this.context = context;
		this.apis = apis;
	}

	public Context getContext() {
		return context;
	}

	public Object getOptions(Object api) {
		return apis.get(api);
	}

	/**
	 * Connecting here always succeeds on the next main-looper turn.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connecting) {
				connecting = false;
				connected = true;
				for (Runnable work : whenConnected)
					work.run();
				whenConnected.clear();
			}
		});
	}

	public void disconnect() {
		connecting = connected = false;
		whenConnected.clear();
	}

	/**
	 * runWhenConnected has no Play services counterpart; the sign-in stub uses it to wait for the
	 * connection.
	 */
	public void runWhenConnected(Runnable work) {
		if (connected)
			work.run();
		else
			whenConnected.add(work);
	}

	public static class Builder {
		private final Context context;
		private final Map<Object, Object> apis = new HashMap<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Object api, Object options) {
			apis.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis);
		}
	}
}
