package com.brarovex.recorder;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int language_codes = 2130903040;
        public static final int language_names = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099698;
        public static final int colorPrimary = 2131099699;
        public static final int colorPrimaryDark = 2131099700;
        public static final int colorPrimaryOpacity = 2131099701;

        private color() {
        }
    }

    public static final class dimen {
        public static final int text_size_12 = 2131165766;
        public static final int text_size_14 = 2131165767;
        public static final int text_size_16 = 2131165768;
        public static final int text_size_18 = 2131165769;
        public static final int text_size_20 = 2131165770;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int blank = 2131230810;
        public static final int border_top_shadow = 2131230811;
        public static final int ic_cancel0 = 2131230846;
        public static final int ic_cancel2 = 2131230847;
        public static final int ic_google_play = 2131230849;
        public static final int ic_launcher = 2131230851;
        public static final int ic_launcher_background = 2131230852;
        public static final int ic_launcher_foreground = 2131230853;
        public static final int ic_music = 2131230861;
        public static final int ic_notification = 2131230862;
        public static final int ic_notification_app = 2131230863;
        public static final int ic_notification_app_24 = 2131230864;
        public static final int ic_notification_cancel = 2131230865;
        public static final int ic_notification_pause = 2131230866;
        public static final int ic_notification_pausing = 2131230867;
        public static final int ic_notification_recording = 2131230868;
        public static final int ic_notification_stop = 2131230869;
        public static final int ic_pause = 2131230870;
        public static final int ic_pause_small = 2131230871;
        public static final int ic_play = 2131230872;
        public static final int ic_play_small = 2131230873;
        public static final int ic_record = 2131230874;
        public static final int ic_stop = 2131230875;
        public static final int record_progress_bar = 2131230917;
        public static final int record_progress_bar_background = 2131230918;
        public static final int round_button = 2131230919;
        public static final int round_button_notification = 2131230920;
        public static final int round_large_button = 2131230921;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_app_icon = 2131296326;
        public static final int ad_attribution = 2131296327;
        public static final int ad_body = 2131296328;
        public static final int ad_call_to_action = 2131296329;
        public static final int ad_headline = 2131296330;
        public static final int cancelButton = 2131296369;
        public static final int chronometerTimer = 2131296388;
        public static final int created_at_text_view = 2131296407;
        public static final int delete_menu = 2131296418;
        public static final int details_menu = 2131296426;
        public static final int fragment_container = 2131296475;
        public static final int imageView4 = 2131296501;
        public static final int imageViewIconApps = 2131296502;
        public static final int layout = 2131296517;
        public static final int linearLayout3 = 2131296525;
        public static final int linearLayoutAd = 2131296526;
        public static final int main_menu_review = 2131296529;
        public static final int main_menu_settings = 2131296530;
        public static final int music_image = 2131296587;
        public static final int name_text_view = 2131296588;
        public static final int nativeAdView = 2131296589;
        public static final int notification_cancel = 2131296606;
        public static final int notification_pause = 2131296609;
        public static final int notification_pausing_cancel = 2131296610;
        public static final int notification_pausing_resume = 2131296611;
        public static final int notification_pausing_stop = 2131296612;
        public static final int notification_stop = 2131296613;
        public static final int option_text_view = 2131296617;
        public static final int play_record_image_button = 2131296633;
        public static final int playing_container = 2131296634;
        public static final int playing_record_text_view = 2131296635;
        public static final int recordButton = 2131296642;
        public static final int recordPromptText = 2131296643;
        public static final int record_audio_created_at = 2131296644;
        public static final int record_audio_duration = 2131296645;
        public static final int record_audio_name = 2131296646;
        public static final int record_audio_recycler_view = 2131296647;
        public static final int record_audio_uri = 2131296648;
        public static final int record_button_container = 2131296649;
        public static final int record_pager = 2131296650;
        public static final int record_tabs = 2131296651;
        public static final int recordingStateTextView = 2131296652;
        public static final int remain_time_text_view = 2131296654;
        public static final int rename_input = 2131296655;
        public static final int rename_menu = 2131296656;
        public static final int seekBar = 2131296684;
        public static final int share_menu = 2131296688;
        public static final int stopButton = 2131296723;
        public static final int textView2 = 2131296753;
        public static final int textViewAppDescription = 2131296754;
        public static final int textViewAppTitle = 2131296755;
        public static final int thumbnail = 2131296765;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about = 2131492892;
        public static final int activity_fragment = 2131492893;
        public static final int activity_main = 2131492894;
        public static final int activity_setting = 2131492895;
        public static final int ad_unified_small = 2131492896;
        public static final int bottom_ads = 2131492898;
        public static final int dialog_details_record_audio = 2131492917;
        public static final int dialog_rename_record_audio = 2131492918;
        public static final int fragment_listen = 2131492919;
        public static final int fragment_record = 2131492920;
        public static final int list_item_record = 2131492921;
        public static final int notification_apps_suggestion = 2131492972;
        public static final int notification_pausing = 2131492973;
        public static final int notification_recording = 2131492974;

        private layout() {
        }
    }

    public static final class menu {
        public static final int main_menu = 2131558402;
        public static final int record_audio_menu = 2131558403;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755036;
        public static final int btn_cancel = 2131755040;
        public static final int btn_close = 2131755041;
        public static final int btn_discard = 2131755042;
        public static final int btn_no = 2131755043;
        public static final int btn_save = 2131755044;
        public static final int btn_yes = 2131755045;
        public static final int cancel_record = 2131755046;
        public static final int cancel_record_detail = 2131755047;
        public static final int delete_record = 2131755072;
        public static final int delete_record_detail = 2131755073;
        public static final int deleted = 2131755074;
        public static final int dialog_title_details = 2131755075;
        public static final int empty = 2131755076;
        public static final int fail = 2131755081;
        public static final int hello_blank_fragment = 2131755085;
        public static final int intent_share = 2131755088;
        public static final int language = 2131755091;
        public static final int language_english = 2131755092;
        public static final int language_english_code = 2131755093;
        public static final int language_vietnamese = 2131755094;
        public static final int language_vietnamese_code = 2131755095;
        public static final int main_menu_about = 2131755111;
        public static final int main_menu_review = 2131755112;
        public static final int main_menu_settings = 2131755113;
        public static final int no_record_selected = 2131755173;
        public static final int notification_pause = 2131755174;
        public static final int notification_resume = 2131755175;
        public static final int notification_stop = 2131755176;
        public static final int paused = 2131755189;
        public static final int record_audio_created_at = 2131755190;
        public static final int record_audio_delete_menu = 2131755191;
        public static final int record_audio_details = 2131755192;
        public static final int record_audio_details_menu = 2131755193;
        public static final int record_audio_duration = 2131755194;
        public static final int record_audio_name = 2131755195;
        public static final int record_audio_rename_menu = 2131755196;
        public static final int record_audio_share_menu = 2131755197;
        public static final int record_audio_uri = 2131755198;
        public static final int record_prompt = 2131755199;
        public static final int recording = 2131755200;
        public static final int recording_ = 2131755201;
        public static final int recording_cancelled = 2131755202;
        public static final int recording_paused = 2131755203;
        public static final int recording_saved = 2131755204;
        public static final int recording_started = 2131755205;
        public static final int recording_stopped = 2131755206;
        public static final int request_permission = 2131755207;
        public static final int save_or_discard = 2131755215;
        public static final int tab_title_listen = 2131755218;
        public static final int tab_title_record = 2131755219;
        public static final int txt_recommend = 2131755220;
        public static final int updated = 2131755221;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820552;
        public static final int DotsDarkTheme = 2131820817;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131820962;
        public static final int Theme_Transparent = 2131821152;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
