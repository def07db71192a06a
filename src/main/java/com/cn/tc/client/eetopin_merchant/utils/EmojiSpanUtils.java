/*
 * Builds a Spannable for display in two passes. A leading "[有人@我]" marker is coloured red. Then
 * each bracketed token that equals an entry of FaceData.faceTexts is covered with an ImageSpan of
 * the drawable at the same index in FaceData.faceResIds. Tokens with no match stay as plain text.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.R;

public class EmojiSpanUtils {
    public static Spannable buildSpannable(Context context, String text) {
        return buildEmojiSpannable(context, text, false);// 表情
    }

    public static Spannable buildEmojiSpannable(Context context, String text, boolean enableEmoji) {
        // Null text is treated as empty, giving an empty Spannable.
        if (text == null) text = "";
        int start = 0, end = 0;
        Spannable spannable = highlightMentions(context, text);

        int index = 0;
        while (index < text.length()) {
            // 这里只处理表情
            if (text.indexOf("[", start) == -1 || text.indexOf("]", end) == -1) {
                end++;
                start++;
                index = end;
                continue;
            }
            start = text.indexOf("[", start);
            index = text.indexOf("]", end);
            // A ']' before the next '[' is skipped; for "a]b[x]" the scan jumps past the first ']'
            // and searches again.
            if (start >= index) {
                end = index + 1;
                index = end;
                continue;
            }

            String temp = text.substring(start + 1, index);// start+1，从当前表情的后一个字符开始
            // For text like "[a[smile]" the start moves to the last '[', so the name looked up is
            // "[smile]".
            if (temp.contains("[")) start += temp.lastIndexOf("[") + 1;
            end = index + 1;
            String name = text.substring(start, end);
            int resId = 0;
            for (int i = 0; i < FaceData.faceResIds.length; ++i) {
                if (name.equals(FaceData.faceTexts[i].toString())) {
                    resId = FaceData.faceResIds[i];
                    Log.i("TAG", "" + resId);
                    break;
                } else if (name.equals("[time1]")) {
                } else if (name.equals("[time2]")) {
                }
            }
            if (resId != 0) {
                Drawable drawable = context.getResources().getDrawable(resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // Example: in "hi[smile]" the span covers 2 to 9, the whole tag including
                    // brackets; afterwards start is set to index, so the next '[' is searched for
                    // after this ']'.
                    spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            start = index;
        }
        return spannable;
    }


    public static SpannableString highlightMentions(Context context, String text) {
        SpannableString highlighted = new SpannableString(text);

        if (text.startsWith("[有人@我]")) {
            int i = text.indexOf("[有人@我]", 0);
            highlighted.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                    i, i + "[有人@我]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return highlighted;
    }
}
