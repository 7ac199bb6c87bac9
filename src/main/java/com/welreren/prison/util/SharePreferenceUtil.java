/*
 * Keeps login and feature settings in one private SharedPreferences file named "share": an auth
 * token, an id, a Baidu token, a "Used" string and several boolean flags. init must run first,
 * because every getter reads sp and every setter writes through editor, and both stay null until
 * then. Each setter puts one value on the shared editor and commits it at once. A getter returns
 * its own default when the key was never written, so the defaults differ from key to key.
 */
package com.welreren.prison.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sp 保存工具类
 */

public class SharePreferenceUtil {

    /**
     * Set only by init; every getter reads from this one instance.
     */
    private static SharedPreferences sp;
    /**
     * Created once in init and reused by every setter, so each commit also writes anything still
     * pending on it.
     */
    private static SharedPreferences.Editor editor;


    /**
     * Calling this again replaces both fields with a fresh instance and editor for the same file.
     */
    public static void init(Context context) {

        sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        editor = sp.edit();

    }


    public static String getAuthToken() {
        return sp.getString("AuthToken", "");
    }


    public static void setAuthToken(String args) {
        editor.putString("AuthToken", args);
        // commit writes synchronously before returning; its boolean result is ignored here and in
        // every other setter.
        editor.commit();
    }


    public static String getId() {
        return sp.getString("Id", "");
    }


    public static void setId(String args) {
        editor.putString("Id", args);
        editor.commit();
    }

    public static String getBaiduToken() {
        return sp.getString("BaiduToken", "");
    }


    public static void setBaiduToken(String args) {
        editor.putString("BaiduToken", args);
        editor.commit();
    }






    public static String getUsed(){
        // Returns "视频通话" until setUsed stores something else.
        return sp.getString("Used","视频通话");
    }

    public static void setUsed(String args){
        editor.putString("Used",args);
        editor.commit();
    }

    public  static boolean getMeetSifa(){
        // MeetSifa defaults to false, while MeetPhone just below defaults to true.
        return sp.getBoolean("MeetSifa",false);
    }
    public static void setMeetSifa(boolean args){
        editor.putBoolean("MeetSifa",args);
        editor.commit();
    }

    public static boolean getMeetPhone(){
        return sp.getBoolean("MeetPhone",true);
    }


    public static void setJizhong(boolean args){
        editor.putBoolean("Jizhong",args);
        editor.commit();
    }



    public static boolean getJizhong(){
        // Jizhong reads as true until it is set.
        return sp.getBoolean("Jizhong",true);
    }


    public static void setPayFamily(boolean args){
        editor.putBoolean("PayFamily",args);
        editor.commit();
    }



    public static boolean getPayFamily(){
        return sp.getBoolean("PayFamily",false);
    }


    public static void setMoneyInUser(boolean args){
        editor.putBoolean("MoneyInUser",args);
        editor.commit();
    }


    public static boolean getMoneyInUser() {
        // MoneyInUser also defaults to true, unlike PayFamily and UseCard.
        return sp.getBoolean("MoneyInUser", true);
    }


    public static void setUseCard(boolean args){
        editor.putBoolean("UseCard",args);
        editor.commit();
    }


    public static boolean getOpenSVideo(){
        return sp.getBoolean("openSVideo", false);
    }


    public static void setOpenSVideo(boolean args){
        editor.putBoolean("openSVideo",args);
        editor.commit();
    }


    public static boolean getUseCard() {
        return sp.getBoolean("UseCard", false);
    }

    public static void setMeetPhone(boolean args){
        editor.putBoolean("MeetPhone",args);
        editor.commit();
    }


    public static boolean getVideoPhoneDouble() {
        // VideoPhoneDouble reads as true until it is explicitly stored as false.
        return sp.getBoolean("VideoPhoneDouble", true);
    }


    public static void setVideoPhoneDouble(boolean args){
        editor.putBoolean("VideoPhoneDouble",args);
        editor.commit();
    }
}
