package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static int cardBackgroundColor = 2130903200;
        public static int cardCornerRadius = 2130903201;
        public static int cardElevation = 2130903202;
        public static int cardMaxElevation = 2130903204;
        public static int cardPreventCornerOverlap = 2130903205;
        public static int cardUseCompatPadding = 2130903206;
        public static int cardViewStyle = 2130903207;
        public static int contentPadding = 2130903369;
        public static int contentPaddingBottom = 2130903370;
        public static int contentPaddingLeft = 2130903372;
        public static int contentPaddingRight = 2130903373;
        public static int contentPaddingTop = 2130903375;

        private attr() {}
    }

    public static final class color {
        public static int cardview_dark_background = 2131034157;
        public static int cardview_light_background = 2131034158;
        public static int cardview_shadow_end_color = 2131034159;
        public static int cardview_shadow_start_color = 2131034160;

        private color() {}
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131100491;
        public static int cardview_default_elevation = 2131100492;
        public static int cardview_default_radius = 2131100493;

        private dimen() {}
    }

    public static final class style {
        public static int Base_CardView = 2131951630;
        public static int CardView = 2131951899;
        public static int CardView_Dark = 2131951900;
        public static int CardView_Light = 2131951901;

        private style() {}
    }

    public static final class styleable {
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
        public static int[] CardView = {16843071, 16843072, 2130903200, 2130903201, 2130903202, 2130903204, 2130903205, 2130903206, 2130903369, 2130903370, 2130903372, 2130903373, 2130903375};

        private styleable() {}
    }

}
