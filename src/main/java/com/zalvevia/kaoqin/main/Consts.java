/*
 * Holds shared constants: storage paths, short string keys and codes, message-type codes, and a
 * few numeric flags. Most members are compile-time String or int constants, which Java copies into
 * each class that uses them, so changing one requires recompiling its users. PATH is an exception:
 * it is computed from external storage when the class is initialized. APPCODE is also an
 * exception, being a mutable static. Some constants share the same text or number, so the value
 * alone does not always say which constant produced it.
 */
package com.zalvevia.kaoqin.main;

import android.content.Context;
import android.os.Environment;

public class Consts {

    public static final String IMAGE_EXTENSION = ".jpg";
    /**
     * Evaluated once, at class initialization, through Environment.getExternalStorageDirectory, so
     * every caller sees the same value. It ends without a slash, so callers must add their own
     * separator before a file name, unlike UPDATE_PATH.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sizhou";
    /**
     * Has both a leading and a trailing slash, so it joins a root with no extra separator. For
     * example, a root R gives R/sizhou/update/.
     */
    public static final String UPDATE_PATH = "/sizhou/update/";

    /**
     * Computed on every call from the given Context's cache directory, so it needs a non-null
     * Context. It ends with a slash, so a name can be appended directly: a cache directory C plus
     * USER_FILE_NAME gives C/sizhou/user.
     */
    public static String USER_FILE_PATH(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/sizhou/";
    }


    public static final String KEY = "com.zalvevia.kaoqin";
    public static final String ENTERPRISE = "ep";
    public static final String USER_FILE_NAME = "user";
    public static final String MOBILENUM = "mn";
    public static final String TENANT_NAME = "tenant_name";
    public static final String PAGE = "page";
    public static final String REFRESH_TIME = "refresh_time";
    public static final String LIMIT = "limit";
    public static final String USERS_LIST_NAME = "contacts";
    public static final String TYPE_ID = "type_id";
    public static final String DATA_ID = "data_id";
    public static final String DATA_ID_IMAGE = "data_id_image";
    public static final String DYNAMIC_ID = "dynamic_id";
    public static final String PARAMS = "params";
    public static final String WORK_ADDRESS = "work_address";
    public static final String WORK_TYPE = "work_type";
    public static final String WORK_YEARMONTH = "work_yearmonth";
    public static final String POINT_TYPE = "point_type";
    public static final String POINT_X = "point_x";
    public static final String POINT_Y = "point_y";
    public static final String TIME_LENGTH = "time_length";
    public static final String COPIES = "copies";
    public static final String POINT_ID = "point_id";
    public static final String CAUSE = "cause";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_ID = "device_id";
    public static final String MACINFO = "info";
    public static final String USER_ID = "user_id";
    public static final String CONTENT = "content";
    public static final String IS_CHECK = "is_check";
    public static final String SEND_RANGE = "send_range";

    /**
     * The stored text of these keys is shorter than the constant names (off_time, on_time), so any
     * code matching entries must use the constants rather than the names.
     */
    public static final String OFF_DUTY_TIME = "off_time";
    public static final String ON_DUTY_TIME = "on_time";

    public static final String VIBRATOR = "vibrator";
    /**
     * VIBRATOR_ON and AUDIO_ON share the text on, and the OFF pair shares off. Only the VIBRATOR
     * or AUDIO key tells which setting a value belongs to.
     */
    public static final String VIBRATOR_ON = "on";
    public static final String VIBRATOR_OFF = "off";
    public static final String AUDIO = "audio";
    public static final String AUDIO_ON = "on";
    public static final String AUDIO_OFF = "off";
    public static final String MEMO = "memo";
    public static final String DISTANCE = "distance";
    public static final String WORK_MAC_ADDRESS = "work_mac_address";
    public static final String ERROR_MAC_ADDRESS = "00:00:00:00:00:00";

    public static final String WORK_X = "work_x";
    public static final String WORK_Y = "work_y";
    public static final String WORK_DATETIME = "work_datetime";

    public static final int CHECK_INTERVAL = 5;

    /**
     * 打卡时间
     */
    public static final String CHECK_TIME = "ct";

    public static final String MOBILE = "mobile";

    /**
     * 审批结果
     */
    public static final String APPROVAL_RESULT = "approval_result";

    /**
     * 审批状态
     */
    public static final String APPROVAL_STATUS = "approval_status";

    /**
     * 审批意见
     */
    public static final String APPROVAL_IDEA = "approval_idea";

    /**
     * 头像
     */
    public static final String HEAD_IMAGE = "head_image";


    public static final String ADDRESS = "address";

    // 请假开始时间
    public static final String BEGIN_TIME = "begin_time";

    // 请假结束时间
    public static final String END_TIME = "end_time";


    public static final String ID = "id";


    /**
     * 无网络提示
     */
    public static final CharSequence NETIPS = "当前无可用网络!";

    /**
     * 公告通知Id
     */
    public static final String NOTICE_ID = "notice_id";

    /**
     * 微博类型
     */
    public static final String WEIBO_TYPE = "weibo_type";


    /***
     * 微博类型-日报
     */
    public static final String WBRB = "WeiBoRiBao";

    /***
     * 微博类型-考勤核队
     */
    public static final String KQHD = "KaoQinHeDui";

    /***
     * 微博类型-费用报销
     */
    public static final String FYBX = "FeiYongBaoXiao";

    /***
     * 微博类型-公告通知
     */
    public static final String GGTZ = "GongGaoTongZhi";

    /**
     * 微博类型-我的请假
     */
    public static final String WDQJ = "WoDeQingJia";

    /**
     * 微博类型-请假审批
     */
    public static final String QJSP = "QingJiaShenPi";

    /**
     * 微博类型-考勤审批
     */
    public static final String KQSP = "KaoQinShenPi";

    /**
     * 微博类型-费用审批
     */
    public static final String FYSP = "FeiYongShenPi";

    /**
     * 微博类型-任务采集
     */
    public static final String WZCJ = "WeiZhiCaiJi";


    public static final String QQAPPID = "YOUR_QQ_APP_ID";
    public static final String WXAPPID = "YOUR_WX_APP_ID";


    public static final String DATE = "date";

    public static final String TOBulletinBoardActivity = "gonggaotongzhi";
    public static final String TOGatherPointActivity = "renwucaiji";
    public static final String TOQueryLeaveActivity = "qingjia";
    public static final String TOMainActivityCopy = "qingjia_shenpi_chaosong";
    public static final String TOMainActivityApprove = "qingjia_shenpi";
    public static final String CHECKRECORDLISTACTIVITY = "CheckRecordListActivity";
    public static final String LEAVEDATA = "leavedata";
    public static final String LEADERS = "leaders";
    public static final String SHARE = "share";
    public static final String ACTIVITYTYPE = "activitytype";
    public static final String POINTDATA = "pointdata";

    public static final String TABINDEX = "tabindex";
    /**
     * 报销列表
     */
    public static final int REIMBURSEMENT_DETAIL_MY = 1;//我的费用报销和抄送审核
    //处理审批的费用报销
    public static final int REIMBURSEMENT_DETAIL_APPROVE = 3;
    /**
     * 报销类型
     */
    public static final int REIMBURSEMENT_MY = 1;//我的费用报销
    /**
     * The two groups overlap: REIMBURSEMENT_MY and REIMBURSEMENT_DETAIL_MY are both 1, while this
     * 2 matches nothing in the detail group, whose approve code is 3. Compare a code only against
     * constants from its own group.
     */
    public static final int REIMBURSEMENT_APPROVE = 2;//处理审批的费用报销

    public static final int REIMBURSEMENT_APPLY_NUM = 0;//费用申请标示num


    /**
     * 应用更新所用的应用编码
     */
    public static String APPCODE = "ework";

    public static final String NEW_HELP = "help";
    public static final String NEW_WELFARE = "welfare";
    public static final String NEW_SHOP = "shop";


}
