/*
 * Declares 246 int constants, one per name, with no methods or instance state, read statically as
 * in StringResources.app_name. Every value has the high 16 bits 0x7f0f, and the low 16 bits
 * strictly rise in declaration order from 0x0000 to 0x00ff. Unlike the layout constants, the low
 * halves skip ten numbers along the way, so a field's value minus the first value is not always
 * its position in the list. Each field is a compile-time constant that javac copies into the
 * classes reading it, so an edited number reaches them only after they are recompiled.
 */
package com.eldato.android.resources;

/**
 * final blocks subclasses; the implicit public no-argument constructor still exists, but instances
 * carry no data since all 246 fields are static.
 */
public final class StringResources {
    /**
     * The first value, 0x7f0f0000, is 2131689472 as an int; the top bit is clear, so every value
     * here is positive and signed comparison gives the same order as the hex. Through
     * day_name_format the low half equals the zero-based position, 0x005d being 93.
     */
    public final static int abc_action_bar_home_description = 0x7f0f0000;
    public final static int abc_action_bar_home_description_format = 0x7f0f0001;
    public final static int abc_action_bar_home_subtitle_description_format = 0x7f0f0002;
    public final static int abc_action_bar_up_description = 0x7f0f0003;
    public final static int abc_action_menu_overflow_description = 0x7f0f0004;
    public final static int abc_action_mode_done = 0x7f0f0005;
    public final static int abc_activity_chooser_view_see_all = 0x7f0f0006;
    public final static int abc_activitychooserview_choose_application = 0x7f0f0007;
    public final static int abc_capital_off = 0x7f0f0008;
    public final static int abc_capital_on = 0x7f0f0009;
    public final static int abc_font_family_body_1_material = 0x7f0f000a;
    public final static int abc_font_family_body_2_material = 0x7f0f000b;
    public final static int abc_font_family_button_material = 0x7f0f000c;
    public final static int abc_font_family_caption_material = 0x7f0f000d;
    public final static int abc_font_family_display_1_material = 0x7f0f000e;
    public final static int abc_font_family_display_2_material = 0x7f0f000f;
    public final static int abc_font_family_display_3_material = 0x7f0f0010;
    public final static int abc_font_family_display_4_material = 0x7f0f0011;
    public final static int abc_font_family_headline_material = 0x7f0f0012;
    public final static int abc_font_family_menu_material = 0x7f0f0013;
    public final static int abc_font_family_subhead_material = 0x7f0f0014;
    public final static int abc_font_family_title_material = 0x7f0f0015;
    public final static int abc_search_hint = 0x7f0f0016;
    public final static int abc_searchview_description_clear = 0x7f0f0017;
    public final static int abc_searchview_description_query = 0x7f0f0018;
    public final static int abc_searchview_description_search = 0x7f0f0019;
    public final static int abc_searchview_description_submit = 0x7f0f001a;
    public final static int abc_searchview_description_voice = 0x7f0f001b;
    public final static int abc_shareactionprovider_share_with = 0x7f0f001c;
    public final static int abc_shareactionprovider_share_with_application = 0x7f0f001d;
    public final static int abc_toolbar_collapse_description = 0x7f0f001e;
    public final static int accept = 0x7f0f001f;
    /**
     * The high half 0x7f0f separates these values from those in IdResources, LayoutResources and
     * RawResources, so value >>> 16 on any of these ints yields 0x7f0f.
     */
    public final static int app_name = 0x7f0f0020;
    public final static int appbar_scrolling_view_behavior = 0x7f0f0021;
    public final static int bookmark_picker_name = 0x7f0f0022;
    public final static int bottom_sheet_behavior = 0x7f0f0023;
    public final static int button_add_calendar = 0x7f0f0024;
    public final static int button_add_contact = 0x7f0f0025;
    public final static int button_book_search = 0x7f0f0026;
    public final static int button_cancel = 0x7f0f0027;
    public final static int button_custom_product_search = 0x7f0f0028;
    public final static int button_dial = 0x7f0f0029;
    public final static int button_email = 0x7f0f002a;
    public final static int button_get_directions = 0x7f0f002b;
    public final static int button_mms = 0x7f0f002c;
    public final static int button_ok = 0x7f0f002d;
    public final static int button_open_browser = 0x7f0f002e;
    /**
     * Inside the first run, arithmetic on values is exact: button_product_search −
     * button_add_calendar = 0x2f − 0x24 = 11, and the field sits eleven places below it.
     */
    public final static int button_product_search = 0x7f0f002f;
    public final static int button_search_book_contents = 0x7f0f0030;
    public final static int button_share_app = 0x7f0f0031;
    public final static int button_share_bookmark = 0x7f0f0032;
    public final static int button_share_by_email = 0x7f0f0033;
    public final static int button_share_by_sms = 0x7f0f0034;
    public final static int button_share_clipboard = 0x7f0f0035;
    public final static int button_share_contact = 0x7f0f0036;
    public final static int button_show_map = 0x7f0f0037;
    public final static int button_sms = 0x7f0f0038;
    public final static int button_web_search = 0x7f0f0039;
    public final static int button_wifi = 0x7f0f003a;
    public final static int cancel = 0x7f0f003b;
    public final static int cannot_open_buffer = 0x7f0f003c;
    public final static int cannot_open_document = 0x7f0f003d;
    /**
     * Names are taken exactly as declared, uppercase segments included; Java identifiers are
     * case-sensitive, so cannot_open_document_reason would not compile against this field.
     */
    public final static int cannot_open_document_Reason = 0x7f0f003e;
    public final static int cannot_open_file_Path = 0x7f0f003f;
    public final static int character_counter_pattern = 0x7f0f0040;
    public final static int choose_value = 0x7f0f0041;
    public final static int common_google_play_services_enable_button = 0x7f0f0042;
    public final static int common_google_play_services_enable_text = 0x7f0f0043;
    public final static int common_google_play_services_enable_title = 0x7f0f0044;
    public final static int common_google_play_services_install_button = 0x7f0f0045;
    public final static int common_google_play_services_install_text = 0x7f0f0046;
    public final static int common_google_play_services_install_title = 0x7f0f0047;
    /**
     * A value splits with a shift and a mask: 0x7f0f0048 >>> 16 is 0x7f0f, and 0x7f0f0048 & 0xFFFF
     * is 0x48, or 72.
     */
    public final static int common_google_play_services_notification_ticker = 0x7f0f0048;
    public final static int common_google_play_services_unknown_issue = 0x7f0f0049;
    public final static int common_google_play_services_unsupported_text = 0x7f0f004a;
    public final static int common_google_play_services_update_button = 0x7f0f004b;
    public final static int common_google_play_services_update_text = 0x7f0f004c;
    public final static int common_google_play_services_update_title = 0x7f0f004d;
    public final static int common_google_play_services_updating_text = 0x7f0f004e;
    public final static int common_google_play_services_wear_update_text = 0x7f0f004f;
    public final static int common_open_on_phone = 0x7f0f0050;
    public final static int common_signin_button_text = 0x7f0f0051;
    public final static int common_signin_button_text_long = 0x7f0f0052;
    public final static int contents_contact = 0x7f0f0053;
    public final static int contents_email = 0x7f0f0054;
    public final static int contents_location = 0x7f0f0055;
    public final static int contents_phone = 0x7f0f0056;
    public final static int contents_sms = 0x7f0f0057;
    public final static int contents_text = 0x7f0f0058;
    public final static int copied_to_clipboard = 0x7f0f0059;
    public final static int copy = 0x7f0f005a;
    public final static int copy_text = 0x7f0f005b;
    public final static int copy_text_to_the_clipboard = 0x7f0f005c;
    public final static int day_name_format = 0x7f0f005d;
    /**
     * First break in the sequence: the low half jumps from 0x005d to 0x005f, and no field here
     * holds 0x7f0f005e. From this line on, value minus 0x7f0f0000 exceeds the zero-based position
     * by at least one: delete is 0x5f, 95, at position 94.
     */
    public final static int delete = 0x7f0f005f;
    public final static int dismiss = 0x7f0f0060;
    /**
     * The trailing underscore is part of the identifier, as with searching_ below, and every
     * caller must spell it.
     */
    public final static int document_has_changes_save_them_ = 0x7f0f0061;
    public final static int done_button = 0x7f0f0062;
    public final static int draw_annotation = 0x7f0f0063;
    public final static int edit_annotations = 0x7f0f0064;
    public final static int enter_password = 0x7f0f0065;
    public final static int entering_reflow_mode = 0x7f0f0066;
    public final static int fcm_fallback_notification_channel_label = 0x7f0f0067;
    public final static int fill_out_text_field = 0x7f0f0068;
    /**
     * Second break: 0x7f0f0069 is skipped, so format_currently_not_supported, 0x6a or 106, sits at
     * position 104 and the offset grows to two.
     */
    public final static int format_currently_not_supported = 0x7f0f006a;
    /**
     * Five values, 0x006b to 0x006f, are skipped before this field; guidance_string is 0x70, 112,
     * at position 105, an offset of seven. Code that needs the nth string has to index a list of
     * these fields rather than add n to the first value.
     */
    public final static int guidance_string = 0x7f0f0070;
    public final static int hello = 0x7f0f0071;
    public final static int highlight = 0x7f0f0072;
    public final static int history_clear_one_history_text = 0x7f0f0073;
    public final static int history_clear_text = 0x7f0f0074;
    public final static int history_email_title = 0x7f0f0075;
    public final static int history_empty = 0x7f0f0076;
    public final static int history_empty_detail = 0x7f0f0077;
    public final static int history_send = 0x7f0f0078;
    public final static int history_title = 0x7f0f0079;
    public final static int ink = 0x7f0f007a;
    public final static int invalid_date = 0x7f0f007b;
    public final static int leaving_reflow_mode = 0x7f0f007c;
    public final static int light = 0x7f0f007d;
    public final static int logo_message = 0x7f0f007e;
    /**
     * 0x7f0f007f is skipped, so the low half steps from 0x7e to 0x80; menu_encode_mecard, 128, is
     * at position 120, an offset of eight.
     */
    public final static int menu_encode_mecard = 0x7f0f0080;
    public final static int menu_encode_vcard = 0x7f0f0081;
    public final static int menu_help = 0x7f0f0082;
    public final static int menu_history = 0x7f0f0083;
    public final static int menu_settings = 0x7f0f0084;
    public final static int menu_share = 0x7f0f0085;
    public final static int month_name_format = 0x7f0f0086;
    /**
     * From menu_encode_mecard to print_failed, 0x80 to 0xdb, the 92 fields have no gaps, so the
     * offset stays at eight throughout; more, 0x87 or 135, is at position 127.
     */
    public final static int more = 0x7f0f0087;
    public final static int msg_bulk_mode_scanned = 0x7f0f0088;
    public final static int msg_camera_framework_bug = 0x7f0f0089;
    public final static int msg_default_format = 0x7f0f008a;
    public final static int msg_default_meta = 0x7f0f008b;
    public final static int msg_default_mms_subject = 0x7f0f008c;
    public final static int msg_default_status = 0x7f0f008d;
    public final static int msg_default_time = 0x7f0f008e;
    public final static int msg_default_type = 0x7f0f008f;
    public final static int msg_encode_contents_failed = 0x7f0f0090;
    public final static int msg_error = 0x7f0f0091;
    public final static int msg_google_books = 0x7f0f0092;
    public final static int msg_google_product = 0x7f0f0093;
    public final static int msg_intent_failed = 0x7f0f0094;
    public final static int msg_invalid_value = 0x7f0f0095;
    public final static int msg_redirect = 0x7f0f0096;
    public final static int msg_sbc_book_not_searchable = 0x7f0f0097;
    public final static int msg_sbc_failed = 0x7f0f0098;
    public final static int msg_sbc_no_page_returned = 0x7f0f0099;
    public final static int msg_sbc_page = 0x7f0f009a;
    public final static int msg_sbc_results = 0x7f0f009b;
    public final static int msg_sbc_searching_book = 0x7f0f009c;
    public final static int msg_sbc_snippet_unavailable = 0x7f0f009d;
    public final static int msg_share_explanation = 0x7f0f009e;
    public final static int msg_share_text = 0x7f0f009f;
    /**
     * All 246 values differ, because each is larger than the one before, so any of them can share
     * one switch as case labels without a duplicate-label compile error.
     */
    public final static int msg_sure = 0x7f0f00a0;
    public final static int msg_unmount_usb = 0x7f0f00a1;
    /**
     * Short names such as no and yes are legal identifiers since neither is a Java keyword; no is
     * 0xa2, 162 above the first value.
     */
    public final static int no = 0x7f0f00a2;
    public final static int no_further_occurrences_found = 0x7f0f00a3;
    public final static int no_media_hint = 0x7f0f00a4;
    public final static int no_media_warning = 0x7f0f00a5;
    public final static int no_text_selected = 0x7f0f00a6;
    public final static int not_supported = 0x7f0f00a7;
    public final static int nothing_to_save = 0x7f0f00a8;
    public final static int okay = 0x7f0f00a9;
    public final static int outline_title = 0x7f0f00aa;
    public final static int overlay_logo_contentdescription = 0x7f0f00ab;
    public final static int parent_directory = 0x7f0f00ac;
    public final static int password_toggle_content_description = 0x7f0f00ad;
    public final static int path_password_eye = 0x7f0f00ae;
    public final static int path_password_eye_mask_strike_through = 0x7f0f00af;
    public final static int path_password_eye_mask_visible = 0x7f0f00b0;
    public final static int path_password_strike_through = 0x7f0f00b1;
    public final static int picker_title_App_Ver_Dir = 0x7f0f00b2;
    public final static int preferences_actions_title = 0x7f0f00b3;
    public final static int preferences_auto_focus_title = 0x7f0f00b4;
    public final static int preferences_auto_open_web_title = 0x7f0f00b5;
    public final static int preferences_bulk_mode_summary = 0x7f0f00b6;
    public final static int preferences_bulk_mode_title = 0x7f0f00b7;
    public final static int preferences_copy_to_clipboard_title = 0x7f0f00b8;
    public final static int preferences_custom_product_search_summary = 0x7f0f00b9;
    public final static int preferences_custom_product_search_title = 0x7f0f00ba;
    /**
     * Identifiers may hold digits after the first character, as in 1D and PDF417 here; to the
     * compiler these are ordinary names like any other.
     */
    public final static int preferences_decode_1D_industrial_title = 0x7f0f00bb;
    public final static int preferences_decode_1D_product_title = 0x7f0f00bc;
    public final static int preferences_decode_Aztec_title = 0x7f0f00bd;
    public final static int preferences_decode_Data_Matrix_title = 0x7f0f00be;
    public final static int preferences_decode_PDF417_title = 0x7f0f00bf;
    public final static int preferences_decode_QR_title = 0x7f0f00c0;
    public final static int preferences_device_bug_workarounds_title = 0x7f0f00c1;
    public final static int preferences_disable_barcode_scene_mode_title = 0x7f0f00c2;
    public final static int preferences_disable_continuous_focus_summary = 0x7f0f00c3;
    public final static int preferences_disable_continuous_focus_title = 0x7f0f00c4;
    public final static int preferences_disable_exposure_title = 0x7f0f00c5;
    public final static int preferences_disable_metering_title = 0x7f0f00c6;
    /**
     * The values are plain ints, so they compare with == and, boxed to Integer, work as map keys;
     * preferences_front_light_auto is 0xc7, 199.
     */
    public final static int preferences_front_light_auto = 0x7f0f00c7;
    public final static int preferences_front_light_off = 0x7f0f00c8;
    public final static int preferences_front_light_on = 0x7f0f00c9;
    public final static int preferences_front_light_summary = 0x7f0f00ca;
    public final static int preferences_front_light_title = 0x7f0f00cb;
    public final static int preferences_general_title = 0x7f0f00cc;
    public final static int preferences_invert_scan_summary = 0x7f0f00cd;
    public final static int preferences_invert_scan_title = 0x7f0f00ce;
    public final static int preferences_name = 0x7f0f00cf;
    public final static int preferences_orientation_title = 0x7f0f00d0;
    public final static int preferences_play_beep_title = 0x7f0f00d1;
    public final static int preferences_remember_duplicates_summary = 0x7f0f00d2;
    public final static int preferences_remember_duplicates_title = 0x7f0f00d3;
    public final static int preferences_result_title = 0x7f0f00d4;
    public final static int preferences_scanning_title = 0x7f0f00d5;
    public final static int preferences_search_country = 0x7f0f00d6;
    public final static int preferences_supplemental_summary = 0x7f0f00d7;
    public final static int preferences_supplemental_title = 0x7f0f00d8;
    public final static int preferences_vibrate_title = 0x7f0f00d9;
    public final static int print = 0x7f0f00da;
    public final static int print_failed = 0x7f0f00db;
    /**
     * 0x7f0f00dc is skipped; result_address_book, 0xdd or 221, is at position 212, an offset of
     * nine.
     */
    public final static int result_address_book = 0x7f0f00dd;
    public final static int result_calendar = 0x7f0f00de;
    public final static int result_email_address = 0x7f0f00df;
    public final static int result_geo = 0x7f0f00e0;
    public final static int result_isbn = 0x7f0f00e1;
    public final static int result_product = 0x7f0f00e2;
    public final static int result_sms = 0x7f0f00e3;
    public final static int result_tel = 0x7f0f00e4;
    public final static int result_text = 0x7f0f00e5;
    public final static int result_uri = 0x7f0f00e6;
    public final static int result_wifi = 0x7f0f00e7;
    public final static int rotate = 0x7f0f00e8;
    public final static int save = 0x7f0f00e9;
    public final static int sbc_name = 0x7f0f00ea;
    public final static int search = 0x7f0f00eb;
    public final static int search_backwards = 0x7f0f00ec;
    public final static int search_document = 0x7f0f00ed;
    public final static int search_forwards = 0x7f0f00ee;
    public final static int search_menu_title = 0x7f0f00ef;
    public final static int searching_ = 0x7f0f00f0;
    public final static int select = 0x7f0f00f1;
    public final static int select_text = 0x7f0f00f2;
    public final static int status_bar_notification_info_overflow = 0x7f0f00f3;
    public final static int strike_out = 0x7f0f00f4;
    /**
     * Last break: 0x7f0f00f5 is skipped, so text_not_found, 0xf6 or 246, is at position 236 and
     * the offset reaches its final ten.
     */
    public final static int text_not_found = 0x7f0f00f6;
    public final static int toggle_links = 0x7f0f00f7;
    public final static int toggle_reflow_mode = 0x7f0f00f8;
    public final static int underline = 0x7f0f00f9;
    public final static int wifi_changing_network = 0x7f0f00fa;
    public final static int yes = 0x7f0f00fb;
    public final static int zxing_app_name = 0x7f0f00fc;
    public final static int zxing_button_ok = 0x7f0f00fd;
    public final static int zxing_msg_camera_framework_bug = 0x7f0f00fe;
    /**
     * Last field: 0xff is 255, giving 2131689727 as an int, at position 245, so the 256 low halves
     * 0x00 to 0xff cover 246 fields plus the ten skipped values. Within any run between two
     * breaks, such as 0xf6 to 0xff, consecutive fields still differ by exactly one.
     */
    public final static int zxing_msg_default_status = 0x7f0f00ff;
}
