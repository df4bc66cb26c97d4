package com.obtedor.radio6tenerife;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_email=0x7f020000;
        public static final int button_tel=0x7f020001;
        public static final int button_whatsapp=0x7f020002;
        public static final int email=0x7f020003;
        public static final int facebook=0x7f020004;
        public static final int ic_background_player=0x7f020005;
        public static final int ic_button_player_load=0x7f020006;
        public static final int ic_button_player_play=0x7f020007;
        public static final int ic_button_player_stop=0x7f020008;
        public static final int ic_clear_background=0x7f020009;
        public static final int info=0x7f02000a;
        public static final int logo=0x7f02000b;
        public static final int rss=0x7f02000c;
        public static final int seekbar=0x7f02000d;
        public static final int twitter=0x7f02000e;
        public static final int web=0x7f02000f;
        public static final int whatsapp_icon=0x7f020010;
    }
    public static final class id {
        public static final int btnEmail=0x7f06000b;
        public static final int btnFacebook=0x7f06000d;
        public static final int btnFlickr=0x7f06000e;
        public static final int btnInstagram=0x7f06000f;
        public static final int btnIvoox=0x7f060006;
        public static final int btnPhone=0x7f060007;
        public static final int btnPhone2=0x7f060008;
        public static final int btnPhone3=0x7f060009;
        public static final int btnPhoneWhatsApp=0x7f06000a;
        public static final int btnRequest=0x7f060010;
        public static final int btnTwitter=0x7f06000c;
        public static final int btnWeb=0x7f060005;
        public static final int imageButtonEmail=0x7f060019;
        public static final int imageButtonFacebook=0x7f06001b;
        public static final int imageButtonInfo=0x7f06001a;
        public static final int imageButtonPodcast=0x7f06001d;
        public static final int imageButtonTwitter=0x7f06001c;
        public static final int imageButtonWeb=0x7f060018;
        public static final int imageView=0x7f060001;
        public static final int imageView2=0x7f060016;
        public static final int imageView3=0x7f060002;
        public static final int info_layout=0x7f060000;
        public static final int playerControls=0x7f060013;
        public static final int player_layout=0x7f060011;
        public static final int textView2=0x7f060003;
        public static final int textView3=0x7f060004;
        public static final int ui_background_player_image=0x7f060012;
        public static final int ui_button_player=0x7f060014;
        public static final int ui_seekbar_volume=0x7f060015;
        public static final int socialButtons=0x7f060017;
    }
    public static final class layout {
        public static final int info=0x7f040000;
        public static final int player=0x7f040001;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int error_internet=0x7f050001;
        public static final int error_speed=0x7f050002;
    }
}
