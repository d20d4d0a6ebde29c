package kg.sdk.cms.resource;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int kg_cms__bg_toast = 0x7f08012e;
        public static int kg_cms__popup_bg = 0x7f08013d;
        public static int kg_cms__popup_title_bg = 0x7f08013e;
        public static int kg_cms__gift_title_bg = 0x7f080137;
        public static int kg_cms__game_activity = 0x7f080136;
        public static int kg_cms__wechat = 0x7f080149;
        public static int kg_cms__alipay = 0x7f08012d;
        public static int kg_cms__tab_off_1_left = 0x7f080141;
        public static int kg_cms__tab_off_1_right = 0x7f080142;
        public static int kg_cms__tab_off_2_left = 0x7f080143;
        public static int kg_cms__tab_off_2_right = 0x7f080144;
        public static int kg_cms__tab_on_1_left = 0x7f080145;
        public static int kg_cms__tab_on_1_right = 0x7f080146;
        public static int kg_cms__tab_on_2_left = 0x7f080147;
        public static int kg_cms__tab_on_2_right = 0x7f080148;
        public static int kg_cms__btn_close_2 = 0x7f080132;
        public static int kg_cms__btn_red = 0x7f080134;
        public static int kg_cms__btn_blue = 0x7f080130;
        public static int kg_cms__gold_coin = 0x7f080138;
        public static int kg_cms__gold_count_bg = 0x7f080139;
        public static int kg_cms__btn_close = 0x7f080131;
        public static int kg_cms__icon_small_gift_bg = 0x7f08013c;
        public static int kg_cms__icon_pay_channel_bg = 0x7f08013b;
        public static int kg_cms__icon_game_activity_bg = 0x7f08013a;
        public static int kg_cms__btn_share = 0x7f080135;
        public static int kg_cms__small_gift = 0x7f080140;
        public static int kg_cms__btn_back = 0x7f08012f;
        public static int kg_cms__btn_popup_close = 0x7f080133;
        public static int kg_cms__red_point = 0x7f08013f;
    }

    public static final class color {
        private color() {
        }

        public static int kg_cms__gift_window_title = 0x7f0600b1;
        public static int kg_cms__tab_text_selected = 0x7f0600b3;
        public static int kg_cms__tab_text_no_selected = 0x7f0600b2;
        public static int kg_cms__back_translucent = 0x7f0600b0;
    }
}
