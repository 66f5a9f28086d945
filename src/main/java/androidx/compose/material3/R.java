package androidx.compose.material3;

/**
 * Centralized class for references to all m3 resources.
 */
public final class R {
    private R() { }

    public static final class integer {

      // @integer/m3c_window_layout_in_display_cutout_mode
      public static int m3c_window_layout_in_display_cutout_mode = 2131099648;

      private integer() { }
    }

    public static final class string {

      // Content Descriptions
      // @string/m3c_bottom_sheet_dismiss_description
      public static int m3c_bottom_sheet_dismiss_description = 2131361878;

      // @string/m3c_dialog
      public static int m3c_dialog = 2131361913;

      // @string/m3c_search_bar_search
      public static int m3c_search_bar_search = 2131361917;

      // Date Picker
      // @string/m3c_date_picker_headline
      public static int m3c_date_picker_headline = 2131361890;
      // @string/m3c_date_picker_headline_description
      public static int m3c_date_picker_headline_description = 2131361891;
      // @string/m3c_date_picker_no_selection_description
      public static int m3c_date_picker_no_selection_description = 2131361893;
      // @string/m3c_date_picker_navigate_to_year_description
      public static int m3c_date_picker_navigate_to_year_description = 2131361892;

      // @string/m3c_date_picker_year_picker_pane_title
      public static int m3c_date_picker_year_picker_pane_title = 2131361904;

      // @string/m3c_date_picker_switch_to_next_month
      public static int m3c_date_picker_switch_to_next_month = 2131361899;

      // @string/m3c_date_picker_switch_to_previous_month
      public static int m3c_date_picker_switch_to_previous_month = 2131361900;

      // @string/m3c_date_picker_switch_to_input_mode
      public static int m3c_date_picker_switch_to_input_mode = 2131361898;

      // @string/m3c_date_picker_switch_to_calendar_mode
      public static int m3c_date_picker_switch_to_calendar_mode = 2131361896;

      // @string/m3c_date_picker_scroll_to_later_years
      public static int m3c_date_picker_scroll_to_later_years = 2131361895;

      // @string/m3c_date_picker_scroll_to_earlier_years
      public static int m3c_date_picker_scroll_to_earlier_years = 2131361894;

      // @string/m3c_date_picker_switch_to_year_selection
      public static int m3c_date_picker_switch_to_year_selection = 2131361901;

      // @string/m3c_date_picker_switch_to_day_selection
      public static int m3c_date_picker_switch_to_day_selection = 2131361897;

      // @string/m3c_date_picker_today_description
      public static int m3c_date_picker_today_description = 2131361903;

      // @string/m3c_date_picker_title
      public static int m3c_date_picker_title = 2131361902;

      // Date Input
      // @string/m3c_date_input_headline
      public static int m3c_date_input_headline = 2131361882;
      // @string/m3c_date_input_headline_description
      public static int m3c_date_input_headline_description = 2131361883;
      // @string/m3c_date_input_no_input_description
      public static int m3c_date_input_no_input_description = 2131361888;
      // @string/m3c_date_input_invalid_not_allowed
      public static int m3c_date_input_invalid_not_allowed = 2131361885;
      // @string/m3c_date_input_invalid_for_pattern
      public static int m3c_date_input_invalid_for_pattern = 2131361884;
      // @string/m3c_date_input_invalid_year_range
      public static int m3c_date_input_invalid_year_range = 2131361886;
      // @string/m3c_date_input_label
      public static int m3c_date_input_label = 2131361887;
      // @string/m3c_date_input_title
      public static int m3c_date_input_title = 2131361889;

      // Date Range Picker
      // @string/m3c_date_range_picker_title
      public static int m3c_date_range_picker_title = 2131361912;
      // @string/m3c_date_range_picker_start_headline
      public static int m3c_date_range_picker_start_headline = 2131361911;
      // @string/m3c_date_range_picker_end_headline
      public static int m3c_date_range_picker_end_headline = 2131361908;
      // @string/m3c_date_range_picker_day_in_range
      public static int m3c_date_range_picker_day_in_range = 2131361907;
      // @string/m3c_date_range_picker_scroll_to_next_month
      public static int m3c_date_range_picker_scroll_to_next_month = 2131361909;
      // @string/m3c_date_range_picker_scroll_to_previous_month
      public static int m3c_date_range_picker_scroll_to_previous_month = 2131361910;

      // Date Range Input
      // @string/m3c_date_range_input_title
      public static int m3c_date_range_input_title = 2131361906;
      // @string/m3c_date_range_input_invalid_range_input
      public static int m3c_date_range_input_invalid_range_input = 2131361905;

      // Snack Bar
      // @string/m3c_snackbar_dismiss
      public static int m3c_snackbar_dismiss = 2131361918;

      // Time Pickers
      // @string/m3c_time_picker_am
      public static int m3c_time_picker_am = 2131361920;
      // @string/m3c_time_picker_pm
      public static int m3c_time_picker_pm = 2131361931;
      // @string/m3c_time_picker_hour
      public static int m3c_time_picker_hour = 2131361921;
      // @string/m3c_time_picker_hour_24h_suffix
      public static int m3c_time_picker_hour_24h_suffix = 2131361922;
      // @string/m3c_time_picker_hour_suffix
      public static int m3c_time_picker_hour_suffix = 2131361924;
      // @string/m3c_time_picker_hour_text_field
      public static int m3c_time_picker_hour_text_field = 2131361925;
      // @string/m3c_time_picker_hour_selection
      public static int m3c_time_picker_hour_selection = 2131361923;
      // @string/m3c_time_picker_minute
      public static int m3c_time_picker_minute = 2131361926;
      // @string/m3c_time_picker_minute_text_field
      public static int m3c_time_picker_minute_text_field = 2131361929;
      // @string/m3c_time_picker_minute_suffix
      public static int m3c_time_picker_minute_suffix = 2131361928;
      // @string/m3c_time_picker_minute_selection
      public static int m3c_time_picker_minute_selection = 2131361927;
      // @string/m3c_time_picker_period_toggle_description
      public static int m3c_time_picker_period_toggle_description = 2131361930;

      // Suggestions Changed
      // @string/m3c_suggestions_available
      public static int m3c_suggestions_available = 2131361919;

      // Drop Down Menu
      // @string/m3c_dropdown_menu_expanded
      public static int m3c_dropdown_menu_expanded = 2131361915;
      // @string/m3c_dropdown_menu_collapsed
      public static int m3c_dropdown_menu_collapsed = 2131361914;
      // @string/m3c_dropdown_menu_toggle
      public static int m3c_dropdown_menu_toggle = 2131361916;

      // Tooltip
      // @string/m3c_tooltip_long_press_label
      public static int m3c_tooltip_long_press_label = 2131361932;
      // @string/m3c_tooltip_pane_description
      public static int m3c_tooltip_pane_description = 2131361933;

      // Bottom Sheet
      // @string/m3c_bottom_sheet_pane_title
      public static int m3c_bottom_sheet_pane_title = 2131361881;
      // @string/m3c_bottom_sheet_drag_handle_description
      public static int m3c_bottom_sheet_drag_handle_description = 2131361879;
      // @string/m3c_bottom_sheet_collapse_description
      public static int m3c_bottom_sheet_collapse_description = 2131361877;
      // @string/m3c_bottom_sheet_expand_description
      public static int m3c_bottom_sheet_expand_description = 2131361880;

      private string() { }
    }

    public static final class style {

      // Style
      // @style/EdgeToEdgeFloatingDialogTheme
      public static int EdgeToEdgeFloatingDialogTheme = 2131427329;
      // @style/EdgeToEdgeFloatingDialogWindowTheme
      public static int EdgeToEdgeFloatingDialogWindowTheme = 2131427330;

      private style() { }
    }
}
