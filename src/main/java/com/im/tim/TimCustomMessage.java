package com.im.tim;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

/**
 * 定制消息, 内容包含action和description
 */
public class TimCustomMessage extends TimBaseMessage {
    public TimCustomMessage(TIMMessage message) {
        super(message);
    }

    public JSONObject getCustomData() {
        JSONObject jsonObject = null;
        for (int i = 0; i < timMessage.getElementCount(); ++i) {
            if (timMessage.getElement(i).getType() == TIMElemType.Custom) {
                TIMCustomElem custom = (TIMCustomElem) timMessage.getElement(i);
                String json = null;
                try {
                    json = new String(custom.getData(), "UTF-8");
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {
                    AppLogger.logError("", "parse json error");
                }

            }
        }

        return jsonObject;
    }

    @Override
    public void downloadMedia() {

    }

    @Override
    public ChatMessageItem toChatMessageItem(boolean toPeer, String fromId, String toId) {
        // 定制消息不生成ChatMessageItem
        return null;
    }

    @Override
    public String getBodyFor(String msgId) {
        return null;
    }

    public int getAction() {
        JSONObject json = getCustomData();
        return json != null ? json.optInt("action") : 0;
    }

    public JSONObject getDescription() {
        JSONObject json = getCustomData();
        return json != null ? json.optJSONObject("description") : null;
    }

    @Override
    public String getSummary() {
        // action为20时表示收款
        if (getAction() == 20) {
            JSONObject description = getDescription();
            if (description == null) {
                return "";
            }
            return "收款:" + description.optString("amt") + "元";
        }
        return "";
    }

}
