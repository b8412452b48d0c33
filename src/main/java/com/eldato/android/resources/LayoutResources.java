/*
 * Declares 126 int constants, one per name, and nothing else: no methods, no instance state, no
 * order of calls to keep. Every value has the high 16 bits 0x7f0b, and the low 16 bits rise by
 * exactly one per field in declaration order, from 0x0000 on the first to 0x007d on the last.
 * Callers read the fields statically, as in LayoutResources.activity_home. Each field is static
 * final with a constant initializer, so it is a compile-time constant: javac copies the number
 * into each class that reads it, and a changed value here reaches those classes only once they are
 * recompiled.
 */
package com.eldato.android.resources;

/**
 * Being final, the class cannot be subclassed; with no declared constructor it still gets Java's
 * implicit public no-argument one, so it can be instantiated, but an instance holds nothing
 * because every field is static.
 */
public final class LayoutResources {
    /**
     * As an int, 0x7f0b0000 is 2131427328; the top bit is clear, so this and every later value
     * here is positive, and plain signed comparisons order them the same way as their hex forms.
     */
    public final static int abc_action_bar_title_item = 0x7f0b0000;
    public final static int abc_action_bar_up_container = 0x7f0b0001;
    public final static int abc_action_bar_view_list_nav_layout = 0x7f0b0002;
    public final static int abc_action_menu_item_layout = 0x7f0b0003;
    public final static int abc_action_menu_layout = 0x7f0b0004;
    public final static int abc_action_mode_bar = 0x7f0b0005;
    public final static int abc_action_mode_close_item_material = 0x7f0b0006;
    public final static int abc_activity_chooser_view = 0x7f0b0007;
    public final static int abc_activity_chooser_view_list_item = 0x7f0b0008;
    public final static int abc_alert_dialog_button_bar_material = 0x7f0b0009;
    public final static int abc_alert_dialog_material = 0x7f0b000a;
    public final static int abc_alert_dialog_title_material = 0x7f0b000b;
    public final static int abc_dialog_title_material = 0x7f0b000c;
    public final static int abc_expanded_menu_layout = 0x7f0b000d;
    public final static int abc_list_menu_item_checkbox = 0x7f0b000e;
    public final static int abc_list_menu_item_icon = 0x7f0b000f;
    public final static int abc_list_menu_item_layout = 0x7f0b0010;
    public final static int abc_list_menu_item_radio = 0x7f0b0011;
    public final static int abc_popup_menu_header_item_layout = 0x7f0b0012;
    public final static int abc_popup_menu_item_layout = 0x7f0b0013;
    /**
     * A value splits with a shift and a mask: for 0x7f0b0014, value >>> 16 gives 0x7f0b and value
     * & 0xFFFF gives 0x14, which is 20.
     */
    public final static int abc_screen_content_include = 0x7f0b0014;
    public final static int abc_screen_simple = 0x7f0b0015;
    public final static int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
    public final static int abc_screen_toolbar = 0x7f0b0017;
    public final static int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
    public final static int abc_search_view = 0x7f0b0019;
    public final static int abc_select_dialog_material = 0x7f0b001a;
    public final static int action_text = 0x7f0b001b;
    public final static int activity_document_image_activity = 0x7f0b001c;
    /**
     * The low half grows by one per field with no gaps, so subtracting abc_action_bar_title_item
     * gives a field's zero-based position: 0x7f0b001d − 0x7f0b0000 = 29, making activity_home the
     * 30th field.
     */
    public final static int activity_home = 0x7f0b001d;
    public final static int activity_image_annotater = 0x7f0b001e;
    public final static int activity_logon = 0x7f0b001f;
    public final static int activity_logon_preferences = 0x7f0b0020;
    public final static int activity_password_expired = 0x7f0b0021;
    public final static int alert_dialog_text_entry = 0x7f0b0022;
    public final static int calendar_drop_down_item = 0x7f0b0023;
    public final static int calendar_drop_down_title = 0x7f0b0024;
    public final static int component_checkbox = 0x7f0b0025;
    public final static int component_date_picker = 0x7f0b0026;
    public final static int component_date_time_picker = 0x7f0b0027;
    public final static int component_edit_text = 0x7f0b0028;
    public final static int component_file_upload_edit_text = 0x7f0b0029;
    public final static int component_image_view = 0x7f0b002a;
    public final static int component_spinner = 0x7f0b002b;
    public final static int component_text_view = 0x7f0b002c;
    public final static int component_time_picker = 0x7f0b002d;
    /**
     * Compile-time constants may appear as case labels, and since no two values in this class
     * repeat, any set of them can label cases in one switch without a duplicate-label compile
     * error.
     */
    public final static int day = 0x7f0b002e;
    public final static int design_bottom_navigation_item = 0x7f0b002f;
    public final static int design_bottom_sheet_dialog = 0x7f0b0030;
    public final static int design_layout_snackbar = 0x7f0b0031;
    public final static int design_layout_snackbar_include = 0x7f0b0032;
    public final static int design_layout_tab_icon = 0x7f0b0033;
    public final static int design_layout_tab_text = 0x7f0b0034;
    public final static int design_menu_item_action_area = 0x7f0b0035;
    public final static int design_navigation_item = 0x7f0b0036;
    public final static int design_navigation_item_header = 0x7f0b0037;
    public final static int design_navigation_item_separator = 0x7f0b0038;
    public final static int design_navigation_item_subheader = 0x7f0b0039;
    public final static int design_navigation_menu = 0x7f0b003a;
    public final static int design_navigation_menu_item = 0x7f0b003b;
    public final static int design_text_input_password_icon = 0x7f0b003c;
    /**
     * The low half 0x003d is 61, matching this field's zero-based place in the list.
     */
    public final static int dialog_gps_input = 0x7f0b003d;
    public final static int distance_entry_custom = 0x7f0b003e;
    public final static int distance_entry_point = 0x7f0b003f;
    public final static int event_item = 0x7f0b0040;
    public final static int field_action = 0x7f0b0041;
    public final static int forced_closed = 0x7f0b0042;
    public final static int generic_hour_list_item = 0x7f0b0043;
    public final static int gml_view = 0x7f0b0044;
    public final static int hour_list_item = 0x7f0b0045;
    public final static int list_item_column = 0x7f0b0046;
    public final static int list_item_l1 = 0x7f0b0047;
    public final static int list_item_l2 = 0x7f0b0048;
    public final static int list_item_region = 0x7f0b0049;
    public final static int list_item_region_l2 = 0x7f0b004a;
    public final static int map_balloon = 0x7f0b004b;
    public final static int month = 0x7f0b004c;
    /**
     * The high half 0x7f0b differs from the 0x7f0d, 0x7f0e and 0x7f0f used by IdResources,
     * RawResources and StringResources, so a value from this class never equals one from those,
     * and one int variable can hold any of them without ambiguity.
     */
    public final static int notification_action = 0x7f0b004d;
    public final static int notification_action_tombstone = 0x7f0b004e;
    public final static int notification_media_action = 0x7f0b004f;
    public final static int notification_media_cancel_action = 0x7f0b0050;
    public final static int notification_template_big_media = 0x7f0b0051;
    public final static int notification_template_big_media_custom = 0x7f0b0052;
    public final static int notification_template_big_media_narrow = 0x7f0b0053;
    public final static int notification_template_big_media_narrow_custom = 0x7f0b0054;
    public final static int notification_template_custom_big = 0x7f0b0055;
    public final static int notification_template_icon_group = 0x7f0b0056;
    public final static int notification_template_lines_media = 0x7f0b0057;
    public final static int notification_template_media = 0x7f0b0058;
    public final static int notification_template_media_custom = 0x7f0b0059;
    public final static int notification_template_part_chronometer = 0x7f0b005a;
    public final static int notification_template_part_time = 0x7f0b005b;
    /**
     * Referencing a name not declared here fails at compile time, so a removed or renamed field
     * shows up as a build error in each caller rather than as a wrong number at run time.
     */
    public final static int panel_app_console = 0x7f0b005c;
    public final static int panel_calendar = 0x7f0b005d;
    public final static int panel_cnf = 0x7f0b005e;
    public final static int panel_day_view_list = 0x7f0b005f;
    public final static int panel_details = 0x7f0b0060;
    public final static int panel_details_loading = 0x7f0b0061;
    public final static int panel_form_view = 0x7f0b0062;
    public final static int panel_generic_day_view_list = 0x7f0b0063;
    public final static int panel_graph = 0x7f0b0064;
    public final static int panel_image_picker_grid = 0x7f0b0065;
    public final static int panel_launcher_list = 0x7f0b0066;
    public final static int panel_list_preferences = 0x7f0b0067;
    public final static int panel_list_view = 0x7f0b0068;
    public final static int panel_list_view_table = 0x7f0b0069;
    public final static int panel_load_error = 0x7f0b006a;
    public final static int panel_map_v2 = 0x7f0b006b;
    public final static int panel_not_implemented = 0x7f0b006c;
    public final static int panel_zoom_controls = 0x7f0b006d;
    /**
     * pdf_layout has low half 0x006e, 110, and fifteen fields follow it up to 0x007d.
     */
    public final static int pdf_layout = 0x7f0b006e;
    public final static int select_dialog_item_material = 0x7f0b006f;
    public final static int select_dialog_multichoice_material = 0x7f0b0070;
    public final static int select_dialog_singlechoice_material = 0x7f0b0071;
    public final static int support_simple_spinner_dropdown_item = 0x7f0b0072;
    public final static int template_button = 0x7f0b0073;
    public final static int template_date_picker_spinner = 0x7f0b0074;
    public final static int template_time_picker_spinner = 0x7f0b0075;
    public final static int tooltip = 0x7f0b0076;
    public final static int two_line_detail = 0x7f0b0077;
    public final static int two_line_detail2 = 0x7f0b0078;
    public final static int two_line_list = 0x7f0b0079;
    public final static int two_line_list_warning = 0x7f0b007a;
    public final static int week = 0x7f0b007b;
    public final static int zxing_barcode_scanner = 0x7f0b007c;
    /**
     * Last field: 0x7d is 125, so the class holds 126 values, 0x7f0b0000 through 0x7f0b007d, or
     * 2131427328 through 2131427453 as ints; a field inserted mid-list would need every later
     * value moved up by one to keep the no-gap rule that the position arithmetic above relies on.
     */
    public final static int zxing_capture = 0x7f0b007d;
}
