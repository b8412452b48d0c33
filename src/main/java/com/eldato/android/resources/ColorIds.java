/*
 * Declares one named int constant per color entry. Each is set to a literal, so the class is a
 * lookup table with no behavior. The values form one unbroken run that rises by exactly one per
 * field, from 2131099648 at the first of 164 fields to 2131099811 at the last, so no two constants
 * here share a value. Every field is static, final and initialized by a literal, so Java treats
 * each as a compile-time constant. Callers get the number copied into their own class files when
 * they compile, and the constants can serve as switch case labels.
 */
package com.eldato.android.resources;

/**
 * Reading a field through the class name does not load or initialize this class, because constant
 * variables are resolved when the caller is compiled; the class is final, and every member is
 * static.
 */
public final class ColorIds {

    /**
     * Lowest value in the run: each later field equals this number plus its position after it,
     * counting from zero here.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
    public static final int abc_background_cache_hint_selector_material_light = 2131099649;
    public static final int abc_btn_colored_borderless_text_material = 2131099650;
    public static final int abc_btn_colored_text_material = 2131099651;
    public static final int abc_color_highlight_material = 2131099652;
    public static final int abc_hint_foreground_material_dark = 2131099653;
    public static final int abc_hint_foreground_material_light = 2131099654;
    public static final int abc_input_method_navigation_guard = 2131099655;
    public static final int abc_primary_text_disable_only_material_dark = 2131099656;
    public static final int abc_primary_text_disable_only_material_light = 2131099657;
    public static final int abc_primary_text_material_dark = 2131099658;
    public static final int abc_primary_text_material_light = 2131099659;
    /**
     * This name sorts before its _normal, _pressed and _selected forms because a name comes before
     * any longer name it prefixes, so the four take 2131099660 through 2131099663 in that order.
     */
    public static final int abc_search_url_text = 2131099660;
    public static final int abc_search_url_text_normal = 2131099661;
    public static final int abc_search_url_text_pressed = 2131099662;
    public static final int abc_search_url_text_selected = 2131099663;
    public static final int abc_secondary_text_material_dark = 2131099664;
    public static final int abc_secondary_text_material_light = 2131099665;
    public static final int abc_tint_btn_checkable = 2131099666;
    public static final int abc_tint_default = 2131099667;
    public static final int abc_tint_edittext = 2131099668;
    public static final int abc_tint_seek_thumb = 2131099669;
    public static final int abc_tint_spinner = 2131099670;
    public static final int abc_tint_switch_track = 2131099671;
    /**
     * Traced through the run, accent_color is 24 places after the first field, so its value is
     * 2131099648 + 24 = 2131099672.
     */
    public static final int accent_color = 2131099672;
    public static final int accent_color_dark = 2131099673;
    public static final int accent_color_light = 2131099674;
    public static final int accent_material_dark = 2131099675;
    public static final int accent_material_light = 2131099676;
    public static final int am_pm = 2131099677;
    public static final int appointment_color = 2131099678;
    public static final int background_floating_material_dark = 2131099679;
    public static final int background_floating_material_light = 2131099680;
    public static final int background_material_dark = 2131099681;
    public static final int background_material_light = 2131099682;
    /**
     * Order is by name alone, so short names such as black, blue and bluedark fall between the
     * background_ and bright_ groups; black is 35 places in and holds 2131099683.
     */
    public static final int black = 2131099683;
    public static final int blue = 2131099684;
    public static final int bluedark = 2131099685;
    public static final int bluelight = 2131099686;
    public static final int bright_foreground_disabled_material_dark = 2131099687;
    public static final int bright_foreground_disabled_material_light = 2131099688;
    public static final int bright_foreground_inverse_material_dark = 2131099689;
    public static final int bright_foreground_inverse_material_light = 2131099690;
    public static final int bright_foreground_material_dark = 2131099691;
    public static final int bright_foreground_material_light = 2131099692;
    public static final int busy_indicator = 2131099693;
    public static final int button_material_dark = 2131099694;
    public static final int button_material_light = 2131099695;
    public static final int button_normal = 2131099696;
    public static final int button_pressed = 2131099697;
    /**
     * The twelve calendar_ fields take 2131099698 through 2131099709; calendar_text_selected comes
     * before calendar_text_selector because the letter e sorts before o at the first point where
     * the two names differ.
     */
    public static final int calendar_active_month_bg = 2131099698;
    public static final int calendar_bg = 2131099699;
    public static final int calendar_divider = 2131099700;
    public static final int calendar_highlighted_day_bg = 2131099701;
    public static final int calendar_inactive_month_bg = 2131099702;
    public static final int calendar_selected_day_bg = 2131099703;
    public static final int calendar_selected_range_bg = 2131099704;
    public static final int calendar_text_active = 2131099705;
    public static final int calendar_text_inactive = 2131099706;
    public static final int calendar_text_selected = 2131099707;
    public static final int calendar_text_selector = 2131099708;
    public static final int calendar_text_unselectable = 2131099709;
    public static final int canvas = 2131099710;
    /**
     * The eleven common_google_signin_btn_ names span 2131099711 through 2131099721, with each
     * base name ahead of its _default, _disabled, _focused and _pressed variants, and btn_tint
     * last because text sorts before tint.
     */
    public static final int common_google_signin_btn_text_dark = 2131099711;
    public static final int common_google_signin_btn_text_dark_default = 2131099712;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099713;
    public static final int common_google_signin_btn_text_dark_focused = 2131099714;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099715;
    public static final int common_google_signin_btn_text_light = 2131099716;
    public static final int common_google_signin_btn_text_light_default = 2131099717;
    public static final int common_google_signin_btn_text_light_disabled = 2131099718;
    public static final int common_google_signin_btn_text_light_focused = 2131099719;
    public static final int common_google_signin_btn_text_light_pressed = 2131099720;
    public static final int common_google_signin_btn_tint = 2131099721;
    public static final int day_view_default_appointment_background = 2131099722;
    public static final int day_view_default_time_background = 2131099723;
    public static final int day_view_divider = 2131099724;
    public static final int day_view_hour = 2131099725;
    /**
     * The design_ group starts here at 2131099726; digits, letters and underscores all take part
     * in the comparison, so design_tint_password_toggle still sorts ahead of dim_ names since e
     * precedes i.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099726;
    public static final int design_error = 2131099727;
    public static final int design_fab_shadow_end_color = 2131099728;
    public static final int design_fab_shadow_mid_color = 2131099729;
    public static final int design_fab_shadow_start_color = 2131099730;
    public static final int design_fab_stroke_end_inner_color = 2131099731;
    public static final int design_fab_stroke_end_outer_color = 2131099732;
    public static final int design_fab_stroke_top_inner_color = 2131099733;
    public static final int design_fab_stroke_top_outer_color = 2131099734;
    public static final int design_snackbar_background_color = 2131099735;
    public static final int design_tint_password_toggle = 2131099736;
    public static final int dim_foreground_disabled_material_dark = 2131099737;
    public static final int dim_foreground_disabled_material_light = 2131099738;
    public static final int dim_foreground_material_dark = 2131099739;
    public static final int dim_foreground_material_light = 2131099740;
    public static final int edit_text_default = 2131099741;
    public static final int error_color_material = 2131099742;
    public static final int foreground_material_dark = 2131099743;
    public static final int foreground_material_light = 2131099744;
    public static final int greendark = 2131099745;
    public static final int greenlight = 2131099746;
    public static final int grey = 2131099747;
    public static final int highlighted_text_material_dark = 2131099748;
    public static final int highlighted_text_material_light = 2131099749;
    /**
     * The material_ names run from 2131099750 to 2131099761 and are ordered as text, not by the
     * number each one ends in.
     */
    public static final int material_blue_grey_800 = 2131099750;
    public static final int material_blue_grey_900 = 2131099751;
    public static final int material_blue_grey_950 = 2131099752;
    public static final int material_deep_teal_200 = 2131099753;
    public static final int material_deep_teal_500 = 2131099754;
    public static final int material_grey_100 = 2131099755;
    public static final int material_grey_300 = 2131099756;
    /**
     * material_grey_50 sits after material_grey_300 and before material_grey_600 because names
     * compare character by character, and 5 sorts after 3 but before 6; that is why it holds
     * 2131099757 rather than the lowest value in the group.
     */
    public static final int material_grey_50 = 2131099757;
    public static final int material_grey_600 = 2131099758;
    public static final int material_grey_800 = 2131099759;
    public static final int material_grey_850 = 2131099760;
    public static final int material_grey_900 = 2131099761;
    public static final int notification_action_color_filter = 2131099762;
    public static final int notification_icon_bg_color = 2131099763;
    public static final int notification_material_background_media_default_color = 2131099764;
    public static final int orangedark = 2131099765;
    public static final int orangelight = 2131099766;
    public static final int page_indicator = 2131099767;
    public static final int primary_dark_material_dark = 2131099768;
    public static final int primary_dark_material_light = 2131099769;
    public static final int primary_material_dark = 2131099770;
    public static final int primary_material_light = 2131099771;
    public static final int primary_text_default_material_dark = 2131099772;
    public static final int primary_text_default_material_light = 2131099773;
    public static final int primary_text_disabled_material_dark = 2131099774;
    public static final int primary_text_disabled_material_light = 2131099775;
    public static final int ripple_material_dark = 2131099776;
    public static final int ripple_material_light = 2131099777;
    public static final int secondary_text_default_material_dark = 2131099778;
    public static final int secondary_text_default_material_light = 2131099779;
    public static final int secondary_text_disabled_material_dark = 2131099780;
    public static final int secondary_text_disabled_material_light = 2131099781;
    /**
     * Inserting a name anywhere in this run while keeping the run unbroken would raise each later
     * value by one. Callers hold inlined copies, so any class compiled against the old numbers
     * keeps using them until it is recompiled.
     */
    public static final int seek_progress = 2131099782;
    public static final int seek_thumb = 2131099783;
    public static final int switch_thumb_disabled_material_dark = 2131099784;
    public static final int switch_thumb_disabled_material_light = 2131099785;
    public static final int switch_thumb_material_dark = 2131099786;
    public static final int switch_thumb_material_light = 2131099787;
    public static final int switch_thumb_normal_material_dark = 2131099788;
    public static final int switch_thumb_normal_material_light = 2131099789;
    public static final int text_border_focused = 2131099790;
    public static final int text_border_normal = 2131099791;
    public static final int text_border_pressed = 2131099792;
    public static final int text_normal = 2131099793;
    public static final int text_pressed = 2131099794;
    /**
     * toolbar precedes tooltip_ names since b sorts before t after the shared prefix tool, giving
     * 2131099795 before 2131099796 and 2131099797.
     */
    public static final int toolbar = 2131099795;
    public static final int tooltip_background_dark = 2131099796;
    public static final int tooltip_background_light = 2131099797;
    public static final int warning_color = 2131099798;
    public static final int warning_color_dark = 2131099799;
    public static final int warning_color_light = 2131099800;
    /**
     * white is 153 places after the first field, so 2131099648 + 153 = 2131099801.
     */
    public static final int white = 2131099801;
    /**
     * The ten zxing_ fields close the run at 2131099802 through 2131099811; the custom_ variants
     * sort ahead of the plain ones since c precedes p, r, s, t and v.
     */
    public static final int zxing_custom_possible_result_points = 2131099802;
    public static final int zxing_custom_result_view = 2131099803;
    public static final int zxing_custom_viewfinder_laser = 2131099804;
    public static final int zxing_custom_viewfinder_mask = 2131099805;
    public static final int zxing_possible_result_points = 2131099806;
    public static final int zxing_result_view = 2131099807;
    public static final int zxing_status_text = 2131099808;
    public static final int zxing_transparent = 2131099809;
    public static final int zxing_viewfinder_laser = 2131099810;
    /**
     * Highest value in the class; a constant appended after it that continues the run would take
     * 2131099812.
     */
    public static final int zxing_viewfinder_mask = 2131099811;
}
