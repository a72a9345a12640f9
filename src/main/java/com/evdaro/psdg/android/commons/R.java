package com.evdaro.psdg.android.commons;

public final class R {
    public static final class drawable {
        public static final int ic_app_item_logo=0x7f020067;
        public static final int ic_launcher=0x7f020091;
        public static final int ic_launcher_app=0x7f020092;
        public static final int ic_stat_notify_app=0x7f0200b9;
        public static final int ic_stat_notify_update=0x7f0200ba;
    }
    public static final class id {
        public static final int empty_list=0x7f0b009c;
        public static final int empty_message=0x7f0b009d;
        public static final int item_label=0x7f0b00f0;
        public static final int page_item_list=0x7f0b009b;
    }
    public static final class layout {
        public static final int main=0x7f030037;
        public static final int psdg_displayable_list=0x7f030047;
        public static final int psdg_displayable_text_item=0x7f030048;
    }
    public static final class raw {
        public static final int prefs_signing_public=0x7f050006;
        public static final int privacy_statement=0x7f050007;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int command_sig_public_keyfile=0x7f060004;
        public static final int empty_list_message=0x7f060005;
        public static final int hello=0x7f060000;
        public static final int update_available=0x7f060003;
        public static final int upgrade_url=0x7f060002;
    }
}
