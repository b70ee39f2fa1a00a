package com.brarivo.android.library.imageloader;

public final class R {
    public static final class layout {
        public static final int anl_common_picture_item = 0x7f04001c;
        public static final int anl_common_picture_viewer = 0x7f04001d;
    }

    public static final class id {
        public static final int image = 0x7f0d004a;
        public static final int indicator = 0x7f0d007e;
        public static final int loading = 0x7f0d007c;
        public static final int pager = 0x7f0d007d;
    }

    public static final class string {
        public static final int anl_viewpager_indicator = 0x7f080068;
        public static final int app_name = 0x7f080049;
    }
}
