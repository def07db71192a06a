/*
 * Converts a string to pinyin one character at a time. toPinyin resets the shared output format to
 * toneless, with ü written as the Unicode letter. Each character pinyin4j can read is then
 * replaced by its first reading, and every other character is kept. toPinyin must run first,
 * because charToPinyin reads the format it sets.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    public static net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format;
    private static String[] pinyins;

    /**
     * 将字符串转化成拼音
     */
    public static String toPinyin(String str) {
        format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();// 拼音格式
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);
        // Example: "张三A" gives "zhangsanA"; the letter has no reading, so it is copied.
        return convertString(str);
    }

    private static String charToPinyin(char c) {
        try {
            pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        if (pinyins == null || pinyins.length == 0) {
            return null;
        }
        // A character with several readings always gives the first one listed.
        return pinyins[0];
    }

    private static String convertString(String str) {
        StringBuilder buffer = new StringBuilder();
        String conver;
        for (int i = 0; i < str.length(); i++) {
            conver = charToPinyin(str.charAt(i));
            if (conver == null) {
                buffer.append(str.charAt(i));
            } else {
                buffer.append(conver);
            }

        }
        return buffer.toString();
    }
}
