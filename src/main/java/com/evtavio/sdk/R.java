package com.evtavio.sdk;

/**
 * The SDK's resource ids, grouped by Android resource type like the app's own R class. app_name
 * holds the app's id (pinned in res/values/public.xml).
 *
 * The two fallback banners and the is_tablet and is_landscape booleans have no resource in
 * res/, so their fields hold 0, which is no resource id: looking one up throws
 * Resources.NotFoundException until those resources are added and their ids put here.
 */
public final class R {

	private R() {}

	public static final class bool {

		private bool() {}

		public static int is_landscape = 0;

		public static int is_tablet = 0;
	}

	public static final class drawable {

		private drawable() {}

		public static int fallback_banner_leaderboard = 0;

		public static int fallback_banner_rectangle = 0;
	}

	public static final class string {

		private string() {}

		public static int app_name = 2131886171;
	}
}
