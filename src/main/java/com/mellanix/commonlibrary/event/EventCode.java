/*
 * Defines integer codes shared by event messages and response handling. CodeInterceptor matches
 * server error codes against TOKEN_EXPIRE, TOKEN_FAIL, TOKEN_PWD, TOKEN_LOGIN and USER_DELETE
 * (2018, 2019, 2020, 2022, 9005). The remaining codes (99 to 104) are not used in these files.
 */
package com.mellanix.commonlibrary.event;

public class EventCode {
    /**
     * 分拣/装车碎片更新数据——更新消息
     */
    public static final int FRAGMENT_MESSAGE = 99;

    //订单详情修改状态，刷新列表数据
    public static final int REFRESH_MAINTENANCE = 102;
    public static final int MAIN_CHANGE_FRAGMENT = 103;


    /**
     * token失效
     */
    public static final int TOKEN_EXPIRE = 2018;

    /**
     * token不正确
     */
    public static final int TOKEN_FAIL = 2019;

    /**
     * 用户名或密码错误
     */
    public static final int TOKEN_PWD = 2020;

    /**
     * 多设备登录登出
     */
    public static final int TOKEN_LOGIN = 2022;

    /**
     * 用户被删除
     */

    public static final int USER_DELETE = 9005;

    /**
     * 搜索条件发生改变
     */
    public static final int SEARCH_CHANGE = 101;

    /**
     * 订单预约失败
     */
    public static final int ORDER_APPLY_FAIL = 104;
}
