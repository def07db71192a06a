/*
 * Wraps one TIMMessage and derives display data from it: send-status codes, layout and
 * message-type codes, the joined text, and fields read from a JSON payload carried in a custom
 * element. addCustomElem writes that payload as element data and getCustomElem parses it back.
 * getChatType, getFromName, getFromHeadAvatar and getEnt_id all read through getCustomElem, so
 * each call parses the elements again. Subclasses supply the local file, push text and saving, and
 * their runtime class decides getMessageType, which in turn drives getLayoutType.
 */
package com.tencent.qcloud.chat.utils;

import com.cn.tc.client.eetopin_merchant.utils.k;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONObject;

public abstract class BaseMessage {
    /**
     * Set by both constructors; the protected no-argument one creates an empty message that
     * elements can then be added to.
     */
    protected TIMMessage message;
    private boolean show_time = false;
    private boolean show_playing=false;

    protected BaseMessage() {
        message = new TIMMessage();
    }

    public BaseMessage(TIMMessage msg) {
        message = msg;
    }

    public TIMMessage getTIMMessage() {
        return message;
    }

    /**
     * Maps the SDK status to the codes ChatDetailAdapter tests: Sending gives 2, SendFail gives 1,
     * and SendSucc or any other status gives 0.
     */
    public int getSendStatus() {
        int send_state = 0;
        switch (message.status()) {
            case Sending:
                send_state = 2;
                break;
            case SendSucc:
                break;
            case SendFail:
                send_state = 1;
                break;
            default:
                break;
        }
        return send_state;
    }

    public String getMsgId() {
        return message.getMsgId();
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public long timestamp() {
        return message.timestamp();
    }

    /**
     * Joins the text of every Text element in order, with no separator; a message with none gives
     * an empty string, and URLs added by addUrlElem are included.
     */
    public String getBodyText() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i).getType() == TIMElemType.Text)
                str.append(((TIMTextElem) (message.getElement(i))).getText());
        }
        return str.toString();
    }

    /**
     * Custom messages (type 10) are laid out as system rows whatever their sender; the rest split
     * on isSelf, e.g. an image the user sent gives 1 and a received one gives 2.
     */
    public int getLayoutType() {
        int type;  //0:system type, 1:me, 2:he
        if (getMessageType() == 10) {
            type = 0;
        } else if (isSelf()) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    /**
     * Chosen by the runtime subclass; a subclass that matches none of the four also gets 0.
     */
    public int getMessageType() {
        int type = 0;  //0:text 1:image 2:audio 10:custom
        if (this instanceof TextMessage) {
            type = 0;
        } else if (this instanceof ImageMessage) {
            type = 1;
        } else if (this instanceof VoiceMessage) {
            type = 2;
        } else if (this instanceof CustomMessage) {
            type = 10;
        }
        return type;
    }

    public int getChatType() {
        int chat_type = -1;
        JSONObject the_custom_msg = getCustomElem();
        if (the_custom_msg == null)
            return chat_type;
        // optInt gives 0 when the key is absent, so -1 means no custom payload was found, while 0
        // can mean a payload without chat_type.
        chat_type = the_custom_msg.optInt("chat_type");
        return chat_type;
    }


    public String getFromName()
    {
        String from_name = "";
        JSONObject the_custom_msg = getCustomElem();
        if (the_custom_msg == null)
            return from_name;
        from_name = the_custom_msg.optString("from_name");
        return from_name;
    }


    public String getFromHeadAvatar()
    {
        String from_head_avater = "";
        JSONObject the_custom_msg = getCustomElem();
        if (the_custom_msg == null)
            return from_head_avater;
        from_head_avater = the_custom_msg.optString("from_head_avater");
        return from_head_avater;
    }

    public String getEnt_id()
    {
        String ent_id = "";
        JSONObject the_custom_msg = getCustomElem();
        if (the_custom_msg == null)
            return ent_id;
        ent_id = the_custom_msg.optString("ent_id");
        return ent_id;
    }

    abstract public String getLocalFile();

    abstract public String getOffPushText();

    abstract public void saveToFile();

    public void addUrlElem(String url) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(url);
        message.addElement(elem);
    }

    /**
     * Returns without change when the message or the payload is null; otherwise the JSON text
     * becomes the data of a new custom element, which getCustomElem later parses.
     */
    public void addCustomElem(JSONObject custom_msg) {
        if (message == null) {
            return;
        }
        if (custom_msg == null)
            return;

        String str = custom_msg.toString();

        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(str.getBytes());
        message.addElement(elem);
    }

    /**
     * Scans every element. With several custom elements, the last one that parses wins, and one
     * that fails to parse is only logged and keeps the earlier result. Returns null when there are
     * no elements, no custom element or none that parses.
     */
    public  JSONObject getCustomElem() {
        if (message == null) {
            return null;
        }
        JSONObject json=null;
        if (message.getElementCount()<1)
            return json;
        for (int i = 0; i < message.getElementCount(); i++) {

                if (message.getElement(i).getType() == TIMElemType.Custom) {
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(i);
                    try {// 自定义消息内容按 UTF-8 解析为 JSON
                        String content = new String(elem.getData(), "UTF-8");
                         json = new JSONObject(content);
                    } catch (Exception e) {
                        k.a("", "parse json error");
                    }
                }

        }
        return json;
    }

    public boolean isShow_time() {
        return show_time;
    }

    public void setShow_time(boolean show_time) {
        this.show_time = show_time;
    }

    public boolean isShow_playing() {
        return show_playing;
    }

    public void setShow_playing(boolean show_playing) {
        this.show_playing = show_playing;
    }
}
