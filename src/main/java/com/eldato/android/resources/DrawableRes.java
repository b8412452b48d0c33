/*
 * Holds integer identifiers, one per named drawable, as public static final int constants that
 * other code reads by name; the class has no methods, no changing state and no instances in use.
 * The values start at 2131230726 and rise by exactly one per line down the list, and the names
 * appear in sorted character order, so a name's position in the list and its value move together.
 * Because each field is a compile-time constant, javac copies its value into every class that
 * references it, so a change here reaches callers only after they are recompiled.
 */
package com.eldato.android.resources;

/**
 * Marked final so no subclass can add or shadow identifiers; every member is static, so callers
 * write DrawableRes.name without creating an instance.
 */
public final class DrawableRes {

    /**
     * First and smallest value. Every later value equals this one plus the number of entries it
     * sits below, so abc_vector_test, 82 entries further down, holds 2131230726 + 82 = 2131230808.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    /**
     * Suffixes such as _000 and _015 are compared as characters, not numbers, and here they also
     * sort in numeric order, so the two entries take 2131230730 and 2131230731 in that order.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_mtrl_alpha = 2131230766;
    public static final int abc_list_focused_holo = 2131230767;
    public static final int abc_list_longpressed_holo = 2131230768;
    public static final int abc_list_pressed_holo_dark = 2131230769;
    public static final int abc_list_pressed_holo_light = 2131230770;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
    public static final int abc_list_selector_background_transition_holo_light = 2131230772;
    public static final int abc_list_selector_disabled_holo_dark = 2131230773;
    public static final int abc_list_selector_disabled_holo_light = 2131230774;
    public static final int abc_list_selector_holo_dark = 2131230775;
    public static final int abc_list_selector_holo_light = 2131230776;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
    public static final int abc_popup_background_mtrl_mult = 2131230778;
    public static final int abc_ratingbar_indicator_material = 2131230779;
    public static final int abc_ratingbar_material = 2131230780;
    public static final int abc_ratingbar_small_material = 2131230781;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
    public static final int abc_seekbar_thumb_material = 2131230787;
    public static final int abc_seekbar_tick_mark_material = 2131230788;
    public static final int abc_seekbar_track_material = 2131230789;
    public static final int abc_spinner_mtrl_am_alpha = 2131230790;
    public static final int abc_spinner_textfield_background_material = 2131230791;
    public static final int abc_switch_thumb_material = 2131230792;
    public static final int abc_switch_track_mtrl_alpha = 2131230793;
    public static final int abc_tab_indicator_material = 2131230794;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
    /**
     * abc_text_cursor_material and the abc_text_select_handle entries sort ahead of the
     * abc_textfield entries because an underscore comes before a lowercase letter in character
     * order, which keeps the values rising in step with the names.
     */
    public static final int abc_text_cursor_material = 2131230796;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
    public static final int abc_textfield_default_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_material = 2131230807;
    public static final int abc_vector_test = 2131230808;
    /**
     * The entries after the abc_ prefixed run continue the same sequence with no gap:
     * abc_vector_test holds 2131230808 and this entry holds 2131230809.
     */
    public static final int arrow_down_float = 2131230809;
    public static final int arrow_up_float = 2131230810;
    public static final int avd_hide_password = 2131230811;
    public static final int avd_show_password = 2131230812;
    public static final int background_default = 2131230813;
    public static final int background_launcher = 2131230814;
    public static final int background_logon = 2131230815;
    public static final int background_splash = 2131230816;
    public static final int background_splash_xml = 2131230817;
    public static final int balloon_disclosure = 2131230818;
    public static final int balloon_overlay_bg_selector = 2131230819;
    public static final int balloon_overlay_close = 2131230820;
    public static final int balloon_overlay_focused = 2131230821;
    public static final int balloon_overlay_unfocused = 2131230822;
    public static final int bell_48 = 2131230823;
    public static final int bell_filled_48 = 2131230824;
    public static final int brand_icon = 2131230825;
    public static final int brand_tile = 2131230826;
    public static final int busy = 2131230827;
    public static final int button = 2131230828;
    public static final int button_barcode_16 = 2131230829;
    public static final int button_check_16 = 2131230830;
    public static final int button_clicked_zoom_background_minus = 2131230831;
    public static final int button_clicked_zoom_background_plus = 2131230832;
    public static final int button_email_16 = 2131230833;
    public static final int button_file_upload_16 = 2131230834;
    public static final int button_phone_16 = 2131230835;
    /**
     * button_phone_16_2 follows button_phone_16 because a name that is a prefix of another sorts
     * first; it simply takes the next value, 2131230836.
     */
    public static final int button_phone_16_2 = 2131230836;
    public static final int button_web_16 = 2131230837;
    public static final int button_zoom_background = 2131230838;
    public static final int calendar_bg_selector = 2131230839;
    public static final int clear_16 = 2131230840;
    public static final int column_locked = 2131230841;
    public static final int column_unlocked = 2131230842;
    public static final int common_full_open_on_phone = 2131230843;
    /**
     * The eighteen entries from here through common_google_signin_btn_text_light_normal_background
     * use the unbroken range 2131230844 to 2131230861, so 2131230861 - 2131230844 + 1 = 18 values
     * for 18 names.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230844;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230845;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230846;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230847;
    public static final int common_google_signin_btn_icon_disabled = 2131230848;
    public static final int common_google_signin_btn_icon_light = 2131230849;
    public static final int common_google_signin_btn_icon_light_focused = 2131230850;
    public static final int common_google_signin_btn_icon_light_normal = 2131230851;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230852;
    public static final int common_google_signin_btn_text_dark = 2131230853;
    public static final int common_google_signin_btn_text_dark_focused = 2131230854;
    public static final int common_google_signin_btn_text_dark_normal = 2131230855;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230856;
    public static final int common_google_signin_btn_text_disabled = 2131230857;
    public static final int common_google_signin_btn_text_light = 2131230858;
    public static final int common_google_signin_btn_text_light_focused = 2131230859;
    public static final int common_google_signin_btn_text_light_normal = 2131230860;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230861;
    public static final int darkdenim3 = 2131230862;
    public static final int design_bottom_navigation_item_background = 2131230863;
    public static final int design_fab_background = 2131230864;
    public static final int design_ic_visibility = 2131230865;
    public static final int design_ic_visibility_off = 2131230866;
    public static final int design_password_eye = 2131230867;
    public static final int design_snackbar_background = 2131230868;
    public static final int error_annotation_16 = 2131230869;
    public static final int googleg_disabled_color_18 = 2131230870;
    public static final int googleg_standard_color_18 = 2131230871;
    public static final int gps_72 = 2131230872;
    public static final int gps_drop_pin = 2131230873;
    public static final int gps_pin = 2131230874;
    public static final int gps_pin_frame = 2131230875;
    public static final int gps_pin_gradient = 2131230876;
    public static final int gps_pin_panel = 2131230877;
    public static final int greenstar = 2131230878;
    public static final int greystar = 2131230879;
    public static final int hxgn_bug_white = 2131230880;
    public static final int hxgn_login_bar = 2131230881;
    /**
     * The ic_ run ends at ic_underline with 2131230916, and icon follows at 2131230917, because
     * the underscore sorts before the letter o; the 35 ic_ names therefore occupy 2131230882 to
     * 2131230916 with no other name between them.
     */
    public static final int ic_action_overflow = 2131230882;
    public static final int ic_annot = 2131230883;
    public static final int ic_annotation = 2131230884;
    public static final int ic_arrow_left = 2131230885;
    public static final int ic_arrow_right = 2131230886;
    public static final int ic_arrow_up = 2131230887;
    public static final int ic_cancel = 2131230888;
    public static final int ic_check = 2131230889;
    public static final int ic_clipboard = 2131230890;
    public static final int ic_dialog_alert = 2131230891;
    public static final int ic_dialog_info = 2131230892;
    public static final int ic_dir = 2131230893;
    public static final int ic_doc = 2131230894;
    public static final int ic_highlight = 2131230895;
    public static final int ic_launcher = 2131230896;
    public static final int ic_link = 2131230897;
    public static final int ic_list = 2131230898;
    public static final int ic_magnifying_glass = 2131230899;
    public static final int ic_menu_block = 2131230900;
    public static final int ic_menu_down = 2131230901;
    public static final int ic_menu_info_details = 2131230902;
    public static final int ic_menu_menu = 2131230903;
    /**
     * ic_menu_menu_20 follows ic_menu_menu by the same prefix rule and gets the next value,
     * 2131230904; the two are independent identifiers.
     */
    public static final int ic_menu_menu_20 = 2131230904;
    public static final int ic_menu_refresh = 2131230905;
    public static final int ic_menu_search = 2131230906;
    public static final int ic_menu_stop = 2131230907;
    public static final int ic_more = 2131230908;
    public static final int ic_pen = 2131230909;
    public static final int ic_print = 2131230910;
    public static final int ic_reflow = 2131230911;
    public static final int ic_select = 2131230912;
    public static final int ic_share = 2131230913;
    public static final int ic_strike = 2131230914;
    public static final int ic_trash = 2131230915;
    public static final int ic_underline = 2131230916;
    public static final int icon = 2131230917;
    public static final int icon_ball_gray = 2131230918;
    public static final int information_16 = 2131230919;
    public static final int launcher_template = 2131230920;
    public static final int list_divider = 2131230921;
    public static final int loading_marker = 2131230922;
    public static final int loading_marker2 = 2131230923;
    /**
     * The marker variants differ only by suffix, yet each has its own value. Code that compares
     * identifiers, such as a switch that uses several of these fields as case labels, depends on
     * all values here being distinct, which the one-step sequence gives; two equal constants in
     * one switch would not compile.
     */
    public static final int marker_blue_22 = 2131230924;
    public static final int marker_blue_32 = 2131230925;
    public static final int marker_green_16 = 2131230926;
    public static final int marker_red_32 = 2131230927;
    public static final int minus = 2131230928;
    public static final int mountain = 2131230929;
    public static final int navigation_empty_icon = 2131230930;
    public static final int notification_action_background = 2131230931;
    public static final int notification_bg = 2131230932;
    public static final int notification_bg_low = 2131230933;
    public static final int notification_bg_low_normal = 2131230934;
    public static final int notification_bg_low_pressed = 2131230935;
    public static final int notification_bg_normal = 2131230936;
    public static final int notification_bg_normal_pressed = 2131230937;
    public static final int notification_icon_background = 2131230938;
    public static final int notification_template_icon_bg = 2131230939;
    public static final int notification_template_icon_low_bg = 2131230940;
    public static final int notification_tile_bg = 2131230941;
    public static final int notify_panel_notification_icon_bg = 2131230942;
    public static final int options = 2131230943;
    public static final int overlay_logo = 2131230944;
    public static final int page_num = 2131230945;
    public static final int plus = 2131230946;
    /**
     * progress_cell, progress_cell_2 and progress_cell_3 hold 2131230947, 2131230948 and
     * 2131230949; the digit in a name is not tied to any arithmetic on its value.
     */
    public static final int progress_cell = 2131230947;
    public static final int progress_cell_2 = 2131230948;
    public static final int progress_cell_3 = 2131230949;
    public static final int redlaser_vf_green = 2131230950;
    public static final int redlaser_vf_white = 2131230951;
    public static final int redstar = 2131230952;
    public static final int search = 2131230953;
    public static final int seek_progress = 2131230954;
    public static final int seek_thumb = 2131230955;
    public static final int share_via_barcode = 2131230956;
    public static final int small_grey_circle = 2131230957;
    public static final int splash_icon = 2131230958;
    public static final int splash_image = 2131230959;
    /**
     * The _hdpi, _mdpi and _xhdpi entries are separate fields with their own values, 2131230960 to
     * 2131230962; this class does no selection between them, so any choice among them is made by
     * the code that reads them.
     */
    public static final int splash_image_hdpi = 2131230960;
    public static final int splash_image_mdpi = 2131230961;
    public static final int splash_image_xhdpi = 2131230962;
    /**
     * The nine tab_ entries take 2131230963 to 2131230971 in name order, from tab_bar through
     * tab_pie.
     */
    public static final int tab_bar = 2131230963;
    public static final int tab_detail = 2131230964;
    public static final int tab_graph = 2131230965;
    public static final int tab_image_picker = 2131230966;
    public static final int tab_line = 2131230967;
    public static final int tab_list = 2131230968;
    public static final int tab_map = 2131230969;
    public static final int tab_no = 2131230970;
    public static final int tab_pie = 2131230971;
    public static final int test_background = 2131230972;
    public static final int tiled_background = 2131230973;
    public static final int tip2 = 2131230974;
    public static final int tooltip_frame_dark = 2131230975;
    public static final int tooltip_frame_light = 2131230976;
    /**
     * transparent and transparent_back are adjacent by the prefix rule and hold 2131230977 and
     * 2131230978.
     */
    public static final int transparent = 2131230977;
    public static final int transparent_back = 2131230978;
    public static final int undo_48 = 2131230979;
    public static final int vertical_minus = 2131230980;
    public static final int warning_annotation_16 = 2131230981;
    public static final int yellowstar = 2131230982;
    /**
     * Last and largest value: 2131230983 - 2131230726 = 257, so the class holds 258 constants, all
     * well below the int maximum of 2147483647. Keeping both the name order and the one-step
     * spacing when adding an entry means shifting every later value, and any class compiled
     * against the old numbers would keep its inlined copies until rebuilt.
     */
    public static final int zoom_control_divider = 2131230983;
}
