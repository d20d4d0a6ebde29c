package com.lorlabex.ui.account;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static int kg_ui_account__bind_and_unbind_item_margin_ver = 2131165447;
        public static int kg_ui_account__kg_account_list_item_padding_hor = 2131165448;
        public static int kg_ui_account__kg_role_avatar_margin = 2131165449;
        public static int kg_ui_account__kg_role_item_margin_hor = 2131165450;
        public static int kg_ui_account__kg_role_item_top_margin = 2131165451;

        private dimen() {
        }
    }

    public static final class id {
        public static int kg_ui_account__btn_container = 2131362257;
        public static int kg_ui_account__content_area = 2131362258;
        public static int kg_ui_account__keep_login = 2131362259;
        public static int kg_ui_account__keep_login_text = 2131362260;
        public static int kg_ui_account__kg_account_and_arrow = 2131362261;
        public static int kg_ui_account__kg_avatar = 2131362262;
        public static int kg_ui_account__logo_and_lorlabex = 2131362263;
        public static int kg_ui_account__one_key_binding = 2131362264;
        public static int kg_ui_account__other_platform = 2131362265;
        public static int kg_ui_account__other_platform_top_divider = 2131362266;
        public static int kg_ui_account__role_avatar = 2131362267;
        public static int kg_ui_account__role_count = 2131362268;
        public static int kg_ui_account__role_king = 2131362269;
        public static int kg_ui_account__role_level = 2131362270;
        public static int kg_ui_account__role_name = 2131362271;
        public static int kg_ui_account__start_new_game = 2131362272;
        public static int kg_ui_account__switch_account_hint = 2131362273;
        public static int kg_ui_account__tips = 2131362274;
        public static int kg_ui_account__tips_bg = 2131362275;
        public static int kg_ui_account__tips_dot_def = 2131362276;
        public static int kg_ui_account__tips_dot_second = 2131362277;

        private id() {
        }
    }

    public static final class string {
        public static int kg_ui_account__account = 2131821227;
        public static int kg_ui_account__account_bind_hint = 2131821228;
        public static int kg_ui_account__account_bind_or_unbind = 2131821229;
        public static int kg_ui_account__account_manager = 2131821230;
        public static int kg_ui_account__bind = 2131821231;
        public static int kg_ui_account__bind_current_role = 2131821232;
        public static int kg_ui_account__bind_failed = 2131821233;
        public static int kg_ui_account__bind_failed_hint = 2131821234;
        public static int kg_ui_account__bind_kg_account = 2131821235;
        public static int kg_ui_account__bind_succeed = 2131821236;
        public static int kg_ui_account__cancel = 2131821237;
        public static int kg_ui_account__cancel_keep_login_status_hint = 2131821238;
        public static int kg_ui_account__cancel_login_status = 2131821239;
        public static int kg_ui_account__cannot_switch = 2131821240;
        public static int kg_ui_account__closed = 2131821241;
        public static int kg_ui_account__confirm = 2131821242;
        public static int kg_ui_account__contact_customer_service = 2131821243;
        public static int kg_ui_account__contact_the_game_moderator = 2131821244;
        public static int kg_ui_account__current_account_already_login = 2131821245;
        public static int kg_ui_account__current_account_in_use_and_cannot_delete = 2131821246;
        public static int kg_ui_account__current_account_invalid_and_please_login_again = 2131821247;
        public static int kg_ui_account__current_account_invalid_and_switch_to_recently_login = 2131821248;
        public static int kg_ui_account__delete_succeed = 2131821249;
        public static int kg_ui_account__dot = 2131821250;
        public static int kg_ui_account__faq = 2131821251;
        public static int kg_ui_account__fb_account = 2131821252;
        public static int kg_ui_account__google_account = 2131821253;
        public static int kg_ui_account__having_been_bound = 2131821254;
        public static int kg_ui_account__keep_login = 2131821255;
        public static int kg_ui_account__keep_login_status = 2131821256;
        public static int kg_ui_account__keep_login_status_failed_hint = 2131821257;
        public static int kg_ui_account__king = 2131821258;
        public static int kg_ui_account__level = 2131821259;
        public static int kg_ui_account__login = 2131821260;
        public static int kg_ui_account__login_invalid_and_hide_account = 2131821261;
        public static int kg_ui_account__login_more_account = 2131821262;
        public static int kg_ui_account__name = 2131821263;
        public static int kg_ui_account__no_bound_roles = 2131821264;
        public static int kg_ui_account__not_bound = 2131821265;
        public static int kg_ui_account__not_open_keep_login_status = 2131821266;
        public static int kg_ui_account__not_switch_this_role = 2131821267;
        public static int kg_ui_account__one_key_bind_failed_hint = 2131821268;
        public static int kg_ui_account__one_key_binding = 2131821269;
        public static int kg_ui_account__open = 2131821270;
        public static int kg_ui_account__open_keep_login_hint = 2131821271;
        public static int kg_ui_account__open_keep_login_status = 2131821272;
        public static int kg_ui_account__open_succeed = 2131821273;
        public static int kg_ui_account__other_platform_account = 2131821274;
        public static int kg_ui_account__refresh = 2131821275;
        public static int kg_ui_account__register = 2131821276;
        public static int kg_ui_account__register_new_account = 2131821277;
        public static int kg_ui_account__role_list_refresh_hint = 2131821278;
        public static int kg_ui_account__role_list_tips = 2131821279;
        public static int kg_ui_account__role_number = 2131821280;
        public static int kg_ui_account__start_new_game = 2131821281;
        public static int kg_ui_account__start_new_game_hint_1 = 2131821282;
        public static int kg_ui_account__start_new_game_hint_2 = 2131821283;
        public static int kg_ui_account__start_new_game_hint_3 = 2131821284;
        public static int kg_ui_account__sure = 2131821285;
        public static int kg_ui_account__sure_delete_account_hint = 2131821286;
        public static int kg_ui_account__sure_one_key_bind_hint = 2131821287;
        public static int kg_ui_account__sure_switch_role_1 = 2131821288;
        public static int kg_ui_account__sure_switch_role_2 = 2131821289;
        public static int kg_ui_account__sure_unbind_hint = 2131821290;
        public static int kg_ui_account__switch_account = 2131821291;
        public static int kg_ui_account__switch_account_failed = 2131821292;
        public static int kg_ui_account__switch_account_hint = 2131821293;
        public static int kg_ui_account__switch_account_to = 2131821294;
        public static int kg_ui_account__switch_role_failed = 2131821295;
        public static int kg_ui_account__switch_role_to_same_social_platform = 2131821296;
        public static int kg_ui_account__this_account_no_role = 2131821297;
        public static int kg_ui_account__tips = 2131821298;
        public static int kg_ui_account__tips_status_0_0 = 2131821299;
        public static int kg_ui_account__tips_status_0_1 = 2131821300;
        public static int kg_ui_account__tips_status_1 = 2131821301;
        public static int kg_ui_account__tips_status_2 = 2131821302;
        public static int kg_ui_account__tips_status_3 = 2131821303;
        public static int kg_ui_account__tips_status_4 = 2131821304;
        public static int kg_ui_account__unbind = 2131821305;
        public static int kg_ui_account__unbind_failed = 2131821306;
        public static int kg_ui_account__unbind_social_platform_failed = 2131821307;
        public static int kg_ui_account__unbind_succeed = 2131821308;
        public static int kg_ui_account__vk_account = 2131821309;
        public static int kg_ui_account__wechat_account = 2131821310;
        public static int kg_ui_account__what_is_lorlabex = 2131821311;

        private string() {
        }
    }
}
