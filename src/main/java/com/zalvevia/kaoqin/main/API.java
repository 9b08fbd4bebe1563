/*
 * Defines the server addresses the app works with as public static strings, plus one method that
 * builds an update-check address. Every field except REG_URL, IMAGE_SHARE_URL and
 * GUONENG_IMAGE_SHARE_URL is built at class initialization by appending a relative path to
 * HTTP_BASE_URL. That base comes from the kaoqin.api system property, with a built-in default, so
 * one setting moves all those endpoints together. The fields are static but not final, so callers
 * read them directly and any code can reassign one without the others following.
 */
package com.zalvevia.kaoqin.main;

/**
 * API接口类
 *
 */
public class API {
	/**
	 * An absolute address written out in full. It does not depend on HTTP_BASE_URL, so pointing
	 * the app at another server through the kaoqin.api property leaves it unchanged.
	 */
	public static String REG_URL = "https://app.vendor.example/register.html";
	/**
	 * 接口域名
	 */
	public static String HTTP_BASE_URL = System.getProperty("kaoqin.api", "https://app.vendor.example/");

	/**
	 * An absolute image address fixed in the source. Like REG_URL, it ignores the kaoqin.api
	 * property.
	 */
	public static String IMAGE_SHARE_URL = "https://cdn.vendor.example/share.png";

	/**
	 * A second absolute image address, on a different host from IMAGE_SHARE_URL. It also stays the
	 * same whatever HTTP_BASE_URL holds.
	 */
	public static String GUONENG_IMAGE_SHARE_URL = "https://www.partner.example/attachment/image/logo.JPG";
	/**
	 * Each derived field is evaluated once, in declaration order, when the class is initialized.
	 * This means the kaoqin.api property must be set before the class is first touched, and
	 * reassigning HTTP_BASE_URL afterwards changes none of the derived addresses. The paths have
	 * no leading slash, so a property value must end with one: a base B/ gives B/api/login.json
	 * here. A derived field cannot be moved above HTTP_BASE_URL, because Java rejects that forward
	 * reference at compile time.
	 */
	public static String LOGIN_URL = HTTP_BASE_URL + "api/login.json";
	/**
	 * 打卡
	 */
	public static String CHECK_URL = HTTP_BASE_URL
			+ "api/workpoint/data/add.json";

	// 二维码打卡
	public static String QRCODE_CHECK_URL = HTTP_BASE_URL + "code/work/add2.json";

	/**
	 * 上传打卡的图片
	 */
	public static String CHECK_IMAGE_URL = HTTP_BASE_URL
			+ "api/workpoint/image/add.json";
	/**
	 * 查询打卡
	 */
	public static String QUERY_CHECK_URL = HTTP_BASE_URL
			+ "api/workpoint/data.json";
	/**
	 * 查询考勤描述
	 */
	public static String QUERY_CHECK_DESC_URL = HTTP_BASE_URL
			+ "common/work_point_data/true.json";
	/**
	 * 获取考勤打卡图片
	 */
	public static String QUERY_CHECK_IMAGE_URL = HTTP_BASE_URL
			+ "api/workpoint/data/image.json";
	/**
	 * 获取所有的可打卡地点
	 */
	public static String GET_CHECK_POINT_URL = HTTP_BASE_URL
			+ "api/workpoint.json";
	/**
	 * 获取所有请假类型
	 */
	public static String GET_LEVAE_TYPE_URL = HTTP_BASE_URL
			+ "api/workleave/type.json";
	/**
	 * 获取所有主管
	 */
	public static String GET_LEVAE_LEADER_URL = HTTP_BASE_URL
			+ "api/organ/leader.json";
	/**
	 * 提交个人请假信息
	 */
	public static String COMMIT_LEAVE_URL = HTTP_BASE_URL
			+ "api/workleave/add.json";

	/**
	 * 查询个人请假打卡
	 */
	public static String GET_LEAVE_URL = HTTP_BASE_URL
			+ "api/workleave.json";
	/**
	 * 查询个人请假详情
	 */
	public static String GET_LEAVE_APPROVE_DETAIL_URL = HTTP_BASE_URL
			+ "api/workleave/approval/detail.json";
	/**
	 * 获取所有主管审批
	 */
	public static String GET_APPROVE_LIST_URL = HTTP_BASE_URL
			+ "api/workleave/leader/approval.json";
	/**
	 * 获取所有人的审批
	 */
	public static String GET_APPROVE_USER_LIST_URL = HTTP_BASE_URL
			+ "api/users.json";
	/**
	 * 发送审批结果
	 */
	public static String COMMIT_APPROVE_RESULT_URL = HTTP_BASE_URL
			+ "api/workleave/leader/approval/add.json";
	/**
	 * 反馈意见
	 */
	public static String COMMIT_FEEDBACK_URL = HTTP_BASE_URL
			+ "api/addidea.json";
	/**
	 * 获取考勤基本数据
	 */
	public static String GET_WORKDAY_DATA_URL = HTTP_BASE_URL
			+ "api/workday.json";
	/**
	 * 联系人
	 */
	public static String GET_CONTACTS_URL = HTTP_BASE_URL + "api/contacts.json";

	/**
	 * 公告通知
	 */
	public static String BULLETIN_BOARD_URL = HTTP_BASE_URL + "api/notice.json";
	/**
	 * 公告通知已读
	 */
	public static String BULLETIN_BOARD_HASREAD_URL = HTTP_BASE_URL
			+ "api/notice/read.json";
	/**
	 * 获取采集任务点信息
	 */
	public static String GET_GATHER_POINT_INFO_URL = HTTP_BASE_URL
			+ "api/workpoint/gather/list.json";
	/**
	 * 上传采集点的坐标
	 */
	public static String UPLOAD_GATHER_POINT_INFO_URL = HTTP_BASE_URL
			+ "api/workpoint/gather/add.json";
	/**
	 * 上传设备信息--更新令牌
	 */
	public static String REPORTE_DEVICE_INFO = HTTP_BASE_URL
			+ "api/report/device/info.json";

	/**
	 * 获取抄送单据信息列表
	 */
	public static String GET_CARBON_COPY_LIST = HTTP_BASE_URL
			+ "api/todo/list.json";

	/**
	 * 抄送单据信息已读
	 */
	public static String CARBON_COPY_LIST_READ = HTTP_BASE_URL
			+ "api/todo/deal.json";

	/**
	 * 我的费用报销列表
	 */
	public static String MY_REIMBURSEMENT_LIST = HTTP_BASE_URL
			+ "api/daily/cost/list.json";

	/**
	 * 费用报销审批列表
	 */
	public static String REIMBURSEMENT_APPROVE = HTTP_BASE_URL
			+ "api/daily/cost/approval/list.json";

	/**
	 * 申请费用报销
	 */
	public static String APPLY_REIMBURSEMENT = HTTP_BASE_URL + "api/app/daily/cost/submit.html";

	/**
	 * 提交费用报销申请
	 */
	public static String COMMIT_REIMBURSEMENT_APPLY = HTTP_BASE_URL + "api/daily/cost/add.json";

	/**
	 * 费用报销审批和抄送处理
	 */
	public static String REIMBURSEMENT_HANDLE = HTTP_BASE_URL + "api/daily/cost/approval/add.json";

	/**
	 * 费用报销撤销
	 */
	public static String REIMBURSEMENT_UNDO = HTTP_BASE_URL + "api/daily/cost/callback.json";

	/**
	 * 获取IM Token
	 */
	public static String GET_IM_TOKEN = HTTP_BASE_URL + "im/rc/user/getToken.json";


	/**
	 * 获取没有签到或者签退的数据
	 */
	public static String GET_NO_CHECK_DATA = HTTP_BASE_URL + "api/workpoint/data/approval.json";

	/**
	 * 处理打卡
	 */
	public static String HANDLE_CHECK_DATA = HTTP_BASE_URL + "workpoint/data/approval.json";

	/**
	 * 撤销请假
	 */
	public static String HANDLE_LEAVE_UNDO = HTTP_BASE_URL + "api/workleave/callback.json";

	/**
	 * 微博
	 */
	/**
	 * 获取微博列表
	 */
	public static String GET_WEIBO = HTTP_BASE_URL + "api/wb/list.json";
	/**
	 * 获取微博详情
	 */
	public static String GET_WEIBO_DETAIL = HTTP_BASE_URL + "api/wb/detail.json";
	/**
	 * 添加微博评论
	 */
	public static String ADD_WEIBO_COMMENT = HTTP_BASE_URL + "api/wb/comment/add.json";
	/**
	 * 删除微博评论
	 */
	public static String DELETE_WEIBO_COMMENT = HTTP_BASE_URL + "api/wb/comment/del.json";
	/**
	 * 添加微博点赞
	 */
	public static String ADD_WEIBO_PRAISE = HTTP_BASE_URL + "api/wb/praise/add.json";
	/**
	 * 删除微博点赞
	 */
	public static String DELETE_WEIBO_PRAISE = HTTP_BASE_URL + "api/wb/praise/cancel.json";

	/**
	 * 提交工作日志
	 */
	public static String ADD_WEIBO_LOG = HTTP_BASE_URL + "api/wb/report/add.json";

	/**
	 * 添加分享
	 */
	public static String ADD_WEIBO_SHARE = HTTP_BASE_URL + "api/wb/share/add.json";

	/**
	 * 更新头像
	 */
	public static String UPDATE_USERINFO_PHOTO = HTTP_BASE_URL + "api/user/change/headimage.json";

	/**
	 * 获取七牛token
	 */
	public static String GET_QINIU_TOKEN = HTTP_BASE_URL + "api/img/qn/getToken.json";


	/**
	 * Holds the api/doLog.json path under HTTP_BASE_URL. Like its neighbours, it is fixed at class
	 * initialization and keeps that value until something assigns to it.
	 */
	public static String POST_DO_LOG = HTTP_BASE_URL + "api/doLog.json";
	/**
	 * 获取待办数量
	 */
	public static String GET_TODO_TIPS = HTTP_BASE_URL + "api/todo/num.json";

	/**
	 * 获取通知列表
	 */
	public static String GET_PUSH_SETTING = HTTP_BASE_URL + "api/pushSettings/list.json";
	/**
	 * 保存通知设置
	 */
	public static String SAVE_PUSH_SETTING = HTTP_BASE_URL + "api/pushSettings/update.json";

	/**
	 * 注册第一步验证
	 */
	public static String VERIFY_ENTERPRISE_INFO_ONE = HTTP_BASE_URL + "api/register/step/one.json";

	/**
	 * 注册第二步验证
	 */
	public static String VERIFY_ENTERPRISE_INFO_TWO = HTTP_BASE_URL + "api/register/step/two.json";

	/**
	 * 用户注册
	 */
	public static String VERIFY_ENTERPRISE_INFO_THREE = HTTP_BASE_URL + "user/register.json";

	/**
	 * 组织列表
	 */
	public static String CHILD_ORGAN_AND_USERS = HTTP_BASE_URL + "api/organ/childOrganAndUsers.json";

	/**
	 * 组织删除验证
	 */
	public static String CHECK_ORGAN_DELETE = HTTP_BASE_URL + "api/organ/check/del.json";

	/**
	 * 保存组织
	 */
	public static String SAVE_ORGAN_INFO = HTTP_BASE_URL + "api/organ/edit.json";

	/**
	 * 验证存在注册的手机号码
	 */
	public static String CHECK_EXIST_MOBILE = HTTP_BASE_URL + "api/user/check/existsMobiles.json";

	/**
	 * 新增用户
	 */
	public static String INSERT_USER = HTTP_BASE_URL + "api/user/insert.json";

	/**
	 * 用户信息
	 */
	public static String GET_USER_INFO = HTTP_BASE_URL + "api/user/info.json";

	/**
	 * 企业二维码图片
	 */
	public static String QRCODE_IMAGE = HTTP_BASE_URL + "api/tenant/qrcode/image.json";

	/**
	 * 节假日信息获取
	 */
	public static String GET_HOLIDAY_LIST = HTTP_BASE_URL + "api/work/holiday.json";

	/**
	 * 获取下级组织
	 */
	public static String GET_CHILD_ORGAN_LIST = HTTP_BASE_URL + "api/organ/childOrgan.json";

	/**
	 * 新增考勤规则
	 */
	public static String ADD_ATTENDANCE_RULE = HTTP_BASE_URL + "api/work/rule/add.json";

	/**
	 * 获取考勤规则列表
	 */
	public static String GET_ATTENDANCE_RULE_LIST = HTTP_BASE_URL + "api/work/rule/list.json";

	/**
	 * 查询规则详情
	 */
	public static String GET_ATTENDANCE_RULE_DETAIL = HTTP_BASE_URL + "api/work/rule/preUpd.json";

	/**
	 * 修改考勤规则
	 */
	public static String UPDATE_ATTENDANCE_RULE = HTTP_BASE_URL + "api/work/rule/update.json";

	/**
	 * 删除规则
	 */
	public static String DELETE_ATTENDANCE_RULE = HTTP_BASE_URL + "api/work/rule/del.json";

	/**
	 * 申请优惠码
	 */
	public static String REQUEST_DISCOUNT_CODE = HTTP_BASE_URL + "api/discount/code/create.json";

	/**
	 * 我的优惠码
	 */
	public static String MY_DISCOUNT_CODE = HTTP_BASE_URL + "api/discount/code/mine.json";

	/**
	 * 查询返利记录及余额
	 */
	public static String GET_WELFARE_DETAIL = HTTP_BASE_URL + "api/discount/code/userRebate.json";

	/**
	 * 绑定
	 */
	public static String BIND_MAC_ADDRESS = HTTP_BASE_URL + "api/wifi/bind.json";

	/**
	 * 解绑
	 */
	public static String UNBIND_MAC_ADDRESS = HTTP_BASE_URL + "api/wifi/unbind.json";

	/**
	 * wifi打卡
	 */
	public static String WIFI_WORK_CHECK = HTTP_BASE_URL + "api/wifi/work/add.json";

	/**
	 * 获取人脸信息
	 */
	public static String GET_FACE_INFO = HTTP_BASE_URL + "api/biology/face/info.json";


	/**
	 * 获取人脸上传的凭证
	 */
	public static String GET_FACE_UPLOAD_TOKEN = HTTP_BASE_URL + "api/img/qn/getToken/face.json";


	/**
	 * 上传图片
	 */
	public static String UPLOAD_FACE_IMAGE = HTTP_BASE_URL + "api/biology/face/upload/img.json";

	/**
	 * 认证列表信息
	 */
	public static String FACE_APPROVAL_LIST = HTTP_BASE_URL + "api/biology/face/auth/list.json";


	/**
	 * 人脸审批
	 */
	public static String HANDLE_USER_FACE = HTTP_BASE_URL + "api/biology/face/auth/submit.json";

	/**
	 * 获取关联人脸用户列表
	 */
	public static String DEVICE_USERS_LIST = HTTP_BASE_URL + "api/users/simple/list.json";

	/**
	 * 绑定列表解绑
	 */
	public static String UNBIND_USER_DEVICE = HTTP_BASE_URL + "api/users/unbind.json";

	/**
	 * Unlike the fields, this address is rebuilt on every call from its two arguments and a fixed
	 * absolute host, so it never follows HTTP_BASE_URL or the kaoqin.api property. The version is
	 * written as a plain decimal int. The appcode is inserted as given, with no URL encoding, so
	 * callers must pass text that needs none, such as the letters in Consts.APPCODE.
	 */
	public static String UPDATE_APP_URL(int version, String appcode) {
		// Worked example: version 12 with appcode ework gives the fixed path followed by
		// ?version=12&app=ework.
		return "https://www.vendor.example/bms/index.php/api/updated?version="
				+ version + "&app=" + appcode;
	}
}
