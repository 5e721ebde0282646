/*
 * Collects the app's fixed values in one place: base service addresses, relative endpoint paths in
 * the nested ServiceConstant class, string keys and small integer codes. Endpoint paths begin with
 * a slash and the base addresses end without one, so joining a host and a path with + gives
 * exactly one separator, as SHARE_INVITE_FRIENDS and the share addresses below do. Most members
 * are static final compile-time constants, which the Java compiler copies into calling classes, so
 * a changed value only takes effect where callers are recompiled. Six String fields lack final and
 * can be reassigned at run time.
 */
package com.quasaria.eggplant.util;

public class Constant {
	// 请求的api地址
	public static final String SERVICE_URL = "https://openapi.doctorapp.example/1.4.2/api";
	/**
	 * SERVICE_URL1 and SERVICE_URL2 sit on the host held by HOST_POINT and differ only in their
	 * last segment; like every base address here they have no trailing slash, so a ServiceConstant
	 * path, which starts with one, joins them with a single separator.
	 */
	public static final String SERVICE_URL1 = "https://vip.doctorapp.example/api";
	public static final String SERVICE_URL2 = "https://vip.doctorapp.example/App";
	/**
	 * Holds the same string as HOST_DOCTOR_H5 but is a separate literal, so editing one leaves the
	 * other unchanged.
	 */
	public static final String SERVICE_URL3 = "https://app.doctorapp.example";
	/**
	 * These four item_ values are plain identifier strings, not paths, and nothing in this class
	 * joins them to a host.
	 */
	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String CHAT_ROBOT = "item_robots";
	public static final String CHAT_ROOM = "item_chatroom";
	/**
	 * HOST_DOCTOR and POST_VERSION hold the same string, and SERVICE_URL equals
	 * HOST_DOCTOR_LASTVERSION followed by /api, yet each is written out in full, so a change to
	 * the host has to be made in every copy.
	 */
	public static final String HOST_DOCTOR = "https://openapi.doctorapp.example";
	public static final String HOST_DOCTOR_LASTVERSION = "https://openapi.doctorapp.example/1.4.2";
	/**
	 * Base for SHARE_INVITE_FRIENDS and for the share addresses further down, which are built from
	 * it with +.
	 */
	public static final String HOST_DOCTOR_H5 = "https://app.doctorapp.example";
	public static final String HOST_POINT = "https://vip.doctorapp.example";
	public static final String POST_VERSION = "https://openapi.doctorapp.example";
	// ----------- 病历、费用、预约地址的标识 ------------start...
	public static String POST_CASE_URL = "POST_CASE_URL";
	/**
	 * Together with POST_CASE_URL above, these lack final: each starts out holding its own name as
	 * text, any code may reassign it at run time, and because they are not compile-time constants
	 * they are read from the field on each use and cannot serve as switch case labels.
	 */
	public static String POST_COST_URL = "POST_COST_URL";
	public static String POST_BOOK_URL = "POST_BOOK_URL";
	// ----------- 病历、费用、预约地址的标识 ------------end...
	public static final String USER_HOS_CODE = "user_hoscode";
	public static final String IS_SAVE = "is_save_case";
	/**
	 * USER_TOKEN, LOGIN_TOKEN and PERMANENT_TOKEN further down are three different strings, so
	 * they never name the same entry.
	 */
	public static final String USER_TOKEN = "user_token";
	public static final String LOGIN_TOKEN = "login_token";
	public static final String IS_PATIENT_DOCTOR = "is_patient_doctor";
	public static final String PATIENT_CONTACT = "patient_contact";
	/**
	 * Unlike its neighbours this key has no prefix; its text is just image.
	 */
	public static final String PATIENT_IMAGE = "image";
	public static final String USER_UID = "user_uid";

	/**
	 * SEX_BODY is 0 and SEX_GIRL is 1; any other int matches neither constant.
	 */
	public static final int SEX_BODY = 0;
	public static final int SEX_GIRL = 1;
	/**
	 * DEFAULT_LIST is the plain int 20; nothing here limits or checks how callers use it.
	 */
	public static final int DEFAULT_LIST = 20;

	/**
	 * Both operands are constants, so the compiler folds this into one string ending in ?Code=; a
	 * caller appends the code directly, so code 42 gives the H5 host, then /home/RegStep1?Code=42.
	 */
	public static final String SHARE_INVITE_FRIENDS = HOST_DOCTOR_H5 + "/home/RegStep1" + "?Code=";

	/**
	 * A non-static inner class may still hold these fields because each is a static final String
	 * set to a constant, so read them as Constant.ServiceConstant.NAME with no instance. Each
	 * value is a path starting with a slash, meant to follow one of the base addresses above,
	 * except GET_PATIENT_CASE_INFO, which already holds a full address. Several names hold
	 * identical paths, such as POST_SEND_COLLCOT and POST_FIRST_COLLECTION; each is a separate
	 * literal, so editing one leaves the others. POST_SHOP ends in PointBalance= and the two H5
	 * detail paths end in ?, so callers append query text.
	 */
	public class ServiceConstant {
		// 登录
		public static final String LOGIN_LOGIN = "/USER/LOGIN";
		// 注册
		public static final String REGISTER_USER_NAME = "/USER/REGISTER_1_1";
		// 校验验证码
		public static final String USER_CHECKCHECKCODE = "/USER/CHECKCHECKCODE";
		// 校验用户名，完善资料
		public static final String USER_CHECKUSERNAME = "/USER/CHECKUSERNAME";
		/**
		 * Covered by the comment above together with USER_CHECKUSERNAME, but it is its own
		 * endpoint path under /USER.
		 */
		public static final String USER_PERFECTINFORMATION = "/USER/PERFECTINFORMATION";
		// 请求验证码code
		public static final String GET_CODE = "/USER/SMSSENDCHECKCODE";
		// 找回密码后设置新密码
		public static final String POST_SET_NEWPWORD = "/USER/SetFindPwd";
		// 更新版本
		public static final String POST_UPDATA_CODE = "/USER/UpdateVersion";

		// 获取科室详情
		public static final String POST_OFFICE = "/WorkerCenter/GetDictDetailNameList";
		// 高级搜索(多条件搜索)
		public static final String POST_FIRST_SELECT = "/HomePage/MultipleSearch";
		// 发现首页
		public static final String POST_FIRST_DATA = "/HomePage/GetHomeRecommend";
		// 收藏病例
		public static final String POST_FIRST_COLLECTION = "/CaseShare/CreateFavorite";
		// 取消收藏病例
		public static final String POST_FIRST_UNCOLLECTION = "/CaseShare/DelFavorite";

		// 添加医生好友同一医院
		public static final String POST_EQUAL_HOSPITAL_LIST = "/DoctorFriends/SameHospitalDoctorList";
		// 获取医生好友列表
		public static final String POST_DOCTOR_FRIEND = "/DoctorFriends/GetDoctorList";
		// 获取更多医生好友详细信息
		public static final String POST_FRIENDS_INFORMATION = "/DoctorFriends/GetDoctorFriend";
		// 获取医生好友头像等信息
		public static final String POST_DOCTOR_HEAD_IMAGE = "/DoctorFriends/GetDoctorFriend";
		// 寻找好友
		public static final String POST_DOCTOR_SERACH = "/DoctorFriends/SearchFriendsList";
		// 发送好友验证
		public static final String POST_ADD_DOCTOR_FRIENDS = "/DoctorFriends/AddValidation";
		// 删除医生好友
		public static final String POST_DETELETE_DOCTOR_FRIENDS = "/DoctorFriends/DelDoctorFriend";
		// 获取好友验证列表
		public static final String POST_NEWFRIEND_LIST = "/DoctorFriends/GetValidationList";
		// 通过或拒绝好友验证
		public static final String POST_THROUGH_RESUFE = "/DoctorFriends/ValidateFriend";
		// 查找医生列表（附近）
		public static final String POST_NEARLY_DOCTOR_LIST = "/DoctorFriends/SearchDoctorListByGps";
		// 获取病例分类
		public static final String POST_COTTOM_TYPE = "/CaseShare/GetDiseaseTypeList";
		// 获取病例评论列表
		public static final String POST_COTTOM_COMMON = "/CaseShare/GetCommentList";
		// 获取病例主题
		public static final String POST_COTTOM_COMMON_HEAD = "/CaseShare/GetCaseShare";
		// 获取病例主题列表
		public static final String POST_COTTOM_DETAIL = "/CaseShare/GetCaseShareList";
		// 发表病例主题
		public static final String PULISH_CASE_COTTOM = "/CaseShare/CreateCaseShare";
		// 删除病例主题
		public static final String PULISH_CASE_COTTOM_DELETE = "/CaseShare/DelCaseShare";
		// 删除评论
		public static final String PULISH_CASE_COTTOM_DELETE_COMMON = "/CaseShare/DelComment";
		// 发表病例主图
		public static final String PULISH_CASE_COTTOM_IMAGE = "/CaseShare/UploadImage";
		// 医生收藏病例
		public static final String POST_SEND_COLLCOT = "/CaseShare/CreateFavorite";
		/**
		 * Holds the same path as POST_FIRST_UNCOLLECTION, so both names reach one endpoint.
		 */
		public static final String POST_SEND_DELETE = "/CaseShare/DelFavorite";
		/**
		 * Holds the same path as POST_CASE_CREATE_COMMENT further down; the two literals must be
		 * edited together to keep them equal.
		 */
		public static final String POST_SEND_COMMON = "/CaseShare/CreateComment";
		// 获取病例主题列表
		public static final String POST_COLLOCT_CASE_LIST = "/CaseShare/GetCaseShareList";
		// 修改病例公开程度
		public static final String POST_UPDATA_OPENNESSDEGREE = "/CaseShare/UpdateCaseShareOpennessDegree";
		// 获取新闻
		public static final String POST_NEWS_LIST = "/News/GetNewsList";
		// 获取新闻
		public static final String GET_NEWS_LIST = "/News/GetNewsList ";
		// 获取新闻标题
		public static final String POST_NEWS_TITLE = "/News/GetNewsCategoryList";
		// 创建新闻评论
		public static final String POST_SEND_NEWS_COMMON = "/News/CreateComment";
		// 删除新闻评论
		public static final String POST_DEL_NEWS_COMMONT = "/News/DelComment";
		// 新闻收藏
		public static final String POST_NEWS_COLLECT = "/News/CreateFavorite";
		// 新闻取消收藏
		public static final String POST_NEWS_COLLECT_DELETE = "/News/DelFavorite";
		// 获取收藏新闻
		public static final String POST_COLLOCT_NEWS_LIST = "/News/GetFavoriteNewsList";
		// 新闻收藏列表
		public static final String POST_NEWS_COLLECT_LIST = "/News/GetFavoriteNewsList";
		// 获取视频
		public static final String POST_VIDEO_LIST = "/Video/GetVideoList";
		// 视频收藏
		public static final String VIDEO_COLLECTION = "/Video/CreateFavorite";
		// 视频取消收藏
		public static final String POST_VIDEO_DELETE = "/Video/DelFavorite";
		// 获取视频分类
		public static final String POST_VIDEO_CATEGORY = "/Video/GetVideoCategoryList";
		// 视频评论
		public static final String VIDEO_CREATE_COMMENT = "/Video/CreateComment";
		// 视频删除评论
		public static final String VIDEO_DELETE_COMMENT = "/Video/DelComment";
		// 获取视频收藏列表
		public static final String POST_COLLOCT_VIDEO_LIST = "/Video/GetFavoriteVideoList";
		// 获取医生个人信息
		public static final String GET_DOCTOR_INFO = "/WorkerCenter/GetDoctorAuthentication";
		// 修改医生个人信息
		public static final String POST_DOCTOR_COMMIT = "/WorkerCenter/SetDoctorAuthentication_1_41";
		// 获取医生认证状态
		public static final String POST_ALLOW_STATE = "/WorkerCenter/GetAllowState";
		// 获取医生擅长项目列表
		public static final String POST_DOCTOR_ADETE = "/WorkerCenter/GetDoctorAdeptList";
		// 修改医生所长项目
		public static final String POST_SAVE_DOCTOR_ADETE = "/WorkerCenter/SetAdept";
		// 设置附近可见
		public static final String POST_SET_VISIABLE = "/WorkerCenter/SetNearbyVisiable";
		// 设置可以被搜索到
		public static final String POST_SET_SEARCHME = "/WorkerCenter/SetAllowSearchMe";
		// 修改密码之前的认证
		public static final String POST_CHECK_PWORD = "/WorkerCenter/CheckPassword";
		// 手机号或者邮箱是否已经
		public static final String POST_PHONE_REGEX = "/WorkerCenter/PhoneAndEmailValidation";
		// 修改密码
		public static final String POST_UPDATA_WORD = "/WorkerCenter/UpdatePassword";
		// 修改绑定邮箱
		public static final String POST_LOGIN_EMAIL = "/WorkerCenter/UpdateEmail";
		// 提交意见
		public static final String POST_SUGGESTION = "/WorkerCenter/SetFeedbackOrReport";
		// 获取擅长项目列表
		public static final String POST_MY_ADETE = "/WorkerCenter/GetAdeptList";
		// 获取病例所用分类
		public static final String POST_CATEGORY_LIST = "/CaseModel/TemplateTypesList";
		// 获取病例所用分类二级
		public static final String POST_TWO_CATEGORYLIST = "/CaseModel/GetSubTemplateTypeList";
		// 添加分类
		public static final String POST_ADD_CATEGORY = "/CaseModel/AddCaseTemplateTypes";
		// 编辑分类
		public static final String POST_EDIT_CATEGORY = "/CaseModel/EditCaseTemplateType";
		// 删除分类
		public static final String POST_DELETE_CATEGORY = "/CaseModel/DeleteCaseTemplateType";
		// 获取病例模板对话框
		public static final String SELECT_CASE_MODE_DIALOG = "/CaseModel/CaseTemplateTypes";
		// 获取病例模板列表
		public static final String SELECT_CASE_DETAIL = "/CaseModel/CaseTemplateList";
		// 获取病例模板详情
		public static final String SELECT_CASE_MODEL_DETAIL = "/CaseModel/GetCaseTemplate";
		// 添加固定病例结构
		public static final String CASE_ADD_FIX_MODEL = "/CaseModel/SetCaseTemplate";
		// 创建病例评论
		public static final String POST_CASE_CREATE_COMMENT = "/CaseShare/CreateComment";
		// 删除病例评论
		public static final String POST_CASE_DELETE_COMMENT = "/CaseShare/DelComment";
		// 获取订单详情
		public static final String POST_ORDER_INFO = "/OpenApi_Order/GetOrderDetails";
		// 提交订单
		public static final String POST_COMMIT_ORDER = "/OpenApi_Order/CreateOrder";
		// 获取消费记录
		public static final String POST_COST_LIST = "/Patient/GetPatientCostList";
		// 获取消费记录详情
		public static final String POST_COST_DETAIL = "/Cost/CostDetailById";
		// 添加地址
		public static final String POST_ADD_ADDRESS = "/OpenApi_Address/EditAddress";
		// 获取列表
		public static final String GET_ADDRESS_LIST = "/OpenApi_Address/GetAddressList";
		// 获取详情
		public static final String GET_ADDRESS_INFO = "/OpenApi_Address/GetAddressDetail";
		// 删除地址
		public static final String POST_DELETE_ADDRESS = "/OpenApi_Address/DeleteAddress";
		// 设置默认地址
		public static final String POST_SET_DEFAULT_ADDRESS = "/OpenApi_Address/SetDefaultAddress";

		// 获取积分和商城消费记录
		public static final String POST_MY_RULE = "/OpenApi_Order/GetOrderList";
		// 上传背景图片
		public static final String POST_UPDATA_BG = "/WorkerCenter/UploadBackgroundImage";
		// 设置个人资料
		public static final String POST_UPDATA_INFO = "/WorkerCenter/SetMe_1_2";
		// 获取个人资料
		public static final String GET_MYINFO = "/WorkerCenter/GetMe_1_2";
		// 获取医院信息
		public static final String GET_HOSPITAL = "/WorkerCenter/GetHospital_1_2";
		// 设置医院信息
		public static final String EDIT_HOSPITAL = "/WorkerCenter/SetHospital_1_2";
		// 获取我的收藏
		public static final String GET_MY_COLLECTLIST = "/CaseShare/GetFavoriteCaseShareList";
		// 获取病历
		public static final String POST_INSTANT_MESSAGE = "/Patient/GetPatientCase";
		// 获取病历详情
		public static final String POST_CARE_DETAIL_FRAGMENT = "/Patient/GetPatientCase";
		// 添加病例列表
		public static final String POST_ADD_UPDATA_CASE = "/Case/UpdateCase";
		// 添加病例列表照片
		public static final String POST_ADD_CASE_PHOTO = "/Case/UploadImage";
		// 获取病例列表
		public static final String POST_CASE_FRAGMENT = "/Patient/GetPatientCaseList";
		// 获取病例列表
		public static final String GET_PATIENT_CASE_RECODE = "/Patient/GetPatientCaseList_1_2";
		// 获取预约列表
		public static final String POST_APPOINT_FRAGMENT = "/Booking/GetPatientBookingList";
		// 查看详情
		public static final String POST_APPOINT_DETAIL = "/Booking/BookingDetailById";
		// 新建预约
		public static final String POST_NEW_APPOINT = "/Booking/CreateBooking";
		// 获取患者信息
		public static final String POST_PERSION_FRAGMENT = "/Patient/GetPatient";
		// 添加患者
		public static final String POST_ADD_PATIENT = "/Patient/CreatePatient_1_1";
		// 批量添加患者
		public static final String POST_PATIENT_CONTACTS = "/Patient/CreatePatientList";
		// 编辑患者
		public static final String POST_EDIT_PATIENT = "/Patient/EditPatient";
		// 删除患者
		public static final String PATIENT_DELETE = "/Patient/DelPatient";
		// 获取患者列表
		public static final String PATIENT_DEATIL = "/Patient/GetPatientList_1_1";
		// 获取病例详情
		public static final String GET_PATIENT_CASE_INFO = "https://app.doctorapp.example/Patient/GetPatientCase";
		// 获取我的分組
		public static final String POST_PATIENT_SETTING_GROUPPING = "/Patient/GetRelationList";
		// 显示分組
		public static final String GET_GROUP_PATIENT = "/Patient/ShowRelationList";
		// 添加分組
		public static final String POST_PATIENT_ADD_GROUPPING = "/Patient/AddNewRelation";
		// 编辑分組
		public static final String POST_PATIENT_EDIT_GROUPPING = "/Patient/EditRelation";
		// 删除分組
		public static final String POST_PATIENT_DELETE_GROUPPING = "/Patient/DelRelation";
		// 保存分組
		public static final String POST_PATIENT_SAVE_GROUPPING = "/Patient_SetRelationList";
		// 修改回访
		public static final String POST_VISIT_UPDATE = "/Patient/SetPatientInterview";
		// 获取回访
		public static final String GET_VISIST_INFO = "/Patient/GetPatientInterview";
		// 获取已预约患者列表
		public static final String POST_PATIENT_APPOINT_LIST = "/Booking/GetPatientBookingListByCode";
		// 关联微信患者
		public static final String POST_RELATE = "/WXPatientUser/WXPatientCorrelation";
		// 查询关联关系
		public static final String POST_PATIENT_LIST_IS = "/WXPatientUser/FindCorrelation";
		// 将微信用户添加为患者
		public static final String MESSAGE_ADD_AS_PATIENT = "/WXPatientUser/CreateWXPatient";
		// 解除关联关系
		public static final String CANCLE_RELATION_PATIENT = "/WXPatientUser/WXPatientCorrelation";
		// 获取微信患者信息
		public static final String POST_PATIENT_HEAD_IMAGE = "/WXPatientUser/GetWXPatient";
		// 获取积分账户信息
		public static final String GET_POINT_BALANCE = "/Point/GetPointBalance";
		// 获取积分记录接口
		public static final String POST_MY_POINT = "/Point/GetPointChangeRecord";
		// 获取签到状态接口
		public static final String GET_POINTSIGN_STATE = "/Point/GetSignState";
		// 签到接口
		public static final String POST_POINTSIGN = "/Point/Sign";
		// 我的任务
		public static final String POST_MY_TASK = "/Point/GetEarnPointTypeList";
		// 兑换详情
		public static final String POST_POINT_DETAIL = "/OpenApi_Goods/GetGoodsDetail";
		// 分享积分
		public static final String POST_SHARE_POINT = "/Point/ShareEarnPoint";
		// 每日活跃
		public static final String GET_DAY = "/USER/DailyActivity";
		// 服务条款
		public static final String POST_SERVER_WEBVIEW = "/fwtk.html";
		// 积分说明
		public static final String POST_NEWS_WEBVIEW = "/fwtk.html";
		// 公钥下载
		public static final String POST_PUBLIC_KEY = "/USER/GetPublicKey";
		// 商城商品列表
		public static final String POST_SHOP = "/Goods/GoodsList?PointBalance=";
		// 积分规则
		public static final String POST_POINT_RULE = "/Home/PointRule";
		// 新闻详情H5
		public static final String POST_NEWSO_DETAIL_H5 = "/News/GetNewsDetails?";
		// 视频详情H5
		public static final String POST_VIDEO_DETAIL_H5 = "/Video/GetVideoDetails?";
		// 更新gps
		public static final String POST_UPDATA_GPS = "/DoctorFriends/UpdateGps";
		// 是否开通商城
		public static final String POST_IS_SHOP = "/OpenApi_User/WhetherAllowPay";
		// 获取banner图
		public static final String GET_NEW_IMAGE_LIST = "/FocusPic/GetFocusPic";
		// 获取患者预约
		public static final String GET_APPOIENT_MESSAGE = "/Booking/GetPatientBooking";
		// 获取患者信息
		public static final String PATIENT_INFO = "/Patient/GetPatient_1_1";
		// 删除病例模板
		public static final String CASE_MODEL_DELETE = "/CaseModel/DeleCaseTemplate";
		// 获取病例模板分类
		public static final String CASE_SELECT_TYPE = "/CaseModel/TemplateTypesList";
		// 预约转为病历
		public static final String PSOT_APPOINT_SIGN = "/Booking/BookTransToPatlog";
		// 病历单复制
		public static final String GET_PATIENT_CASECROCD = "/Patient/GetCaseNotes_1_2";

		// 获取词条分类
		public static final String CITIAO_CLASS = "/CaseModel/LemmaTypes";
		// 获取词条列表
		public static final String CITIAO_LIST = "/CaseModel/LemmaList";
		// 添加词条
		public static final String ADD_CITIAO = "/CaseModel/AddLemma";
		// 添加词条
		public static final String POST_ADD_LEMMA = "/CaseModel/AddLemma";
		// 编辑词条
		public static final String EDIT_CITIAO = "/CaseModel/EditLemma";
		// 删除词条
		public static final String DELETE_CITIAO = "/CaseModel/DeleteLemma";
		// 筛选词条
		public static final String SHAIXUAN_CITIAO = "/CaseModel/LemmaTypesAndGroups";
		// 获取好友病例主题列表
		public static final String POST_DOCTOR_CASELIST = "/DoctorFriends/GetFriendCaseShareList";
		// 好友验证
		public static final String POST_VALIDATEFRIEND = "/DoctorFriends/ValidateFriend";
		// 搜索医生、好友列表
		public static final String DOCTOR_FRIENDS_SEARCH_LIST = "/DoctorFriends/SearchDoctorList";
		// 修改绑定手机号
		public static final String BIND_PHONE = "/WorkerCenter/UpdateTel";
		// 获取视频列表
		public static final String POST_SEND_VIDEO_COMMON = "/Video/GetVideoList";
		// 视频评论
		public static final String POST_SEND_VIDEO_DETAIL_COMMON = "/Video/CreateComment";
		// 修改token
		public static final String POST_UPDATA_TOKEN = "/USER/UpdateToken";
		// 获取病历
		public static final String GET_PATIENT_LIST = "/Patient/GetPatientCase";
		// 获取患者病历分组
		public static final String GET_PATIENT_GROUPPING = "/Patient/RelationList";
		// 获取回访列表
		public static final String POST_VISIBLE_FRAGMENT = "/Patient/GetPatientInterviewList";
		// 获取病历图片
		public static final String POST_IMAGE_FRAGMENT = "/Patient/GetPatientImageList";
		// 获取消费列表
		public static final String POST_CONSUME_FRAGMENT = "/Patient/GetPatientCostList";
		// 修改患者头像
		public static final String EDIT_PATIENT_HEAD = "/Patient/UploadImage";
	}

	/**
	 * ANDROID is the int 1, while DEFAULT_IMAGE and DEFAULT_NOT_IMAGE below are the strings 1 and
	 * 0; compare those two with equals, since comparing them with an int does not compile.
	 */
	public static final int ANDROID = 1;
	public static final String DEFAULT_IMAGE = "1";
	public static final String DEFAULT_NOT_IMAGE = "0";
	/**
	 * DOCTOR is 0, the same value as SEX_BODY, REGISTER, SUGGESTION_TYPE and REN_ZHENG_0, so an
	 * int on its own does not show which of these groups it belongs to.
	 */
	public static final int DOCTOR = 0;
	/**
	 * MAIN_GETDATA and MAIN_SET_SETING are plain string keys whose texts both start with main_.
	 */
	public static final String MAIN_GETDATA = "main_getdata";
	public static final String MAIN_SET_SETING = "main_set_setting";
	// 分享专用名称医生ID的shard标识
	public static final String SHARE_MY_CODE_TO_MY_FRIENDS_ID = "share_my_code_to_my_friends_ID";
	// 分享专用名称医院code的shard标识
	public static final String SHARE_MYCODE_TO_MY_FRIENDS_HOSPITAL_CODE = "share_my_code_to_my_friend_ID";
	/**
	 * The two share keys above are different strings, one with friends and one with friend, so
	 * they name separate entries. The share addresses below are compile-time constants built from
	 * HOST_DOCTOR_H5; three of them end in a slash so that an identifier can be appended directly.
	 */
	public static final String GRID_VIEW_POSITION = "grid_view_position";
	// 分享用的图片
	public static final String SHARE_IMAGE = HOST_DOCTOR_H5 + "/Static/Images/ShareLogo.png";
	// 病例主題分享页面
	public static final String SHARE_CONTEXT = HOST_DOCTOR_H5 + "/Share/";
	// 新闻分享页面
	public static final String POST_NEWS_SHARE = HOST_DOCTOR_H5 + "/ShareNews/";
	// 获取视频分享页面
	public static final String POST_VIDEO_SHARE = HOST_DOCTOR_H5 + "/ShareVideo/";
	// 分享到Easeui的自定义头像Key值
	public static final String AEE_DOCTOR_HEADER_IMG = "DoctorHeaderImg";
	// 分享到Easeui的自定义姓名Key值
	public static final String AEE_DOCTOR_NAME = "DoctorName";
	// 分享到Easeui的自定义医生编码Key值
	public static final String AEE_DOCTOR_CODE = "DoctorCode";
	// 分享到Easeui的自定义医院Key值
	public static final String AEE_DOCTOR_HOSPITAL_NAME = "HospitalName";
	// 分享到Easeui的自定义所有科室Key值
	public static final String AEE_DOCTOR_DEPARTMENT_NAME = "DepartmentName";
	/**
	 * Placed among the share keys, this one's text is lower case with underscores, unlike the
	 * capitalized texts of the keys around it.
	 */
	public static final String AEE_DOCTOR_SELECT = "aee_doctor_selete";
	// 分享到Easeui的自定义职位Key值
	public static final String AEE_DOCTOR_POSITION = "DoctorPosition";

	/**
	 * A plain key whose text is patient_statue.
	 */
	public static final String PATIENT_STATUE = "patient_statue";

	/**
	 * A message attribute name like the two below; its text is msgtype.
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	// 消息扩展自定义属性 是否语音通话
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	// 消息扩展自定义属性 是否视频通话
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	// 认证提示标识
	public static final String MY_PAGE_RENZHENG_ALERT = "renzheng_alert";
	/**
	 * MY_PAGE_RENZHENG_ALERT and both of these hold the same text, renzheng_alert, so a lookup
	 * under any of the three reaches the same entry and they cannot be told apart by value.
	 */
	public static final String MY_PAGE_RENZHENG_ALERT_SUCCESS = "renzheng_alert";
	public static final String MY_PAGE_RENZHENG_ALERT_FAIL = "renzheng_alert";

	/**
	 * Holds the same path as ServiceConstant.GET_DOCTOR_INFO, but as a separate literal in the
	 * outer class.
	 */
	public static final String MY_QIEZI_CARD_PERSONNAL_INFO = "/WorkerCenter/GetDoctorAuthentication";

	public static final String LOGIN_NAME = "login_name";
	public static final String ACCOUNT_REMOVED = "account_removed";
	/**
	 * Same text as AEE_DOCTOR_HEADER_IMG, DoctorHeaderImg, so the two names are interchangeable as
	 * keys.
	 */
	public static final String CHAT_DOCTOR_HEADER_IMG = "DoctorHeaderImg";

	public static final String DEFAULT_BG = "default_bg";

	/**
	 * Two suggestion codes, 0 and 1.
	 */
	public static final int SUGGESTION_TYPE = 0;
	public static final int SUGGESTION_TYPE_1 = 1;

	/**
	 * FIND_PASSWORD is 1 and REGISTER is 0, so one int can choose between the two.
	 */
	public static final int FIND_PASSWORD = 1;
	public static final int REGISTER = 0;
	/**
	 * REN_ZHENG through REN_ZHENG_2 run -1, 0, 1, 2; REN_ZHENG is -1, not 0, so the bare name and
	 * REN_ZHENG_0 are different values.
	 */
	public static final int REN_ZHENG = -1;
	public static final int REN_ZHENG_0 = 0;
	public static final int REN_ZHENG_1 = 1;
	public static final int REN_ZHENG_2 = 2;

	/**
	 * The value 2 lies outside the 0 and 1 of REGISTER and FIND_PASSWORD, so the three stay
	 * distinct if compared together.
	 */
	public static final int FIX_PHONE_number = 2;

	/**
	 * Not final, like USER_NAME_HEAD and CASE_TYPE below, so its text can be replaced at run time
	 * and is read from the field on each use.
	 */
	public static String NO_SEND_MESSAGE = "no_send_message";
	public static final String PERMANENT_TOKEN = "permanent_token";
	public static String USER_NAME_HEAD = "user_name_head";

	public static final String FIRST_INSTALL_APP = "first_install_app";
	/**
	 * The key text is pilish_case_cammer, which differs from the field name, so search by that
	 * text when tracing where it is used.
	 */
	public static final String PULISH_CASE_CAMMER = "pilish_case_cammer";
	public static String CASE_TYPE = "case_type";

}
