/*
 * Wraps a message whose content is a JSON object carried as raw bytes in a custom element. One
 * constructor serializes a JSON object into a new custom element on the base message, and the
 * other wraps a received TIMMessage. getBody decodes the custom element as UTF-8 JSON, getAction
 * and getDescription read fields from that result, and getOffPushText turns action 20 into a
 * payment text.
 */
package com.tencent.qcloud.chat.utils;

import com.cn.tc.client.eetopin_merchant.utils.LogUtil;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

/**
 * 自定义消息实体
 *
 */

public class CustomMessage extends BaseMessage{

    /**
     * 根据JSON内容创建消息
     * @param txt
     */
    public CustomMessage(JSONObject txt){
        super();
        String body = txt.toString();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(body.getBytes());
        message.addElement(elem);
    }

    /**
     * 根据TIMMessage 构造消息实体
     * @param message
     */
    public CustomMessage(TIMMessage message) {
        super(message);
    }

    public JSONObject getBody() {
        JSONObject jsonObject = null;
        // Every element is scanned, so with several custom elements the last one that parses wins;
        // a parse failure is only logged and keeps any earlier result, and the result is null when
        // nothing parses.
        for(int i = 0; i < message.getElementCount(); ++i) {
            if(message.getElement(i).getType() == TIMElemType.Custom){
                TIMCustomElem custom = (TIMCustomElem) message.getElement(i);
                try {
                    String jsonStr = new String(custom.getData(), "UTF-8");
                    jsonObject = new JSONObject(jsonStr);
                }catch (Exception e) {
                    LogUtil.d("", "parse json error");
                }
            }
        }
        return jsonObject;
    }


    public int getAction() {
        int action = 0;
        JSONObject body = getBody();
        if(body != null) {
            // optInt yields 0 when "action" is missing or not numeric, so 0 stands for "no action"
            // to callers.
            action = body.optInt("action");
        }
        return action;
    }

    public JSONObject getDescription() {
        JSONObject description = null;
        JSONObject body = getBody();
        if(body != null) {
            // optJSONObject gives null when "description" is missing or is not an object.
            description = body.optJSONObject("description");
        }
        return description;
    }

    public TIMCustomElem getMainElem() {
        for(int i = 0; i < message.getElementCount(); ++i)
        {
            if(message.getElement(i).getType() == TIMElemType.Custom)
            {
                TIMCustomElem custom = (TIMCustomElem) message.getElement(i);
                return custom;
            }
        }
        return null;
    }

    /**
     * A custom message has no file content, so there is nothing to save and getLocalFile reports
     * no path.
     */
    @Override
    public void saveToFile() {
    }

    @Override
    public String getLocalFile() {
        return null;
    }

    @Override
    public String getOffPushText() {
        String text = "";
        int action = getAction();
        // 20: 收款
        if(action == 20) {
            JSONObject description = getDescription();
            if(description == null) {
                text = "";
            }else{
                text = "收款:" + description.optString("amt") + "元";
            }
        }else{
            text = "";
        }
        return text;
    }
}
