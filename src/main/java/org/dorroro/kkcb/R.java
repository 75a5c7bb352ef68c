package org.dorroro.kkcb;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int flash_icon=0x7f020000;
        public static final int folder_back_icon=0x7f020001;
        public static final int folder_icon=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int min=0x7f020004;
        public static final int open_folder=0x7f020005;
        public static final int pause=0x7f020006;
        public static final int play=0x7f020007;
        public static final int seekbar_style=0x7f020008;
        public static final int select_file_back=0x7f020009;
        public static final int sound=0x7f02000a;
        public static final int stop=0x7f02000b;
    }
    public static final class id {
        public static final int adView=0x7f050007;
        public static final int flash=0x7f05000e;
        public static final int flash_back_layout_7493=0x7f050003;
        public static final int flash_button_open_file_7497=0x7f050005;
        public static final int flash_button_play_7495=0x7f050006;
        public static final int flash_button_play_8000=0x7f050008;
        public static final int flash_button_stop_7494=0x7f050004;
        public static final int flash_file_list_7497=0x7f050001;
        public static final int flash_linear_layout_7489=0x7f05000a;
        public static final int flash_play_progress_7491=0x7f050009;
        public static final int flash_sound_progress_7492=0x7f05000b;
        public static final int flash_web_view_7488=0x7f050002;
        public static final int rlyout=0x7f050000;
        public static final int toplayout=0x7f05000c;
        public static final int umeng_xp_back=0x7f05000d;
    }
    public static final class layout {
        public static final int file_select=0x7f030000;
        public static final int flash_view=0x7f030001;
        public static final int layout_gallery=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int select_file=0x7f040002;
    }
}
