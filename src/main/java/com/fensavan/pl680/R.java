package com.fensavan.pl680;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131361793;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_foreground = 2130968582;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131296256;
    }

    public static final class color {
        private color() {}

        public static int ic_bg = 2130837508;
    }

    public static final class font {
        private font() {}

        public static int jetbrains_mono = 2131034112;
    }

    public static final class style {
        private style() {}

        public static int Theme_Fensavan = 2131427343;
    }
}
