package com.symbol.swipeassist;

public final class R {

    public static final class anim {
        public static final int swipeassist_fade_in = 0x7f050014;
        public static final int swipeassist_rotation_clockwise = 0x7f050015;
        public static final int swipeassist_rotation_counterclockwise = 0x7f050016;
    }

    public static final class color {
        public static final int swipeassist_background_select_overlay = 0x7f0f0077;
        public static final int swipeassist_default_theme_color = 0x7f0f0078;
        public static final int swipeassist_disallowed_dock = 0x7f0f0079;
        public static final int swipeassist_replaceable_pixel_color = 0x7f0f007a;
        public static final int swipeassist_text_full_screen = 0x7f0f007b;
        public static final int swipeassist_text_select_overlay = 0x7f0f007c;
    }

    public static final class dimen {
        public static final int swipeassist_full_screen_sliding_top_curve_height = 0x7f0a008c;
        public static final int swipeassist_hitzone_scan_button_size = 0x7f0a008d;
        public static final int swipeassist_idle_scan_button_size = 0x7f0a008e;
        public static final int swipeassist_overlay_dock_active_line_width = 0x7f0a008f;
        public static final int swipeassist_overlay_dock_height_padding = 0x7f0a0090;
        public static final int swipeassist_overlay_dock_image_width = 0x7f0a0091;
        public static final int swipeassist_overlay_dock_inactive_line_width = 0x7f0a0092;
        public static final int swipeassist_overlay_dock_width = 0x7f0a0093;
        public static final int swipeassist_scan_button_dock_offset = 0x7f0a0094;
        public static final int swipeassist_scroll_start_minimum_move = 0x7f0a0095;
        public static final int swipeassist_selected_scan_button_size = 0x7f0a0096;
    }

    public static final class drawable {
        public static final int full_screen_mode_barcode_close_icon = 0x7f020090;
        public static final int full_screen_mode_barcode_icon = 0x7f020091;
        public static final int full_screen_mode_expand_icon = 0x7f020092;
        public static final int ic_action_next_item = 0x7f020093;
        public static final int ic_action_previous_item = 0x7f020094;
        public static final int soft_trigger_barcode_bad = 0x7f020113;
        public static final int soft_trigger_barcode_good = 0x7f020114;
        public static final int soft_trigger_barcode_lg = 0x7f020115;
        public static final int soft_trigger_barcode_reg = 0x7f020116;
        public static final int swipeassist_full_screen_idle = 0x7f02011b;
        public static final int swipeassist_hitzone_scan_button_shape = 0x7f02011c;
        public static final int swipeassist_idle_scan_button_shape = 0x7f02011d;
        public static final int swipeassist_selected_scan_button_shape = 0x7f02011e;
        public static final int swipeassist_triggered_scan_button_shape = 0x7f02011f;
    }

    public static final class id {
        public static final int background = 0x7f10010c;
        public static final int barcode_image = 0x7f10010f;
        public static final int container = 0x7f10010b;
        public static final int curve = 0x7f10010d;
        public static final int hitzone_scan_button = 0x7f100112;
        public static final int idle_scan_button = 0x7f100113;
        public static final int idle_scan_button_image = 0x7f100114;
        public static final int primary = 0x7f10010e;
        public static final int select_overlay_container = 0x7f100115;
        public static final int select_overlay_fullscreen = 0x7f100119;
        public static final int select_overlay_left_dock = 0x7f100116;
        public static final int select_overlay_left_dock_line = 0x7f100118;
        public static final int select_overlay_left_dock_line_container = 0x7f100117;
        public static final int select_overlay_right_dock = 0x7f10011a;
        public static final int select_overlay_right_dock_line = 0x7f10011c;
        public static final int select_overlay_right_dock_line_container = 0x7f10011b;
        public static final int selected_scan_button = 0x7f10011d;
        public static final int selected_scan_button_image = 0x7f10011e;
        public static final int swipe_to_close_image = 0x7f100110;
        public static final int swipe_to_close_label = 0x7f100111;
        public static final int triggered_scan_button = 0x7f10011f;
    }

    public static final class integer {
        public static final int swipeassist_fade_animation_duration = 0x7f0b003e;
        public static final int swipeassist_pre_scan_delay = 0x7f0b003f;
        public static final int swipeassist_rotate_animation_duration = 0x7f0b0040;
        public static final int swipeassist_scan_button_fade = 0x7f0b0041;
        public static final int swipeassist_select_overlay_fade = 0x7f0b0042;
        public static final int swipeassist_slide_animation_duration = 0x7f0b0043;
        public static final int swipeassist_snap_back_animation_duration = 0x7f0b0044;
        public static final int swipeassist_snap_back_animation_duration_min = 0x7f0b0045;
    }

    public static final class layout {
        public static final int swipeassist_fullscreen = 0x7f040046;
        public static final int swipeassist_idle_scan_button = 0x7f040047;
        public static final int swipeassist_select_overlay = 0x7f040048;
        public static final int swipeassist_selected_scan_button = 0x7f040049;
        public static final int swipeassist_triggered_scan_button = 0x7f04004a;
    }

    public static final class string {
        public static final int swipeassist_select_fullscreen = 0x7f090507;
        public static final int swipeassist_swipe_to_close = 0x7f090508;
    }
}
