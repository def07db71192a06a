/*
 * Collects the string keys and broadcast action names passed between parts of the app, plus a few
 * int values for paging, error codes and show or hide flags. Each value is a contract with
 * whatever code reads it, so a constant can be renamed freely, but changing its string breaks
 * every reader still using the old one. Values are case-sensitive and follow no single style, so
 * match them exactly as written rather than by the constant's name.
 */
package com.cn.tc.client.eetopin_merchant.utils;

/**
 * 存放intent传递的key
 */
public final class Params {
	/* Home icon gridview id list key */
	public static final String HOMEPAGE_GRIDVIEW = "HOMEPAGE_GRIDVIEW";
	/**
	 * The value is "userName", not the constant's name; LogErrUtils reads the logged-in account
	 * from the application's shared preferences under this key, with an empty string as fallback.
	 */
	public static final String USER_ACCOUNT = "userName";
	public static final String MERCHANT_ID = "merchant_id";
	public static final String MER_NO = "mer_no";
	public static final String ENT_ID = "ent_id";
	/**
	 * Styles differ even between neighbours, as "userId" here against "USER_SIG" on the next line.
	 */
	public static final String USER_ID = "userId";
	public static final String USER_SIG = "USER_SIG";
	// 消息开关
	public static final String NOTIFY_ENABLE = "notify_enable";
	// 语音播报开关
	public static final String NOTIFY_PAYSOUND_ENABLE = "NOTIFY_PAYSOUND_ENABLE";
	// 通知方式
	public static final String NOTIFY_MODE = "notify_mode"; // 1 震动 2 声音 3
															// 震动+声音

	/** 最新一条聊天消息 **/
	public static final String MSG_NEW_CHAT_COUNT = "MSG_NEW_CHAT_COUNT";

	/** 登出账号系统的广播 **/
	public static final String LOGOUT_BROADCAST_ACTION = "MERCHANT_LOGOUT_BROADCAST_ACTION";
	/**
	 * These broadcast action strings carry a MERCHANT_ prefix that the constant names leave out.
	 */
	public static final String DELETE_NOTICE_BROADCAST_ACTION = "MERCHANT_DELETE_NOTICE_BROADCAST_ACTION";
	public static final String HIDE_TOPIC_BROADCAST_ACTION = "MERCHANT_HIDE_TOPIC_BROADCAST_ACTION";
	public static final String PUBLISH_NOTICE_SUCCESS = "MERCHANT_PUBLISH_NOTICE_SUCCESS";
	public static final String PUBLISH_TOPIC_SUCCESS = "MERCHANT_PUBLISH_TOPIC_SUCCESS";
    public static final String CHAT_CALL_BROADCAST_ACTION = "MERCHANT_CHAT_CALL_BROADCAST_ACTION";

	/** 合并朋友圈 **/
	public static final String ATLIST_GLOBALID = "atlist_globalid";// ，@我的好友，传递用户Globalid
	public static final String ACTION_SEND_COMMENT = "ACTION_SEND_COMMENT";// 发表评论
	public static final String ACTION_TOPIC_LIST_TO_DETAIL = "action_topic_list_to_detail";// 评论列表到评论详情
	public static final String ACTION_NOTICE_LIST_TO_DETAIL = "action_notice_list_to_detail";// 评论列表到评论详情
	/**
	 * The value spells groupsetting although the constant says GROUPGETTING; anything matching it
	 * must use the value.
	 */
	public static final String ACTION_GROUPGETTING_TO_DETAIL = "action_groupsetting_to_detail";// 群公告
																								// 到评论详情
	public static final String ACTION_SCAN_BIG_PIC = "action_scan_big_pic";
	public static final String ACTION_SCAN_LOCAL_BIG_PIC = "action_scan_local_big_pic";
	/**
	 * Unlike the two ACTION_SCAN values above it, this value carries the MERCHANT_ prefix.
	 */
	public static final String ACTION_UPLOAD_BITMAPS = "MERCHANT_ACTION_UPLOAD_BITMAPS";

	public static final String ACTION_SEND_COMMENT_SUCCESSFUL = "ACTION_SEND_COMMENT_SUCCESSFUL";// 发表评论成功

	public static final String ACTION_SEND_TOPIC_COMMENT = "ACTION_SEND_TOPIC_COMMENT";// 添加评论
	public static final String PARAMS_TREND_DATA_FROM_COMMENT = "PARAMS_TREND_DATA_FROM_COMMENT";// 点击Name
																									// 或UcCover跳转到Ucenter
	public static final String PARAMS_TREND_DATA_FOR_COMMENT = "PARAMS_TREND_DATA_FOR_COMMENT"; // 朋友圈详情评论
	public static final String PARAMS_TOPIC_DATA_FROM_COMMENT = "PARAMS_TOPIC_DATA_FROM_COMMENT";// 点击Name
																									// 或UcCover跳转到Ucenter
	public static final String PARAMS_TOPIC_DATA_FOR_COMMENT = "PARAMS_TOPIC_DATA_FOR_COMMENT"; // 朋友圈详情评论
	public static final String PARAMS_COMMENT_FOR_COMMENT = "PARAMS_COMMENT_FOR_COMMENT";// 评论评论
	public static final String PARAMS_COMMENT_TOID_FOR_COMMENT = "PARAMS_COMMENT_TOID_FOR_COMMENT";// 评论评论
	/**
	 * The value is "shot_name", which differs from the constant's name.
	 */
	public static final String SHORT_NAME = "shot_name";
	/** 合并朋友圈 **/
	/* 请求接口跳转 */
	public static final String OBJECT = "object";
	public static final String POSITION = "position";
	public static final String CUR_PAGE = "cur_page";

	/* 好友列表跳转到详情页 */
	public static final String GLOBAL_USER_ID = "global_user_id";

	/** 聊天或者公告的通知 **/
	public static final String JY_HAS_NEW_MSG = "JY_HAS_NEW_MSG";
	public static final String PAGE_INFO = "page_info";
	public static final String PAGE_SIZE = "page_size";
	/**
	 * PAGE_SIZE is only the key string "page_size", while this is the number 15 itself.
	 */
	public static final int PAGE_SIZE_INT = 15;
	public static final String TOTAL_ITEMS = "total_items";
	public static final String TOTAL_PAGES = "total_pages";

	/** 聊天常量 **/
	public static final String GROUPINFO = "groupinfo";
	public static final String TOPIC = "topic";
	public static final String NOTICE_OR_TOPIC_FLAG = "notice_or_topic_flag";
	public static final String GLOBAL_ENT_ID = "global_ent_id";

	// 群公告反馈参数传递
	public static final String RECORD_TIME = "record_time";
	public static final String USER_TYPE = "user_type";
	public static final String NAME = "name";
	public static final String AVATAR_PATH = "avatar_path";
	public static final String SENDTIME = "send_time";
	// 群公告反馈参数传递

	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_MSG = "error_msg";
	/**
	 * 0 means success here; 10000 to 10003 form a separate group of room-join results in which
	 * 10000 is also a success value.
	 */
	public static final int ERROR_CODE_SUCCESS = 0;
	public static final int ERROR_CODE_JOIN_ROOM_SUCCESS = 10000;
	public static final int ERROR_CODE_JOIN_ROOM_ERROR_FULL = 10001;
	public static final int ERROR_CODE_HAS_JOIN_ROOM = 10002;
	public static final int ERROR_CODE_ROOM_DESTROYED = 10003;
	public static final String STATUS = "status";

	/*** 联系人顶部标识 **/
	public static final String SELECT_RECIPIENTS_LIST = "SELECT_RECIPIENTS_LIST";
	public static final String ACTION_SELECT_CONTACT = "ACTION_SELECT_CONTACT";
	public static final String SELECT_RECIPIENTS_LIST_NOCHANGE = "SELECT_RECIPIENTS_LIST_NOCHANGE";
	public static final String ACTION_SELECT_RECIPIENTS_GROUP = "ACTION_SELECT_RECIPIENTS_GROUP";
	/*** 联系人顶部标识 **/

	/*** 个人空间 传递相册名字和位置 **/
	public static final String ALBUM_NAME = "ALBUM_NAME";
	public static final String ALBUM_POSITION = "ALBUM_POSITION";
	/*** 个人空间 传递相册名字和位置 **/

	/*** 聊天本地 传数据参数 **/
	public static final String CHAT_MESSAGE = "CHAT_MESSAGE";
	/**
	 * The value is just "type", so it is the same key as any other constant or literal spelled
	 * that way.
	 */
	public static final String CHAT_TYPE = "type";
	/*** 聊天本地 传数据参数 **/

	/*** 联系人列表传联系人信息 **/
	public static final String CONTACT_DETAIL = "CONTACT_DETAIL";
	/*** 联系人列表传联系人信息 **/

	public static final String GROUP_TYPE = "grouptype";

	/*** 修改圈信息 **/
	public static final String PHOTOS_LIST = "PHOTOS_LIST";
	public static final String PHOTOS_MAX_NUM_FROM_TOPIC = "PHOTOS_MAX_NUM_FROM_TOPIC";
	/*** 修改圈信息 **/

	/** 头像地址数据包 **/
	public static final String ADDRESS_ARRAY = "address_array";
	public static final String ADDRESS_ARRAY_POS = "address_array_pos";

	public static final String CALLED_PEOPLE = "called_people";
	public static final String ENT_NAME = "ent_name";
	public static final String DEPT_ID = "dept_id";
	/** 拍摄照片 **/
	public static final String PHOTOS_HAS_SELECTED = "PHOTOS_HAS_SELECTED";
	public static final String PHOTOS_HAS_SELECTED_FROM_CAMEAR = "PHOTOS_HAS_SELECTED_FROM_CAMEAR";
	public static final String PHOTOS_HAS_SELECTED_TOTAL = "PHOTOS_HAS_SELECTED_TOTAL";
	/**
	 * PHOTOS_TOTAL_NUM_HAS_SELECTED and PHOTOS_NUM_HAS_SELECTED hold the same string, so writing
	 * through one replaces what was stored through the other in the same bundle.
	 */
	public static final String PHOTOS_TOTAL_NUM_HAS_SELECTED = "PHOTOS_NUM_HAS_SELECTED";
	public static final String PHOTOS_NUM_HAS_SELECTED = "PHOTOS_NUM_HAS_SELECTED";
	public static final String UPLOAD_PHOTO_AUDIO = "UPLOAD_PHOTO_AUDIO";
	public static final String UPLOAD_PHOTO_AUDIO_URL = "UPLOAD_PHOTO_AUDIO_URL";
	// 编辑界面实体变量
	public static final String PERSON_INFO_NICKNAME = "nickname";
	public static final String MOBILE_PHONE = "mobile_phone";
	public static final String INTRODUCE = "introduce";

	public static final String ERRLOG_UPLOAD_TIME = "ERRLOG_UPLOAD_TIME";

	public static final String VIP_STATE = "vip_state";
	public static final String HAS_NEW_VERSION = "has_new_version";
	public static final String IS_BRAND = "is_brand";// 是品牌

	public static final String GROUP_NAME = "groupname";

	public static final String SELECT_AND_LIST = "SELECT_AND_LIST";

	public static final String BIZOBJ = "bizobj";

	public static final String INTENT_SHOW_RED_POINT = "INTENT_SHOW_RED_POINT";
    /**
     * The value ends in RAD_POINT, unlike the constant name, and receivers must register exactly
     * that value.
     */
    public static final String ACTION_MSG_SHOW_RED_POINT = "MERCHANT_ACTION_MSG_SHOW_RAD_POINT";

	// 显示全部价格
	public static final String IS_HIDE_FLAG = "is_hide_flag";
	public static final int IS_SHOW = 0, IS_HIDE = 1;
    public static final String IS_LOCK = "is_lock";
    public static final String IS_CONFLICT = "IS_CONFLICT";
    // 商户中心
    public static final String SHOP_VIP_STATE = "shopvipstate";
    public static final String INTENT_WEBVIEW_URL = "INTENT_WEBVIEW_URL";

	public static final String IDENTITY = "identity";

	/**
	 * Keys for last-update times, whose casing varies: lastUpdateTime_homepage against
	 * lastupdatetime_customer, and LASTUPDATETIME_PUBLISH is stored as lastupdatetime_pulish.
	 */
	public static final String LASTUPDATETIME_HOMEPAGE = "lastUpdateTime_homepage";
	public static final String LASTUPDATETIME_MYSHOW = "lastUpdateTime_myShow";
	public static final String LASTUPDATETIME_MSGCENTER = "lastUpdateTime_msgcenter";
	public static final String LASTUPDATETIME_PUBLISH = "lastupdatetime_pulish";
	public static final String LASTUPDATETIME_PERSON_TREND = "lastUpdateTime_personTrend";
	public static final String LASTUPDATETIME_CUSTOMER = "lastupdatetime_customer";
	public static final String LASTUPDATETIME_CONTACTS = "lastUpdateTime_contacts";

	public static final String RELEASE_DYNAMIC_SUCCESS = "RELEASE_DYNAMIC_SUCCESS";

	public static final String PASSWORD = "password";
}
