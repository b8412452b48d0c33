/*
 * Holds seventeen int constants with consecutive literal values from 2130903040 to 2130903056,
 * listed in name order, a range that does not overlap the one in ColorIds. Each name ending in
 * _entry is followed directly by the matching _value name, so the two differ by exactly one. The
 * same holds for the front_light options and values, for example 2130903055 and 2130903056.
 */
package com.eldato.android.resources;

public final class PreferenceArrays
{
    public static final int country_codes = 2130903040;
    public static final int list_preference_limit_column_layout_entry = 2130903041;
    public static final int list_preference_limit_column_layout_value = 2130903042;
    public static final int list_preference_regions_per_row_entry = 2130903043;
    public static final int list_preference_regions_per_row_value = 2130903044;
    public static final int list_preference_rows_always_show_entry = 2130903045;
    public static final int list_preference_rows_always_show_value = 2130903046;
    public static final int logon_preference_barcode_entry = 2130903047;
    public static final int logon_preference_barcode_value = 2130903048;
    public static final int logon_preference_columns_style_entry = 2130903049;
    public static final int logon_preference_columns_style_value = 2130903050;
    public static final int logon_preference_form_factor_entry = 2130903051;
    public static final int logon_preference_form_factor_value = 2130903052;
    public static final int logon_preference_tcp_entry = 2130903053;
    public static final int logon_preference_tcp_value = 2130903054;
    public static final int preferences_front_light_options = 2130903055;
    public static final int preferences_front_light_values = 2130903056;
}
