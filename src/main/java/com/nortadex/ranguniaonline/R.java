package com.nortadex.ranguniaonline;

public final class R {
    private R() {}
    public static final class anim {
        public static int shimmer = 0x7f01002c;
        private anim() {}
    }
    public static final class color {
        public static int app_background = 0x7f06001d;
        public static int appbar = 0x7f06001e;
        public static int bgsqure = 0x7f060023;
        public static int black = 0x7f060024;
        public static int cardcolorchannel = 0x7f06002f;
        public static int cbgborder = 0x7f060034;
        public static int ic_launcher_background = 0x7f06006d;
        public static int logobg = 0x7f06006e;
        public static int logoutbtnbg = 0x7f06006f;
        public static int passbgbtn = 0x7f0602e3;
        public static int pbg = 0x7f0602e4;
        public static int pbuybg = 0x7f0602e5;
        public static int pcardbdx = 0x7f0602e6;
        public static int pcardbg = 0x7f0602e7;
        public static int purple_200 = 0x7f0602f0;
        public static int purple_500 = 0x7f0602f1;
        public static int purple_700 = 0x7f0602f2;
        public static int stbg = 0x7f0602f9;
        public static int teal_200 = 0x7f060300;
        public static int teal_700 = 0x7f060301;
        public static int wbtnbg = 0x7f060306;
        public static int white = 0x7f060307;
        private color() {}
    }
    public static final class drawable {
        public static int attention = 0x7f080078;
        public static int baseline_account_circle_24 = 0x7f08007b;
        public static int bg_circle_icon = 0x7f08007c;
        public static int bg_crown_badge = 0x7f08007d;
        public static int bg_paid = 0x7f08007e;
        public static int bg_paid_badge = 0x7f08007f;
        public static int bg_square_outline = 0x7f080080;
        public static int buy_button_bg = 0x7f080089;
        public static int card = 0x7f08008a;
        public static int crown = 0x7f08008d;
        public static int day = 0x7f08008e;
        public static int ic_account = 0x7f0800e3;
        public static int ic_launcher_background = 0x7f0800ee;
        public static int ic_launcher_foreground = 0x7f0800ef;
        public static int icon_bg_circle = 0x7f0800f9;
        public static int item_focus_selector = 0x7f0800fa;
        public static int item_horizontal_category = 0x7f0800fb;
        public static int night = 0x7f080138;
        public static int nightmode = 0x7f080139;
        public static int square_card_bg = 0x7f080147;
        public static int tv_banner_bg = 0x7f08014b;
        public static int tvbanner = 0x7f08014c;
        public static int tvlogo = 0x7f08014d;
        public static int vip_badge_bg = 0x7f08014e;
        private drawable() {}
    }
    public static final class id {
        public static int appLogo = 0x7f0a0056;
        public static int appName = 0x7f0a0057;
        public static int btnBuy = 0x7f0a006c;
        public static int btnLogin = 0x7f0a006d;
        public static int btnLogout = 0x7f0a006e;
        public static int btnRegister = 0x7f0a006f;
        public static int btnResetAction = 0x7f0a0070;
        public static int btnResize = 0x7f0a0071;
        public static int btnSubmitPassword = 0x7f0a0072;
        public static int btnThemeToggle = 0x7f0a0073;
        public static int btnVerifyOtp = 0x7f0a0074;
        public static int cardOtp = 0x7f0a007a;
        public static int categoryRecyclerView = 0x7f0a007c;
        public static int channelCard = 0x7f0a0085;
        public static int channelRecyclerView = 0x7f0a0086;
        public static int customToolbar = 0x7f0a00a3;
        public static int dialogBtnBuyPackage = 0x7f0a00b1;
        public static int dialogBtnChangePassword = 0x7f0a00b2;
        public static int dialogBtnLogout = 0x7f0a00b3;
        public static int dialogBtnWhatsapp = 0x7f0a00b4;
        public static int dialogPackageValidity = 0x7f0a00b5;
        public static int dialogUserName = 0x7f0a00b6;
        public static int etCurrentPassword = 0x7f0a00d7;
        public static int etNewPassword = 0x7f0a00d8;
        public static int etOtpCode = 0x7f0a00d9;
        public static int etPassword = 0x7f0a00da;
        public static int etPhone = 0x7f0a00db;
        public static int etRegEmail = 0x7f0a00dc;
        public static int etRegName = 0x7f0a00dd;
        public static int etRegPassword = 0x7f0a00de;
        public static int etRegPhone = 0x7f0a00df;
        public static int etResetNewPassword = 0x7f0a00e0;
        public static int etResetOtp = 0x7f0a00e1;
        public static int etResetPhone = 0x7f0a00e2;
        public static int fullScreenOverlayLayout = 0x7f0a012a;
        public static int headerLayout = 0x7f0a0135;
        public static int horizontalCategoryRecyclerView = 0x7f0a013e;
        public static int horizontalChannelRecyclerView = 0x7f0a013f;
        public static int ivAccount = 0x7f0a0151;
        public static int ivAppLogo = 0x7f0a0152;
        public static int ivChannelLogo = 0x7f0a0153;
        public static int ivPackageBackground = 0x7f0a0154;
        public static int ivPackageLogo = 0x7f0a0155;
        public static int ivPaidBadge = 0x7f0a0156;
        public static int noticeCard = 0x7f0a01b3;
        public static int overlayCategoryRecyclerView = 0x7f0a01cb;
        public static int playerContainer = 0x7f0a01d9;
        public static int playerView = 0x7f0a01da;
        public static int profileLayout = 0x7f0a01df;
        public static int progressBar = 0x7f0a01e0;
        public static int recyclerViewPackages = 0x7f0a01e6;
        public static int searchView = 0x7f0a01fa;
        public static int toolbar = 0x7f0a0259;
        public static int totalChannelsTextView = 0x7f0a025d;
        public static int tvCategoryName = 0x7f0a026a;
        public static int tvChannelName = 0x7f0a026b;
        public static int tvDescription = 0x7f0a026c;
        public static int tvDuration = 0x7f0a026d;
        public static int tvForgotPassword = 0x7f0a026e;
        public static int tvGoToLogin = 0x7f0a026f;
        public static int tvGoToRegister = 0x7f0a0270;
        public static int tvPackageName = 0x7f0a0271;
        public static int tvPrice = 0x7f0a0272;
        public static int tvResendOtp = 0x7f0a0273;
        public static int tvSubtitle = 0x7f0a0274;
        public static int tvTitle = 0x7f0a0275;
        public static int txtNotice = 0x7f0a0276;
        public static int watermarkLogo = 0x7f0a0288;
        public static int webViewBkash = 0x7f0a0289;
        public static int welcomeLayout = 0x7f0a028a;
        private id() {}
    }
    public static final class layout {
        public static int activity_bkash_web_view = 0x7f0d001c;
        public static int activity_home = 0x7f0d001d;
        public static int activity_home_player = 0x7f0d001e;
        public static int activity_login = 0x7f0d001f;
        public static int activity_otp_verify = 0x7f0d0020;
        public static int activity_package = 0x7f0d0021;
        public static int activity_register = 0x7f0d0022;
        public static int dialog_change_password = 0x7f0d0033;
        public static int dialog_forgot_password = 0x7f0d0034;
        public static int dialog_user_profile = 0x7f0d0035;
        public static int item_category = 0x7f0d0043;
        public static int item_channel = 0x7f0d0044;
        public static int item_channel_tv = 0x7f0d0045;
        public static int item_horizontal_category = 0x7f0d0046;
        public static int item_horizontal_channel = 0x7f0d0047;
        public static int item_package = 0x7f0d0048;
        public static int toolbar_custom = 0x7f0d0090;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 0x7f11001e;
        private string() {}
    }
    public static final class style {
        public static int Theme_App_Starting = 0x7f12023b;
        public static int Theme_RanguniaOnline = 0x7f1202a2;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        private xml() {}
    }
}
