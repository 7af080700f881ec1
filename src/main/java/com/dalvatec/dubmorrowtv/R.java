package com.dalvatec.dubmorrowtv;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131427357;
        public static int activity_detail = 2131427356;
        public static int item_section = 2131427364;
        public static int item_card = 2131427361;
        public static int item_header = 2131427363;
        public static int item_text = 2131427365;
        public static int item_episode = 2131427362;
        public static int item_watch = 2131427366;
        private layout() {}
    }

    public static final class id {
        public static int rows = 2131230851;
        public static int updated = 2131230910;
        public static int status = 2131230879;
        public static int sectionTitle = 2131230867;
        public static int sectionList = 2131230866;
        public static int cardArt = 2131230787;
        public static int cardTitle = 2131230790;
        public static int cardSub = 2131230789;
        public static int cardRoot = 2131230788;
        public static int detailList = 2131230802;
        public static int art = 2131230781;
        public static int title = 2131230902;
        public static int subtitle = 2131230882;
        public static int meta = 2131230833;
        public static int facts = 2131230814;
        public static int epTitle = 2131230811;
        public static int epDate = 2131230809;
        public static int epAction = 2131230808;
        public static int epRoot = 2131230810;
        public static int watchBtn = 2131230917;
        private id() {}
    }

    public static final class drawable {
        public static int banner = 2131165263;
        public static int focus_card = 2131165272;
        public static int focus_row = 2131165273;
        public static int ic_launcher_foreground = 2131165280;
        public static int ic_launcher_monochrome = 2131165281;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558428;
        private string() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131034169;
        public static int tv_bg = 2131034208;
        public static int tv_panel = 2131034212;
        public static int tv_panel_focus = 2131034213;
        public static int tv_ink = 2131034210;
        public static int tv_muted = 2131034211;
        public static int tv_accent = 2131034206;
        public static int tv_accent_soft = 2131034207;
        public static int tv_danger_bg = 2131034209;
        private color() {}
    }

    public static final class style {
        public static int Theme_DubMorrowTV = 2131624206;
        private style() {}
    }
}
