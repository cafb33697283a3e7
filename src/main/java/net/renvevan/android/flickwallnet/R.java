package net.renvevan.android.flickwallnet;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adUnitId = 0x7f010001;
    }
    public static final class drawable {
        public static final int anime_blue_dark = 0x7f020000;
        public static final int anime_blue_light = 0x7f020001;
        public static final int anime_green_dark = 0x7f020002;
        public static final int anime_green_light = 0x7f020003;
        public static final int anime_none = 0x7f020004;
        public static final int anime_off = 0x7f020005;
        public static final int anime_on = 0x7f020006;
        public static final int anime_red_dark = 0x7f020007;
        public static final int anime_red_light = 0x7f020008;
        public static final int icon = 0x7f020009;
        public static final int icon_error = 0x7f02000a;
        public static final int null_bg = 0x7f02000b;
        public static final int translucent_background = 0x7f02000c;
    }
    public static final class id {
        public static final int BANNER = 0x7f070000;
        public static final int IAB_BANNER = 0x7f070002;
        public static final int IAB_LEADERBOARD = 0x7f070003;
        public static final int IAB_MRECT = 0x7f070001;
        public static final int ad_edit = 0x7f070004;
        public static final int ad_main = 0x7f07000b;
        public static final int button_show_log = 0x7f07001a;
        public static final int cfg_change = 0x7f07000c;
        public static final int cfg_change_on_offscreen = 0x7f07000d;
        public static final int cfg_count_image = 0x7f070018;
        public static final int cfg_group_list = 0x7f070019;
        public static final int cfg_icon = 0x7f070011;
        public static final int cfg_icon_popup = 0x7f070012;
        public static final int cfg_interval = 0x7f070016;
        public static final int cfg_notify = 0x7f070013;
        public static final int cfg_order = 0x7f070017;
        public static final int cfg_remain_time = 0x7f070010;
        public static final int cfg_running = 0x7f07000e;
        public static final int cfg_running_popup = 0x7f07000f;
        public static final int cfg_size_adjustment = 0x7f070015;
        public static final int cfg_toast = 0x7f070014;
        public static final int eid_all_check = 0x7f070005;
        public static final int eid_all_uncheck = 0x7f070006;
        public static final int eid_click = 0x7f070008;
        public static final int eid_list = 0x7f070007;
        public static final int libs_centering_container = 0x7f070009;
        public static final int log_text = 0x7f07000a;
        public static final int menu_about = 0x7f07001e;
        public static final int menu_exit = 0x7f07001d;
        public static final int wid_click = 0x7f07001b;
        public static final int wid_image = 0x7f07001c;
    }
    public static final class string {
        public static final int app_authority = 0x7f050005;
        public static final int app_authority_debuglog = 0x7f050006;
        public static final int app_exit = 0x7f05000a;
        public static final int app_name = 0x7f050008;
        public static final int app_register = 0x7f050009;
        public static final int changing_cancel = 0x7f050036;
        public static final int changing_ok = 0x7f050037;
        public static final int changing_ok_cancel = 0x7f050038;
        public static final int changing_ok_fatal = 0x7f05003b;
        public static final int changing_ok_nolist = 0x7f050039;
        public static final int changing_ok_running = 0x7f05003a;
        public static final int changing_start = 0x7f050035;
        public static final int cfg_change = 0x7f050012;
        public static final int cfg_change_now = 0x7f050013;
        public static final int cfg_change_on_offscreen = 0x7f050015;
        public static final int cfg_count_image = 0x7f050029;
        public static final int cfg_count_image_desc = 0x7f05002a;
        public static final int cfg_edit_list = 0x7f05001f;
        public static final int cfg_edit_list_count = 0x7f050020;
        public static final int cfg_high_quality_mode = 0x7f050027;
        public static final int cfg_high_quality_mode_attention = 0x7f050028;
        public static final int cfg_icon = 0x7f050017;
        public static final int cfg_interval = 0x7f05001c;
        public static final int cfg_interval_main = 0x7f050026;
        public static final int cfg_misc = 0x7f050021;
        public static final int cfg_misc_show_log = 0x7f050022;
        public static final int cfg_notify = 0x7f050018;
        public static final int cfg_notify_desc = 0x7f050019;
        public static final int cfg_option = 0x7f050014;
        public static final int cfg_order = 0x7f05001d;
        public static final int cfg_order_caption = 0x7f05001e;
        public static final int cfg_remain_time = 0x7f050025;
        public static final int cfg_running = 0x7f050016;
        public static final int cfg_size_adjustment = 0x7f050024;
        public static final int cfg_size_adjustment_type = 0x7f050023;
        public static final int cfg_toast = 0x7f05001a;
        public static final int cfg_toast_desc = 0x7f05001b;
        public static final int dlg_confirm = 0x7f05000d;
        public static final int dlg_noimage = 0x7f050011;
        public static final int dlg_register_exist = 0x7f050010;
        public static final int dlg_register_fail = 0x7f05000f;
        public static final int dlg_register_ok = 0x7f05000e;
        public static final int edit_check_all = 0x7f05002e;
        public static final int edit_confirm_check_all = 0x7f050033;
        public static final int edit_confirm_uncheck_all = 0x7f050034;
        public static final int edit_item = 0x7f050030;
        public static final int edit_selected = 0x7f050031;
        public static final int edit_uncheck_all = 0x7f05002f;
        public static final int edit_unselected = 0x7f050032;
        public static final int group_list_external = 0x7f05002d;
        public static final int group_list_internal = 0x7f05002c;
        public static final int group_list_text = 0x7f05002b;
        public static final int image_desc_dummy = 0x7f050007;
        public static final int libs_about = 0x7f050002;
        public static final int libs_about_tab = 0x7f050003;
        public static final int libs_about_update_tab = 0x7f050004;
        public static final int libs_dialog_about_ver = 0x7f050001;
        public static final int libs_null = 0x7f050000;
        public static final int menu_about = 0x7f05000c;
        public static final int menu_exit = 0x7f05000b;
    }
    public static final class style {
        public static final int item = 0x7f06000e;
        public static final int item_indent = 0x7f060010;
        public static final int item_surface = 0x7f06000f;
        public static final int theme_trans = 0x7f060011;
        public static final int top_caption = 0x7f060005;
        public static final int top_frame = 0x7f060000;
        public static final int top_linear = 0x7f060003;
        public static final int top_relative = 0x7f060001;
        public static final int top_scroll = 0x7f060002;
        public static final int top_widget = 0x7f060004;
        public static final int view = 0x7f060006;
        public static final int view_ad = 0x7f06000c;
        public static final int view_caption = 0x7f060009;
        public static final int view_description = 0x7f06000b;
        public static final int view_fill = 0x7f060007;
        public static final int view_full = 0x7f060008;
        public static final int view_separator = 0x7f06000d;
        public static final int view_subcaption = 0x7f06000a;
    }
    public static final class array {
        public static final int app_update_3_0 = 0x7f080005;
        public static final int app_update_3_1 = 0x7f080004;
        public static final int app_update_3_2 = 0x7f080003;
        public static final int app_update_3_3 = 0x7f080002;
        public static final int app_update_3_4 = 0x7f080001;
        public static final int app_update_3_5 = 0x7f080000;
        public static final int cfg_interval_list = 0x7f080007;
        public static final int cfg_order_list = 0x7f080008;
        public static final int cfg_size_list = 0x7f080006;
    }
    public static final class xml {
        public static final int update_log = 0x7f040000;
        public static final int widget_main = 0x7f040001;
    }
    public static final class styleable {
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001
        };
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
    }
    public static final class layout {
        public static final int edit = 0x7f030000;
        public static final int edit_item = 0x7f030001;
        public static final int group = 0x7f030002;
        public static final int libs_about_dialog = 0x7f030003;
        public static final int libs_centering = 0x7f030004;
        public static final int libs_centering_fill = 0x7f030005;
        public static final int libs_layout = 0x7f030006;
        public static final int libs_progressbar_horizontal = 0x7f030007;
        public static final int libs_progressbar_round = 0x7f030008;
        public static final int log = 0x7f030009;
        public static final int main = 0x7f03000a;
        public static final int widget = 0x7f03000b;
    }
    public static final class menu {
        public static final int main = 0x7f090000;
    }
}
