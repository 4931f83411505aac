package com.ixrera.bladesline.resources;

public final class R
{
	private R()
	{
		// prevent init
	}

	public static final class string
	{
		private string()
		{
			// prevent init
		}

		public static final int app_id = 0x7f0d0027;
		public static final int app_name = 0x7f0d0028;
		public static final int com_twitter_sdk_android_CONSUMER_KEY = 0x7f0d0033;
		public static final int com_twitter_sdk_android_CONSUMER_SECRET = 0x7f0d0034;
		public static final int facebook_app_id = 0x7f0d005e;
		public static final int fb_login_protocol_scheme=0x7f0d005f;
		public static final int gameplus_actoz_login_google=0x7f0d0062;
		public static final int gameplus_login_google=0x7f0d0064;
		public static final int gl_google_pay_key = 0x7f0d006b;
		public static final int line_app_id = 0x7f0d0094;
	}

	public static final class integer
	{
		private integer()
		{
			// prevent init
		}

		public static final int line_channle_id = 0x7f090005;
	}

	public static final class drawable
	{
		private drawable()
		{
			// prevent init
		}

		public static final int ic_push_notification = 0x7f0700a0;
	}
}
