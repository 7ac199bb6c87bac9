package com.welreren.prison.util.baidu;

import com.welreren.prison.util.Net;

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
     * A status other than 2xx throws. The URL goes through Net.server (the prison.server setting).
     */
    public static String post(String requestUrl, String accessToken, String params) throws Exception {
        URL url = new URL(Net.server(requestUrl + "?access_token=" + accessToken));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Net.copy(in, body);
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
