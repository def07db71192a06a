/*
 * Holds relative endpoint paths as public static final String constants, grouped by feature. The
 * groups cover group chat, uploads and user actions, mail, password recovery and registration,
 * shop operations, notices, feedback, dynamics, following, chat logs, the card wallet, sharing and
 * microblog. Because they are compile-time constants, their values are copied into each calling
 * class when that class is compiled, so an edited path takes effect only once those callers are
 * rebuilt. No value carries a leading slash, so the base it is joined to must end with the
 * separator.
 */
package com.cn.tc.client.eetopin_merchant.http;

/**
 * Relative endpoint paths; callers prefix AppConstants.apiBaseUrl. Only the string matters to the
 * server, so the field names do not always match the paths.
 */
public class RequestMethod {

	// --------------方法的请求方式-------------//
	public static final String REQUEST_GET_MODAL = "GET";
	/**
	 * HTTP verb names kept as plain strings. The group-chat calls in JYGroupAPIMethod choose their
	 * verb through Volley's request classes and Request.Method rather than these values.
	 */
	public static final String REQUEST_POST_MODAL = "POST";

	/**
	 * gchat/customerService here and my/customerService under my_service are separate paths
	 * despite their matching last segment.
	 */
	public static final String user_customerservice = "gchat/customerService"; // 选择客服
	public static final String user_customerservicelist = "gchat/customerServiceList"; // 客服列表
	
	/**
	 * JYGroupAPIMethod draws its seven paths from this block: gchat_create, gchat_groupDismiss,
	 * gchat_out, gchat_getUserInfoByGGId, gchat_getUserGroup, gchat_groupInfo and
	 * gchat_getGroupDetail.
	 */
	public static final String gchat_create = "gchat/create"; // 创建群
	public static final String gchat_groupDismiss = "gchat/groupDismiss";	//解散群
	public static final String gchat_inMember = "gchat/inMember";	//加人
	public static final String gchat_out = "gchat/out";		//踢人
	public static final String gchat_applyFor = "gchat/applyFor";	//加群申请
	public static final String gchat_hApplyFor = "gchat/hApplyFor";	//通过或拒绝加群申请
	public static final String gchat_search = "gchat/search";   //创建群，根据员工工号或名字搜索关联员工信息
	public static final String gchat_getUserInfoByGGId = "gchat/getUserInfoByGGId";
	public static final String gchat_getUserGroup = "gchat/getUserGroup";
	/**
	 * Field name and value differ: the field says groupInfo but the path is gchat/edit.
	 */
	public static final String gchat_groupInfo = "gchat/edit";		//修改群信息
	public static final String gchat_getGroupDetail = "gchat/groupDetail";
	/**
	 * Grouped with the gchat paths, but this one lives under user/.
	 */
	public static final String gchat_getGroupSearch = "user/groupSearch";
	public static final String baiduPush_bind = "baiduPush/bind";
	public static final String baiduPush_unbind = "baiduPush/unbind";

	//----------------end-----------------//
	
	public static final String im_upload = "public/uploadIMFile"; // 图片上传
	/**
	 * Sits outside the shop section, yet its path begins with shop/index/.
	 */
	public static final String version_check = "shop/index/versionCheck"; // 更新版本需要
	public static final String public_upload = "public/upload"; // 公用上传，只上传原图
	public static final String user_getHotList = "user/getHotlist"; // 获取热门用户列表
	public static final String user_getUserAttTopic = "user/getUserAttTopic"; // 获取选择的分类信息，分类后
	public static final String user_getRanlist = "user/getRanlist"; // 获取我的关注用户列表和个人微圈
	public static final String user_attEnt = "user/attEnt"; // +v： 为该后台管理员打赏和点赞
	/**
	 * Three follow-list endpoints exist: user/attList here, attention/list as attention_list and
	 * weibo/attList as attList. Choose among them by path, not by field name.
	 */
	public static final String user_attList = "user/attList"; // 关注列表
	/**
	 * Mixed-case segments such as Public/UploadErrorLog are sent exactly as written, so keep their
	 * case unchanged when editing.
	 */
	public static final String public_uploaderrorlog = "Public/UploadErrorLog"; // 崩溃日志上传
	public static final String user_sendBindEmail = "user/sendBindEmail"; // 修改绑定
	public static final String user_updateBindMob = "user/updateBindMob"; // 修改绑定
	public static final String user_attRanlist = "user/attRanlist"; // 关注及微圈信息
	public static final String sysMsg = "sysMsg/list"; // 获取系统消息列表
	public static final String sysMsg_del = "sysMsg/del"; // 删除系统消息列表
	public static final String sysMsg_detail ="sysMsg/detail";	//系统消息详情
	//---------------------------------------//
	public static final String mail_list = "smail/mailList";	//获取邮件列表

	public static final String smail_Inbox = "smail/Inbox";		//获取收件统计数
	public static final String smail_outbox = "smail/outbox";	//获取发件统计数
	public static final String smail_draft = "smail/draft";	//获取草稿统计数
	public static final String smail_dustbin = "smail/dustbin";	//获取垃圾箱统计数
	public static final String smail_send = "smail/send";	//发件
	/**
	 * mail_delete and mail_detail use the smail/ prefix like their neighbours, even though their
	 * field names start with mail_.
	 */
	public static final String mail_delete = "smail/del";	//删除
	public static final String mail_detail = "smail/detail";	//邮件详情
	public static final String smail_delInbox = "smail/delInbox";	//删除收件箱
	public static final String smail_search = "smail/search";						// 搜索
	public static final String smail_saveDraft = "smail/saveDraft";	//保存草稿
	public static final String smail_delDraft = "smail/delDraft";	//删除草稿
	public static final String draftMail_detail = "smail/draftDetail";		//草稿详情
	public static final String smail_delDustbin =  "smail/delDustbin";	//删除垃圾箱邮件
	
	//---------------------------------------//
	public static final String emailFindPwd = "findPwd/emailFindPwd";  	//邮箱找回密码
	public static final String getVerifyCode = "findPwd/getVerifyCode"; // 获取手机短信验证码
	/**
	 * Listed among the findPwd paths, but it targets login/checkCode.
	 */
	public static final String checkVerifyCode = "login/checkCode"; 	// 检测验证码是否有效
	public static final String resetPwd = "findPwd/mobileResetPwd";  	// 忘记密码重设密码
	public static final String user_verifyRegCode = "user/verifyRegCode";														// 注册验证验证码是否有效
	public static final String user_reg = "user/reg"; // 注册
	public static final String user_edit = "user/edit"; // 个人资料编辑
	public static final String user_topicComment = "user/topicComment"; // 发评论
	public static final String user_topicDetail = "user/topicDetail"; // 话题详情
	public static final String user_topicPraise = "user/topicPraise"; // 话题点赞
	public static final String user_ismem = "user/isMem"; 							// 判断用户是否是单位会员
	public static final String user_entlistNearby = "user/entlistNearby"; 		// 获取附近会员单位列表

	public static final String user_entTopic = "user/entTopic"; // 分类获取企业微金积分
	public static final String user_entSearch = "user/entSearch"; // 搜索用户
	public static final String user_updatePwd = "user/updatePwd"; // 更新密码
	public static final String user_commentlist = "user/commentlist"; // 获取评论列表
	public static final String user_delComment = "user/delComment"; // 删除评论
	/**
	 * user_filterType resolves to user/getMark, so the field name does not appear in the path.
	 */
	public static final String user_filterType = "user/getMark"; // 获取管理员筛选的类型
	public static final String user_cityList = "user/getCityList"; // 获取城市列表
	
	public static final String user_editPersonal = "user/editPersonal";
	public static final String user_entList = "user/entList";					//获取会员列表
	public static final String user_cancleAtt = "user/cancleAtt"; 					// 取消收藏

//--------------shop-----------------------//
	public static final String login = "shop/login/in"; 					// 登录
	/**
	 * Shop endpoints live under shop/, often with capitalised controller segments such as
	 * shop/TcCard/ReceivablesList.
	 */
	public static final String user_data = "shop/user/activeDetails"; 	// 查询个人资料
	public static final String receivables_list = "shop/TcCard/ReceivablesList"; // 车卡收款记录
	public static final String comstaff_list = "shop/address/list"; // 员工列表
	public static final String query_customers = "shop/user/list"; // 查询客户
	/**
	 * Shares the customerService segment with user_customerservice, but under my/ instead of
	 * gchat/.
	 */
	public static final String my_service = "my/customerService"; // 选择客服
	public static final String update_des = "shop/user/remark"; // 修改客户备注
	/**
	 * Distinct from user_updatePwd: this one is shop/User/UpdatePwd, while that one is
	 * user/updatePwd.
	 */
	public static final String shop_user_updatePwd = "shop/User/UpdatePwd"; 	// 修改密码
	

	
	// ---------------------------------------//
	public static final String qrcode_check = "shop/Card/Check"; // 二维码刷卡
	public static final String qrcode_pay = "shop/TcCard/Activation2"; // 二维码刷卡收款
	public static final String post_notice = "shop/admin/postNotice"; // 发布通知
	public static final String delete_notice = "shop/admin/delNotice"; // 删除通知
	public static final String post_topic = "shop/admin/postTopic"; // 发布话题
	public static final String hide_topic = "shop/admin/hideTopic"; // 屏蔽话题
	public static final String create_order = "shop/TcCard/CreateOrderNo"; // 创建订单号

	// ------------订阅号--------------//
	public static final String column_list = "column/list"; // 列表

	// ---------- 公告 -----------//
	public static final String notice_list = "notice/list";  	// 公告列表
	public static final String notice_detail = "notice/detail"; // 公告详情

	// -----------意见反馈--------//
	public static final String feedback_add = "feedback/add"; // 反馈 

	// ------------动态---------//
	public static final String dynamic_release = "shop/Dynamic/Release"; // 发布消息
	public static final String dynamic_dynamicList = "shop/Dynamic/DynamicList"; // 列表
	public static final String dynamic_bindGoodList = "shop/Dynamic/BindGoodsList"; // 查询热销商品
	// -----------关注-----------//
	public static final String attention_list = "attention/list"; 		//关注列表
	public static final String attention_fansList = "attention/fansList"; 
	public static final String attention_att = "attention/att"; 
	public static final String attention_isAtt = "attention/isAtt"; 

	// ---------聊天记录----------//
	public static final String chatLog_list = "chatLog/list"; // 服务端会话聊天记录
	public static final String chatLog_add = "chatLog/add"; // 服务端会话聊天记录上传
	
	//------------用户卡包--------------/
	public static final String card_list = "user/cardlist";			//获取用户所有的卡信息列表
	/**
	 * card_add and card_del point to user/AddVip and user/delVip, whose last segments differ in
	 * initial case.
	 */
	public static final String card_add = "user/AddVip";			//办卡
	public static final String card_del = "user/delVip";			//删卡
	public static final String card_detail = "user/cardDetail";		//卡信息详情
	//--------------站外分享----------------/
	public static final String shareStatic = "topicShare/updateShareStatic"; //统计站外分享
	
	//-------------分享------------
	public static final String weibo_add2 = "weibo/add2";
	
	//-----------我的---------/
	public static final String userInfo = "user/info";		//个人信息	
	//----微博----
	public static final String weibo_add="weibo/add";
	/**
	 * weibo_add above and weibo_add2 in the sharing block are two separate paths, weibo/add and
	 * weibo/add2.
	 */
	public static final String weibo_upload="weibo/upload";
	public static final String weibo_transpond="weibo/transpond";
	public static final String weibo_cmtList="weibo/cmtList";
	public static final String weibo_praise="weibo/praise";
	public static final String weibo_comment="weibo/comment";
	public static final String weibo_del="weibo/del";
	public static final String weibo_detail="weibo/detail";
	/**
	 * attList, deptList and entList are generic names for weibo/ paths. user_entList, by contrast,
	 * points to user/entList.
	 */
	public static final String attList = "weibo/attList";
	public static final String deptList = "weibo/deptList";
	public static final String entList = "weibo/entList";
	/**
	 * mytrend resolves to weibo/myList.
	 */
	public static final String mytrend = "weibo/myList";
}
