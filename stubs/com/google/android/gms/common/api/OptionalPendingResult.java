// Stand-in for Play services' OptionalPendingResult (not on Maven Central).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
	private R result;
	private ResultCallback<? super R> callback;

	public boolean isDone() {
		return result != null;
	}

	public R get() {
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		this.callback = callback;
		deliver();
	}

	/**
	 * setResult is stub-only and calls a waiting callback at once.
	 */
	public void setResult(R result) {
		this.result = result;
		deliver();
	}

	private void deliver() {
		if (result != null && callback != null) {
			ResultCallback<? super R> once = callback;
			callback = null;
			once.onResult(result);
		}
	}
}
