/*
 * Reads a stream line by line into a String array that grows as needed. Any line longer than
 * wordNum characters is cut into wordNum-sized pieces, and heigt holds how many entries were
 * stored; both readers are closed at the end.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

//说明：把输入流按行读入字符串数组，超过 wordNum 个字符的行被切成多段，
//可得到数组内容以及数组元素的个数（切分后的总行数）
public class TextProperty{
    /**
     * The buffer starts at 1024 entries and doubles whenever more split lines
     * need room.
     */
    private String context[]=new String[1024];
    private int heigt;

    public TextProperty(int wordNum,InputStreamReader in) throws Exception{
        int i=0;
        int k=0;
        BufferedReader br= new BufferedReader(in);
        String s;
        while((s=br.readLine())!=null){
            if(s.length()>wordNum){
                k=0;
                // With wordNum 3, "abcdefg" gives "abc", "def" and "g". A length that is an exact
                // multiple, such as "abcdef", also adds an empty last entry.
                while(k+wordNum<=s.length()){
                    put(i++, s.substring(k, k+wordNum));
                    k+=wordNum;
                }
                put(i++, s.substring(k, s.length()));
            }
            else{
                put(i++, s);
            }
        }
        this.heigt=i;
        in.close();
        br.close();
    }

    public int getHeigt(){
        return heigt;
    }
    /**
     * The returned array is the whole buffer, so entries from index heigt onward are null.
     */
    public String[] getContext(){
        return context;
    }

    private void put(int index, String value){
        if(index>=context.length){
            context=Arrays.copyOf(context, context.length*2);
        }
        context[index]=value;
    }
}
