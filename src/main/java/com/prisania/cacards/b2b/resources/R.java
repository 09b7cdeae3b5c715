package com.prisania.cacards.b2b.resources;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int android_settings_container = 0x7f08003e;
        public static final int android_settings_layout = 0x7f08003f;
        public static final int cancel_button = 0x7f08004e;
        public static final int listViewOptions = 0x7f08008c;
        public static final int listview_item_text = 0x7f08008e;
        public static final int message = 0x7f080090;
        public static final int popup = 0x7f0800a7;
        public static final int title = 0x7f080109;
    }

    public static final class layout {
        private layout() {}

        public static final int bottom_sheet_modal = 0x7f0b001c;
        public static final int layout_android_settings = 0x7f0b0036;
        public static final int listview_layout = 0x7f0b0037;
        public static final int popup = 0x7f0b0040;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0d0026;
        public static final int diagnostic_mode = 0x7f0d002d;
    }

    public static final class style {
        private style() {}

        public static final int Theme_PrisaNia_AppContentSharing_Transparent_NoActionBar = 0x7f0e016f;
        public static final int Theme_PrisaNia_DPBaseAndroidSettings = 0x7f0e0170;
        public static final int Theme_PrisaNia_NativeActionSheet_Transparent_NoActionBar = 0x7f0e0171;
    }

    public static final class xml {
        private xml() {}

        public static final int android_settings = 0x7f100000;
        public static final int file_provider_paths = 0x7f100001;
    }
}
