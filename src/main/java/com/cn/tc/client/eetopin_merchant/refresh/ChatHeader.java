package com.cn.tc.client.eetopin_merchant.refresh;

import android.content.Context;

/**
 * Pull-down header of the chat screen, where pulling loads earlier messages.
 */
public class ChatHeader extends MellanixHeader {

	public ChatHeader(Context context) {
		// The same header with texts for loading earlier messages.
		super(context, "下拉查看更早的消息", "释放加载更早的消息", "正在加载...", "加载完成");
	}
}
