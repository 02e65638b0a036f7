package com.telrito.pioneer;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int splash_bg = 2130837514;
        public static int teal_200 = 2130837515;
        public static int teal_700 = 2130837516;
        public static int white = 2130837519;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int apps_24px = 2130968576;
        public static int arrow_back_24px = 2130968577;
        public static int arrow_drop_down_24px = 2130968582;
        public static int arrow_drop_up_24px = 2130968583;
        public static int backup_24px = 2130968578;
        public static int baseline_image_24 = 2130968579;
        public static int baseline_menu_24 = 2130968580;
        public static int close_24px = 2130968581;
        public static int delete_24px = 2130968584;
        public static int filter_alt_24px = 2130968585;
        public static int info_24px = 2130968593;
        public static int more_vert_24px = 2130968594;
        public static int outline_exit_to_app_24 = 2130968608;
        public static int preference_24px = 2130968609;
        public static int save_24px = 2130968610;
        public static int settings_24px = 2130968611;
        public static int sharp_add_24 = 2130968612;
        public static int sharp_subtract_24 = 2130968613;
        public static int tag_24px = 2130968614;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_monochrome = 2131230723;
        public static int ic_launcher_round = 2131230724;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131296259;
    }

    public static final class style {
        private style() {
        }

        public static int Splash_Theme = 2131361803;
        public static int Theme_Pioneer = 2131361809;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
    }
}
