package com.miletro.library;

public final class R {
    public static final class attr {
        public static final int indicator = 2130771974;
        public static final int indicator_color = 2130771975;
    }

    public static final class dimen {
        public static final int textandiconmargin = 2131296436;
    }

    public static final class drawable {
        public static final int ic_loading_rotate = 2130837616;
        public static final int ic_pulltorefresh_arrow = 2130837617;
        public static final int loading_01 = 2130837621;
        public static final int loading_02 = 2130837622;
        public static final int loading_03 = 2130837623;
        public static final int loading_04 = 2130837624;
        public static final int loading_05 = 2130837625;
        public static final int loading_06 = 2130837626;
        public static final int loading_07 = 2130837627;
        public static final int loading_08 = 2130837628;
        public static final int loading_09 = 2130837629;
        public static final int loading_10 = 2130837630;
        public static final int loading_11 = 2130837631;
        public static final int loading_12 = 2130837632;
        public static final int progressbar = 2130837655;
        public static final int progressloading = 2130837656;
    }

    public static final class id {
        public static final int BallBeat = 2131689487;
        public static final int BallClipRotate = 2131689488;
        public static final int BallClipRotateMultiple = 2131689489;
        public static final int BallClipRotatePulse = 2131689490;
        public static final int BallGridBeat = 2131689491;
        public static final int BallGridPulse = 2131689492;
        public static final int BallPulse = 2131689493;
        public static final int BallPulseRise = 2131689494;
        public static final int BallPulseSync = 2131689495;
        public static final int BallRotate = 2131689496;
        public static final int BallScale = 2131689497;
        public static final int BallScaleMultiple = 2131689498;
        public static final int BallScaleRipple = 2131689499;
        public static final int BallScaleRippleMultiple = 2131689500;
        public static final int BallSpinFadeLoader = 2131689501;
        public static final int BallTrianglePath = 2131689502;
        public static final int BallZigZag = 2131689503;
        public static final int BallZigZagDeflect = 2131689504;
        public static final int CubeTransition = 2131689505;
        public static final int LineScale = 2131689506;
        public static final int LineScaleParty = 2131689507;
        public static final int LineScalePulseOut = 2131689508;
        public static final int LineScalePulseOutRapid = 2131689509;
        public static final int LineSpinFadeLoader = 2131689510;
        public static final int Pacman = 2131689511;
        public static final int SemiCircleSpin = 2131689512;
        public static final int SquareSpin = 2131689513;
        public static final int TriangleSkewSpin = 2131689514;
        public static final int head_arrowImageView = 2131690019;
        public static final int head_contentLayout = 2131690018;
        public static final int head_lastUpdatedTextView = 2131690022;
        public static final int head_progressBar = 2131690020;
        public static final int head_tipsTextView = 2131690021;
        public static final int last_refresh_time = 2131689930;
        public static final int listview_foot_more = 2131689926;
        public static final int listview_foot_progress = 2131689925;
        public static final int listview_header_arrow = 2131689931;
        public static final int listview_header_content = 2131689927;
        public static final int listview_header_progressbar = 2131689932;
        public static final int listview_header_text = 2131689928;
        public static final int refresh_status_textview = 2131689929;
    }

    public static final class layout {
        public static final int listview_footer = 2130968655;
        public static final int listview_header = 2130968656;
        public static final int pull_to_refresh_head = 2130968681;
    }

    public static final class string {
        public static final int listview_header_hint_normal = 2131230741;
        public static final int listview_header_hint_release = 2131230742;
        public static final int listview_header_last_time = 2131230743;
        public static final int listview_loading = 2131230744;
        public static final int loading_done = 2131230745;
        public static final int nomore_loading = 2131230746;
        public static final int refresh_done = 2131230747;
        public static final int refreshing = 2131230748;
    }

    public static final class styleable {
        public static final int AVLoadingIndicatorView_indicator = 0;
        public static final int AVLoadingIndicatorView_indicator_color = 1;
        public static final int[] AVLoadingIndicatorView = {R.attr.indicator, R.attr.indicator_color};
    }
}
