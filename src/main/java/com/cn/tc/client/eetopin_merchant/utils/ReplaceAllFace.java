/*
 * Turns chat text into styled Spannable text. Bracketed phrases that match FaceData's face text
 * table become inline images, and a leading [有人@我] marker turns red; replaceATColor colours @names
 * on its own. getreplaceface starts from replaceATColorList's result, so both styles share one
 * Spannable. getContentWrap and GetStringLength work on plain strings and break lines by display
 * width.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ReplaceAllFace {

    private static ReplaceAllFace mReplaceAllFace;


    /**
     * Returns the stored instance when the field is set, otherwise a new instance that is not
     * stored in the field.
     */
    public static ReplaceAllFace getInstance() {
        return mReplaceAllFace != null ? mReplaceAllFace : new ReplaceAllFace();
    }

    /**
     * 替换所有表情,这个方法用在v层使用,只替换表情,其他不替换，默认有URL也不给替换了
     * @param context
     * @param content
     * @return
     */
    public static Spannable getreplaceface(Context context, String content){
        return getreplaceface(context, content,false);
    }

    /**
     * 替换所有表情,这个方法用在v层使用,只替换表情,其他不替换
     * @param context
     * @param content
     * @return
     */
    public static Spannable getreplaceface(Context context, String content,boolean checkurl){
        if(content==null){
            content="";
        }
        int starts=0;
        int end=0;


        int len=0;
        Spannable ss=replaceATColorList(context, content);
        while(len<content.length()){
            // starts and end are the search positions for the next '[' and ']', and len is the
            // loop cursor. Once either bracket is missing from there on, both positions only step
            // by one until len passes the end, so no more spans are added.
            if((content.indexOf("[", starts) ==-1)||(content.indexOf("]", end)==-1)){
                ++starts;
                ++end;
                len=end;
                continue;
            }

            starts=content.indexOf("[", starts);
            end=content.indexOf("]", end);

            // A ']' before the '[' cannot close it, so only end moves on. For "]a[b]" end steps
            // from 0 to 1, then the next pass finds the ']' at 4 and forms the phrase "[b]".
            if(starts>=end){
                end++;
                len=end;
                continue;
            }

            // 处理形如 [[xx] 的情况，取最后一个 [
            String errcheck=content.substring(starts+1, end);
            if(errcheck.contains("[")){
                // Example for "[[xx]": starts is 0 and end is 4, and errcheck is "[xx". Its last
                // '[' at 0 moves starts to 1, so the phrase becomes "[xx]".
                starts+=errcheck.lastIndexOf("[")+1;
            }
            String phrase = content.substring(starts, end+1);
            int i=0;

            for (int j = 0; j < FaceData.faceResIds.length; j++) {
                if (phrase.equals(FaceData.faceTexts[j].toString())) {
                    i = FaceData.faceResIds[j];
                    Log.i("TAG", ""+i);
                    break;
                }
                if(phrase.equals("[time1]")||phrase.equals("[time2]")){
                }
            }
            if (i != 0) {
                Drawable drawable =context. getResources().getDrawable(i);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // The span covers the whole bracketed phrase from '[' through ']', so the
                    // image takes the place of that text.
                    ss.setSpan(span, starts, end+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            starts=end;
            len=end;
            end+=1;
        }

        return ss;

    }

    /**
    * @Description 为字符串中的@的人加上特殊颜色
    * @param  str 需要处理的字符串
    * @return SpannableString
    */
    public  static SpannableString replaceATColor(Context context, String str) {
        SpannableString ss = new SpannableString(str);
        // The pattern matches '@' followed by the shortest run of word characters that ends before
        // a non-word character or the end of the string. In Java's default mode \w covers only
        // ASCII letters, digits and underscore.
        String strRegex = "@(\\w+?)(?=\\W|$)";
        Pattern pattern = Pattern.compile(strRegex);
        Matcher matcher = pattern.matcher(str);
        int matcherStart = 0;
         while (matcher.find()) {
              String name = matcher.group();// 被@的人名
              // Each search starts where the previous coloured name ended, so a name that appears
              // twice is coloured at each of its own positions.
              int index = str.indexOf(name, matcherStart);
              ForegroundColorSpan span = new ForegroundColorSpan(
               context.getResources().getColor( R.color.color_homepage_name));

              ss.setSpan(span, index, index + name.length(),
                                          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 被@的人用特殊颜色区分

              int end = ss.getSpanEnd(span);
              matcherStart = end;           }
              return ss;
    }


    /**
     *
     * @Description 单独处理以[有人@我]开头的消息，将其标为红色
     *
     * @param context
     * @param str
     * @return
     */
    public static SpannableString replaceATColorList(Context context,String str){
        SpannableString ss = new SpannableString(str);
        String name="[有人@我]";
		// Only a string that begins with the marker is coloured, so index is always 0 and the red
		// span covers just the marker's characters.
		if(str.startsWith(name)){
			int index=str.indexOf(name, 0);
			ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
			ss.setSpan(span,index , index+name.length(),
	                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
    }
    /**
     * 显示长度超过25时，按显示长度插入换行
     */
    public static String getContentWrap(String str) {
        String strReturn = "";
        if (GetStringLength(str) > 25) {
            int starts=0;
            int end=0;
            int len=0;
            int index=0;
            String content=str;
            while(len<content.length()){
                String strindex= content.substring(starts, end+1);
                // Any character other than '[', or a '[' with no ']' at or after it, is copied as
                // is and adds its display width. Once the running width exceeds 25, a "\r\n"
                // follows that character and the count restarts, so a run of CJK ideographs breaks
                // after the thirteenth, at width 26.
                if(!strindex.equals("[")||(content.indexOf("[", starts) ==-1)||(content.indexOf("]", end)==-1)){
                    starts++;
                    end++;
                    index+=GetStringLength(strindex);
                    len=end;
                    strReturn = strReturn + strindex;
                    if(index>25){
                        strReturn = strReturn + "\r\n";
                        index=0;
                    }
                    continue;
                }

                // From a '[' the text up to the next ']' is taken as one phrase and appended
                // whole, so a break never lands inside it.
                starts=content.indexOf("[", starts);
                end=content.indexOf("]", end);
                String phrase = content.substring(starts, end+1);

                // A bracketed phrase adds 2 when it is a face in the table, otherwise its own
                // width, once per phrase.
                int phraseWidth=GetStringLength(phrase);
                for (int j = 0; j < FaceData.faceResIds.length; j++) {
                    if (phrase.equals(FaceData.faceTexts[j].toString())) {
                        phraseWidth=2;
                        break;
                    }
                }
                index+=phraseWidth;

                end+=1;
                starts=end;
                len=end;
                strReturn = strReturn + phrase;

                if(index>25){
                    strReturn = strReturn + "\r\n";
                    index=0;
                }
            }

        }else{
            strReturn=str;
        }
        return strReturn;
    }

    /** 得到一个字符串的显示长度,一个汉字长度为2,其他字符长度为1 */
    public static int GetStringLength(String strHtmlStr) {
        // Example: "ab中" counts 1 + 1 + 2 = 4. Each char in the range 0x4e00 to 0x9fa5 counts 2,
        // and every other char, including each half of a surrogate pair, counts 1.
        int t = 0;
        char[] chars = strHtmlStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 0x4e00 && chars[i] <= 0x9fa5)
                t += 2;
            else
                t++;
        }
        return t;
    }

}
