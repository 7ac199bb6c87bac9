/*
 * When started with a "link" extra, it shows a toast and downloads the file on a new thread into
 * update.apk in the app's external files folder. Back on the main thread, through handler, it
 * either opens the package installer on the file or shows a failure toast. Each start then stops
 * the service by its own startId.
 */
package com.welreren.prison.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk at the "link" extra into the app's storage and hands it to the package
 * installer.
 */
public class DownloadService extends Service {

    /**
     * Bound to the main looper, so the install intent, toasts and stopSelf run on the UI thread
     * rather than on the download thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String link = intent.getStringExtra("link");
        ToastUtil.showMessage("正在下载新版本...");
        new Thread() {
            @Override
            public void run() {
                // Every download uses the same file name, so each one overwrites the previous apk.
                final File file = new File(getExternalFilesDir(null), "update.apk");
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Net.server(link)).openConnection();
                    // Any status other than 200, such as 404, leaves ok false and counts as a
                    // failed download.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        Net.copy(in, out);
                        out.close();
                        in.close();
                        // ok becomes true only after both streams are closed, so an exception
                        // while copying or closing reports failure.
                        ok = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the Runnable may only capture effectively
                // final values, and ok is reassigned.
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is required because a Service has no activity task to start
                            // into.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        } else {
                            ToastUtil.showMessage("下载失败");
                        }
                        // Stops the service only if no later start has arrived, so overlapping
                        // downloads each reach their own end.
                        stopSelf(startId);
                    }
                });
            }
        }.start();
        // If the process is killed, the download is not restarted.
        return START_NOT_STICKY;
    }
}
