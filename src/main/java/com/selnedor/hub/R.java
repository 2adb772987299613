package com.selnedor.hub;

/** Resource IDs. */
public final class R {
    private R() {}

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0000;

        private mipmap() {}
    }
    public static final class xml {
        public static final int file_paths = 0x7f120000;

        private xml() {}
    }
    public static final class string {
        public static final int app_name = 0x7f0f001c;

        private string() {}
    }
    public static final class style {
        public static final int Base_Theme_GhostHub = 0x7f100059;
        public static final int Theme_GhostHub = 0x7f100228;

        private style() {}
    }
    public static final class drawable {
        public static final int ic_launcher_bg = 0x7f070141;
        public static final int ic_launcher_fg = 0x7f070142;
        public static final int ic_launcher_mono = 0x7f070143;
        public static final int ic_refresh = 0x7f07014e;
        public static final int ic_logo = 0x7f070144;
        public static final int ic_logo__0_g = 0x7f070145;
        public static final int ic_logo__1_g = 0x7f070146;

        // Hub brand icon.
        public static final int ic_hub = 0x7f07013f;

        // Settings gear.
        public static final int ic_settings = 0x7f070150;

        // Wi-Fi status glyph.
        public static final int ic_wifi = 0x7f070151;
        // Generic glyph icons.
        public static final int gi_wifi = 0x7f070135;
        public static final int gi_plus = 0x7f0700fe;
        public static final int gi_plus_fill = 0x7f0700ff;
        public static final int gi_search = 0x7f070111;
        public static final int gi_search_fill = 0x7f070112;
        public static final int gi_bolt = 0x7f0700be;
        public static final int gi_bolt_fill = 0x7f0700bf;
        public static final int gi_desktop = 0x7f0700d2;
        public static final int gi_desktop_fill = 0x7f0700d3;
        public static final int gi_flame = 0x7f0700d9;
        public static final int gi_flame_fill = 0x7f0700da;
        public static final int gi_headphones = 0x7f0700e3;
        public static final int gi_headphones_fill = 0x7f0700e4;
        public static final int gi_incognito = 0x7f0700e9;
        public static final int gi_incognito_fill = 0x7f0700ea;
        public static final int gi_ghost = 0x7f0700df;
        public static final int gi_ghost_fill = 0x7f0700e0;

        public static final int gi_translate = 0x7f070123;
        public static final int gi_tools = 0x7f070121;
        public static final int gi_tools_fill = 0x7f070122;
        public static final int gi_broom = 0x7f0700c4;
        public static final int gi_broom_fill = 0x7f0700c5;
        public static final int gi_clipboard = 0x7f0700ca;
        public static final int gi_clipboard_fill = 0x7f0700cb;
        public static final int gi_dark = 0x7f0700d0;
        public static final int gi_dark_fill = 0x7f0700d1;
        public static final int gi_check = 0x7f0700c8;
        public static final int gi_check_fill = 0x7f0700c9;
        public static final int gi_phone = 0x7f0700fa;
        public static final int gi_phone_fill = 0x7f0700fb;
        public static final int gi_qr_scan = 0x7f070106;
        public static final int gi_qr_scan_fill = 0x7f070107;

        public static final int gi_bell = 0x7f0700bc;
        public static final int gi_bell_fill = 0x7f0700bd;
        public static final int gi_star = 0x7f070119;
        public static final int gi_star_fill = 0x7f07011a;
        public static final int gi_star_outline = 0x7f07011b;
        public static final int gi_book = 0x7f0700c0;
        public static final int gi_book_fill = 0x7f0700c1;
        public static final int gi_radar = 0x7f070108;
        public static final int gi_radar_fill = 0x7f070109;

        public static final int gi_link = 0x7f0700ef;
        public static final int gi_inbox = 0x7f0700e8;
        public static final int gi_history = 0x7f0700e5;
        public static final int gi_lock = 0x7f0700f2;
        public static final int gi_lock_fill = 0x7f0700f3;
        public static final int gi_pencil = 0x7f0700f8;
        public static final int gi_pencil_fill = 0x7f0700f9;
        public static final int gi_pushpin = 0x7f070102;
        public static final int gi_pushpin_fill = 0x7f070103;
        public static final int gi_repeat = 0x7f07010c;
        public static final int gi_trash = 0x7f070124;
        public static final int gi_trash_fill = 0x7f070125;
        public static final int gi_undo = 0x7f070126;
        public static final int gi_text_size = 0x7f07011e;

        // Location and weather glyphs.
        public static final int gi_location = 0x7f0700f0;
        public static final int gi_location_fill = 0x7f0700f1;
        public static final int gi_w_sun = 0x7f07012e;
        public static final int gi_w_moon = 0x7f07012a;
        public static final int gi_w_sun_cloud = 0x7f07012f;
        public static final int gi_w_cloud = 0x7f070128;
        public static final int gi_w_fog = 0x7f070129;
        public static final int gi_w_rain = 0x7f07012b;
        public static final int gi_w_sun_rain = 0x7f070130;
        public static final int gi_w_snow = 0x7f07012c;
        public static final int gi_w_snowflake = 0x7f07012d;
        public static final int gi_w_thunder = 0x7f070131;
        public static final int gi_w_umbrella = 0x7f070132;

        // Per-app icons.
        public static final int app_music = 0x7f070097;
        public static final int app_music__0_g = 0x7f070098;
        public static final int app_music__1_g = 0x7f070099;
        public static final int app_editor = 0x7f07008c;
        public static final int app_editor__0_g = 0x7f07008d;
        public static final int app_editor__1_g = 0x7f07008e;
        public static final int app_vpn = 0x7f0700a7;
        public static final int app_vpn__0_g = 0x7f0700a8;
        public static final int app_vpn__1_g = 0x7f0700a9;
        public static final int app_video = 0x7f0700a0;
        public static final int app_video__0_g = 0x7f0700a1;
        public static final int app_video__1_g = 0x7f0700a2;
        public static final int app_graphwar = 0x7f070091;
        public static final int app_graphwar__0_g = 0x7f070092;
        public static final int app_graphwar__1_g = 0x7f070093;
        public static final int gi_map = 0x7f0700f4;
        public static final int gi_map_fill = 0x7f0700f5;
        public static final int gi_speaker = 0x7f070117;
        public static final int gi_speaker_fill = 0x7f070118;
        public static final int app_terminal = 0x7f07009d;
        public static final int app_terminal__0_g = 0x7f07009e;
        public static final int app_terminal__1_g = 0x7f07009f;
        public static final int app_school = 0x7f07009a;
        public static final int app_school__0_g = 0x7f07009b;
        public static final int app_school__1_g = 0x7f07009c;
        public static final int app_dice = 0x7f070089;
        public static final int app_alerts = 0x7f07007a;
        public static final int app_counter = 0x7f070086;
        public static final int app_dice__0_g = 0x7f07008a;
        public static final int app_dice__1_g = 0x7f07008b;
        public static final int app_weather = 0x7f0700aa;
        public static final int app_weather__0_g = 0x7f0700ab;
        public static final int app_weather__1_g = 0x7f0700ac;
        public static final int app_alerts__0_g = 0x7f07007b;
        public static final int app_alerts__1_g = 0x7f07007c;
        public static final int app_counter__0_g = 0x7f070087;
        public static final int app_counter__1_g = 0x7f070088;
        public static final int app_browser = 0x7f070080;
        public static final int app_browser__0_g = 0x7f070081;
        public static final int app_browser__1_g = 0x7f070082;
        public static final int app_cookie = 0x7f070083;
        public static final int app_cookie__0_g = 0x7f070084;
        public static final int app_cookie__1_g = 0x7f070085;
        public static final int app_bot = 0x7f07007d;
        public static final int app_bot__0_g = 0x7f07007e;
        public static final int app_bot__1_g = 0x7f07007f;
        public static final int app_alarm = 0x7f070077;
        public static final int app_alarm__0_g = 0x7f070078;
        public static final int app_alarm__1_g = 0x7f070079;
        public static final int app_invest = 0x7f070094;
        public static final int app_invest__0_g = 0x7f070095;
        public static final int app_invest__1_g = 0x7f070096;
        public static final int app_volume__0_g = 0x7f0700a4;
        public static final int app_volume__1_g = 0x7f0700a5;
        public static final int app_volume__2_g = 0x7f0700a6;
        public static final int app_ghost = 0x7f07008f;
        public static final int app_ghost__0_g = 0x7f070090;
        public static final int gi_save = 0x7f07010f;
        public static final int gi_save_fill = 0x7f070110;
        public static final int gi_dice = 0x7f0700d4;
        public static final int gi_dice_fill = 0x7f0700d5;
        public static final int app_volume = 0x7f0700a3;

        // Further glyph icons.
        public static final int gi_books = 0x7f0700c2;
        public static final int gi_books_fill = 0x7f0700c3;
        public static final int gi_chat = 0x7f0700c6;
        public static final int gi_chat_fill = 0x7f0700c7;
        public static final int gi_compass = 0x7f0700cc;
        public static final int gi_compass_fill = 0x7f0700cd;
        public static final int gi_cookie = 0x7f0700ce;
        public static final int gi_cookie_fill = 0x7f0700cf;
        public static final int gi_download = 0x7f0700d6;
        public static final int gi_duck = 0x7f0700d7;
        public static final int gi_duck_fill = 0x7f0700d8;
        public static final int gi_gamepad = 0x7f0700db;
        public static final int gi_gamepad_fill = 0x7f0700dc;
        public static final int gi_gear = 0x7f0700dd;
        public static final int gi_gear_fill = 0x7f0700de;
        public static final int gi_globe = 0x7f0700e1;
        public static final int gi_globe_fill = 0x7f0700e2;
        public static final int gi_home_add = 0x7f0700e6;
        public static final int gi_home_add_fill = 0x7f0700e7;
        public static final int gi_info = 0x7f0700eb;
        public static final int gi_info_fill = 0x7f0700ec;
        public static final int gi_key = 0x7f0700ed;
        public static final int gi_key_fill = 0x7f0700ee;
        public static final int gi_news = 0x7f0700f6;
        public static final int gi_news_fill = 0x7f0700f7;
        public static final int gi_play = 0x7f0700fc;
        public static final int gi_play_fill = 0x7f0700fd;
        public static final int gi_printer = 0x7f070100;
        public static final int gi_printer_fill = 0x7f070101;
        public static final int gi_qr_code = 0x7f070104;
        public static final int gi_qr_code_fill = 0x7f070105;
        public static final int gi_read_later = 0x7f07010a;
        public static final int gi_read_later_fill = 0x7f07010b;
        public static final int gi_satellite = 0x7f07010d;
        public static final int gi_satellite_fill = 0x7f07010e;
        public static final int gi_shield = 0x7f070113;
        public static final int gi_shield_fill = 0x7f070114;
        public static final int gi_sparkle = 0x7f070115;
        public static final int gi_sparkle_fill = 0x7f070116;
        public static final int gi_stop = 0x7f07011c;
        public static final int gi_stop_fill = 0x7f07011d;
        public static final int gi_thermometer = 0x7f07011f;
        public static final int gi_thermometer_fill = 0x7f070120;
        public static final int gi_upload = 0x7f070127;
        public static final int gi_warning = 0x7f070133;
        public static final int gi_warning_fill = 0x7f070134;

        public static final int old_ic_launcher_bg_grad0 = 0x7f07019b;
        public static final int old_ic_launcher_fg_grad0 = 0x7f07019c;
        public static final int old_ic_launcher_fg_grad1 = 0x7f07019d;
        public static final int old_ic_launcher_fg_grad2 = 0x7f07019e;
        public static final int old_ic_launcher_fg_grad3 = 0x7f07019f;
        public static final int old_ic_launcher_fg_grad4 = 0x7f0701a0;

        private drawable() {}
    }
    public static final class color {
        public static final int bg = 0x7f050023;
        public static final int card = 0x7f05002e;
        public static final int card_hi = 0x7f05002f;
        public static final int stroke = 0x7f050307;
        public static final int glass = 0x7f050062;
        public static final int text = 0x7f05030e;
        public static final int text2 = 0x7f05030f;
        public static final int text3 = 0x7f050310;
        public static final int accent = 0x7f050019;
        public static final int accent_dim = 0x7f05001a;
        public static final int green = 0x7f050063;
        public static final int yellow = 0x7f050316;
        public static final int red = 0x7f050300;
        // Flat panel and inset well/input ground.
        public static final int panel = 0x7f0502f7;
        public static final int well = 0x7f050315;
        // Warn card stroke.
        public static final int warn_stroke = 0x7f050314;
        public static final int violet = 0x7f050313;
        public static final int on_accent = 0x7f0502f6;

        private color() {}
    }
}
