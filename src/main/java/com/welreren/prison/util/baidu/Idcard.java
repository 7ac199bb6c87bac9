/*
 * Sends a photo of an ID card to Baidu's OCR idcard endpoint and returns the raw response text.
 * Each method reads the image file, Base64-encodes it, URL-encodes it into a form body, and posts
 * it with the access token stored through SharePreferenceUtil. The two methods differ only in
 * id_card_side: "front" for idcard and "back" for idcardfan.
 */
package com.welreren.prison.util.baidu;

import com.welreren.prison.util.SharePreferenceUtil;

import java.net.URLEncoder;

public class Idcard {
    // 身份证网络版

    public static String idcard(String filepath) {
        // 身份证正面拍照
        try {
            byte[] imgData = FileUtil.readFileByBytes(filepath);
            String imgStr = Base64Util.encode(imgData);
            // URL encoding is needed because Base64 output can contain '+', '/' and '=', which
            // would otherwise break the form fields.
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");
            String idCardSide = "front";
            String param = "id_card_side=" + idCardSide + "&image=" + imgParam;
            // 使用本地保存的access_token
            String result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/ocr/v1/idcard", SharePreferenceUtil.getBaiduToken(),
                    param + "&" + "detect_direction=" + "true" + "&" + "detect_risk=" + "true" + "&" + "detect_rectify=true");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether reading the file, encoding or the HTTP call, ends here, so
            // callers must handle null.
            return null;
        }
    }

    public static String idcardfan(String filepath) {
        // 身份证背面拍照
        try {
            byte[] imgData = FileUtil.readFileByBytes(filepath);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");
            // This value is the only difference from idcard above.
            String idCardSide = "back";
            String param = "id_card_side=" + idCardSide + "&image=" + imgParam;
            // 开启图片朝向检测、图像质量判断和图片校正
            String result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/ocr/v1/idcard", SharePreferenceUtil.getBaiduToken(),
                    param + "&" + "detect_direction=" + "true" + "&" + "detect_risk=" + "true" + "&" + "detect_rectify=true");
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
