package com.welrario.gangugu;

public final class R {

    private R() {
    }

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 0x7f030000;
        public static int com_google_android_gms_fonts_certs_dev = 0x7f030001;
        public static int com_google_android_gms_fonts_certs_prod = 0x7f030002;

        private array() {
        }
    }

    public static final class color {
        public static int babi_coin_primary = 0x7f06001d;
        public static int babi_coin_shadow = 0x7f06001e;
        public static int black = 0x7f060023;
        public static int purple_200 = 0x7f06005d;
        public static int purple_500 = 0x7f06005e;
        public static int purple_700 = 0x7f06005f;
        public static int splash_background = 0x7f060066;
        public static int teal_200 = 0x7f06006d;
        public static int teal_700 = 0x7f06006e;
        public static int white = 0x7f060073;

        private color() {
        }
    }

    public static final class dimen {
        public static int button_height = 0x7f070053;
        public static int card_padding = 0x7f070054;
        public static int screen_padding = 0x7f070074;
        public static int section_spacing = 0x7f070075;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_babi_coin = 0x7f08006f;
        public static int ic_google_logo = 0x7f080076;
        public static int ic_launcher_background = 0x7f080077;
        public static int ic_launcher_foreground = 0x7f080078;
        public static int ic_launcher_monochrome = 0x7f080079;
        public static int splash = 0x7f08008b;
        public static int splash_background = 0x7f08008c;
        public static int splash_screen_logo = 0x7f08008d;
        public static int splash_screen_logo_small = 0x7f08008e;
        public static int splash_window_background = 0x7f08008f;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int babi_coin_amount = 0x7f0e0000;

        private plurals() {
        }
    }

    public static final class raw {
        public static int backgroundgame1 = 0x7f0f0000;
        public static int backgroundgame2 = 0x7f0f0001;
        public static int backgroundgame3 = 0x7f0f0002;
        public static int bgm_lobby1 = 0x7f0f0003;
        public static int bgm_lobby2 = 0x7f0f0004;
        public static int bgm_lobby3 = 0x7f0f0005;
        public static int click = 0x7f0f0006;
        public static int closeapp = 0x7f0f0007;
        public static int error = 0x7f0f0008;
        public static int grid1 = 0x7f0f000a;
        public static int grid2 = 0x7f0f000b;
        public static int gridformline = 0x7f0f000c;
        public static int lose = 0x7f0f000e;
        public static int losing5thtime = 0x7f0f000f;
        public static int match_found = 0x7f0f0010;
        public static int notification = 0x7f0f0011;
        public static int opening_game_screen = 0x7f0f0012;
        public static int purchase = 0x7f0f0013;
        public static int quick_online_opponent_found = 0x7f0f0014;
        public static int reward_sparkle = 0x7f0f0015;
        public static int rewardcoin = 0x7f0f0016;
        public static int sign_in_success = 0x7f0f0017;
        public static int timerwarning = 0x7f0f0018;
        public static int usingfeature = 0x7f0f0019;
        public static int win = 0x7f0f001a;
        public static int wrong_btn_clicked = 0x7f0f001b;

        private raw() {
        }
    }

    public static final class string {
        public static int ad_loading_message = 0x7f10001b;
        public static int ad_retry_message = 0x7f10001c;
        public static int ad_unavailable_message = 0x7f10001d;
        public static int app_name = 0x7f100021;
        public static int auth_email_already_used_other_provider = 0x7f100022;
        public static int auth_google_cancelled = 0x7f100023;
        public static int auth_google_developer_error = 0x7f100024;
        public static int auth_google_generic_error = 0x7f100025;
        public static int auth_google_network_error = 0x7f100026;
        public static int auth_google_no_token = 0x7f100027;
        public static int auth_google_play_services_unavailable = 0x7f100028;
        public static int daily_login_claim_button = 0x7f100045;
        public static int daily_login_claimed = 0x7f100046;
        public static int daily_login_day_format = 0x7f100047;
        public static int daily_login_streak = 0x7f100048;
        public static int daily_login_streak_reset = 0x7f100049;
        public static int daily_login_title = 0x7f10004a;
        public static int daily_login_wheel_cta = 0x7f10004b;
        public static int daily_wheel_ad_skipped = 0x7f10004c;
        public static int daily_wheel_claim_success = 0x7f100051;
        public static int daily_wheel_reward_format = 0x7f10004d;
        public static int daily_wheel_spin_button = 0x7f10004e;
        public static int daily_wheel_spinning = 0x7f100052;
        public static int daily_wheel_title = 0x7f10004f;
        public static int daily_wheel_unavailable = 0x7f100050;
        public static int default_web_client_id = 0x7f100053;
        public static int emergency_rescue_desc = 0x7f100055;
        public static int emergency_rescue_title = 0x7f100056;
        public static int firebase_database_url = 0x7f10005a;
        public static int free_hint_button = 0x7f10005b;
        public static int free_hint_remaining = 0x7f10005c;
        public static int gcm_defaultSenderId = 0x7f10005d;
        public static int google_api_key = 0x7f10005e;
        public static int google_app_id = 0x7f10005f;
        public static int google_crash_reporting_api_key = 0x7f100060;
        public static int google_storage_bucket = 0x7f100061;
        public static int post_win_2x_button = 0x7f1000a4;
        public static int post_win_2x_remaining = 0x7f1000a5;
        public static int project_id = 0x7f1000a7;
        public static int room_share_invite_chooser_title = 0x7f1000aa;
        public static int room_share_invite_template = 0x7f1000ab;
        public static int room_share_link_copied = 0x7f1000ac;
        public static int settings_app_name = 0x7f1000af;
        public static int settings_back_content_description = 0x7f1000b0;
        public static int settings_built_by = 0x7f1000b1;
        public static int settings_change_password = 0x7f1000b2;
        public static int settings_change_password_title = 0x7f1000b3;
        public static int settings_confirm_password_field = 0x7f1000b4;
        public static int settings_contact = 0x7f1000b5;
        public static int settings_current_password_field = 0x7f1000b6;
        public static int settings_current_password_label = 0x7f1000b7;
        public static int settings_current_password_placeholder = 0x7f1000b8;
        public static int settings_display_name_label = 0x7f1000b9;
        public static int settings_edit_display_name_title = 0x7f1000ba;
        public static int settings_edit_email_description = 0x7f1000bb;
        public static int settings_edit_email_title = 0x7f1000bc;
        public static int settings_email_label = 0x7f1000bd;
        public static int settings_email_not_set = 0x7f1000be;
        public static int settings_language_amharic = 0x7f1000bf;
        public static int settings_language_arabic = 0x7f1000c0;
        public static int settings_language_chinese = 0x7f1000c1;
        public static int settings_language_dialog_title = 0x7f1000c2;
        public static int settings_language_english = 0x7f1000c3;
        public static int settings_language_french = 0x7f1000c4;
        public static int settings_language_german = 0x7f1000c5;
        public static int settings_language_hindi = 0x7f1000c6;
        public static int settings_language_indonesian = 0x7f1000c7;
        public static int settings_language_international = 0x7f1000c8;
        public static int settings_language_label = 0x7f1000c9;
        public static int settings_language_portuguese = 0x7f1000ca;
        public static int settings_language_russian = 0x7f1000cb;
        public static int settings_language_spanish = 0x7f1000cc;
        public static int settings_language_turkish = 0x7f1000cd;
        public static int settings_music_label = 0x7f1000ce;
        public static int settings_name_field_label = 0x7f1000cf;
        public static int settings_new_email_label = 0x7f1000d0;
        public static int settings_new_email_placeholder = 0x7f1000d1;
        public static int settings_new_password_field = 0x7f1000d2;
        public static int settings_next = 0x7f1000d3;
        public static int settings_no = 0x7f1000d4;
        public static int settings_ok = 0x7f1000d5;
        public static int settings_save = 0x7f1000d6;
        public static int settings_section_about = 0x7f1000d7;
        public static int settings_section_account = 0x7f1000d8;
        public static int settings_section_general = 0x7f1000d9;
        public static int settings_send_verification = 0x7f1000da;
        public static int settings_sign_in = 0x7f1000db;
        public static int settings_sign_out = 0x7f1000dc;
        public static int settings_sign_out_confirm = 0x7f1000dd;
        public static int settings_sign_out_title = 0x7f1000de;
        public static int settings_sound_effects_label = 0x7f1000df;
        public static int settings_title = 0x7f1000e0;
        public static int settings_verify_email_sent = 0x7f1000e1;
        public static int settings_verify_email_title = 0x7f1000e2;
        public static int settings_version = 0x7f1000e3;
        public static int settings_yes = 0x7f1000e4;
        public static int topup_remaining_format = 0x7f1000ee;
        public static int topup_watch_ad_desc = 0x7f1000ef;
        public static int topup_watch_ad_title = 0x7f1000f0;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_GanguGu = 0x7f110116;
        public static int Theme_GanguGu_SplashScreen = 0x7f110117;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int file_provider_paths = 0x7f130002;
        public static int locales_config = 0x7f130004;
        public static int remote_config_defaults = 0x7f130005;

        private xml() {
        }
    }
}
