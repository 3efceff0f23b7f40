package in.mellavo.crosswordjam2;

/**
 * Holds the app's int identifiers grouped by Android resource type. Callers pass these values to
 * framework lookups; the values are not meant to be read as data. No field is final, so none is a
 * compile-time constant: each use reads the field at run time, no switch can use one as a case
 * label, and any code in the process could reassign one.
 */
public final class R {
	
	/**
	 * The private constructor means this holder can never be instantiated. All access goes through
	 * the static fields of the nested classes.
	 */
	private R() {}

	/**
	 * Each nested class below has the same shape: a private constructor and public static int
	 * fields only. A name is unique only within its class, so the class chosen at the call site
	 * decides which value comes back.
	 */
	public static final class anim {
		
		private anim() {}

		/**
		 * These two values are adjacent (2130772015, 2130772016), but nothing here requires that.
		 * Refer to each one by name.
		 */
		public static int quick_fade_in = 2130772015;

		public static int quick_fade_out = 2130772016;
	}

	public static final class array {
		
		private array() {}

		/**
		 * This is the only entry in its class. The value identifies the array resource itself, not
		 * an element of it.
		 */
		public static int CountryCodes = 2130903040;
	}

	public static final class color {
		
		private color() {}

		/**
		 * Values in this class are not contiguous. For example, 2131099722 sits between
		 * black_trans and blue without a name here. A loop over a numeric range would hit values
		 * that belong to no field.
		 */
		public static int black = 2131099720;
		public static int black_trans = 2131099721;
		public static int blue = 2131099723;
		public static int blue_trans = 2131099724;
		public static int flutter_bg_color = 2131099836;

		public static int green = 2131099839;
		public static int notif_logo_color = 2131100409;
		public static int splash_bg = 2131100439;
		public static int transparent = 2131100451;

		/**
		 * Within every nested class, values rise in the byte order of the field names. This is why
		 * white comes before yellow and yellow before yellow_answer.
		 */
		public static int white = 2131100470;

		public static int yellow = 2131100471;
		public static int yellow_answer = 2131100472;
	}

	public static final class dimen {
		
		private dimen() {}

		/**
		 * The value names a dimension entry, not a size in pixels. The actual size must still be
		 * looked up through the resources API.
		 */
		public static int banner_height = 2131165316;
	}

	public static final class drawable {

		private drawable() {}

		/**
		 * The big_button family runs from 2131230963 to 2131230967 in one unbroken block.
		 * blue_button then jumps to 2131231108, so the two families cannot be reached from each
		 * other by offset.
		 */
		public static int big_button = 2131230963;

		public static int big_button_buy_now = 2131230964;
		public static int big_button_check_now = 2131230965;
		public static int big_button_claim_now = 2131230966;
		public static int big_button_spin_now = 2131230967;
		public static int blue_button = 2131231108;

		public static int blue_button_shadow = 2131231109;
		public static int brain_icon = 2131231115;
		public static int button_shadow = 2131231125;
		/**
		 * The co_op names skip suffix 06, yet the values stay consecutive. co_op_big_text_05 is
		 * 2131231136 and co_op_big_text_07 is 2131231137. Deriving a value as "01 plus n"
		 * therefore gives the wrong entry past 05.
		 */
		public static int co_op_big_bg_01 = 2131231130;
		public static int co_op_big_bg_02 = 2131231131;
		public static int co_op_big_text_01 = 2131231132;
		public static int co_op_big_text_02 = 2131231133;
		public static int co_op_big_text_03 = 2131231134;
		public static int co_op_big_text_04 = 2131231135;
		public static int co_op_big_text_05 = 2131231136;
		public static int co_op_big_text_07 = 2131231137;
		public static int co_op_big_text_08 = 2131231138;
		public static int co_op_icon_big_01 = 2131231139;
		public static int co_op_icon_big_02 = 2131231140;
		public static int co_op_icon_big_03 = 2131231141;
		public static int co_op_icon_big_04 = 2131231142;
		public static int co_op_icon_big_05 = 2131231143;
		public static int co_op_icon_big_07 = 2131231144;
		public static int co_op_icon_small_01 = 2131231145;
		public static int co_op_icon_small_02 = 2131231146;
		public static int co_op_icon_small_03 = 2131231147;
		public static int co_op_icon_small_04 = 2131231148;
		public static int co_op_icon_small_05 = 2131231149;
		public static int co_op_icon_small_07 = 2131231150;
		public static int co_op_small_bg = 2131231151;
		public static int co_op_small_text_01 = 2131231152;
		public static int co_op_small_text_02 = 2131231153;
		public static int co_op_small_text_03 = 2131231154;
		public static int co_op_small_text_04 = 2131231155;
		public static int co_op_small_text_05 = 2131231156;
		public static int co_op_small_text_07 = 2131231157;
		public static int co_op_small_text_08 = 2131231158;
		public static int compass_word = 2131231201;
		/**
		 * The dp_big_text series has suffixes 01 to 04, but dp_icon_big has only 01 and 02. Code
		 * that picks a big text and an icon by the same suffix must stay within 01 to 02.
		 */
		public static int dp_big_text_01 = 2131231208;
		public static int dp_big_text_02 = 2131231209;
		public static int dp_big_text_03 = 2131231210;
		public static int dp_big_text_04 = 2131231211;
		public static int dp_icon_big_01 = 2131231212;
		public static int dp_icon_big_02 = 2131231213;
		public static int dp_small_text_01 = 2131231214;
		public static int dp_small_text_02 = 2131231215;
		public static int dp_small_text_03 = 2131231216;
		public static int dp_small_text_04 = 2131231217;
		public static int flutter_screen_loading = 2131231316;
		public static int game_icon = 2131231317;
		public static int game_icon_bg = 2131231318;
		public static int game_icon_small = 2131231319;
		public static int hint = 2131231323;
		public static int ic_launcher_background = 2131231375;
		public static int ic_launcher_foreground = 2131231376;
		public static int ic_launcher_round_background = 2131231377;
		public static int ic_launcher_round_foreground = 2131231378;
		/**
		 * This name also appears under mipmap with a different value (2131689475 there, 2131231400
		 * here). Keep the class qualifier when passing it on.
		 */
		public static int icon_notif = 2131231400;
		public static int image_notif_bg_01 = 2131231413;
		public static int image_notif_bg_02 = 2131231414;
		public static int image_notif_bg_03 = 2131231415;
		public static int image_notif_bg_04 = 2131231416;
		public static int image_notif_bg_05 = 2131231417;
		public static int image_notif_cta_claim = 2131231418;
		public static int image_notif_cta_play = 2131231419;
		/**
		 * The bonusdb suffixes d1 to d7 map to 2131231420 through 2131231426 in order. Here day n
		 * equals d1 plus (n − 1): day 5 is 2131231420 + 4 = 2131231424. This only holds while the
		 * names stay unbroken.
		 */
		public static int image_notif_icon_bonusdb_d1 = 2131231420;
		public static int image_notif_icon_bonusdb_d2 = 2131231421;
		public static int image_notif_icon_bonusdb_d3 = 2131231422;
		public static int image_notif_icon_bonusdb_d4 = 2131231423;
		public static int image_notif_icon_bonusdb_d5 = 2131231424;
		public static int image_notif_icon_bonusdb_d6 = 2131231425;
		public static int image_notif_icon_bonusdb_d7 = 2131231426;
		public static int image_notif_icon_bosnia = 2131231427;
		public static int image_notif_icon_brain = 2131231428;
		public static int image_notif_icon_daily_reward = 2131231429;
		public static int image_notif_icon_extra_coins = 2131231430;
		public static int image_notif_icon_free_hint = 2131231431;
		public static int image_notif_icon_jam_large = 2131231432;
		public static int image_notif_icon_jam_small = 2131231433;
		public static int image_notif_text_bonusdb_d1_big = 2131231434;
		public static int image_notif_text_bonusdb_d1_small = 2131231435;
		public static int image_notif_text_bonusdb_d2_big = 2131231436;
		public static int image_notif_text_bonusdb_d2_small = 2131231437;
		public static int image_notif_text_bonusdb_d3_big = 2131231438;
		public static int image_notif_text_bonusdb_d3_small = 2131231439;
		public static int image_notif_text_bonusdb_d4_big = 2131231440;
		public static int image_notif_text_bonusdb_d4_small = 2131231441;
		public static int image_notif_text_bonusdb_d5_big = 2131231442;
		public static int image_notif_text_bonusdb_d5_small = 2131231443;
		public static int image_notif_text_bonusdb_d6_big = 2131231444;
		public static int image_notif_text_bonusdb_d6_small = 2131231445;
		public static int image_notif_text_bonusdb_d7_big = 2131231446;
		public static int image_notif_text_bonusdb_d7_small = 2131231447;
		public static int image_notif_text_bosnia_big = 2131231448;
		public static int image_notif_text_bosnia_small = 2131231449;
		public static int image_notif_text_brain_workout_big = 2131231450;
		public static int image_notif_text_brain_workout_small = 2131231451;
		public static int image_notif_text_daily_reward_big = 2131231452;
		public static int image_notif_text_daily_reward_small = 2131231453;
		public static int image_notif_text_extra_coins_big = 2131231454;
		public static int image_notif_text_extra_coins_small = 2131231455;
		public static int image_notif_text_free_hint_big = 2131231456;
		public static int image_notif_text_free_hint_small = 2131231457;
		public static int launch_image = 2131231460;
		/**
		 * The names jump from 02 to 06, but the values do not. notif_bg_02 is 2131231669 and
		 * notif_bg_06 is 2131231670. The suffix is not an offset.
		 */
		public static int notif_bg_02 = 2131231669;
		public static int notif_bg_06 = 2131231670;
		public static int notif_bg_07 = 2131231671;
		public static int notif_bg_08 = 2131231672;
		public static int notif_bg_09 = 2131231673;
		public static int notif_coin_sack = 2131231674;
		public static int notif_cta = 2131231675;
		public static int notif_cta_buy_now = 2131231676;
		public static int notif_cta_play_now = 2131231677;
		public static int notif_dailybonus = 2131231678;
		public static int notif_dbc_bg = 2131231679;
		public static int notif_dbc_cta = 2131231680;
		/**
		 * The day_01 to day_07 icons run from 2131231681 to 2131231687. The large text set
		 * (2131231691 to 2131231697) and the small text set (2131231700 to 2131231706) follow the
		 * same pattern but are separate blocks. Each set needs its own base value.
		 */
		public static int notif_dbc_icon_day_01 = 2131231681;
		public static int notif_dbc_icon_day_02 = 2131231682;
		public static int notif_dbc_icon_day_03 = 2131231683;
		public static int notif_dbc_icon_day_04 = 2131231684;
		public static int notif_dbc_icon_day_05 = 2131231685;
		public static int notif_dbc_icon_day_06 = 2131231686;
		public static int notif_dbc_icon_day_07 = 2131231687;
		public static int notif_dbc_icon_generic = 2131231688;
		public static int notif_dbc_icon_gift_box = 2131231689;
		public static int notif_dbc_icon_treasure_box = 2131231690;
		public static int notif_dbc_large_text_day_01 = 2131231691;
		public static int notif_dbc_large_text_day_02 = 2131231692;
		public static int notif_dbc_large_text_day_03 = 2131231693;
		public static int notif_dbc_large_text_day_04 = 2131231694;
		public static int notif_dbc_large_text_day_05 = 2131231695;
		public static int notif_dbc_large_text_day_06 = 2131231696;
		public static int notif_dbc_large_text_day_07 = 2131231697;
		public static int notif_dbc_revamp_big_text = 2131231698;
		public static int notif_dbc_revamp_small_text = 2131231699;
		public static int notif_dbc_small_text_day_01 = 2131231700;
		public static int notif_dbc_small_text_day_02 = 2131231701;
		public static int notif_dbc_small_text_day_03 = 2131231702;
		public static int notif_dbc_small_text_day_04 = 2131231703;
		public static int notif_dbc_small_text_day_05 = 2131231704;
		public static int notif_dbc_small_text_day_06 = 2131231705;
		public static int notif_dbc_small_text_day_07 = 2131231706;
		public static int notif_dce_large_text = 2131231707;
		public static int notif_game_icon = 2131231708;
		public static int notif_icon_brain_workout = 2131231709;
		public static int notif_icon_complete_dq = 2131231710;
		public static int notif_icon_country_complete = 2131231711;
		public static int notif_icon_dbc = 2131231712;
		public static int notif_icon_encouragement = 2131231713;
		public static int notif_icon_letter_revealed = 2131231714;
		public static int notif_icon_piggy_basic = 2131231715;
		public static int notif_icon_piggy_basic_timer = 2131231716;
		public static int notif_icon_piggy_bronze = 2131231717;
		public static int notif_icon_piggy_bronze_timer = 2131231718;
		public static int notif_icon_piggy_emerald = 2131231719;
		public static int notif_icon_piggy_emerald_timer = 2131231720;
		public static int notif_icon_piggy_gold = 2131231721;
		public static int notif_icon_piggy_gold_timer = 2131231722;
		public static int notif_icon_piggy_ruby = 2131231723;
		public static int notif_icon_piggy_ruby_timer = 2131231724;
		public static int notif_icon_piggy_silver = 2131231725;
		public static int notif_icon_piggy_silver_timer = 2131231726;
		public static int notif_icon_totd_almost_done = 2131231727;
		public static int notif_icon_totd_word_revealed = 2131231728;
		public static int notif_rv_big_view_text = 2131231729;
		public static int notif_rv_small_view_text = 2131231730;
		public static int notif_spinner_bg = 2131231731;
		public static int notif_spinner_icon = 2131231732;
		public static int notif_spinner_large = 2131231733;
		public static int notif_spinner_large_text = 2131231734;
		public static int notif_spinner_small = 2131231735;
		public static int notif_spinner_small_text = 2131231736;
		public static int notif_text_big_encouragement = 2131231737;
		public static int notif_text_brain_workout_big = 2131231738;
		public static int notif_text_brain_workout_small = 2131231739;
		public static int notif_text_complete_dq_big = 2131231740;
		public static int notif_text_complete_dq_small = 2131231741;
		public static int notif_text_dbc_big = 2131231742;
		public static int notif_text_dbc_small = 2131231743;
		public static int notif_text_letter_reveal_big = 2131231744;
		public static int notif_text_letter_reveal_small = 2131231745;
		public static int notif_text_piggy_full_big = 2131231746;
		public static int notif_text_piggy_full_small = 2131231747;
		public static int notif_text_piggy_reset_big = 2131231748;
		public static int notif_text_piggy_reset_small = 2131231749;
		public static int notif_text_piggy_store_big = 2131231750;
		public static int notif_text_piggy_store_small = 2131231751;
		public static int notif_text_spinner_ready_big = 2131231752;
		public static int notif_text_spinner_ready_small = 2131231753;
		public static int notif_wordlogo = 2131231754;
		public static int mellavo_logo = 2131231774;
		public static int small_button = 2131231811;
		public static int small_button_check_now = 2131231812;
		public static int small_button_claim_now = 2131231813;
		public static int small_button_spin_now = 2131231814;
		public static int splash_screen = 2131231815;
		public static int splash_screen_loading = 2131231816;
	}

	/**
	 * These identify views inside layouts. A value here only resolves to a view within a layout
	 * that declares it, so a lookup against any other layout finds nothing.
	 */
	public static final class id {
		
		private id() {}

		public static int ad_rectangle_banner_overlap_right = 2131361885;
		public static int ad_rectangle_left = 2131361886;
		public static int ad_rectangle_right = 2131361887;
		public static int ad_skip_banner_overlap_right = 2131361888;
		public static int ad_skip_left = 2131361889;
		public static int ad_skip_right = 2131361890;
		public static int ad_timer_rectangle_banner_overlap_right = 2131361891;
		public static int ad_timer_rectangle_left = 2131361892;
		public static int ad_timer_rectangle_right = 2131361893;
		public static int bonus_amt = 2131362049;
		public static int bonus_info = 2131362050;
		public static int coins_won = 2131362120;
		public static int cta_button = 2131362153;
		/**
		 * friend_0 to friend_3 are consecutive from 2131362289. Index i maps to 2131362289 + i for
		 * i in 0..3 only.
		 */
		public static int friend_0 = 2131362289;
		public static int friend_1 = 2131362290;
		public static int friend_2 = 2131362291;
		public static int friend_3 = 2131362292;
		/**
		 * The large set has hint_1 to hint_4, while the small set below stops at hint_small_3. A
		 * loop shared by both must not ask for a fourth small hint.
		 */
		public static int hint_1 = 2131362315;
		public static int hint_2 = 2131362316;
		public static int hint_3 = 2131362317;
		public static int hint_4 = 2131362318;
		public static int hint_small_1 = 2131362319;
		public static int hint_small_2 = 2131362320;
		public static int hint_small_3 = 2131362321;
		public static int invite = 2131362652;
		public static int invite_msg = 2131362653;
		public static int lets_play = 2131362677;
		public static int lets_play_text = 2131362678;
		public static int linearLayout = 2131362684;
		public static int linearLayout2 = 2131362685;
		public static int linearLayout3 = 2131362686;
		public static int linearLayout4 = 2131362687;
		public static int notif_icon = 2131362980;
		public static int notif_msg = 2131362981;
		public static int notif_preview = 2131362982;
		public static int push_img = 2131363032;
		public static int push_img_small = 2131363033;
		public static int spinner_info = 2131363127;
		public static int text_heading = 2131363186;
		public static int text_sub_heading = 2131363190;
		public static int word_hint_1 = 2131363332;
		public static int word_hint_2 = 2131363333;
	}

	/**
	 * Each value names a whole layout. The view ids it contains are listed in the id class above.
	 */
	public static final class layout {
		
		private layout() {}

		public static int evtavio_banner_ui_banner_overlap_right = 2131558444;
		public static int evtavio_banner_ui_left = 2131558445;
		public static int evtavio_banner_ui_right = 2131558446;
		public static int event_generic_big = 2131558639;
		public static int event_generic_small = 2131558640;
		public static int generic_notif_dynamic_text_big = 2131558656;
		public static int generic_notif_dynamic_text_small = 2131558657;
		public static int generic_notif_large = 2131558658;
		public static int generic_notif_small = 2131558659;
		public static int image_notif_large = 2131558685;
		public static int image_notif_small = 2131558686;
		public static int notif_compass = 2131558820;
		public static int notif_compass_small = 2131558821;
		public static int notif_dailybonus = 2131558822;
		public static int notif_generic_large_new = 2131558823;
		public static int notif_invitefriends = 2131558824;
		public static int notif_large = 2131558825;
		public static int notif_small = 2131558826;
		public static int notif_spinner = 2131558827;
		public static int notif_spinner_large = 2131558828;
		public static int push_notif_format = 2131558864;
		public static int push_notif_small = 2131558865;
	}

	/**
	 * These three values are consecutive from 2131689473. ic_launcher and ic_launcher_round also
	 * share names with drawable entries (ic_launcher_background and the like), which hold
	 * different values.
	 */
	public static final class mipmap {
		
		private mipmap() {}
		public static int ic_launcher = 2131689473;
		public static int ic_launcher_round = 2131689474;
		public static int icon_notif = 2131689475;
	}

	/**
	 * Each value names a string entry, not the text itself. Text must still be fetched through the
	 * resources API, so the same value can resolve to different text per locale.
	 */
	public static final class string {

		private string() {}

		public static int action_play = 2131886108;
		public static int amys_quest_notif_1 = 2131886166;
		public static int app_name = 2131886171;
		public static int bonus_word_notif = 2131886234;
		public static int bonus_word_notif_collect_now = 2131886235;
		public static int bonus_word_notif_start_filling = 2131886236;
		public static int brain_notif_new = 2131886239;
		public static int brain_workout_full = 2131886240;
		public static int bronze = 2131886241;
		public static int close = 2131886258;
		public static int com_crashlytics_android_build_id = 2131886262;
		public static int compass_full = 2131886306;
		public static int country_notif_new = 2131886310;
		public static int d0_d1_notif_challenge_big = 2131886314;
		public static int d0_d1_notif_challenge_big_sub = 2131886315;
		public static int d0_d1_notif_challenge_small = 2131886316;
		public static int d0_d1_notif_challenge_small_sub = 2131886317;
		public static int d0_notif_big = 2131886318;
		public static int d0_notif_completionist_big = 2131886319;
		public static int d0_notif_completionist_big_sub = 2131886320;
		public static int d0_notif_completionist_small = 2131886321;
		public static int d0_notif_completionist_small_sub = 2131886322;
		public static int d0_notif_help_big = 2131886323;
		public static int d0_notif_help_big_sub = 2131886324;
		public static int d0_notif_help_small = 2131886325;
		public static int d0_notif_help_small_sub = 2131886326;
		public static int d0_notif_small = 2131886327;
		public static int d1_notif_help_big = 2131886328;
		public static int d1_notif_help_big_sub = 2131886329;
		public static int d1_notif_help_small = 2131886330;
		public static int d1_notif_help_small_sub = 2131886331;
		public static int daily_bonus = 2131886332;
		/**
		 * daily_bonus_day1 to daily_bonus_day7 are consecutive. Day n is 2131886333 + (n − 1), so
		 * day 7 is 2131886333 + 6 = 2131886339. daily_bonus_full follows straight after, at
		 * 2131886340, so n = 8 would silently return it.
		 */
		public static int daily_bonus_day1 = 2131886333;
		public static int daily_bonus_day2 = 2131886334;
		public static int daily_bonus_day3 = 2131886335;
		public static int daily_bonus_day4 = 2131886336;
		public static int daily_bonus_day5 = 2131886337;
		public static int daily_bonus_day6 = 2131886338;
		public static int daily_bonus_day7 = 2131886339;
		public static int daily_bonus_full = 2131886340;
		public static int daily_bonus_generic = 2131886341;
		public static int daily_bonus_notif_new = 2131886342;
		public static int daily_bonus_revamp = 2131886343;
		public static int daily_bonus_reward = 2131886344;
		public static int daily_challenge_1 = 2131886345;
		public static int daily_challenge_expiry = 2131886346;
		public static int daily_challenge_notif_new = 2131886347;
		public static int daily_quest_notif = 2131886348;
		public static int daily_quest_notif_new = 2131886349;
		public static int dbc_d0_notif_big = 2131886352;
		public static int default_channel_name = 2131886353;
		public static int egg_hatched = 2131886377;
		public static int error_generic = 2131886379;
		/**
		 * Byte order puts _10, _11 and _12 between _1 and _2. As a result,
		 * evening_motivational_notif_2 is 2131886385, not 2131886382, and the suffix cannot be
		 * used as an offset.
		 */
		public static int evening_motivational_notif_1 = 2131886381;
		public static int evening_motivational_notif_10 = 2131886382;
		public static int evening_motivational_notif_11 = 2131886383;
		public static int evening_motivational_notif_12 = 2131886384;
		public static int evening_motivational_notif_2 = 2131886385;
		public static int evening_motivational_notif_3 = 2131886386;
		public static int evening_motivational_notif_4 = 2131886387;
		public static int evening_motivational_notif_5 = 2131886388;
		public static int evening_motivational_notif_6 = 2131886389;
		public static int evening_motivational_notif_7 = 2131886390;
		public static int evening_motivational_notif_8 = 2131886391;
		public static int evening_motivational_notif_9 = 2131886392;
		public static int event_close_podium_notif_new = 2131886393;
		public static int event_continue_notif_new = 2131886394;
		public static int event_ending_soon_notif_new = 2131886395;
		public static int event_expire_notif_new = 2131886396;
		public static int event_not_interacted_notif_new = 2131886397;
		public static int event_notif_can_overtake = 2131886398;
		public static int event_notif_end = 2131886399;
		public static int event_notif_expire = 2131886400;
		public static int event_notif_near_podium = 2131886401;
		public static int event_notif_overtake = 2131886402;
		public static int event_notif_podium = 2131886403;
		public static int event_podium_notif_new = 2131886404;
		public static int facebook_app_id = 2131886463;
		public static int facebook_client_token = 2131886464;
		public static int feeling_lucky_full = 2131886473;
		public static int finish_trip_full = 2131886474;
		public static int force_sync = 2131886477;
		public static int game_name = 2131886478;
		public static int game_services_project_id = 2131886479;
		public static int gcm_defaultSenderId = 2131886480;
		public static int general_brain_workout = 2131886481;
		/**
		 * Upper-case B sorts before the underscore, so getBonus lands between
		 * general_brain_workout and get_hint. This fits the byte-order rule above.
		 */
		public static int getBonus = 2131886482;
		public static int get_hint = 2131886483;
		public static int gold = 2131886485;
		public static int google_api_key = 2131886486;
		public static int google_app_id = 2131886487;
		public static int google_crash_reporting_api_key = 2131886488;
		public static int google_storage_bucket = 2131886489;
		public static int hint_notif_new = 2131886491;
		public static int hurry_up_notif = 2131886492;
		public static int invite_caps = 2131886526;
		public static int invite_win_full = 2131886527;
		public static int jigsaw_event_progress1 = 2131886529;
		public static int jigsaw_event_progress2 = 2131886530;
		public static int lets_go = 2131886534;
		public static int lets_play = 2131886535;
		public static int lets_play_caps = 2131886536;
		public static int lets_play_word_jam = 2131886537;
		public static int letter_hunt_event_completion_1_big_view = 2131886538;
		public static int letter_hunt_event_completion_1_small_view = 2131886539;
		public static int letter_hunt_event_completion_big_view = 2131886540;
		public static int letter_hunt_event_completion_small_view = 2131886541;
		public static int letter_hunt_event_continuation_big_view = 2131886542;
		public static int letter_hunt_event_continuation_small_view = 2131886543;
		public static int letter_hunt_event_loss_aversion_big_view = 2131886544;
		public static int letter_hunt_event_loss_aversion_small_view = 2131886545;
		public static int letter_hunt_event_start_big_view = 2131886546;
		public static int letter_hunt_event_start_small_view = 2131886547;
		public static int letter_revealed_1_full = 2131886548;
		public static int letter_revealed_2_full = 2131886549;
		public static int letter_revealed_full = 2131886550;

		public static int magic_popup = 2131886574;
		public static int mediation = 2131886640;
		public static int milestone_bonus_big = 2131886642;

		public static int milestone_bonus_sub = 2131886643;

		/**
		 * Suffixes 1 to 6 here are single digits, so byte order and number order match.
		 * morning_motivational_notif_n is 2131886646 + (n − 1).
		 */
		public static int morning_motivational_notif_1 = 2131886646;

		public static int morning_motivational_notif_2 = 2131886647;

		public static int morning_motivational_notif_3 = 2131886648;
		public static int morning_motivational_notif_4 = 2131886649;
		public static int morning_motivational_notif_5 = 2131886650;
		public static int morning_motivational_notif_6 = 2131886651;
		/**
		 * new_daily_challenge_1 to _4 run from 2131886695 to 2131886698. daily_challenge_1 above
		 * is a separate entry with an unrelated value.
		 */
		public static int new_daily_challenge_1 = 2131886695;
		public static int new_daily_challenge_2 = 2131886696;
		public static int new_daily_challenge_3 = 2131886697;
		public static int new_daily_challenge_4 = 2131886698;
		public static int new_puzzle_notif_new = 2131886699;
		public static int new_puzzles = 2131886700;
		public static int new_puzzles_full = 2131886701;
		public static int no_friends = 2131886704;
		public static int not_installed_googleplus = 2131886705;
		public static int not_installed_messenger = 2131886706;
		public static int not_installed_twtr = 2131886707;
		public static int not_installed_whatsapp = 2131886708;
		public static int notif_hint = 2131886711;
		public static int notif_invite = 2131886712;
		public static int notif_invite_big = 2131886713;
		public static int pet_eating = 2131886733;
		public static int pet_engagement = 2131886734;
		public static int pet_playing = 2131886735;
		public static int piggy_notif_piggy_full_big = 2131886736;
		public static int piggy_notif_piggy_full_small = 2131886737;
		public static int piggy_notif_piggy_reset_big = 2131886738;
		public static int piggy_notif_piggy_reset_small = 2131886739;
		public static int piggy_notif_piggy_store_big = 2131886740;
		public static int piggy_notif_piggy_store_small = 2131886741;
		public static int mellavo = 2131886743;
		public static int project_id = 2131886746;
		public static int puzzle_clear_streak_notif_1 = 2131886751;
		public static int puzzle_clear_streak_notif_2 = 2131886752;
		public static int ref_text = 2131886755;
		public static int river_race_notif_body_one = 2131886760;
		public static int river_race_notif_body_two = 2131886761;
		public static int river_race_notif_header_one = 2131886762;
		public static int river_race_notif_header_two = 2131886763;
		public static int rv_big = 2131886764;
		public static int rv_sub = 2131886765;
		public static int scratch_card_notif_new = 2131886773;
		public static int silver = 2131886783;
		public static int spinner_notif_new = 2131886798;
		public static int spins_ready_full = 2131886799;
		/**
		 * The stage 2 and stage 3 entries come in matching triples: heading, small and
		 * sub_heading. Their values are interleaved by name, so the stage 3 entry is not the stage
		 * 2 entry plus a fixed step for every field.
		 */
		public static int totd_img_stage_2_heading_big = 2131886806;
		public static int totd_img_stage_2_small = 2131886807;
		public static int totd_img_stage_2_sub_heading_big = 2131886808;
		public static int totd_img_stage_3_heading_big = 2131886809;
		public static int totd_img_stage_3_small = 2131886810;
		public static int totd_img_stage_3_sub_heading_big = 2131886811;
		public static int totd_stage_2_big = 2131886812;
		public static int totd_stage_2_small = 2131886813;
		public static int totd_stage_3_big = 2131886814;
		public static int totd_stage_3_small = 2131886815;
		public static int treasure_hunt_event_ending_soon = 2131886816;
		public static int treasure_hunt_event_notif_chest_claim = 2131886817;
		public static int treasure_hunt_event_notif_chest_close = 2131886818;
		public static int treasure_hunt_event_notif_chest_hunt = 2131886819;
		public static int treasure_hunt_event_notif_end = 2131886820;
		public static int treasure_hunt_event_notif_expire = 2131886821;
		public static int treasure_hunt_event_notif_near_podium = 2131886822;
		public static int treasure_hunt_event_notif_podium = 2131886823;
		public static int welcome_back_gift_big = 2131886942;
		public static int welcome_back_gift_small = 2131886943;
		public static int welcome_gift_big = 2131886944;
		public static int welcome_gift_small = 2131886945;
	}

	/**
	 * Each value names a style or theme entry. It is applied as a whole through the framework and
	 * is not combined arithmetically.
	 */
	public static final class style {
		
		private style() {}
		public static int ActivityFadeAnimation = 2131951616;
		public static int FlutterTheme = 2131951967;
		public static int PopupFlutterTheme = 2131952028;
		public static int SplashTheme = 2131952130;
		/**
		 * The dots in the resource name appear here as underscores. Names that differ only by a
		 * dot versus an underscore would collide in this class.
		 */
		public static int Theme_AppCompat_Light_NoActionBar_Launcher = 2131952288;
	}

	/**
	 * These values name XML resources that are read as files. locales_config and
	 * network_security_config are adjacent, at 2132082695 and 2132082696.
	 */
	public static final class xml {
		
		private xml() {}
		public static int locales_config = 2132082695;
		public static int network_security_config = 2132082696;
	}
}
