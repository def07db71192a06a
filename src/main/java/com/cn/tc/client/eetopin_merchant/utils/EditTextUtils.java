/*
 * Inserts an emoji tag into an EditText at the cursor and draws a drawable over that tag, so the
 * field keeps the plain tag text while showing an image.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

public class EditTextUtils {

    /**
    *使用输入法向edittext中动态的添加Emoji表情图片
    */
    public static void insertEmoji(Activity activity, EditText et, int emojiResId, String emojiTag) {
        int start = et.getSelectionStart();
        Editable editable = et.getEditableText();
        editable.insert(start, emojiTag);// 将动态图片tag动态添加到光标停留的位置
        // Building the SpannableString from the whole editable carries over the spans already
        // there, so emoji inserted earlier keep their images after setText.
        SpannableString span = new SpannableString(editable);
        Drawable drawable = activity.getResources().getDrawable(emojiResId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // Example: with the cursor at 3 and tag "[smile]" of length 7, the image covers characters
        // 3 to 10 and the cursor then moves to 10, just after the tag.
        span.setSpan(imageSpan, start, start + emojiTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et.setText(span);
        et.setSelection(start + emojiTag.length());
    }
}
