/*
 * Groups fixed int identifiers for drawables and strings into two nested classes, so other modules
 * can refer to them by field name. Each value is a literal number written in this file, and
 * nothing here derives, checks or looks it up. Some fields get their value in a declaration
 * initializer. Others are blank finals assigned once in a static initializer. That difference
 * changes how the Java compiler treats them: the first kind is a compile-time constant, and the
 * second is read at run time.
 */
package com.renravio.stream;

/**
 * Wrapper class to give convenience access
 * to resource identifiers contained in the
 * library module for use in the app module.
 */
public final class ResourceIds {

    /**
     * Drawable identifiers. The upper group is initialized inline, and the lower group is assigned
     * in the static block below.
     */
    public static final class DrawableIds {
        /**
         * A static final int with a literal initializer is a compile-time constant. Classes that
         * read it copy the number into their own code at compile time, so changing it here only
         * reaches them after they are recompiled. Such a field can also be used as a switch case
         * label.
         */
        public final static int abc_ab_share_pack_mtrl_alpha = 2131099648;
        public final static int abc_action_bar_item_background_material = 2131099649;
        public final static int abc_btn_borderless_material = 2131099650;
        public final static int abc_btn_check_material = 2131099651;
        public final static int abc_btn_check_to_on_mtrl_000 = 2131099652;
        public final static int abc_btn_check_to_on_mtrl_015 = 2131099653;
        public final static int abc_btn_colored_material = 2131099654;
        public final static int abc_btn_default_mtrl_shape = 2131099655;
        public final static int abc_btn_radio_material = 2131099656;
        public final static int abc_btn_radio_to_on_mtrl_000 = 2131099657;
        public final static int abc_btn_radio_to_on_mtrl_015 = 2131099658;
        public final static int abc_btn_switch_to_on_mtrl_00001 = 2131099659;
        public final static int abc_btn_switch_to_on_mtrl_00012 = 2131099660;
        public final static int abc_cab_background_internal_bg = 2131099661;
        public final static int abc_cab_background_top_material = 2131099662;
        public final static int abc_cab_background_top_mtrl_alpha = 2131099663;
        public final static int abc_control_background_material = 2131099664;
        public final static int abc_edit_text_material = 2131099666;
        public final static int abc_ic_commit_search_api_mtrl_alpha = 2131099670;
        public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131099672;
        public final static int abc_ic_menu_cut_mtrl_alpha = 2131099673;
        public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131099675;
        public final static int abc_ic_menu_selectall_mtrl_alpha = 2131099676;
        public final static int abc_ic_menu_share_mtrl_alpha = 2131099677;
        public final static int abc_ic_star_black_16dp = 2131099679;
        public final static int abc_ic_star_black_36dp = 2131099680;
        public final static int abc_ic_star_half_black_16dp = 2131099682;
        public final static int abc_ic_star_half_black_36dp = 2131099683;
        public final static int abc_item_background_holo_dark = 2131099686;
        public final static int abc_item_background_holo_light = 2131099687;
        public final static int abc_list_divider_mtrl_alpha = 2131099688;
        public final static int abc_list_focused_holo = 2131099689;
        public final static int abc_list_longpressed_holo = 2131099690;
        public final static int abc_list_pressed_holo_dark = 2131099691;
        public final static int abc_list_pressed_holo_light = 2131099692;
        public final static int abc_list_selector_background_transition_holo_dark = 2131099693;
        public final static int abc_list_selector_background_transition_holo_light = 2131099694;
        public final static int abc_list_selector_disabled_holo_dark = 2131099695;
        public final static int abc_list_selector_disabled_holo_light = 2131099696;
        public final static int abc_list_selector_holo_dark = 2131099697;
        public final static int abc_list_selector_holo_light = 2131099698;
        public final static int abc_menu_hardkey_panel_mtrl_mult = 2131099699;
        public final static int abc_popup_background_mtrl_mult = 2131099700;
        public final static int abc_ratingbar_indicator_material = 2131099701;
        public final static int abc_ratingbar_small_material = 2131099703;
        public final static int abc_scrubber_control_off_mtrl_alpha = 2131099704;
        public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131099705;
        public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131099706;
        public final static int abc_scrubber_primary_mtrl_alpha = 2131099707;
        public final static int abc_scrubber_track_mtrl_alpha = 2131099708;
        public final static int abc_seekbar_thumb_material = 2131099709;
        public final static int abc_seekbar_track_material = 2131099711;
        public final static int abc_spinner_mtrl_am_alpha = 2131099712;
        public final static int abc_spinner_textfield_background_material = 2131099713;
        public final static int abc_switch_thumb_material = 2131099714;
        public final static int abc_switch_track_mtrl_alpha = 2131099715;
        public final static int abc_tab_indicator_material = 2131099716;
        public final static int abc_tab_indicator_mtrl_alpha = 2131099717;
        public final static int abc_text_cursor_material = 2131099718;
        public final static int abc_textfield_activated_mtrl_alpha = 2131099725;
        public final static int abc_textfield_default_mtrl_alpha = 2131099726;
        public final static int abc_textfield_search_activated_mtrl_alpha = 2131099727;
        public final static int abc_textfield_search_default_mtrl_alpha = 2131099728;
        public final static int abc_textfield_search_material = 2131099729;
        public final static int notification_template_icon_bg = 2131099776;

        /**
         * These are blank finals, so each must be assigned exactly once in the static block below,
         * or the class will not compile. They are not compile-time constants, so readers fetch the
         * value when they run, and the fields cannot serve as switch case labels.
         */
        public final static int ic_clear_white_24dp;
        public final static int ic_notification_large;
        public final static int ic_notification_small;
        public final static int ic_pause_white_24dp;
        public final static int ic_play_arrow_white_24dp;
        public final static int lockscreen;

        static {
            // The static block runs once, when the class is initialized. Any code that reads these
            // fields sees the values assigned here.
            ic_clear_white_24dp = 2131099759;
            ic_notification_large = 2131099761;
            ic_notification_small = 2131099762;
            ic_pause_white_24dp = 2131099763;
            ic_play_arrow_white_24dp = 2131099764;
            // Every blank final declared above gets its value in this block, which the Java
            // compiler requires.
            lockscreen = 2131099765;
        }
    }

    /**
     * String identifiers, split the same way between constants initialized inline and blank finals
     * assigned in the static block below.
     */
    public static final class StringIds {

        public final static int abc_action_bar_home_description = 2131492864;
        public final static int abc_action_bar_home_description_format = 2131492865;
        public final static int abc_action_bar_home_subtitle_description_format = 2131492866;
        public final static int abc_action_bar_up_description = 2131492867;
        public final static int abc_action_menu_overflow_description = 2131492868;
        public final static int abc_action_mode_done = 2131492869;
        public final static int abc_activity_chooser_view_see_all = 2131492870;
        public final static int abc_activitychooserview_choose_application = 2131492871;
        public final static int abc_capital_off = 2131492872;
        public final static int abc_capital_on = 2131492873;
        public final static int abc_search_hint = 2131492886;
        public final static int abc_searchview_description_clear = 2131492887;
        public final static int abc_searchview_description_query = 2131492888;
        public final static int abc_searchview_description_search = 2131492889;
        public final static int abc_searchview_description_submit = 2131492890;
        public final static int abc_searchview_description_voice = 2131492891;
        public final static int abc_shareactionprovider_share_with = 2131492892;
        public final static int abc_shareactionprovider_share_with_application = 2131492893;
        public final static int abc_toolbar_collapse_description = 2131492894;

        /**
         * Initialized inline, so this is a compile-time constant that callers copy in when they
         * compile, like the others with a literal initializer.
         */
        public final static int app_name = 2131492895;
        /**
         * This blank final and the other fields here with no initializer are assigned in the
         * static block below, so they are read at run time rather than inlined.
         */
        public final static int notificationAppName;
        public final static int notification_command_close;
        public final static int notification_command_pause;
        public final static int notification_command_play;
        /**
         * pause is inlined as a constant, but paused, declared just below, is a blank final set in
         * the static block. Switching a field between the two styles changes whether callers pick
         * up a new value without being recompiled.
         */
        public final static int pause = 2131492935;
        public final static int paused;
        public final static int play = 2131492937;
        public final static int playing = 2131492938;
        public final static int status_bar_notification_info_overflow = 2131492941;
        /**
         * The identifiers for both stream address strings are blank finals, so code that reads
         * them always gets the value assigned in the static block.
         */
        public final static int stream_url_high;
        public final static int stream_url_low;

        static {
            // Each assignment in this block sets one field declared without an initializer.
            // Assigning any of them a second time would not compile.
            notificationAppName = 2131492931;
            notification_command_close = 2131492932;
            notification_command_pause = 2131492933;
            notification_command_play = 2131492934;
            paused = 2131492936;
            stream_url_high = 2131492942;
            // This is the last blank final in StringIds. After this line every field in the class
            // has its value.
            stream_url_low = 2131492943;
        }
    }
}
