package com.symbol.swipeassist;

/**
 * Constant storage of a part of resources consumed by SwipeAssist
 */
public final class R {
    public static final class string {
        public static final int swipeassist_select_fullscreen = 2131297543;
        public static final int swipeassist_swipe_to_close = 2131297544;
    }
    public static final class layout {
        public static final int swipeassist_fullscreen = 2130968644;
        public static final int swipeassist_idle_scan_button = 2130968645;
        public static final int swipeassist_select_overlay = 2130968646;
        public static final int swipeassist_selected_scan_button = 2130968647;
        public static final int swipeassist_triggered_scan_button = 2130968648;
    }
    public static final class integer {
        public static final int swipeassist_pre_scan_delay = 2131427391;
        public static final int swipeassist_fade_animation_duration = 2131427390;
        public static final int swipeassist_rotate_animation_duration = 2131427392;
        public static final int swipeassist_scan_button_fade = 2131427393;
        public static final int swipeassist_select_overlay_fade = 2131427394;
        public static final int swipeassist_slide_animation_duration = 2131427395;

        public static final int swipeassist_snap_back_animation_duration = 2131427396;
        public static final int swipeassist_snap_back_animation_duration_min = 2131427397;
    }
    public static final class id {
        public static final int background = 2131755266;
        public static final int barcode_image = 2131755269;
        public static final int container = 2131755265;
        public static final int curve = 2131755267;
        public static final int primary = 2131755268;
        public static final int swipe_to_close_image = 2131755270;
        public static final int swipe_to_close_label = 2131755271;

        public static final int hitzone_scan_button = 2131755272;
        public static final int idle_scan_button = 2131755273;
        public static final int idle_scan_button_image = 2131755274;

        public static final int select_overlay_container = 2131755275;
        public static final int select_overlay_left_dock = 2131755276;
        public static final int select_overlay_left_dock_line_container = 2131755277;
        public static final int select_overlay_left_dock_line = 2131755278;
        public static final int select_overlay_fullscreen = 2131755279;

        public static final int select_overlay_right_dock = 2131755280;
        public static final int select_overlay_right_dock_line_container = 2131755281;
        public static final int select_overlay_right_dock_line = 2131755282;

        public static final int selected_scan_button = 2131755283;
        public static final int selected_scan_button_image = 2131755284;

        public static final int triggered_scan_button = 2131755285;
    }
    public static final class drawable {
        public static final int full_screen_mode_barcode_close_icon = 2130837648;
        public static final int full_screen_mode_barcode_icon = 2130837649;
        public static final int full_screen_mode_expand_icon = 2130837650;
        public static final int ic_action_next_item = 2130837651;
        public static final int ic_action_previous_item = 2130837652;
        public static final int swipeassist_full_screen_idle = 2130837787;

        public static final int soft_trigger_barcode_bad = 2130837779;
        public static final int soft_trigger_barcode_good = 2130837780;
        public static final int soft_trigger_barcode_lg = 2130837781;
        public static final int soft_trigger_barcode_reg = 2130837782;

        public static final int swipeassist_hitzone_scan_button_shape = 2130837788;
        public static final int swipeassist_idle_scan_button_shape = 2130837789;
        public static final int swipeassist_selected_scan_button_shape = 2130837790;
        public static final int swipeassist_triggered_scan_button_shape = 2130837791;
    }
    public static final class dimen {
        public static final int swipeassist_hitzone_scan_button_size = 2131361933;
        public static final int swipeassist_idle_scan_button_size = 2131361934;
        public static final int swipeassist_selected_scan_button_size = 2131361942;

        public static final int swipeassist_full_screen_sliding_top_curve_height = 2131361932;
        public static final int swipeassist_scroll_start_minimum_move = 2131361941;
        public static final int swipeassist_scan_button_dock_offset = 2131361940;

        public static final int swipeassist_overlay_dock_width = 2131361939;
        public static final int swipeassist_overlay_dock_image_width = 2131361937;
        public static final int swipeassist_overlay_dock_height_padding = 2131361936;

        public static final int swipeassist_overlay_dock_active_line_width = 2131361935;
        public static final int swipeassist_overlay_dock_inactive_line_width = 2131361938;
    }
    public static final class color {
        public static final int swipeassist_background_select_overlay = 2131689591;
        public static final int swipeassist_default_theme_color = 2131689592;
        public static final int swipeassist_disallowed_dock = 2131689593;
        public static final int swipeassist_replaceable_pixel_color = 2131689594;
        public static final int swipeassist_text_full_screen = 2131689595;
        public static final int swipeassist_text_select_overlay = 2131689596;
    }
    public static final class anim {
        public static final int swipeassist_fade_in = 2131034132;
        public static final int swipeassist_rotation_clockwise = 2131034133;
        public static final int swipeassist_rotation_counterclockwise = 2131034134;
    }
}
