/*
 * Inserts text into an EditText at the cursor and leaves the cursor just after it. addImageSpan
 * shows the inserted face text as an image, while addAT inserts a name as plain text.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * Comments：文本处理相关
 **/
public class TextDisposeUtils {
    public static void addImageSpan(Activity contex, EditText text, int face, String faceStr) {
        int index = text.getSelectionStart();
        Editable edit = text.getEditableText();
        edit.insert(index, faceStr);
        // The edited text is copied into a new SpannableString and the image span is set over the
        // inserted characters. setText then replaces the field's content, which is why the cursor
        // has to be set again afterwards.
        SpannableString spanString = new SpannableString(edit);
        Drawable d = contex.getResources().getDrawable(face);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        spanString.setSpan(span, index, index + faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spanString);
        text.setSelection(index + faceStr.length());
    }

    public static void addAT(Activity contex, EditText text, String name) {
        int index = text.getSelectionStart();
        Editable edit = text.getEditableText();
        edit.insert(index, name);
        text.setSelection(index + name.length());
    }
}
