package com.telrezo.penguin.official;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int app_banner = 0x7f020000;
		public static final int app_icon = 0x7f020001;
		public static final int notification_icon = 0x7f020002;
		public static final int retry_btn_default = 0x7f020004;
		public static final int retry_btn_press = 0x7f020005;
		public static final int retry_btn_selector = 0x7f020006;
		public static final int unity_static_splash = 0x7f020003;
		public static final int weibosdk_common_shadow_top = 0x7f020007;
		public static final int weibosdk_empty_failed = 0x7f020008;
	}
	public static final class string {
		public static final int bootup_stopped = 0x7f030000;
		public static final int app_name = 0x7f030001;
		public static final int ipay_common_dialog_title = 0x7f030002;
		public static final int ipay_common_loading = 0x7f030003;
		public static final int ipay_common_pay_fail = 0x7f030004;
		public static final int ipay_memory_exception = 0x7f030005;
		public static final int ipay_network_error = 0x7f030006;
		public static final int ipay_network_unconnent = 0x7f030007;
		public static final int ipay_oneclick_bank_common_sub_title = 0x7f030008;
		public static final int ipay_sub_game_balance_yuan = 0x7f030009;
		public static final int ipay_sub_game_chargefeee_tips = 0x7f03000a;
		public static final int ipay_sub_game_final_rate_msg_3_without = 0x7f03000b;
		public static final int ipay_sub_game_final_rate_msg_charge = 0x7f03000c;
		public static final int ipay_sub_game_final_rate_msg_new = 0x7f03000d;
		public static final int ipay_sub_game_final_rate_msg_pay = 0x7f03000e;
	}
	public static final class style {
		public static final int UnityThemeSelector = 0x7f040000;
		public static final int AppBaseTheme = 0x7f040001;
		public static final int AppTheme = 0x7f040002;
		public static final int ipay_dialog = 0x7f040003;
		public static final int ipay_oneclick_prompt_dialog = 0x7f040004;
		public static final int NoTitleDialog = 0x7f040005;
	}
	public static final class dimen {
		public static final int ipay_button_heigth = 0x7f060000;
		public static final int ipay_divid_line_h = 0x7f060001;
		public static final int ipay_height_38 = 0x7f060002;
		public static final int ipay_height_48 = 0x7f060003;
		public static final int ipay_height_50 = 0x7f060004;
		public static final int ipay_margin_10 = 0x7f060005;
		public static final int ipay_margin_11 = 0x7f060006;
		public static final int ipay_margin_12 = 0x7f060007;
		public static final int ipay_margin_13 = 0x7f060008;
		public static final int ipay_margin_15 = 0x7f060009;
		public static final int ipay_margin_16 = 0x7f06000a;
		public static final int ipay_margin_17 = 0x7f06000b;
		public static final int ipay_margin_18 = 0x7f06000c;
		public static final int ipay_margin_19 = 0x7f06000d;
		public static final int ipay_margin_20 = 0x7f06000e;
		public static final int ipay_margin_22 = 0x7f06000f;
		public static final int ipay_margin_25 = 0x7f060010;
		public static final int ipay_margin_26 = 0x7f060011;
		public static final int ipay_margin_27 = 0x7f060012;
		public static final int ipay_margin_3 = 0x7f060013;
		public static final int ipay_margin_30 = 0x7f060014;
		public static final int ipay_margin_4 = 0x7f060015;
		public static final int ipay_margin_40 = 0x7f060016;
		public static final int ipay_margin_5 = 0x7f060017;
		public static final int ipay_margin_6 = 0x7f060018;
		public static final int ipay_margin_7 = 0x7f060019;
		public static final int ipay_margin_8 = 0x7f06001a;
		public static final int ipay_margin_9 = 0x7f06001b;
		public static final int ipay_password_edittext_h = 0x7f06001c;
		public static final int ipay_password_edittext_w = 0x7f06001d;
		public static final int ipay_text_size_12 = 0x7f06001e;
		public static final int ipay_text_size_13 = 0x7f06001f;
		public static final int ipay_text_size_14 = 0x7f060020;
		public static final int ipay_text_size_15 = 0x7f060021;
		public static final int ipay_text_size_16 = 0x7f060022;
		public static final int ipay_text_size_17 = 0x7f060023;
		public static final int ipay_text_size_18 = 0x7f060024;
		public static final int ipay_text_size_19 = 0x7f060025;
		public static final int ipay_text_size_20 = 0x7f060026;
		public static final int ipay_text_size_28 = 0x7f060027;
		public static final int ipay_title_bar_text_line_margin = 0x7f060028;
		public static final int ipay_title_h = 0x7f060029;
		public static final int ipay_title_line_heigth = 0x7f06002a;
		public static final int ipay_title_mini_h = 0x7f06002b;
		public static final int ipay_wh_13 = 0x7f06002c;
		public static final int ipay_wh_20 = 0x7f06002d;
	}
	public static final class color {
		public static final int ipay_account_color_value_1 = 0x7f050000;
		public static final int ipay_account_color_value_2 = 0x7f050001;
		public static final int ipay_account_color_value_2_1 = 0x7f050002;
		public static final int ipay_account_color_value_2_2 = 0x7f050003;
		public static final int ipay_account_color_value_3 = 0x7f050004;
		public static final int ipay_account_color_value_4 = 0x7f050005;
		public static final int ipay_account_color_value_5 = 0x7f050006;
		public static final int ipay_account_color_value_6 = 0x7f050007;
		public static final int ipay_account_color_value_7 = 0x7f050008;
		public static final int ipay_account_color_value_7_1 = 0x7f050009;
		public static final int ipay_account_color_value_7_5 = 0x7f05000a;
		public static final int ipay_account_color_value_8 = 0x7f05000b;
		public static final int ipay_account_color_value_9 = 0x7f05000c;
		public static final int ipay_account_color_value_9_1 = 0x7f05000d;
		public static final int ipay_color_value_1 = 0x7f05000e;
		public static final int ipay_color_value_2 = 0x7f05000f;
		public static final int ipay_color_value_2_0 = 0x7f050010;
		public static final int ipay_color_value_2_1 = 0x7f050011;
		public static final int ipay_color_value_2_2 = 0x7f050012;
		public static final int ipay_color_value_2_3 = 0x7f050013;
		public static final int ipay_color_value_2_4 = 0x7f050014;
		public static final int ipay_color_value_3 = 0x7f050015;
		public static final int ipay_color_value_4 = 0x7f050016;
		public static final int ipay_color_value_5 = 0x7f050017;
		public static final int ipay_color_value_6 = 0x7f050018;
		public static final int ipay_color_value_7 = 0x7f050019;
		public static final int ipay_color_value_7_1 = 0x7f05001a;
		public static final int ipay_color_value_7_2 = 0x7f05001b;
		public static final int ipay_color_value_7_3 = 0x7f05001c;
		public static final int ipay_color_value_7_4 = 0x7f05001d;
		public static final int ipay_color_value_7_5 = 0x7f05001e;
		public static final int ipay_color_value_8 = 0x7f05001f;
		public static final int ipay_color_value_8_1 = 0x7f050020;
		public static final int ipay_color_value_8_2 = 0x7f050021;
		public static final int ipay_color_value_8_3 = 0x7f050022;
		public static final int ipay_color_value_9 = 0x7f050023;
		public static final int ipay_color_value_9_1 = 0x7f050024;
		public static final int ipay_transparent = 0x7f050025;
		public static final int ipay_transparent_75 = 0x7f050026;
	}
}
