package com.norreren.calendarview;

public final class R {
	public static final class array {
		public static final int week_name = 0x7f090000;
	}
	public static final class color {
		public static final int blue_black = 0x7f070013;
		public static final int border_color = 0x7f070001;
		public static final int current_day_color = 0x7f07000b;
		public static final int date_background = 0x7f070005;
		public static final int day_color = 0x7f070006;
		public static final int even = 0x7f070000;
		public static final int green_black = 0x7f070014;
		public static final int inner_grid_color = 0x7f070007;
		public static final int prev_next_month_day_color = 0x7f070008;
		public static final int recordremindtext_color = 0x7f07000a;
		public static final int red = 0x7f070012;
		public static final int selectdeparment = 0x7f07000f;
		public static final int split_line_grey = 0x7f070010;
		public static final int sunday_saturday_color = 0x7f070004;
		public static final int sunday_saturday_prev_next_month_day_color = 0x7f07000e;
		public static final int text_color = 0x7f070009;
		public static final int today_background_color = 0x7f07000c;
		public static final int today_color = 0x7f07000d;
		public static final int translate = 0x7f070011;
		public static final int week_name = 0x7f070003;
		public static final int week_today = 0x7f070002;
	}
	public static final class dimen {
		public static final int action_size = 0x7f080006;
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
		public static final int calendar_border_margin = 0x7f080002;
		public static final int day_size = 0x7f080005;
		public static final int day_top_offset = 0x7f080007;
		public static final int weekname_margin = 0x7f080004;
		public static final int weekname_size = 0x7f080003;
	}
	public static final class drawable {
		public static final int back_border = 0x7f02007b;
		public static final int ic_launcher = 0x7f020123;
		public static final int left_arrow = 0x7f020192;
		public static final int order_btn_arrow_l = 0x7f0201ad;
		public static final int order_btn_arrow_r = 0x7f0201ae;
		public static final int order_msg = 0x7f0201b1;
		public static final int right_arrow = 0x7f0201f3;
	}
	public static final class id {
		public static final int action_settings = 0x7f0b02f5;
		public static final int date_operator_ll = 0x7f0b0127;
		public static final int date_text = 0x7f0b0128;
		public static final int monthDateView = 0x7f0b012c;
		public static final int next_month = 0x7f0b012b;
		public static final int prev_month = 0x7f0b012a;
		public static final int week_text = 0x7f0b0129;
	}
	public static final class layout {
		public static final int calendar_view = 0x7f03005d;
	}
	public static final class menu {
		public static final int main = 0x7f0e0000;
	}
	public static final class string {
		public static final int action_settings = 0x7f060001;
		public static final int app_name = 0x7f060000;
		public static final int hello_world = 0x7f060002;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;
		public static final int AppTheme = 0x7f0a0001;
		public static final int myschedule_current_month_tv = 0x7f0a0002;
	}
}
