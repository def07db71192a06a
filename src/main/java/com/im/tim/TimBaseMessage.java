package com.im.tim;

import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.im.message.BaseChatMessage;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONObject;

/**
 * 腾讯云通信消息封装
 */
public abstract class TimBaseMessage extends BaseChatMessage {
    protected TIMMessage timMessage;

    protected TimBaseMessage() {
        timMessage = new TIMMessage();
    }

    public TimBaseMessage(TIMMessage message) {
        this.timMessage = message;
        parseJson();
    }

    public TIMMessage getTimMessage() {
        return timMessage;
    }

    public String getMsgId() {
        return timMessage.getMsgId();
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    public long getTimestamp() {
        if (timMessage.timestamp() <= 0) {
            return System.currentTimeMillis() / 1000;
        }else {
            return timMessage.timestamp();
        }
    }

    public String getTextContent() {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < timMessage.getElementCount(); ++i) {
            if (timMessage.getElement(i).getType() == TIMElemType.Text) {
                TIMTextElem textElem= (TIMTextElem) timMessage.getElement(i);
                builder.append(textElem.getText());
            }
        }
        return builder.toString();
    }

    @Override
    public int getMessageType() {
        if (this instanceof TimTextMessage) {
            return 0;
        }else if (this instanceof TimImageMessage) {
            return 1;
        }else if (this instanceof TimSoundMessage) {
            return 2;
        }else if (this instanceof TimCustomMessage) {
            return 10;
        }
        return 0;
    }

    @Override
    public void addTextElem(String text) {
        TIMTextElem timTextElem = new TIMTextElem();
        timTextElem.setText(text);
        timMessage.addElement(timTextElem);
    }

    @Override
    public void addCustomElem(JSONObject customJson) {
        if (timMessage == null || customJson == null) {
            return;
        }
        String jsonStr = customJson.toString();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        timMessage.addElement(customElem);
    }

    @Override
    public JSONObject getCustomJson() {
        if (timMessage == null) {
            return null;
        }

        if (timMessage.getElementCount() < 1) {
            return null;
        }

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
}
