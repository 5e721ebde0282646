package com.google.android.gms.appindexing;

public final class R {

    public final static class attr {
        public attr() {
        }

        public final static int imageAspectRatio = 2130772025;
        public final static int circleCrop = 2130772026;
        public final static int imageAspectRatioAdjust = 2130772024;
    }

    public final static class drawable {
        public drawable() {
        }

        public final static int common_ic_googleplayservices = 2130837693;
        public final static int common_full_open_on_phone = 2130837692;
    }

    public final static class color {
        public color() {
        }

        public final static int common_signin_btn_default_background = 2131558465;
        public final static int common_signin_btn_light_text_disabled = 2131558467;
        public final static int common_signin_btn_text_dark = 2131558596;
        public final static int common_signin_btn_dark_text_focused = 2131558463;
        public final static int common_action_bar_splitter = 2131558456;
        public final static int common_signin_btn_light_text_focused = 2131558468;
        public final static int common_signin_btn_dark_text_disabled = 2131558462;
        public final static int common_signin_btn_light_text_default = 2131558466;
        public final static int common_signin_btn_dark_text_pressed = 2131558464;
        public final static int common_signin_btn_light_text_pressed = 2131558469;
        public final static int common_signin_btn_dark_text_default = 2131558461;
        public final static int common_signin_btn_text_light = 2131558597;
    }

    public final static class integer {
        public integer() {
        }

        public final static int google_play_services_version = 2131361798;
    }

    public final static class string {
        public string() {
        }

        public final static int common_google_play_services_error_notification_requested_by_msg = 2131165206;
        public final static int common_android_wear_update_text = 2131165200;
        public final static int common_google_play_services_network_error_title = 2131165215;
        public final static int common_google_play_services_unsupported_title = 2131165222;
        public final static int common_google_play_services_unknown_issue = 2131165220;
        public final static int common_google_play_services_api_unavailable_text = 2131165202;
        public final static int common_google_play_services_update_title = 2131165225;
        public final static int common_google_play_services_invalid_account_title = 2131165212;
        public final static int common_open_on_phone = 2131165228;
        public final static int common_google_play_services_updating_text = 2131165226;
        public final static int common_google_play_services_sign_in_failed_text = 2131165218;
        public final static int common_google_play_services_notification_needs_update_title = 2131165216;
        public final static int common_google_play_services_enable_button = 2131165203;
        public final static int common_android_wear_notification_needs_update_text = 2131165199;
        public final static int common_google_play_services_updating_title = 2131165227;
        public final static int common_google_play_services_install_button = 2131165207;
        public final static int common_google_play_services_enable_text = 2131165204;
        public final static int common_google_play_services_invalid_account_text = 2131165211;
        public final static int common_google_play_services_sign_in_failed_title = 2131165219;
        public final static int common_google_play_services_install_title = 2131165210;
        public final static int common_google_play_services_update_text = 2131165224;
        public final static int common_google_play_services_enable_title = 2131165205;
        public final static int common_google_play_services_needs_enabling_title = 2131165213;
        public final static int common_google_play_services_unsupported_text = 2131165221;
        public final static int common_google_play_services_install_text_tablet = 2131165209;
        public final static int common_google_play_services_notification_ticker = 2131165217;
        public final static int common_google_play_services_install_text_phone = 2131165208;
        public final static int auth_google_play_services_client_facebook_display_name = 2131165450;
        public final static int common_android_wear_update_title = 2131165201;
        public final static int common_google_play_services_network_error_text = 2131165214;
        public final static int common_google_play_services_update_button = 2131165223;
        public final static int auth_google_play_services_client_google_display_name = 2131165451;
    }

    public final static class raw {
        public raw() {
        }
    }

    public final static class id {
        public id() {
        }

        public final static int none = 2131623962;
        public final static int adjust_width = 2131623971;
        public final static int adjust_height = 2131623970;
        public final static int wrap_content = 2131623979;
        public final static int normal = 2131623958;
    }

    public final static class style {
        public style() {
        }
    }

    public final static class styleable {
        public styleable() {
        }

        public final static int LoadingImageView_imageAspectRatioAdjust = 0;
        public final static int LoadingImageView_imageAspectRatio = 1;
        public final static int[] LoadingImageView = {2130772024, 2130772025, 2130772026};
        public final static int LoadingImageView_circleCrop = 2;
    }
}
