package com.im.tim;

import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.im.message.ChatMessageHelper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

public class TimImageMessage extends TimBaseMessage {
    /**
     * 构造图片消息, 不发送原图
     * @param localPath 图片的本地路径
     */
    public TimImageMessage(String localPath) {
        this(localPath, false);
    }

    public TimImageMessage(TIMMessage message) {
        super(message);
    }

    /**
     * 构造消息
     * @param localPath 图片的本地路径
     * @param isOriginal 是否发送原图
     */
    public TimImageMessage(String localPath, boolean isOriginal) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(localPath);
        if (isOriginal) {
            elem.setLevel(0);
        } else {
            elem.setLevel(1);
        }
        timMessage.addElement(elem);
    }

    private TIMImageElem findImageElement() {
        TIMImageElem imageElem = null;
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            if (timMessage.getElement(i).getType() == TIMElemType.Image) {
                imageElem = (TIMImageElem) timMessage.getElement(i);
                return imageElem;
            }
        }
        return imageElem;
    }

    @Override
    public void downloadMedia() {
        TIMImageElem imageElem = findImageElement();

        if (imageElem == null) {
            return;
        }
        for(TIMImage timImage : imageElem.getImageList())
        {
            if (timImage.getType() == TIMImageType.Original) {
                //原图
                String uuid = timImage.getUuid();
                if (MediaPathUtils.fileExists(uuid + ".jpg")) {
                    return;
                }
                timImage.getImage(MediaPathUtils.resolvePath(uuid + ".jpg"), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }
    }

    @Override
    public String getTextContent() {
        String textContent = super.getTextContent();

        if (TextUtils.isEmpty(textContent)) {
            TIMImageElem imageElem = findImageElement();
            if (imageElem == null) {
                return null;
            }
            for(TIMImage timImage : imageElem.getImageList())
            {
                if (timImage.getType() == TIMImageType.Original) {
                    return timImage.getUrl();
                }
            }
        }

        return textContent;
    }

    public String getOriginalPath() {
        TIMImageElem imageElem = findImageElement();
        if (imageElem == null) {
            return null;
        }
        for(TIMImage timImage : imageElem.getImageList())
        {
            if (timImage.getType() == TIMImageType.Original) {
                //原图
                String uuid = timImage.getUuid();
                return MediaPathUtils.resolvePath(uuid + ".jpg");
            }
        }
        return null;
    }

    public String getSummary() {
        return getFromName() + ":[图片]";
    }

    @Override
    public ChatMessageItem toChatMessageItem(boolean toPeer, String fromId, String toId) {
        ChatMessageItem chatMessageItem = super.toChatMessageItem(toPeer, fromId, toId);
        TIMImageElem timImageElem = findImageElement();
        String localPath = timImageElem.getPath();
        if (!toPeer) {
            chatMessageItem.setBody(ChatMessageHelper.buildFileJson(getOriginalPath(), getTextContent()));
        } else {
            chatMessageItem.setBody(ChatMessageHelper.buildFileJson(localPath, getTextContent()));
        }
        chatMessageItem.setMsg_id(getMsgId());

        return chatMessageItem;
    }

    @Override
    public String getBodyFor(String msgId) {
        TIMImageElem timImageElem = findImageElement();
        String localPath = timImageElem.getPath();
        return ChatMessageHelper.buildFileJson(localPath, msgId);
    }
}
