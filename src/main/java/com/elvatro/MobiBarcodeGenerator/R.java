package com.elvatro.MobiBarcodeGenerator;

public final class R {
    public static final class array {
        public static final int API_type_entries=0x7f070002;
        public static final int API_type_values=0x7f070003;
        public static final int char_set_entries=0x7f070006;
        public static final int image_fromat_entries=0x7f070007;
        public static final int pic_picker_entries=0x7f070004;
        public static final int pic_picker_values=0x7f070005;
        public static final int results_type_entries=0x7f070000;
        public static final int results_type_values=0x7f070001;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
    }
    public static final class drawable {
        public static final int elvatro=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int BANNER=0x7f050000;
        public static final int IAB_BANNER=0x7f050002;
        public static final int IAB_LEADERBOARD=0x7f050003;
        public static final int IAB_MRECT=0x7f050001;
        public static final int ad=0x7f05000a;
        public static final int button1=0x7f050006;
        public static final int button2=0x7f050007;
        public static final int editText1=0x7f050005;
        public static final int gifBarcode=0x7f050009;
        public static final int imageBarcode=0x7f050008;
        public static final int textView1=0x7f050004;
    }
    public static final class layout {
        public static final int aboutdialog=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int aboutString=0x7f06000f;
        public static final int app_name=0x7f060001;
        public static final int buttonString=0x7f060002;
        public static final int charSet_preference=0x7f06000c;
        public static final int choice_image_preference=0x7f06000b;
        public static final int color_picker_black=0x7f060006;
        public static final int color_picker_preference=0x7f060005;
        public static final int hello=0x7f060000;
        public static final int image_format_preference=0x7f06000d;
        public static final int image_path=0x7f060008;
        public static final int image_picker_preference=0x7f060007;
        public static final int image_preference=0x7f060009;
        public static final int list_preference_API_type=0x7f060004;
        public static final int list_preference_qrcodesize=0x7f060003;
        public static final int no_image_preference=0x7f06000a;
        public static final int setting_button=0x7f06000e;
    }
    public static final class styleable {
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001
        };
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
    };
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
