package com.cm.androidforunity;

public final class R {

	private R() {}
	
	public static final class id {

		public static final int webview = 2131099708;
		
		private id() {}
	}
	
	public static final class layout {

		public static final int act_webview = 2131230720;

		private layout() {}
	}
}
