package com.evdaro.zone.lib.guardian;

public final class R {
    public static final class drawable {
        public static final int action_background=0x7f020000;
        public static final int action_logo=0x7f020002;
        public static final int alert_app_update=0x7f020004;
        public static final int alert_gray=0x7f020109;
        public static final int alert_list_selector=0x7f020005;
        public static final int battery_level=0x7f02000c;
        public static final int black=0x7f020105;
        public static final int blank_pixel=0x7f02000e;
        public static final int blue=0x7f020107;
        public static final int btn_focused=0x7f020012;
        // aapt resource value: 0x7f020015
        public static final int btn_menu_default_rec;
        // aapt resource value: 0x7f020016
        public static final int btn_menu_default_sq;
        // aapt resource value: 0x7f020025
        public static final int btn_menu_pressed_rec;
        // aapt resource value: 0x7f020026
        public static final int btn_menu_pressed_rec_left;
        // aapt resource value: 0x7f020027
        public static final int btn_menu_pressed_rec_right;
        public static final int btn_menu_pressed_rec_toggle=0x7f020028;
        // aapt resource value: 0x7f020029
        public static final int btn_menu_pressed_sq;
        public static final int btn_normal=0x7f02002f;
        public static final int btn_pressed=0x7f020030;
        public static final int button_selector=0x7f020031;
        public static final int dialog_background_selector=0x7f020035;
        public static final int disabled_background_tile=0x7f020036;
        public static final int disabled_item_background=0x7f020037;
        public static final int enabled_disabled_background=0x7f020039;
        public static final int green=0x7f02010c;
        public static final int home_action_background=0x7f020055;
        public static final int home_action_logo=0x7f020056;
        // aapt resource value: 0x7f020057
        public static final int ic_4g;
        public static final int ic_action_overflow=0x7f020058;
        public static final int ic_action_overflow_dark_enabled=0x7f020059;
        public static final int ic_action_overflow_dark_pressed=0x7f02005a;
        public static final int ic_action_overflow_enabled=0x7f02005b;
        public static final int ic_action_overflow_light_enabled=0x7f02005c;
        public static final int ic_action_overflow_light_pressed=0x7f02005d;
        public static final int ic_action_overflow_pressed=0x7f02005e;
        public static final int ic_action_up_arrow=0x7f020060;
        public static final int ic_action_up_arrow_dark_enabled=0x7f020061;
        public static final int ic_action_up_arrow_dark_pressed=0x7f020062;
        public static final int ic_action_up_arrow_enabled=0x7f020063;
        public static final int ic_action_up_arrow_light_enabled=0x7f020064;
        public static final int ic_action_up_arrow_light_pressed=0x7f020065;
        public static final int ic_action_up_arrow_pressed=0x7f020066;
        public static final int ic_app_item_logo=0x7f020067;
        public static final int ic_app_storage=0x7f020068;
        public static final int ic_app_update=0x7f020069;
        // aapt resource value: 0x7f02006a
        public static final int ic_battery_0;
        // aapt resource value: 0x7f02006b
        public static final int ic_battery_0_charge;
        // aapt resource value: 0x7f02006c
        public static final int ic_battery_10;
        // aapt resource value: 0x7f02006d
        public static final int ic_battery_100;
        // aapt resource value: 0x7f02006e
        public static final int ic_battery_100_charge;
        // aapt resource value: 0x7f02006f
        public static final int ic_battery_10_charge;
        // aapt resource value: 0x7f020070
        public static final int ic_battery_20;
        // aapt resource value: 0x7f020071
        public static final int ic_battery_20_charge;
        // aapt resource value: 0x7f020072
        public static final int ic_battery_30;
        // aapt resource value: 0x7f020073
        public static final int ic_battery_30_charge;
        // aapt resource value: 0x7f020074
        public static final int ic_battery_40;
        // aapt resource value: 0x7f020075
        public static final int ic_battery_40_charge;
        // aapt resource value: 0x7f020076
        public static final int ic_battery_50;
        // aapt resource value: 0x7f020077
        public static final int ic_battery_50_charge;
        // aapt resource value: 0x7f020078
        public static final int ic_battery_60;
        // aapt resource value: 0x7f020079
        public static final int ic_battery_60_charge;
        // aapt resource value: 0x7f02007a
        public static final int ic_battery_70;
        // aapt resource value: 0x7f02007b
        public static final int ic_battery_70_charge;
        // aapt resource value: 0x7f02007c
        public static final int ic_battery_80;
        // aapt resource value: 0x7f02007d
        public static final int ic_battery_80_charge;
        // aapt resource value: 0x7f02007e
        public static final int ic_battery_90;
        // aapt resource value: 0x7f02007f
        public static final int ic_battery_90_charge;
        // aapt resource value: 0x7f020080
        public static final int ic_battery_default;
        // aapt resource value: 0x7f020081
        public static final int ic_bluetooth;
        public static final int ic_browser=0x7f020083;
        public static final int ic_calendar=0x7f020084;
        // aapt resource value: 0x7f020085
        public static final int ic_connections_0;
        public static final int ic_connections_1=0x7f020086;
        public static final int ic_connections_2=0x7f020087;
        public static final int ic_connections_3=0x7f020088;
        public static final int ic_connections_4=0x7f020089;
        // aapt resource value: 0x7f02008a
        public static final int ic_connections_default;
        public static final int ic_contacts=0x7f02008b;
        public static final int ic_default=0x7f02008c;
        public static final int ic_dialog_icon=0x7f02008d;
        // aapt resource value: 0x7f02008e
        public static final int ic_display;
        public static final int ic_launcher=0x7f020091;
        public static final int ic_launcher_app=0x7f020092;
        // aapt resource value: 0x7f020093
        public static final int ic_location;
        public static final int ic_lock_protected=0x7f020094;
        public static final int ic_lock_unprotected=0x7f020095;
        public static final int ic_low_power=0x7f020096;
        // aapt resource value: 0x7f020097
        public static final int ic_media_external;
        // aapt resource value: 0x7f020098
        public static final int ic_media_generic;
        // aapt resource value: 0x7f020099
        public static final int ic_media_internal;
        // aapt resource value: 0x7f02009a
        public static final int ic_media_none;
        public static final int ic_menu_delete=0x7f02009b;
        public static final int ic_menu_info_details=0x7f02009c;
        public static final int ic_menu_preferences=0x7f02009d;
        public static final int ic_menu_recent_history=0x7f02009e;
        public static final int ic_menu_refresh=0x7f02009f;
        public static final int ic_messages=0x7f0200a0;
        // aapt resource value: 0x7f0200a1
        public static final int ic_missing_icon;
        public static final int ic_notification_eight=0x7f0200a3;
        public static final int ic_notification_five=0x7f0200a4;
        public static final int ic_notification_four=0x7f0200a5;
        public static final int ic_notification_nineplus=0x7f0200a6;
        public static final int ic_notification_one=0x7f0200a7;
        public static final int ic_notification_seven=0x7f0200a8;
        public static final int ic_notification_six=0x7f0200a9;
        public static final int ic_notification_three=0x7f0200aa;
        public static final int ic_notification_two=0x7f0200ab;
        public static final int ic_notifications=0x7f0200ac;
        public static final int ic_notifications_alert=0x7f0200ad;
        public static final int ic_protection_default=0x7f0200ae;
        // aapt resource value: 0x7f0200af
        public static final int ic_protection_locked;
        // aapt resource value: 0x7f0200b0
        public static final int ic_protection_unlocked;
        // aapt resource value: 0x7f0200b1
        public static final int ic_resources_default;
        // aapt resource value: 0x7f0200b2
        public static final int ic_restore_power_settings;
        // aapt resource value: 0x7f0200b3
        public static final int ic_roaming;
        public static final int ic_search=0x7f0200b4;
        public static final int ic_search_light=0x7f0200b5;
        public static final int ic_select_arrow=0x7f0200b6;
        public static final int ic_stat_notify_app=0x7f0200b9;
        public static final int ic_stat_notify_update=0x7f0200ba;
        // aapt resource value: 0x7f0200bb
        public static final int ic_sync;
        public static final int ic_update_avail=0x7f0200bc;
        // aapt resource value: 0x7f0200bd
        public static final int ic_wifi;
        public static final int item_background_selector=0x7f0200bf;
        public static final int list_divider_color=0x7f02010b;
        public static final int main_list_selector=0x7f0200c0;
        public static final int main_screen_item_selector=0x7f0200c1;
        public static final int notification_levels=0x7f0200c3;
        public static final int progress=0x7f0200c7;
        public static final int progress1=0x7f0200c8;
        public static final int progress2=0x7f0200c9;
        public static final int progress3=0x7f0200ca;
        public static final int progress4=0x7f0200cb;
        public static final int progress5=0x7f0200cc;
        public static final int progress_16=0x7f0200cd;
        public static final int progress_16_inverse=0x7f0200ce;
        public static final int progress_48=0x7f0200cf;
        public static final int progress_48_inverse=0x7f0200d0;
        public static final int progress_76=0x7f0200d1;
        public static final int progress_76_inverse=0x7f0200d2;
        public static final int progress_bar_background=0x7f0200d3;
        public static final int progress_bar_fill=0x7f0200d4;
        public static final int re_device_guardian_com_lookout=0x7f0200d6;
        public static final int re_device_guardian_com_symantec_mobilesecurity=0x7f0200d7;
        public static final int re_device_guardian_com_wsandroid_suite=0x7f0200d8;
        // aapt resource value: 0x7f0200d9
        public static final int re_device_guardian_unprotected;
        public static final int selected_gray=0x7f020108;
        public static final int spinner_16=0x7f0200e2;
        public static final int spinner_16_inverse=0x7f0200e3;
        public static final int spinner_48=0x7f0200e4;
        public static final int spinner_48_inverse=0x7f0200e5;
        public static final int spinner_76=0x7f0200e6;
        public static final int spinner_76_inverse=0x7f0200e7;
        public static final int sprint_yellow=0x7f020106;
        public static final int sq_device_guardian_com_lookout=0x7f0200eb;
        public static final int sq_device_guardian_com_symantec_mobilesecurity=0x7f0200ec;
        public static final int sq_device_guardian_com_wsandroid_suite=0x7f0200ed;
        // aapt resource value: 0x7f0200ee
        public static final int sq_device_guardian_unprotected;
        public static final int star_empty=0x7f0200ef;
        public static final int star_full=0x7f0200f0;
        public static final int star_half=0x7f0200f1;
        public static final int storage_progress_bar=0x7f0200f2;
        public static final int sym_alert=0x7f0200f3;
        // aapt resource value: 0x7f0200f4
        public static final int sym_connected;
        // aapt resource value: 0x7f0200f5
        public static final int sym_na;
        // aapt resource value: 0x7f0200f7
        public static final int sym_not_connected;
        // aapt resource value: 0x7f0200f8
        public static final int sym_warning;
        public static final int title_bar_gradient=0x7f0200f9;
        // aapt resource value: 0x7f02010a
        public static final int transparent;
        public static final int white=0x7f020104;
        public static final int zone_rating_bar=0x7f020103;

        static {
            btn_menu_default_rec=0x7f020015;
            btn_menu_default_sq=0x7f020016;
            btn_menu_pressed_rec=0x7f020025;
            btn_menu_pressed_rec_left=0x7f020026;
            btn_menu_pressed_rec_right=0x7f020027;
            btn_menu_pressed_sq=0x7f020029;
            ic_4g=0x7f020057;
            ic_battery_0=0x7f02006a;
            ic_battery_0_charge=0x7f02006b;
            ic_battery_10=0x7f02006c;
            ic_battery_100=0x7f02006d;
            ic_battery_100_charge=0x7f02006e;
            ic_battery_10_charge=0x7f02006f;
            ic_battery_20=0x7f020070;
            ic_battery_20_charge=0x7f020071;
            ic_battery_30=0x7f020072;
            ic_battery_30_charge=0x7f020073;
            ic_battery_40=0x7f020074;
            ic_battery_40_charge=0x7f020075;
            ic_battery_50=0x7f020076;
            ic_battery_50_charge=0x7f020077;
            ic_battery_60=0x7f020078;
            ic_battery_60_charge=0x7f020079;
            ic_battery_70=0x7f02007a;
            ic_battery_70_charge=0x7f02007b;
            ic_battery_80=0x7f02007c;
            ic_battery_80_charge=0x7f02007d;
            ic_battery_90=0x7f02007e;
            ic_battery_90_charge=0x7f02007f;
            ic_battery_default=0x7f020080;
            ic_bluetooth=0x7f020081;
            ic_connections_0=0x7f020085;
            ic_connections_default=0x7f02008a;
            ic_display=0x7f02008e;
            ic_location=0x7f020093;
            ic_media_external=0x7f020097;
            ic_media_generic=0x7f020098;
            ic_media_internal=0x7f020099;
            ic_media_none=0x7f02009a;
            ic_missing_icon=0x7f0200a1;
            ic_protection_locked=0x7f0200af;
            ic_protection_unlocked=0x7f0200b0;
            ic_resources_default=0x7f0200b1;
            ic_restore_power_settings=0x7f0200b2;
            ic_roaming=0x7f0200b3;
            ic_sync=0x7f0200bb;
            ic_wifi=0x7f0200bd;
            re_device_guardian_unprotected=0x7f0200d9;
            sq_device_guardian_unprotected=0x7f0200ee;
            sym_connected=0x7f0200f4;
            sym_na=0x7f0200f5;
            sym_not_connected=0x7f0200f7;
            sym_warning=0x7f0200f8;
            transparent=0x7f02010a;
        }
    }
    public static final class id {
        public static final int about=0x7f0b0134;
        public static final int about_text=0x7f0b0007;
        public static final int acknowledge_privacy_policy=0x7f0b00e5;
        public static final int action_bar=0x7f0b0008;
        public static final int action_bar_container=0x7f0b010d;
        public static final int action_overflow_button=0x7f0b000b;
        public static final int action_up_arrow_button=0x7f0b0009;
        public static final int actionbar_initial=0x7f0b000c;
        public static final int actionbar_search=0x7f0b000f;
        public static final int actionbar_search_button=0x7f0b000e;
        public static final int actionbar_search_view=0x7f0b0010;
        public static final int actionbar_title=0x7f0b000d;
        public static final int alert_icon=0x7f0b0012;
        // aapt resource value: 0x7f0b0014
        public static final int alert_text;
        // aapt resource value: 0x7f0b0013
        public static final int alert_title;
        // aapt resource value: 0x7f0b0090
        public static final int alphaMask;
        // aapt resource value: 0x7f0b0019
        public static final int app_icon;
        // aapt resource value: 0x7f0b001a
        public static final int app_name;
        // aapt resource value: 0x7f0b00f7
        public static final int app_storage_detail;
        // aapt resource value: 0x7f0b00f6
        public static final int app_storage_label;
        // aapt resource value: 0x7f0b0018
        public static final int apply;
        // aapt resource value: 0x7f0b001b
        public static final int battery_icon;
        public static final int battery_label=0x7f0b0051;
        // aapt resource value: 0x7f0b001c
        public static final int battery_level;
        public static final int battery_panel=0x7f0b0050;
        public static final int battery_pct_label=0x7f0b0052;
        // aapt resource value: 0x7f0b001d
        public static final int battery_percent;
        // aapt resource value: 0x7f0b001e
        public static final int battery_usage;
        public static final int battery_usage_label=0x7f0b0053;
        // aapt resource value: 0x7f0b0064
        public static final int btn_cancel;
        // aapt resource value: 0x7f0b0063
        public static final int btn_ok;
        public static final int button1=0x7f0b008d;
        public static final int button_panel=0x7f0b00e4;
        // aapt resource value: 0x7f0b0030
        public static final int connected_network;
        // aapt resource value: 0x7f0b002f
        public static final int connection_status;
        public static final int connections_label=0x7f0b0058;
        public static final int connections_panel=0x7f0b0057;
        public static final int content=0x7f0b00f1;
        // aapt resource value: 0x7f0b00f5
        public static final int cpu_status_line;
        public static final int dashboard_locks_layout=0x7f0b009e;
        public static final int dashboard_subview=0x7f0b0098;
        public static final int data_label=0x7f0b0040;
        public static final int data_progress=0x7f0b0043;
        public static final int data_status_check=0x7f0b005b;
        public static final int data_status_fail=0x7f0b005c;
        public static final int data_test_panel=0x7f0b003f;
        public static final int debug_clear_button=0x7f0b0005;
        public static final int debug_export_button=0x7f0b0004;
        public static final int debug_force_crash_button=0x7f0b0006;
        public static final int debug_info=0x7f0b0000;
        public static final int devices=0x7f0b0104;
        // aapt resource value: 0x7f0b005f
        public static final int diagnostic_text;
        // aapt resource value: 0x7f0b005d
        public static final int diagnostic_title;
        public static final int dialog_label=0x7f0b00b8;
        public static final int divider=0x7f0b00e2;
        public static final int empty_list=0x7f0b009c;
        public static final int empty_message=0x7f0b009d;
        public static final int feature_desc=0x7f0b0028;
        public static final int feature_description=0x7f0b0023;
        // aapt resource value: 0x7f0b0015
        public static final int feature_icon;
        public static final int feature_icon_holder=0x7f0b001f;
        // aapt resource value: 0x7f0b0017
        public static final int feature_text;
        // aapt resource value: 0x7f0b0016
        public static final int feature_title;
        public static final int get_it_button=0x7f0b0027;
        public static final int header_title=0x7f0b0095;
        public static final int home_action_bar=0x7f0b0096;
        public static final int http_feed=0x7f0b0003;
        // aapt resource value: 0x7f0b00dc
        public static final int icon;
        public static final int id_logo=0x7f0b000a;
        // aapt resource value: 0x7f0b004e
        public static final int image1;
        public static final int image2=0x7f0b0127;
        public static final int info_panel=0x7f0b00e1;
        // aapt resource value: 0x7f0b00ec
        public static final int installed_app_container;
        // aapt resource value: 0x7f0b00ed
        public static final int installed_app_icon;
        // aapt resource value: 0x7f0b00ee
        public static final int installed_app_name;
        // aapt resource value: 0x7f0b00ef
        public static final int installed_app_version;
        // aapt resource value: 0x7f0b00b9
        public static final int instruction_list;
        public static final int item_label=0x7f0b00f0;
        // aapt resource value: 0x7f0b0029
        public static final int item_title;
        // aapt resource value: 0x7f0b0091
        public static final int left_panel;
        public static final int left_square=0x7f0b0110;
        // aapt resource value: 0x7f0b0092
        public static final int line1_left;
        // aapt resource value: 0x7f0b008e
        public static final int line1_right;
        // aapt resource value: 0x7f0b0093
        public static final int line2_left;
        // aapt resource value: 0x7f0b008f
        public static final int line2_right;
        public static final int list_dashboard_lock_icon=0x7f0b0099;
        public static final int list_dashboard_text=0x7f0b009a;
        public static final int lock_img1=0x7f0b00a0;
        public static final int lock_img10=0x7f0b00b2;
        public static final int lock_img11=0x7f0b00b4;
        public static final int lock_img2=0x7f0b00a2;
        public static final int lock_img3=0x7f0b00a4;
        public static final int lock_img4=0x7f0b00a6;
        public static final int lock_img5=0x7f0b00a8;
        public static final int lock_img6=0x7f0b00aa;
        public static final int lock_img7=0x7f0b00ac;
        public static final int lock_img8=0x7f0b00ae;
        public static final int lock_img9=0x7f0b00b0;
        public static final int lock_text1=0x7f0b00a1;
        public static final int lock_text10=0x7f0b00b3;
        public static final int lock_text11=0x7f0b00b5;
        public static final int lock_text2=0x7f0b00a3;
        public static final int lock_text3=0x7f0b00a5;
        public static final int lock_text4=0x7f0b00a7;
        public static final int lock_text5=0x7f0b00a9;
        public static final int lock_text6=0x7f0b00ab;
        public static final int lock_text7=0x7f0b00ad;
        public static final int lock_text8=0x7f0b00af;
        public static final int lock_text9=0x7f0b00b1;
        public static final int locked_number_list_subview=0x7f0b009f;
        public static final int main_grid=0x7f0b010e;
        public static final int manual_instruction_icon=0x7f0b00b7;
        // aapt resource value: 0x7f0b00b6
        public static final int manual_instruction_text;
        // aapt resource value: 0x7f0b00f9
        public static final int media_storage_detail1;
        // aapt resource value: 0x7f0b00fb
        public static final int media_storage_detail2;
        // aapt resource value: 0x7f0b00fd
        public static final int media_storage_detail3;
        // aapt resource value: 0x7f0b00f8
        public static final int media_storage_label1;
        // aapt resource value: 0x7f0b00fa
        public static final int media_storage_label2;
        // aapt resource value: 0x7f0b00fc
        public static final int media_storage_label3;
        public static final int message=0x7f0b008c;
        public static final int navigate_back=0x7f0b00e6;
        public static final int no_privacy_statement=0x7f0b00e3;
        public static final int notification_button=0x7f0b0097;
        // aapt resource value: 0x7f0b0031
        public static final int other_networks;
        public static final int page_item_list=0x7f0b009b;
        // aapt resource value: 0x7f0b00e0
        public static final int permission_description;
        // aapt resource value: 0x7f0b00de
        public static final int permission_icon;
        // aapt resource value: 0x7f0b00df
        public static final int permission_name;
        public static final int price=0x7f0b0020;
        public static final int price2=0x7f0b0021;
        public static final int price_holder=0x7f0b0025;
        public static final int privacy_detailed_info=0x7f0b010a;
        public static final int privacy_dont_show_again=0x7f0b010c;
        public static final int privacy_webview=0x7f0b00e7;
        // aapt resource value: 0x7f0b0034
        public static final int progress;
        public static final int progress_animation=0x7f0b0131;
        // aapt resource value: 0x7f0b0100
        public static final int progress_bar;
        public static final int progress_bar1=0x7f0b00f2;
        // aapt resource value: 0x7f0b004f
        public static final int protection_icon;
        public static final int protection_install_label=0x7f0b0056;
        public static final int protection_label=0x7f0b0055;
        public static final int protection_panel=0x7f0b0054;
        public static final int rating=0x7f0b0022;
        public static final int rating_bar_holder=0x7f0b0026;
        public static final int rectangle_holder=0x7f0b010f;
        public static final int refresh=0x7f0b0133;
        // aapt resource value: 0x7f0b00f4
        public static final int resource_status_icon;
        public static final int resource_title_status_header=0x7f0b00f3;
        // aapt resource value: 0x7f0b0094
        public static final int right_panel;
        public static final int right_square=0x7f0b0111;
        public static final int settings=0x7f0b0132;
        // aapt resource value: 0x7f0b002d
        public static final int settings_text;
        // aapt resource value: 0x7f0b002c
        public static final int settings_title;
        public static final int show_error_details=0x7f0b0002;
        public static final int square=0x7f0b00ff;
        // aapt resource value: 0x7f0b002a
        public static final int status;
        // aapt resource value: 0x7f0b002b
        public static final int status_check;
        // aapt resource value: 0x7f0b0035
        public static final int status_fail;
        // aapt resource value: 0x7f0b00d7
        public static final int status_icon;
        // aapt resource value: 0x7f0b00d8
        public static final int status_icon_indicator;
        // aapt resource value: 0x7f0b0044
        public static final int status_line;
        // aapt resource value: 0x7f0b00ea
        public static final int status_line_one;
        // aapt resource value: 0x7f0b00eb
        public static final int status_line_two;
        public static final int status_panel=0x7f0b005e;
        // aapt resource value: 0x7f0b0101
        public static final int storage_label;
        // aapt resource value: 0x7f0b002e
        public static final int summary_icon;
        // aapt resource value: 0x7f0b0103
        public static final int summary_text;
        public static final int supported_devices=0x7f0b0024;
        public static final int test_content_enabled=0x7f0b0001;
        // aapt resource value: 0x7f0b0033
        public static final int test_text;
        // aapt resource value: 0x7f0b0032
        public static final int test_title;
        public static final int text=0x7f0b00dd;
        // aapt resource value: 0x7f0b0060
        public static final int text1;
        // aapt resource value: 0x7f0b0061
        public static final int text2;
        public static final int text_layout=0x7f0b00d6;
        public static final int title=0x7f0b0047;
        public static final int titleDivider=0x7f0b010b;
        public static final int two_button_layout=0x7f0b0062;
        // aapt resource value: 0x7f0b0102
        public static final int used_text;
        public static final int voice_label=0x7f0b003b;
        public static final int voice_progress=0x7f0b003e;
        public static final int voice_status_check=0x7f0b0059;
        public static final int voice_status_fail=0x7f0b005a;
        public static final int voice_test_panel=0x7f0b003a;
        public static final int webview=0x7f0b0130;

        static {
            alert_text=0x7f0b0014;
            alert_title=0x7f0b0013;
            alphaMask=0x7f0b0090;
            app_icon=0x7f0b0019;
            app_name=0x7f0b001a;
            app_storage_detail=0x7f0b00f7;
            app_storage_label=0x7f0b00f6;
            apply=0x7f0b0018;
            battery_icon=0x7f0b001b;
            battery_level=0x7f0b001c;
            battery_percent=0x7f0b001d;
            battery_usage=0x7f0b001e;
            btn_cancel=0x7f0b0064;
            btn_ok=0x7f0b0063;
            connected_network=0x7f0b0030;
            connection_status=0x7f0b002f;
            cpu_status_line=0x7f0b00f5;
            diagnostic_text=0x7f0b005f;
            diagnostic_title=0x7f0b005d;
            feature_icon=0x7f0b0015;
            feature_text=0x7f0b0017;
            feature_title=0x7f0b0016;
            icon=0x7f0b00dc;
            image1=0x7f0b004e;
            installed_app_container=0x7f0b00ec;
            installed_app_icon=0x7f0b00ed;
            installed_app_name=0x7f0b00ee;
            installed_app_version=0x7f0b00ef;
            instruction_list=0x7f0b00b9;
            item_title=0x7f0b0029;
            left_panel=0x7f0b0091;
            line1_left=0x7f0b0092;
            line1_right=0x7f0b008e;
            line2_left=0x7f0b0093;
            line2_right=0x7f0b008f;
            manual_instruction_text=0x7f0b00b6;
            media_storage_detail1=0x7f0b00f9;
            media_storage_detail2=0x7f0b00fb;
            media_storage_detail3=0x7f0b00fd;
            media_storage_label1=0x7f0b00f8;
            media_storage_label2=0x7f0b00fa;
            media_storage_label3=0x7f0b00fc;
            other_networks=0x7f0b0031;
            permission_description=0x7f0b00e0;
            permission_icon=0x7f0b00de;
            permission_name=0x7f0b00df;
            progress=0x7f0b0034;
            progress_bar=0x7f0b0100;
            protection_icon=0x7f0b004f;
            resource_status_icon=0x7f0b00f4;
            right_panel=0x7f0b0094;
            settings_text=0x7f0b002d;
            settings_title=0x7f0b002c;
            status=0x7f0b002a;
            status_check=0x7f0b002b;
            status_fail=0x7f0b0035;
            status_icon=0x7f0b00d7;
            status_icon_indicator=0x7f0b00d8;
            status_line=0x7f0b0044;
            status_line_one=0x7f0b00ea;
            status_line_two=0x7f0b00eb;
            storage_label=0x7f0b0101;
            summary_icon=0x7f0b002e;
            summary_text=0x7f0b0103;
            test_text=0x7f0b0033;
            test_title=0x7f0b0032;
            text1=0x7f0b0060;
            text2=0x7f0b0061;
            used_text=0x7f0b0102;
        }
    }
    public static final class layout {
        public static final int about_debug_item=0x7f030000;
        public static final int about_text_item=0x7f030001;
        public static final int action_bar=0x7f030002;
        // aapt resource value: 0x7f030004
        public static final int alert_item;
        // aapt resource value: 0x7f030005
        public static final int apply_button;
        // aapt resource value: 0x7f030006
        public static final int appsforpermission_list_item;
        // aapt resource value: 0x7f030007
        public static final int battery_status;
        public static final int bundle_price_option=0x7f030008;
        public static final int bundle_promotion_item=0x7f030009;
        public static final int bundle_signup=0x7f03000a;
        // aapt resource value: 0x7f03000b
        public static final int connection_list_item;
        // aapt resource value: 0x7f03000c
        public static final int connection_settings_item;
        // aapt resource value: 0x7f03000d
        public static final int connection_status;
        // aapt resource value: 0x7f03000e
        public static final int connection_test_item;
        // aapt resource value: 0x7f030016
        public static final int device_guardian_rectangle;
        // aapt resource value: 0x7f030017
        public static final int device_guardian_square_left;
        // aapt resource value: 0x7f030018
        public static final int device_guardian_square_right;
        public static final int device_status_item=0x7f030019;
        // aapt resource value: 0x7f03001a
        public static final int diagnostic_generic;
        // aapt resource value: 0x7f03001b
        public static final int dialog_confirmation;
        public static final int empty_layout=0x7f03001c;
        // aapt resource value: 0x7f030020
        public static final int family_guardian_square_left;
        // aapt resource value: 0x7f030021
        public static final int family_guardian_square_right;
        public static final int feature_item_app=0x7f030022;
        public static final int feature_item_app2=0x7f030023;
        public static final int feature_item_large_image=0x7f030024;
        public static final int feature_item_no_image=0x7f030025;
        // aapt resource value: 0x7f030026
        public static final int feature_item_small_image;
        public static final int feature_item_text=0x7f030027;
        public static final int generic_dialog_activity=0x7f03002a;
        // aapt resource value: 0x7f03002b
        public static final int guardian_tile1;
        // aapt resource value: 0x7f03002c
        public static final int guardian_tile2;
        public static final int header_item=0x7f03002d;
        public static final int home_action_bar=0x7f03002e;
        public static final int install_dashboard_item=0x7f03002f;
        public static final int launch_page=0x7f030030;
        public static final int list_dashboard_item=0x7f030031;
        public static final int list_dashboard_locks_item=0x7f030032;
        public static final int list_dashboard_text_item=0x7f030033;
        public static final int list_page_activity=0x7f030034;
        public static final int locked_number_list_dashboard_item=0x7f030035;
        public static final int locked_number_list_subview=0x7f030036;
        public static final int main=0x7f030037;
        // aapt resource value: 0x7f030038
        public static final int manual_instruction_item;
        // aapt resource value: 0x7f030039
        public static final int manual_settings_dialog;
        // aapt resource value: 0x7f03003b
        public static final int my_device_list_item;
        // aapt resource value: 0x7f03003c
        public static final int my_device_resources_item;
        public static final int notification_item=0x7f03003f;
        public static final int notification_item_notify=0x7f030040;
        public static final int number_list_dashboard_item=0x7f030041;
        // aapt resource value: 0x7f030042
        public static final int permission_summary_item;
        // aapt resource value: 0x7f030043
        public static final int power_setting_list_item;
        public static final int privacy_policy_activity2=0x7f030044;
        // aapt resource value: 0x7f030046
        public static final int protection_status;
        public static final int psdg_displayable_list=0x7f030047;
        public static final int psdg_displayable_text_item=0x7f030048;
        public static final int rectangle=0x7f030049;
        public static final int refresh_dialog_activity=0x7f03004a;
        public static final int resource_details=0x7f03004b;
        public static final int square=0x7f03004d;
        // aapt resource value: 0x7f03004e
        public static final int storage_details_app;
        // aapt resource value: 0x7f03004f
        public static final int storage_details_media;
        public static final int supported_devices_item=0x7f030050;
        public static final int third_party_privacy=0x7f030052;
        public static final int tile_rectangle=0x7f030053;
        public static final int tile_square_left=0x7f030054;
        public static final int tile_square_right=0x7f030055;
        public static final int tiled_page_activity=0x7f030056;
        public static final int tiled_page_activity_home=0x7f030057;
        public static final int tiled_row_rectangle=0x7f030058;
        public static final int tiled_row_two_squares=0x7f030059;
        public static final int two_squares=0x7f03005b;
        public static final int webview_activity=0x7f030061;

        static {
            alert_item=0x7f030004;
            apply_button=0x7f030005;
            appsforpermission_list_item=0x7f030006;
            battery_status=0x7f030007;
            connection_list_item=0x7f03000b;
            connection_settings_item=0x7f03000c;
            connection_status=0x7f03000d;
            connection_test_item=0x7f03000e;
            device_guardian_rectangle=0x7f030016;
            device_guardian_square_left=0x7f030017;
            device_guardian_square_right=0x7f030018;
            diagnostic_generic=0x7f03001a;
            dialog_confirmation=0x7f03001b;
            family_guardian_square_left=0x7f030020;
            family_guardian_square_right=0x7f030021;
            feature_item_small_image=0x7f030026;
            guardian_tile1=0x7f03002b;
            guardian_tile2=0x7f03002c;
            manual_instruction_item=0x7f030038;
            manual_settings_dialog=0x7f030039;
            my_device_list_item=0x7f03003b;
            my_device_resources_item=0x7f03003c;
            permission_summary_item=0x7f030042;
            power_setting_list_item=0x7f030043;
            protection_status=0x7f030046;
            storage_details_app=0x7f03004e;
            storage_details_media=0x7f03004f;
        }
    }
    public static final class menu {
        public static final int alert_menu=0x7f0a0000;
        public static final int main_menu=0x7f0a0001;
    }
    public static final class raw {
        public static final int brand_data=0x7f050001;
        public static final int bundles_data=0x7f050002;
        // aapt resource value: 0x7f050004
        public static final int guardian_data;
        public static final int prefs_signing_public=0x7f050006;
        public static final int privacy_statement=0x7f050007;

        static {
            guardian_data=0x7f050004;
        }
    }
    public static final class string {
        public static final int about=0x7f060039;
        public static final int about_developed_by_label=0x7f060046;
        public static final int about_email_label=0x7f060048;
        public static final int about_privacy_statement_label=0x7f060040;
        public static final int about_privacy_statement_text=0x7f060041;
        public static final int about_refresh_content_label=0x7f060044;
        public static final int about_refresh_content_text=0x7f060045;
        public static final int about_settings_label=0x7f060042;
        public static final int about_settings_text=0x7f060043;
        public static final int about_telephone_label=0x7f060049;
        public static final int about_title=0x7f06003b;
        public static final int about_website_label=0x7f060047;
        // aapt resource value: 0x7f060138
        public static final int ac_power_source_issue_label;
        public static final int access_files_search_term=0x7f060153;
        public static final int access_messages_description=0x7f060126;
        public static final int access_messages_label=0x7f060125;
        public static final int account_data_update_error=0x7f060032;
        public static final int account_data_updated=0x7f060031;
        public static final int action_failed_start=0x7f060050;
        // aapt resource value: 0x7f0600af
        public static final int additional_status;
        // aapt resource value: 0x7f0600b0
        public static final int additional_status_newline;
        public static final int advanced_preferences=0x7f06006a;
        public static final int airplane_message=0x7f06008d;
        // aapt resource value: 0x7f060113
        public static final int airplane_mode;
        public static final int airplane_title=0x7f06008c;
        public static final int app_name=0x7f060001;
        // aapt resource value: 0x7f0600dd
        public static final int app_storage_label;
        public static final int app_update_notification_text=0x7f06004b;
        public static final int app_update_notification_title=0x7f06004a;
        // aapt resource value: 0x7f0600c3
        public static final int apply_button_view_holder;
        // aapt resource value: 0x7f0600bf
        public static final int apps_for_permission_view_holder;
        public static final int base_url=0x7f06000d;
        public static final int base_url_dev=0x7f06000a;
        public static final int base_url_dev_wcl=0x7f060009;
        public static final int base_url_main_screen=0x7f060008;
        public static final int base_url_prod=0x7f06000c;
        public static final int base_url_proto=0x7f060007;
        public static final int base_url_qa=0x7f06000b;
        public static final int battery_charging_status_label=0x7f060134;
        // aapt resource value: 0x7f060142
        public static final int battery_cold_description;
        // aapt resource value: 0x7f060141
        public static final int battery_cold_label;
        public static final int battery_consumption=0x7f0601b7;
        // aapt resource value: 0x7f060144
        public static final int battery_dead_description;
        // aapt resource value: 0x7f060143
        public static final int battery_dead_label;
        // aapt resource value: 0x7f06014e
        public static final int battery_fully_charged_description;
        // aapt resource value: 0x7f06014d
        public static final int battery_fully_charged_label;
        // aapt resource value: 0x7f060146
        public static final int battery_good_description;
        // aapt resource value: 0x7f060145
        public static final int battery_good_label;
        public static final int battery_health_label=0x7f060133;
        public static final int battery_level=0x7f06012f;
        // aapt resource value: 0x7f06013a
        public static final int battery_not_charging_ac_description;
        // aapt resource value: 0x7f060137
        public static final int battery_not_charging_usb_description;
        // aapt resource value: 0x7f06013b
        public static final int battery_overcharging_label;
        // aapt resource value: 0x7f06013c
        public static final int battery_overcharging_plugged_description;
        // aapt resource value: 0x7f06013d
        public static final int battery_overcharging_unplugged_description;
        // aapt resource value: 0x7f06013e
        public static final int battery_overheating_label;
        // aapt resource value: 0x7f06013f
        public static final int battery_overheating_plugged_description;
        // aapt resource value: 0x7f060140
        public static final int battery_overheating_unplugged_description;
        public static final int battery_status_power_level=0x7f060130;
        // aapt resource value: 0x7f0600bc
        public static final int battery_status_view_holder;
        // aapt resource value: 0x7f06014a
        public static final int battery_unknown_description;
        // aapt resource value: 0x7f060149
        public static final int battery_unknown_label;
        // aapt resource value: 0x7f060148
        public static final int battery_unspecified_failure_description;
        // aapt resource value: 0x7f060147
        public static final int battery_unspecified_failure_label;
        public static final int battery_use_info_label=0x7f060131;
        public static final int battery_use_info_text=0x7f060132;
        public static final int bluetooth_description=0x7f060166;
        // aapt resource value: 0x7f060235
        public static final int bluetooth_error;
        public static final int bluetooth_label=0x7f060165;
        // aapt resource value: 0x7f060232
        public static final int bluetooth_not_available;
        // aapt resource value: 0x7f060233
        public static final int bluetooth_turned_off;
        // aapt resource value: 0x7f060234
        public static final int bluetooth_turned_on;
        // aapt resource value: 0x7f06015d
        public static final int brightness_auto;
        public static final int brightness_label=0x7f06015b;
        public static final int bundle_callback_permission_description=0x7f06001b;
        public static final int bundle_canceled=0x7f060056;
        public static final int bundle_compatible_devices=0x7f06005c;
        public static final int bundle_dashboard_view_holder=0x7f060092;
        public static final int bundle_downloading=0x7f060053;
        public static final int bundle_error_download=0x7f060058;
        public static final int bundle_error_install_failed=0x7f060059;
        public static final int bundle_error_no_space=0x7f060057;
        public static final int bundle_error_title=0x7f060051;
        public static final int bundle_installing=0x7f060054;
        public static final int bundle_phone_lock_icon_desc=0x7f06005d;
        public static final int bundle_preparing=0x7f060052;
        public static final int bundle_price_code=0x7f060093;
        public static final int bundle_promo_view_holder=0x7f060091;
        public static final int bundle_signup_view_holder=0x7f060090;
        public static final int bundle_uninstalling=0x7f060055;
        public static final int button_apply=0x7f06012d;
        // aapt resource value: 0x7f060023
        public static final int button_cancel;
        public static final int button_clear_data=0x7f06002a;
        public static final int button_continue=0x7f06002c;
        public static final int button_exit=0x7f060028;
        public static final int button_export=0x7f060026;
        public static final int button_get_bundle=0x7f06002b;
        public static final int button_more_apps=0x7f06011a;
        // aapt resource value: 0x7f060021
        public static final int button_no;
        // aapt resource value: 0x7f060022
        public static final int button_ok;
        public static final int button_privacy_policy=0x7f060029;
        public static final int button_quit=0x7f060025;
        public static final int button_settings=0x7f06009f;
        public static final int button_test=0x7f0600a0;
        public static final int button_try_again=0x7f060027;
        public static final int button_turn_off_airplane_mode=0x7f060024;
        // aapt resource value: 0x7f060020
        public static final int button_yes;
        public static final int calendar_description=0x7f06012a;
        public static final int calendar_label=0x7f060129;
        public static final int call_intercept_preferences=0x7f060070;
        public static final int camera_info=0x7f060220;
        // aapt resource value: 0x7f060222
        public static final int camera_photo_resolution;
        // aapt resource value: 0x7f060223
        public static final int camera_photo_resolution_notfound;
        // aapt resource value: 0x7f060221
        public static final int camera_photo_size;
        // aapt resource value: 0x7f060224
        public static final int camera_photo_size_notfound;
        // aapt resource value: 0x7f060225
        public static final int camera_status_unavailable;
        public static final int chameleon_id=0x7f060006;
        public static final int clear_app_data_search_term=0x7f060155;
        public static final int coarse_location_tracking_description=0x7f060122;
        public static final int coarse_location_tracking_label=0x7f060121;
        public static final int command_sig_public_keyfile=0x7f060004;
        // aapt resource value: 0x7f0600a5
        public static final int connected;
        public static final int connection_details_overview=0x7f0601f4;
        public static final int connection_details_overview_3g=0x7f0601f5;
        public static final int connection_details_overview_4g=0x7f0601f6;
        public static final int connection_details_overview_bluetooth=0x7f0601f8;
        public static final int connection_details_overview_settings=0x7f0601f9;
        public static final int connection_details_overview_settings_description=0x7f0601fa;
        public static final int connection_details_overview_test=0x7f0601fb;
        public static final int connection_details_overview_test_failure=0x7f0601fe;
        public static final int connection_details_overview_test_start=0x7f0601fc;
        public static final int connection_details_overview_test_success=0x7f0601fd;
        public static final int connection_details_overview_wifi=0x7f0601f7;
        // aapt resource value: 0x7f060109
        public static final int connection_disable_desc;
        // aapt resource value: 0x7f06010a
        public static final int connection_enable_desc;
        // aapt resource value: 0x7f0600b3
        public static final int connection_settings_item_view_holder;
        // aapt resource value: 0x7f0600b4
        public static final int connection_status_view_holder;
        // aapt resource value: 0x7f060102
        public static final int connection_test_canceled;
        // aapt resource value: 0x7f060101
        public static final int connection_test_fail;
        public static final int connection_test_fail_value=0x7f060104;
        // aapt resource value: 0x7f0600b5
        public static final int connection_test_item_view_holder;
        // aapt resource value: 0x7f060100
        public static final int connection_test_ok;
        public static final int connection_test_pass_value=0x7f060103;
        // aapt resource value: 0x7f0600ff
        public static final int connection_test_running;
        // aapt resource value: 0x7f0600fe
        public static final int connection_test_start;
        // aapt resource value: 0x7f060106
        public static final int connection_title;
        public static final int connections_connections_diagnostics=0x7f0601f3;
        public static final int connections_connections_overview=0x7f0601f0;
        public static final int connections_connections_overview_connected=0x7f0601f1;
        public static final int connections_connections_overview_extras=0x7f0601f2;
        public static final int connections_title=0x7f0601ef;
        // aapt resource value: 0x7f06014f
        public static final int conserve_battery_search_term;
        public static final int contacts_description=0x7f060128;
        public static final int contacts_label=0x7f060127;
        public static final int content_update_error=0x7f06002e;
        public static final int content_update_error_title=0x7f06002f;
        public static final int content_updated=0x7f06002d;
        public static final int content_version_label=0x7f06003f;
        public static final int coverage_update_text=0x7f0600ef;
        public static final int coverage_update_title=0x7f0600ee;
        // aapt resource value: 0x7f0601c4
        public static final int cpu_label;
        // aapt resource value: 0x7f06017d
        public static final int current_power_description;
        // aapt resource value: 0x7f06017b
        public static final int current_power_label;
        // aapt resource value: 0x7f06017c
        public static final int current_power_label_short;
        public static final int current_security_app=0x7f060119;
        public static final int dashboard_downloading=0x7f06005e;
        public static final int dashboard_installing=0x7f06005f;
        public static final int dashboard_item_view_holder=0x7f060097;
        public static final int data_roaming_description=0x7f060164;
        public static final int data_roaming_label=0x7f060163;
        // aapt resource value: 0x7f060019
        public static final int data_test_url;
        public static final int data_test_url_dev=0x7f060015;
        public static final int data_test_url_legacy=0x7f060014;
        public static final int data_test_url_prod=0x7f060018;
        public static final int data_test_url_qa=0x7f060016;
        public static final int data_test_url_wcl=0x7f060017;
        public static final int delete_all=0x7f06003a;
        // aapt resource value: 0x7f0600f4
        public static final int device_connectivity_airplane_mode;
        // aapt resource value: 0x7f0600f5
        public static final int device_connectivity_bluetooth;
        // aapt resource value: 0x7f0600f8
        public static final int device_connectivity_connected;
        // aapt resource value: 0x7f0600fa
        public static final int device_connectivity_connected_to;
        // aapt resource value: 0x7f0600f9
        public static final int device_connectivity_connecting;
        // aapt resource value: 0x7f0600fb
        public static final int device_connectivity_connecting_to;
        // aapt resource value: 0x7f0600fc
        public static final int device_connectivity_disconnecting;
        // aapt resource value: 0x7f0600f6
        public static final int device_connectivity_generic_network;
        // aapt resource value: 0x7f0600f1
        public static final int device_connectivity_network_3g;
        // aapt resource value: 0x7f0600f2
        public static final int device_connectivity_network_4g;
        // aapt resource value: 0x7f0600f0
        public static final int device_connectivity_network_none;
        // aapt resource value: 0x7f0600f3
        public static final int device_connectivity_network_wifi;
        // aapt resource value: 0x7f0600f7
        public static final int device_connectivity_not_connected;
        // aapt resource value: 0x7f0600fd
        public static final int device_connectivity_on_status;
        // aapt resource value: 0x7f06014c
        public static final int device_not_plugged_description;
        // aapt resource value: 0x7f06014b
        public static final int device_not_plugged_label;
        // aapt resource value: 0x7f060139
        public static final int device_plugged_ac_description;
        // aapt resource value: 0x7f060136
        public static final int device_plugged_usb_description;
        public static final int device_status=0x7f0601bb;
        public static final int device_status_battery=0x7f0600e2;
        public static final int device_status_battery_level=0x7f0600e3;
        public static final int device_status_battery_usage=0x7f0600e4;
        public static final int device_status_connections=0x7f0600eb;
        public static final int device_status_data_label=0x7f0600e8;
        public static final int device_status_data_test=0x7f0600ea;
        public static final int device_status_more_info=0x7f0600e1;
        public static final int device_status_protection=0x7f0600e5;
        public static final int device_status_protection_installed=0x7f0600e6;
        public static final int device_status_voice_label=0x7f0600e7;
        public static final int device_status_voice_test=0x7f0600e9;
        // aapt resource value: 0x7f0600b9
        public static final int diagnostic_page_item_view_holder;
        // aapt resource value: 0x7f060112
        public static final int dialog_disable_ok;
        public static final int dialog_disconnect_ok=0x7f060110;
        // aapt resource value: 0x7f060111
        public static final int dialog_enable_ok;
        public static final int dialog_loading=0x7f06004c;
        // aapt resource value: 0x7f06010f
        public static final int dialog_settings_ok;
        // aapt resource value: 0x7f06010b
        public static final int disable_airplane_desc;
        // aapt resource value: 0x7f0600a3
        public static final int disabled;
        public static final int dispatch_error=0x7f060087;
        public static final int display_description=0x7f06015a;
        public static final int display_label=0x7f060159;
        public static final int display_notifications_key=0x7f060067;
        public static final int display_notifications_summary=0x7f060069;
        public static final int display_notifications_title=0x7f060068;
        public static final int displayable_item_identity=0x7f06008e;
        public static final int empty_list_message=0x7f060005;
        public static final int empty_notifications_message=0x7f06008b;
        public static final int empty_page_message=0x7f06008a;
        // aapt resource value: 0x7f0600a2
        public static final int enabled;
        public static final int failed_start=0x7f060084;
        public static final int feature_app_installed=0x7f06001f;
        public static final int feature_item_view_holder=0x7f06008f;
        public static final int fine_location_tracking_description=0x7f060124;
        public static final int fine_location_tracking_label=0x7f060123;
        // aapt resource value: 0x7f0600ae
        public static final int first_status;
        public static final int format_memory_card_search_term=0x7f060157;
        public static final int gps_location_description=0x7f06016c;
        public static final int gps_location_label=0x7f06016b;
        public static final int guardian_enabled_key=0x7f06009a;
        public static final int guardian_enabled_summary=0x7f06009c;
        public static final int guardian_enabled_title=0x7f06009b;
        public static final int guardian_preferences=0x7f060099;
        // aapt resource value: 0x7f0600d5
        public static final int guardian_tile_my_device;
        // aapt resource value: 0x7f0600d4
        public static final int guardian_tile_my_family;
        // aapt resource value: 0x7f0600d6
        public static final int guardian_tile_security_app_label;
        public static final int hello=0x7f060000;
        // aapt resource value: 0x7f0600b1
        public static final int help_label;
        // aapt resource value: 0x7f06017a
        public static final int high_power_description;
        // aapt resource value: 0x7f060177
        public static final int high_power_label;
        // aapt resource value: 0x7f060179
        public static final int high_power_label_annotation;
        // aapt resource value: 0x7f060178
        public static final int high_power_label_short;
        public static final int high_privacy_level=0x7f0601df;
        // aapt resource value: 0x7f0600ac
        public static final int html_color_alert;
        // aapt resource value: 0x7f0600ad
        public static final int html_color_normal;
        // aapt resource value: 0x7f0600aa
        public static final int html_color_ok;
        // aapt resource value: 0x7f0600ab
        public static final int html_color_warning;
        public static final int img_base_url=0x7f060013;
        public static final int img_base_url_dev=0x7f060010;
        public static final int img_base_url_dev_wcl=0x7f06000f;
        public static final int img_base_url_prod=0x7f060012;
        public static final int img_base_url_proto=0x7f06000e;
        public static final int img_base_url_qa=0x7f060011;
        public static final int install_signup_apk=0x7f06005a;
        // aapt resource value: 0x7f06011c
        public static final int installed_status;
        public static final int integration_permission_description=0x7f06001d;
        public static final int intercept_calls_to_care_key=0x7f060071;
        public static final int intercept_calls_to_care_summary=0x7f060073;
        public static final int intercept_calls_to_care_title=0x7f060072;
        public static final int kill_apps_group_by_cpu_usage=0x7f060212;
        public static final int kill_apps_group_by_memory_usage=0x7f060211;
        public static final int kill_apps_kill_all_apps=0x7f060214;
        public static final int kill_apps_kill_selected_apps=0x7f060213;
        public static final int kill_apps_prompt_cancel=0x7f060217;
        public static final int kill_apps_prompt_kill_apps=0x7f060216;
        public static final int kill_apps_prompt_message=0x7f060215;
        public static final int kill_apps_running_apps=0x7f060210;
        public static final int kill_apps_title=0x7f06020f;
        public static final int last_update_label=0x7f06003d;
        public static final int list_dashboard_item_view_holder=0x7f060098;
        public static final int loading_account=0x7f060083;
        // aapt resource value: 0x7f06022f
        public static final int location_accuracy;
        // aapt resource value: 0x7f060228
        public static final int location_error;
        // aapt resource value: 0x7f06022e
        public static final int location_found_gps;
        // aapt resource value: 0x7f06022d
        public static final int location_found_network;
        // aapt resource value: 0x7f060230
        public static final int location_latitude;
        // aapt resource value: 0x7f060231
        public static final int location_longitude;
        // aapt resource value: 0x7f060227
        public static final int location_timeout_gps;
        // aapt resource value: 0x7f060226
        public static final int location_timeout_network;
        // aapt resource value: 0x7f06022a
        public static final int location_turned_off;
        // aapt resource value: 0x7f060229
        public static final int location_turned_on;
        // aapt resource value: 0x7f06022c
        public static final int location_updating_gps;
        // aapt resource value: 0x7f06022b
        public static final int location_updating_network;
        public static final int locked_number_list_dashboard_view_holder=0x7f060096;
        // aapt resource value: 0x7f060172
        public static final int low_power_description;
        // aapt resource value: 0x7f06016f
        public static final int low_power_label;
        // aapt resource value: 0x7f060171
        public static final int low_power_label_annotation;
        // aapt resource value: 0x7f060170
        public static final int low_power_label_short;
        public static final int low_privacy_level=0x7f0601dd;
        public static final int manage_data_search_term=0x7f060152;
        // aapt resource value: 0x7f0601b1
        public static final int manual_data_roaming_off;
        // aapt resource value: 0x7f0601b0
        public static final int manual_data_roaming_on;
        // aapt resource value: 0x7f0601af
        public static final int manual_gps_location_off;
        // aapt resource value: 0x7f0601ae
        public static final int manual_gps_location_on;
        // aapt resource value: 0x7f0601ad
        public static final int manual_network_location_off;
        // aapt resource value: 0x7f0601ac
        public static final int manual_network_location_on;
        public static final int manual_settings_label=0x7f0601ab;
        // aapt resource value: 0x7f0601b3
        public static final int manual_wimax_off;
        // aapt resource value: 0x7f0601b2
        public static final int manual_wimax_on;
        // aapt resource value: 0x7f0600cc
        public static final int media_audio;
        // aapt resource value: 0x7f0600ca
        public static final int media_image;
        // aapt resource value: 0x7f0600cd
        public static final int media_other;
        // aapt resource value: 0x7f0600de
        public static final int media_storage_label;
        // aapt resource value: 0x7f0600df
        public static final int media_storage_template;
        // aapt resource value: 0x7f0600c9
        public static final int media_total;
        // aapt resource value: 0x7f0600ce
        public static final int media_type_format;
        // aapt resource value: 0x7f0600cb
        public static final int media_video;
        public static final int medium_privacy_level=0x7f0601de;
        // aapt resource value: 0x7f060237
        public static final int memory_available;
        public static final int memory_error=0x7f060236;
        public static final int memory_label=0x7f0601c5;
        // aapt resource value: 0x7f060238
        public static final int memory_low_memory;
        // aapt resource value: 0x7f060186
        public static final int memory_used_free;
        public static final int memory_used_free_label=0x7f060187;
        public static final int memory_utilization_label=0x7f060188;
        // aapt resource value: 0x7f0600a8
        public static final int minute;
        // aapt resource value: 0x7f0600a9
        public static final int minutes;
        public static final int mode_3g=0x7f060114;
        // aapt resource value: 0x7f060176
        public static final int moderate_power_description;
        // aapt resource value: 0x7f060173
        public static final int moderate_power_label;
        // aapt resource value: 0x7f060175
        public static final int moderate_power_label_annotation;
        // aapt resource value: 0x7f060174
        public static final int moderate_power_label_short;
        public static final int msg_delete_all=0x7f060063;
        public static final int msg_delete_one=0x7f060065;
        // aapt resource value: 0x7f0600d8
        public static final int my_device_power_level;
        // aapt resource value: 0x7f0600d9
        public static final int my_device_power_usage;
        // aapt resource value: 0x7f0600dc
        public static final int my_device_security_app_label;
        // aapt resource value: 0x7f0600db
        public static final int my_device_security_app_status;
        // aapt resource value: 0x7f0600d7
        public static final int my_device_status_string;
        // aapt resource value: 0x7f0600ba
        public static final int my_device_view_holder;
        // aapt resource value: 0x7f0600da
        public static final int my_device_wireless_connected_to;
        public static final int mydevice_powercontrols=0x7f0601b4;
        public static final int mydevice_powercontrols_status1=0x7f0601b8;
        public static final int mydevice_powercontrols_status2=0x7f0601b9;
        public static final int mydevice_resources=0x7f0601c2;
        public static final int mydevice_resources_status1=0x7f0601c6;
        public static final int mydevice_resources_status2=0x7f0601c7;
        public static final int mydevice_security=0x7f0601ba;
        public static final int mydevice_security_status1=0x7f0601bd;
        public static final int mydevice_security_status2=0x7f0601be;
        public static final int mydevice_subtitle=0x7f06021b;
        public static final int mydevice_title=0x7f06021a;
        public static final int mydevice_wireless=0x7f0601bf;
        public static final int mydevice_wireless_status1=0x7f0601c0;
        public static final int mydevice_wireless_status2=0x7f0601c1;
        public static final int navigate_to_privacy=0x7f060082;
        // aapt resource value: 0x7f0600b7
        public static final int network_connection_item_view_holder;
        public static final int next_update_label=0x7f06003e;
        public static final int no_action_defined=0x7f060085;
        public static final int no_content=0x7f060088;
        public static final int no_content_for_page=0x7f060089;
        public static final int no_handler_defined=0x7f060086;
        public static final int no_privacy_statement=0x7f060079;
        public static final int no_supported_devices=0x7f06005b;
        // aapt resource value: 0x7f0600a4
        public static final int not_applicable;
        // aapt resource value: 0x7f0601b5
        public static final int not_available;
        // aapt resource value: 0x7f0600a6
        public static final int not_connected;
        // aapt resource value: 0x7f06011b
        public static final int not_installed_status;
        public static final int not_protected_status=0x7f06011d;
        public static final int notifications=0x7f060035;
        public static final int notifications_count=0x7f060060;
        public static final int notifications_open=0x7f060061;
        public static final int notifications_preferences=0x7f060066;
        public static final int number_list_dashboard_view_holder=0x7f060095;
        // aapt resource value: 0x7f06009e
        public static final int off;
        // aapt resource value: 0x7f06009d
        public static final int on;
        public static final int oops=0x7f06004d;
        public static final int other=0x7f060117;
        // aapt resource value: 0x7f0600e0
        public static final int overwrite_saved_power_settings;
        public static final int page_does_not_exist=0x7f06004f;
        public static final int page_not_defined=0x7f06004e;
        public static final int permission_status_string=0x7f060120;
        // aapt resource value: 0x7f0600c0
        public static final int permission_summary_view_holder;
        public static final int power_controls_battery_status_battery_level=0x7f0601ca;
        public static final int power_controls_battery_status_subtitle=0x7f0601c9;
        public static final int power_controls_power_usage_change=0x7f0601cd;
        public static final int power_controls_power_usage_power_settings=0x7f0601cc;
        public static final int power_controls_power_usage_subtitle=0x7f0601cb;
        public static final int power_controls_title=0x7f0601c8;
        public static final int power_current_setting_affects=0x7f0601d7;
        public static final int power_current_setting_apply=0x7f0601d6;
        public static final int power_level=0x7f0601b6;
        public static final int power_setting_apply_button=0x7f0601a9;
        public static final int power_setting_bluetooth=0x7f0601a5;
        public static final int power_setting_bluetooth_description=0x7f0601a6;
        public static final int power_setting_cancel_button=0x7f0601aa;
        public static final int power_setting_change_button=0x7f0601a7;
        public static final int power_setting_data_roaming=0x7f06019d;
        public static final int power_setting_data_roaming_allow=0x7f06019e;
        public static final int power_setting_display=0x7f060198;
        public static final int power_setting_display_brightness=0x7f060199;
        public static final int power_setting_display_timeout=0x7f06019a;
        public static final int power_setting_location=0x7f0601a3;
        public static final int power_setting_location_description=0x7f0601a4;
        public static final int power_setting_previous_button=0x7f0601a8;
        public static final int power_setting_status_string=0x7f06012e;
        public static final int power_setting_sync=0x7f06019b;
        public static final int power_setting_sync_auto=0x7f06019c;
        // aapt resource value: 0x7f0600be
        public static final int power_setting_view_holder;
        public static final int power_setting_wifi=0x7f06019f;
        public static final int power_setting_wifi_description=0x7f0601a0;
        public static final int power_setting_wifi_hotspot=0x7f0601a1;
        public static final int power_setting_wifi_hotspot_description=0x7f0601a2;
        public static final int power_settings_current_details=0x7f0601d5;
        public static final int power_settings_current_setting=0x7f0601cf;
        public static final int power_settings_custom=0x7f0601d4;
        public static final int power_settings_custom_power=0x7f060196;
        public static final int power_settings_custom_power_description=0x7f060197;
        public static final int power_settings_default=0x7f06016d;
        public static final int power_settings_default_description=0x7f06016e;
        public static final int power_settings_high=0x7f0601d3;
        public static final int power_settings_high_power=0x7f060194;
        public static final int power_settings_high_power_description=0x7f060195;
        public static final int power_settings_low=0x7f0601d1;
        public static final int power_settings_low_power=0x7f060190;
        public static final int power_settings_low_power_description=0x7f060191;
        public static final int power_settings_medium=0x7f0601d2;
        public static final int power_settings_medium_power=0x7f060192;
        public static final int power_settings_medium_power_description=0x7f060193;
        public static final int power_settings_options=0x7f0601d0;
        public static final int power_settings_title=0x7f0601ce;
        public static final int privacy_accept=0x7f06007d;
        public static final int privacy_decline=0x7f06007e;
        public static final int privacy_dont_show_again=0x7f06007c;
        public static final int privacy_level=0x7f0601bc;
        public static final int privacy_policy_error=0x7f060081;
        public static final int privacy_statement=0x7f06007b;
        public static final int privacy_statement_title=0x7f060078;
        public static final int privacy_statement_version=0x7f06007a;
        public static final int privacy_url_label=0x7f060080;
        public static final int privacy_version_label=0x7f06007f;
        public static final int profile_update_text=0x7f0600ed;
        public static final int profile_update_title=0x7f0600ec;
        // aapt resource value: 0x7f0600b6
        public static final int progress_tag;
        public static final int protected_status=0x7f06011e;
        public static final int protection_privacy_level_and_settings=0x7f0601e4;
        public static final int protection_privacy_level_and_settings_access_messages=0x7f0601e7;
        public static final int protection_privacy_level_and_settings_access_messages_description=0x7f0601e8;
        public static final int protection_privacy_level_and_settings_calendar=0x7f0601eb;
        public static final int protection_privacy_level_and_settings_calendar_description=0x7f0601ec;
        public static final int protection_privacy_level_and_settings_contacts=0x7f0601e9;
        public static final int protection_privacy_level_and_settings_contacts_description=0x7f0601ea;
        public static final int protection_privacy_level_and_settings_tracking_applications=0x7f0601e5;
        public static final int protection_privacy_level_and_settings_tracking_applications_description=0x7f0601e6;
        public static final int protection_privacy_level_and_settings_web=0x7f0601ed;
        public static final int protection_privacy_level_and_settings_web_description=0x7f0601ee;
        public static final int protection_security_and_privacy=0x7f0601d9;
        public static final int protection_security_and_privacy_more_apps=0x7f0601e3;
        public static final int protection_security_and_privacy_privacy_level=0x7f0601dc;
        public static final int protection_security_and_privacy_security_level=0x7f0601db;
        public static final int protection_security_and_privacy_status=0x7f0601da;
        public static final int protection_security_and_privacy_status_installed=0x7f0601e0;
        public static final int protection_security_and_privacy_status_protected=0x7f0601e1;
        public static final int protection_security_and_privacy_status_unprotected=0x7f0601e2;
        public static final int protection_status=0x7f06011f;
        // aapt resource value: 0x7f0600c1
        public static final int protection_status_view_holder;
        public static final int protection_title=0x7f0601d8;
        public static final int query_permission_description=0x7f06001c;
        public static final int refresh=0x7f060036;
        public static final int refresh_complete=0x7f060038;
        public static final int refreshing=0x7f060037;
        // aapt resource value: 0x7f06018e
        public static final int resource_auxillary_storage;
        public static final int resource_cpu=0x7f06018a;
        // aapt resource value: 0x7f06018d
        public static final int resource_external_storage;
        public static final int resource_free=0x7f06018f;
        // aapt resource value: 0x7f06018c
        public static final int resource_internal_storage;
        public static final int resource_label=0x7f060185;
        // aapt resource value: 0x7f06018b
        public static final int resource_ram;
        public static final int resource_running_apps=0x7f060189;
        public static final int resources_group_by_cpu_usage=0x7f060209;
        public static final int resources_group_by_memory_usage=0x7f060208;
        public static final int resources_kill_apps=0x7f060207;
        // aapt resource value: 0x7f06020e
        public static final int resources_memory_problem_label;
        // aapt resource value: 0x7f06020d
        public static final int resources_memory_problem_text;
        public static final int resources_menu_refresh=0x7f06020a;
        public static final int resources_menu_sort_by_cpu=0x7f06020b;
        public static final int resources_menu_sort_by_memory=0x7f06020c;
        public static final int resources_overview=0x7f060200;
        public static final int resources_overview_cpu=0x7f060202;
        public static final int resources_overview_ram=0x7f060203;
        public static final int resources_overview_running_apps=0x7f060201;
        public static final int resources_overview_sd_phone_storage=0x7f060205;
        public static final int resources_overview_sdcard=0x7f060204;
        public static final int resources_running_apps=0x7f060206;
        public static final int resources_subtitle=0x7f0601ff;
        // aapt resource value: 0x7f0600bb
        public static final int resources_summary_view_holder;
        // aapt resource value: 0x7f0600b2
        public static final int restore_power_setting_view_holder;
        public static final int running_apps=0x7f0601c3;
        // aapt resource value: 0x7f060184
        public static final int saved_power_description;
        // aapt resource value: 0x7f060181
        public static final int saved_power_label;
        public static final int saved_power_label_annotation=0x7f060183;
        // aapt resource value: 0x7f060182
        public static final int saved_power_label_short;
        // aapt resource value: 0x7f060240
        public static final int screen_brightness;
        // aapt resource value: 0x7f06023f
        public static final int screen_brightness_auto;
        // aapt resource value: 0x7f060241
        public static final int screen_diag_timeout;
        // aapt resource value: 0x7f06023e
        public static final int screen_error;
        // aapt resource value: 0x7f0600a7
        public static final int seconds;
        public static final int security_app_label=0x7f060118;
        public static final int settings=0x7f060034;
        // aapt resource value: 0x7f06010d
        public static final int settings_connect_desc;
        // aapt resource value: 0x7f06010e
        public static final int settings_disable_desc;
        // aapt resource value: 0x7f06010c
        public static final int settings_enable_desc;
        public static final int show_error_details_title=0x7f06006d;
        // aapt resource value: 0x7f0600cf
        public static final int sms_error_generic;
        // aapt resource value: 0x7f0600d0
        public static final int sms_error_noservice;
        // aapt resource value: 0x7f0600d2
        public static final int sms_error_null_pdu;
        // aapt resource value: 0x7f0600d1
        public static final int sms_error_radioff;
        // aapt resource value: 0x7f0600d3
        public static final int sms_error_timeout;
        // aapt resource value: 0x7f0600bd
        public static final int status_item_view_holder;
        // aapt resource value: 0x7f0600c2
        public static final int storage_details_view_holder;
        // aapt resource value: 0x7f0600c5
        public static final int storage_internal_label;
        // aapt resource value: 0x7f0600c8
        public static final int storage_media_label;
        // aapt resource value: 0x7f0600c4
        public static final int storage_none_label;
        // aapt resource value: 0x7f0600c7
        public static final int storage_removable_label;
        // aapt resource value: 0x7f0600c6
        public static final int storage_sd_card_label;
        public static final int suggested_apps_title=0x7f060218;
        public static final int suggested_security_apps_subtitle=0x7f060219;
        public static final int supported_devices_view_holder=0x7f060094;
        // aapt resource value: 0x7f06023d
        public static final int sync_accounts;
        public static final int sync_accounts_label=0x7f060168;
        public static final int sync_description=0x7f060169;
        // aapt resource value: 0x7f06023c
        public static final int sync_disabled;
        // aapt resource value: 0x7f06023b
        public static final int sync_enabled;
        // aapt resource value: 0x7f06023a
        public static final int sync_error;
        public static final int sync_label=0x7f060167;
        public static final int sync_no_more_than=0x7f06016a;
        // aapt resource value: 0x7f060105
        public static final int test_connection_progress;
        public static final int test_content_key=0x7f06006b;
        public static final int test_content_summary=0x7f06006f;
        public static final int test_content_title=0x7f06006c;
        // aapt resource value: 0x7f06021c
        public static final int test_in_progress;
        public static final int timeout_label=0x7f06015c;
        public static final int title_delete_all=0x7f060062;
        public static final int title_delete_one=0x7f060064;
        // aapt resource value: 0x7f060151
        public static final int troubleshoot_battery_search_term;
        // aapt resource value: 0x7f060150
        public static final int troubleshoot_charging_search_term;
        public static final int troubleshoot_low_memory_search_term=0x7f060158;
        public static final int troubleshoot_unstable_apps_search_term=0x7f060156;
        public static final int uninstall_app_search_term=0x7f060154;
        // aapt resource value: 0x7f0600a1
        public static final int unknown;
        // aapt resource value: 0x7f060180
        public static final int unknown_power_description;
        // aapt resource value: 0x7f06017e
        public static final int unknown_power_label;
        // aapt resource value: 0x7f06017f
        public static final int unknown_power_label_annotation;
        public static final int update_available=0x7f060003;
        public static final int update_preferences=0x7f060074;
        public static final int update_preferences_key=0x7f060075;
        public static final int update_preferences_summary=0x7f060077;
        public static final int update_preferences_title=0x7f060076;
        public static final int updated=0x7f060033;
        public static final int updating_account=0x7f060030;
        public static final int upgrade_url=0x7f060002;
        // aapt resource value: 0x7f060135
        public static final int usb_power_source_issue_label;
        public static final int use_http_for_feed_title=0x7f06006e;
        public static final int version_label=0x7f06003c;
        // aapt resource value: 0x7f0600b8
        public static final int voice_connection_test_view_holder;
        // aapt resource value: 0x7f060108
        public static final int voice_desc;
        // aapt resource value: 0x7f06021d
        public static final int voice_label;
        // aapt resource value: 0x7f060107
        public static final int voice_title;
        // aapt resource value: 0x7f060239
        public static final int wds_search_low_memory;
        public static final int web_description=0x7f06012c;
        public static final int web_label=0x7f06012b;
        public static final int wifi=0x7f060116;
        public static final int wifi_description=0x7f06015f;
        public static final int wifi_hotspot_label=0x7f060160;
        public static final int wifi_label=0x7f06015e;
        public static final int wifi_message=0x7f06021f;
        public static final int wifi_title=0x7f06021e;
        public static final int wimax=0x7f060115;
        public static final int wimax_description=0x7f060162;
        public static final int wimax_label=0x7f060161;
        public static final int zone_contentprovider_permission_description=0x7f06001e;
        public static final int zone_sg_url=0x7f06001a;

        static {
            ac_power_source_issue_label=0x7f060138;
            additional_status=0x7f0600af;
            additional_status_newline=0x7f0600b0;
            airplane_mode=0x7f060113;
            app_storage_label=0x7f0600dd;
            apply_button_view_holder=0x7f0600c3;
            apps_for_permission_view_holder=0x7f0600bf;
            battery_cold_description=0x7f060142;
            battery_cold_label=0x7f060141;
            battery_dead_description=0x7f060144;
            battery_dead_label=0x7f060143;
            battery_fully_charged_description=0x7f06014e;
            battery_fully_charged_label=0x7f06014d;
            battery_good_description=0x7f060146;
            battery_good_label=0x7f060145;
            battery_not_charging_ac_description=0x7f06013a;
            battery_not_charging_usb_description=0x7f060137;
            battery_overcharging_label=0x7f06013b;
            battery_overcharging_plugged_description=0x7f06013c;
            battery_overcharging_unplugged_description=0x7f06013d;
            battery_overheating_label=0x7f06013e;
            battery_overheating_plugged_description=0x7f06013f;
            battery_overheating_unplugged_description=0x7f060140;
            battery_status_view_holder=0x7f0600bc;
            battery_unknown_description=0x7f06014a;
            battery_unknown_label=0x7f060149;
            battery_unspecified_failure_description=0x7f060148;
            battery_unspecified_failure_label=0x7f060147;
            bluetooth_error=0x7f060235;
            bluetooth_not_available=0x7f060232;
            bluetooth_turned_off=0x7f060233;
            bluetooth_turned_on=0x7f060234;
            brightness_auto=0x7f06015d;
            button_cancel=0x7f060023;
            button_no=0x7f060021;
            button_ok=0x7f060022;
            button_yes=0x7f060020;
            camera_photo_resolution=0x7f060222;
            camera_photo_resolution_notfound=0x7f060223;
            camera_photo_size=0x7f060221;
            camera_photo_size_notfound=0x7f060224;
            camera_status_unavailable=0x7f060225;
            connected=0x7f0600a5;
            connection_disable_desc=0x7f060109;
            connection_enable_desc=0x7f06010a;
            connection_settings_item_view_holder=0x7f0600b3;
            connection_status_view_holder=0x7f0600b4;
            connection_test_canceled=0x7f060102;
            connection_test_fail=0x7f060101;
            connection_test_item_view_holder=0x7f0600b5;
            connection_test_ok=0x7f060100;
            connection_test_running=0x7f0600ff;
            connection_test_start=0x7f0600fe;
            connection_title=0x7f060106;
            conserve_battery_search_term=0x7f06014f;
            cpu_label=0x7f0601c4;
            current_power_description=0x7f06017d;
            current_power_label=0x7f06017b;
            current_power_label_short=0x7f06017c;
            data_test_url=0x7f060019;
            device_connectivity_airplane_mode=0x7f0600f4;
            device_connectivity_bluetooth=0x7f0600f5;
            device_connectivity_connected=0x7f0600f8;
            device_connectivity_connected_to=0x7f0600fa;
            device_connectivity_connecting=0x7f0600f9;
            device_connectivity_connecting_to=0x7f0600fb;
            device_connectivity_disconnecting=0x7f0600fc;
            device_connectivity_generic_network=0x7f0600f6;
            device_connectivity_network_3g=0x7f0600f1;
            device_connectivity_network_4g=0x7f0600f2;
            device_connectivity_network_none=0x7f0600f0;
            device_connectivity_network_wifi=0x7f0600f3;
            device_connectivity_not_connected=0x7f0600f7;
            device_connectivity_on_status=0x7f0600fd;
            device_not_plugged_description=0x7f06014c;
            device_not_plugged_label=0x7f06014b;
            device_plugged_ac_description=0x7f060139;
            device_plugged_usb_description=0x7f060136;
            diagnostic_page_item_view_holder=0x7f0600b9;
            dialog_disable_ok=0x7f060112;
            dialog_enable_ok=0x7f060111;
            dialog_settings_ok=0x7f06010f;
            disable_airplane_desc=0x7f06010b;
            disabled=0x7f0600a3;
            enabled=0x7f0600a2;
            first_status=0x7f0600ae;
            guardian_tile_my_device=0x7f0600d5;
            guardian_tile_my_family=0x7f0600d4;
            guardian_tile_security_app_label=0x7f0600d6;
            help_label=0x7f0600b1;
            high_power_description=0x7f06017a;
            high_power_label=0x7f060177;
            high_power_label_annotation=0x7f060179;
            high_power_label_short=0x7f060178;
            html_color_alert=0x7f0600ac;
            html_color_normal=0x7f0600ad;
            html_color_ok=0x7f0600aa;
            html_color_warning=0x7f0600ab;
            installed_status=0x7f06011c;
            location_accuracy=0x7f06022f;
            location_error=0x7f060228;
            location_found_gps=0x7f06022e;
            location_found_network=0x7f06022d;
            location_latitude=0x7f060230;
            location_longitude=0x7f060231;
            location_timeout_gps=0x7f060227;
            location_timeout_network=0x7f060226;
            location_turned_off=0x7f06022a;
            location_turned_on=0x7f060229;
            location_updating_gps=0x7f06022c;
            location_updating_network=0x7f06022b;
            low_power_description=0x7f060172;
            low_power_label=0x7f06016f;
            low_power_label_annotation=0x7f060171;
            low_power_label_short=0x7f060170;
            manual_data_roaming_off=0x7f0601b1;
            manual_data_roaming_on=0x7f0601b0;
            manual_gps_location_off=0x7f0601af;
            manual_gps_location_on=0x7f0601ae;
            manual_network_location_off=0x7f0601ad;
            manual_network_location_on=0x7f0601ac;
            manual_wimax_off=0x7f0601b3;
            manual_wimax_on=0x7f0601b2;
            media_audio=0x7f0600cc;
            media_image=0x7f0600ca;
            media_other=0x7f0600cd;
            media_storage_label=0x7f0600de;
            media_storage_template=0x7f0600df;
            media_total=0x7f0600c9;
            media_type_format=0x7f0600ce;
            media_video=0x7f0600cb;
            memory_available=0x7f060237;
            memory_low_memory=0x7f060238;
            memory_used_free=0x7f060186;
            minute=0x7f0600a8;
            minutes=0x7f0600a9;
            moderate_power_description=0x7f060176;
            moderate_power_label=0x7f060173;
            moderate_power_label_annotation=0x7f060175;
            moderate_power_label_short=0x7f060174;
            my_device_power_level=0x7f0600d8;
            my_device_power_usage=0x7f0600d9;
            my_device_security_app_label=0x7f0600dc;
            my_device_security_app_status=0x7f0600db;
            my_device_status_string=0x7f0600d7;
            my_device_view_holder=0x7f0600ba;
            my_device_wireless_connected_to=0x7f0600da;
            network_connection_item_view_holder=0x7f0600b7;
            not_applicable=0x7f0600a4;
            not_available=0x7f0601b5;
            not_connected=0x7f0600a6;
            not_installed_status=0x7f06011b;
            off=0x7f06009e;
            on=0x7f06009d;
            overwrite_saved_power_settings=0x7f0600e0;
            permission_summary_view_holder=0x7f0600c0;
            power_setting_view_holder=0x7f0600be;
            progress_tag=0x7f0600b6;
            protection_status_view_holder=0x7f0600c1;
            resource_auxillary_storage=0x7f06018e;
            resource_external_storage=0x7f06018d;
            resource_internal_storage=0x7f06018c;
            resource_ram=0x7f06018b;
            resources_memory_problem_label=0x7f06020e;
            resources_memory_problem_text=0x7f06020d;
            resources_summary_view_holder=0x7f0600bb;
            restore_power_setting_view_holder=0x7f0600b2;
            saved_power_description=0x7f060184;
            saved_power_label=0x7f060181;
            saved_power_label_short=0x7f060182;
            screen_brightness=0x7f060240;
            screen_brightness_auto=0x7f06023f;
            screen_diag_timeout=0x7f060241;
            screen_error=0x7f06023e;
            seconds=0x7f0600a7;
            settings_connect_desc=0x7f06010d;
            settings_disable_desc=0x7f06010e;
            settings_enable_desc=0x7f06010c;
            sms_error_generic=0x7f0600cf;
            sms_error_noservice=0x7f0600d0;
            sms_error_null_pdu=0x7f0600d2;
            sms_error_radioff=0x7f0600d1;
            sms_error_timeout=0x7f0600d3;
            status_item_view_holder=0x7f0600bd;
            storage_details_view_holder=0x7f0600c2;
            storage_internal_label=0x7f0600c5;
            storage_media_label=0x7f0600c8;
            storage_none_label=0x7f0600c4;
            storage_removable_label=0x7f0600c7;
            storage_sd_card_label=0x7f0600c6;
            sync_accounts=0x7f06023d;
            sync_disabled=0x7f06023c;
            sync_enabled=0x7f06023b;
            sync_error=0x7f06023a;
            test_connection_progress=0x7f060105;
            test_in_progress=0x7f06021c;
            troubleshoot_battery_search_term=0x7f060151;
            troubleshoot_charging_search_term=0x7f060150;
            unknown=0x7f0600a1;
            unknown_power_description=0x7f060180;
            unknown_power_label=0x7f06017e;
            unknown_power_label_annotation=0x7f06017f;
            usb_power_source_issue_label=0x7f060135;
            voice_connection_test_view_holder=0x7f0600b8;
            voice_desc=0x7f060108;
            voice_label=0x7f06021d;
            voice_title=0x7f060107;
            wds_search_low_memory=0x7f060239;
        }
    }
    public static final class style {
        public static final int DialogText=0x7f07002c;
        public static final int DialogText_Title=0x7f07002d;
        public static final int NotificationText=0x7f070000;
        public static final int NotificationTitle=0x7f070001;
        public static final int Spinner=0x7f07002e;
        public static final int SpinnerLarge=0x7f070030;
        public static final int SpinnerLarge_Inverse=0x7f070033;
        public static final int SpinnerSmall=0x7f07002f;
        public static final int SpinnerSmall_Inverse=0x7f070032;
        public static final int Spinner_Inverse=0x7f070031;
        public static final int action_bar=0x7f070006;
        public static final int action_title=0x7f07000c;
        public static final int action_title_base=0x7f07000b;
        public static final int actionbar_search_button=0x7f07000d;
        public static final int alert_item=0x7f070015;
        public static final int app_feature_icon=0x7f070027;
        public static final int application_name=0x7f070028;
        public static final int base_feature_style=0x7f070011;
        public static final int base_page=0x7f070002;
        public static final int bundle_signup_icon=0x7f07001b;
        public static final int button_style=0x7f070020;
        public static final int button_style_base=0x7f07001f;
        public static final int default_action_bar=0x7f070022;
        public static final int default_header=0x7f070023;
        public static final int default_header_title=0x7f070024;
        public static final int default_icon=0x7f070034;
        public static final int default_page=0x7f070021;
        public static final int device_status_panel=0x7f070041;
        public static final int device_status_text=0x7f070043;
        public static final int device_status_title=0x7f070042;
        public static final int dialog=0x7f07002b;
        public static final int disabled_feature_item=0x7f070014;
        public static final int feature_content=0x7f070016;
        public static final int feature_item=0x7f070012;
        public static final int feature_item_icon=0x7f070019;
        public static final int feature_item_icon_app=0x7f07001d;
        public static final int feature_item_icon_large=0x7f07001a;
        public static final int feature_item_icon_small=0x7f07001c;
        public static final int feature_item_price=0x7f07001e;
        public static final int feature_item_text=0x7f070018;
        public static final int feature_item_title=0x7f070017;
        public static final int header_item=0x7f07000f;
        public static final int header_title=0x7f070010;
        public static final int home_action_bar=0x7f070007;
        public static final int instruction_dialog=0x7f070039;
        public static final int instruction_dialog_item=0x7f07003b;
        public static final int instruction_dialog_text=0x7f07003c;
        public static final int instruction_dialog_title=0x7f07003a;
        public static final int large_feature_icon=0x7f070025;
        public static final int list_page=0x7f070004;
        public static final int locked_number_item_icon=0x7f070029;
        public static final int my_device_content=0x7f070035;
        public static final int my_device_icon=0x7f070036;
        public static final int my_device_label=0x7f070038;
        public static final int my_device_title=0x7f070037;
        public static final int nonselectable_feature_item=0x7f070013;
        public static final int privacy_policy_page=0x7f070005;
        public static final int protection_icon_app=0x7f070040;
        public static final int protection_status_item=0x7f07003f;
        public static final int rectangle_tile=0x7f070008;
        public static final int single_locked_number_item=0x7f07002a;
        public static final int small_feature_icon=0x7f070026;
        public static final int square_tile_left=0x7f070009;
        public static final int square_tile_right=0x7f07000a;
        public static final int status_checkmark=0x7f07003d;
        public static final int status_progress=0x7f07003e;
        public static final int tiled_page=0x7f070003;
        public static final int zone_list=0x7f07000e;
    }
    public static final class xml {
        public static final int builtin_data=0x7f040000;
        public static final int core_zone_preferences=0x7f040002;
        // aapt resource value: 0x7f040004
        public static final int guardian_preferences;

        static {
            guardian_preferences=0x7f040004;
        }
    }
}
