package com.welreren.prison.util.baidu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 识别接口的 http 请求
 */
public class HttpUtil {

    /**
     * POSTs the form text params to requestUrl with the access token and returns the reply body.
     * A status other than 2xx throws. When the system property prison.server is set, it replaces
     * the scheme and host of the URL.
     */
    public static String post(String requestUrl, String accessToken, String params) throws Exception {
        URL url = new URL(requestUrl + "?access_token=" + accessToken);
        String server = System.getProperty("prison.server");
        if (server != null) {
            url = new URL(server + url.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
