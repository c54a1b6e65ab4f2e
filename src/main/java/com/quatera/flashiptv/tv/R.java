package com.quatera.flashiptv.tv;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int background = 0x7f020002;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int banner = 0x7f040000;
        public static int launch = 0x7f040007;
        public static int splash = 0x7f040015;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f080000;
    }

    public static final class style {
        private style() {
        }

        public static int App = 0x7f0a0000;
    }
}
