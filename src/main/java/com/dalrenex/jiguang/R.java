package com.dalrenex.jiguang;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int border_bg=0x7f080064;
        public static final int bottom_bg=0x7f080066;
        public static final int corners_bg=0x7f080080;
        public static final int ic_launcher=0x7f0800a8;
        public static final int jpush_ic_richpush_actionbar_back=0x7f0800bd;
        public static final int jpush_ic_richpush_actionbar_divider=0x7f0800be;
        public static final int jpush_notification_icon=0x7f0800bf;
        public static final int richpush_btn_selector=0x7f0800f2;
        public static final int richpush_progressbar=0x7f0800f3;
        public static final int stripes=0x7f0800ff;
        public static final int tiledstripes=0x7f080104;
        public static final int top_bg=0x7f080109;
    }

    public static final class layout {
        private layout() {}

        public static final int customer_notitfication_layout=0x7f0c0049;
        public static final int customer_notitfication_layout_one=0x7f0c004a;
        public static final int jpush_popwin_layout=0x7f0c007f;
        public static final int jpush_webview_layout=0x7f0c0080;
        public static final int main=0x7f0c0082;
        public static final int push_notification=0x7f0c00b3;
        public static final int push_set_dialog=0x7f0c00b5;
        public static final int set_push_time=0x7f0c00bd;
    }

    public static final class id {
        private id() {}

        public static final int actionbarLayoutId=0x7f090042;
        public static final int bt_addtag=0x7f09007d;
        public static final int bt_checktag=0x7f09007e;
        public static final int bt_cleantag=0x7f09007f;
        public static final int bt_deletealias=0x7f090081;
        public static final int bt_deletetag=0x7f090082;
        public static final int bt_getalias=0x7f090083;
        public static final int bt_getalltag=0x7f090084;
        public static final int bt_setalias=0x7f090087;
        public static final int bt_setmobileNumber=0x7f090088;
        public static final int bt_settag=0x7f090089;
        public static final int bu_setTime=0x7f09008f;
        public static final int cb_friday=0x7f090099;
        public static final int cb_monday=0x7f09009a;
        public static final int cb_saturday=0x7f09009b;
        public static final int cb_sunday=0x7f09009c;
        public static final int cb_thursday=0x7f09009d;
        public static final int cb_tuesday=0x7f09009e;
        public static final int cb_wednesday=0x7f09009f;
        public static final int end_time=0x7f0900dd;
        public static final int et_alias=0x7f0900e1;
        public static final int et_mobilenumber=0x7f0900f3;
        public static final int et_tag=0x7f090102;
        public static final int fullWebView=0x7f09011e;
        public static final int getRegistrationId=0x7f090121;
        public static final int icon=0x7f090137;
        public static final int imgRichpushBtnBack=0x7f09014b;
        public static final int imgView=0x7f09014c;
        public static final int init=0x7f09014e;
        public static final int layout_root=0x7f090164;
        public static final int m_icon=0x7f090188;
        public static final int m_text=0x7f090189;
        public static final int m_title=0x7f09018a;
        public static final int msg_rec=0x7f0901a5;
        public static final int popLayoutId=0x7f0901ee;
        public static final int pushPrograssBar=0x7f090200;
        public static final int push_notification_bg=0x7f09020c;
        public static final int push_notification_big_icon=0x7f09020d;
        public static final int push_notification_content=0x7f09020e;
        public static final int push_notification_date=0x7f09020f;
        public static final int push_notification_dot=0x7f090210;
        public static final int push_notification_layout_lefttop=0x7f090211;
        public static final int push_notification_small_icon=0x7f090212;
        public static final int push_notification_title=0x7f090213;
        public static final int push_root_view=0x7f090216;
        public static final int resumePush=0x7f090240;
        public static final int rlRichpushTitleBar=0x7f090247;
        public static final int setStyle0=0x7f090278;
        public static final int setStyle1=0x7f090279;
        public static final int setStyle2=0x7f09027a;
        public static final int setting=0x7f09027c;
        public static final int start_time=0x7f0902a8;
        public static final int stopPush=0x7f0902af;
        public static final int text=0x7f0902c4;
        public static final int time=0x7f0902dd;
        public static final int title=0x7f0902df;
        public static final int tvRichpushTitle=0x7f0902fc;
        public static final int tv_appkey=0x7f090302;
        public static final int tv_device_id=0x7f090307;
        public static final int tv_imei=0x7f090317;
        public static final int tv_package=0x7f090325;
        public static final int tv_regId=0x7f09032f;
        public static final int tv_version=0x7f09033f;
        public static final int wvPopwin=0x7f090371;
    }

    public static final class string {
        private string() {}

        public static final int alias_hint=0x7f11002f;
        public static final int app_name=0x7f110048;
        public static final int error_alias_empty=0x7f11008f;
        public static final int error_network=0x7f110091;
        public static final int error_style_empty=0x7f110098;
        public static final int error_tag_empty=0x7f110099;
        public static final int error_tag_gs_empty=0x7f11009a;
        public static final int hello=0x7f1100b5;
        public static final int logining=0x7f1100eb;
        public static final int mobilenumber_empty_guide=0x7f110108;
        public static final int mobilenumber_hint=0x7f110109;
        public static final int setting_su=0x7f110183;
        public static final int style_hint=0x7f1101bb;
        public static final int tag_hint=0x7f1101bf;
    }

    public static final class style {
        private style() {}

        public static final int MyDialogStyle=0x7f1200de;
        public static final int push_alias=0x7f120220;
        public static final int push_mobilenumber=0x7f120221;
        public static final int push_style=0x7f120222;
        public static final int push_tag=0x7f120223;
    }
}
