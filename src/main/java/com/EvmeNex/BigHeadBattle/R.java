package com.EvmeNex.BigHeadBattle;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int logo1=0x7f020001;
        public static final int logo2=0x7f020002;
    }
    public static final class id {
        public static final int image=0x7f060000;
        public static final int notify_title=0x7f060001;
    }
    public static final class layout {
        public static final int eq4096_notify=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int TransparentDialog=0x7f050000;
    }
}
