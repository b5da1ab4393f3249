package com.belrazo.qrscanner;

public final class R {
    public static final class string {
        public static final int dencode_qrcode = 2131953068;
        public static final int encode_qrcode = 2131953112;
    }
    public static final class styleable {
        public static final int[] ViewfinderView = {2130968828, 2130968996, 2130969077, 2130969078, 2130969079, 2130969080, 2130969170, 2130969314, 2130969315};
        public static final int ViewfinderView_corner_color = 0;
        public static final int ViewfinderView_frame_color = 1;
        public static final int ViewfinderView_label_text = 2;
        public static final int ViewfinderView_label_text_color = 3;
        public static final int ViewfinderView_label_text_size = 4;
        public static final int ViewfinderView_laser_color = 5;
        public static final int ViewfinderView_mask_color = 6;
        public static final int ViewfinderView_result_color = 7;
        public static final int ViewfinderView_result_point_color = 8;
    }
    public static final class raw {
        public static final int beep = 2131886085;
    }
    public static final class mipmap {
        public static final int abc_ic_ab_back_mtrl_am_alpha = 2131689472;
        public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2131689473;
        public static final int head = 2131689474;
    }
    public static final class layout {
        public static final int activity_main = 2131558442;
    }
    public static final class id {
        public static final int auto_focus = 2131361917;
        public static final int decode = 2131362295;
        public static final int decode_failed = 2131362296;
        public static final int decode_succeeded = 2131362297;
        public static final int encode_failed = 2131362452;
        public static final int encode_succeeded = 2131362453;
        public static final int launch_product_query = 2131362844;
        public static final int qrcode_dencode = 2131363336;
        public static final int qrcode_encode = 2131363337;
        public static final int qrcode_img = 2131363338;
        public static final int quit = 2131363339;
        public static final int restart_preview = 2131363376;
        public static final int return_scan_result = 2131363377;
        public static final int search_book_contents_failed = 2131363441;
        public static final int search_book_contents_succeeded = 2131363442;
    }
    public static final class dimen {
        public static final int qrscanner_activity_horizontal_margin = 2131165717;
        public static final int qrscanner_activity_vertical_margin = 2131165718;
    }
    public static final class color {
        public static final int colorAccent = 2131099763;
        public static final int colorPrimary = 2131099764;
        public static final int colorPrimaryDark = 2131099765;
        public static final int corner_color = 2131099799;
        public static final int laser_color = 2131099875;
        public static final int result_point_color = 2131100408;
        public static final int result_view = 2131100409;
        public static final int viewfinder_frame = 2131100472;
        public static final int viewfinder_mask = 2131100473;
    }
    public static final class attr {
        public static final int corner_color = 2130968828;
        public static final int frame_color = 2130968996;
        public static final int label_text = 2130969077;
        public static final int label_text_color = 2130969078;
        public static final int label_text_size = 2130969079;
        public static final int laser_color = 2130969080;
        public static final int mask_color = 2130969170;
        public static final int result_color = 2130969314;
        public static final int result_point_color = 2130969315;
    }
}
