/*
 * Shows toast messages from any thread by posting the work to a main-looper Handler. It reuses one
 * Toast, so a new message replaces the text and duration of the current one instead of queueing
 * another. The one-argument overloads forward to the two-argument ones with LENGTH_LONG, and
 * synObj guards the shared toast inside each posted block.
 */
package com.welreren.prison.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welreren.prison.MyApplication;

/**
 * Toast 的工具类
 */

public class ToastUtil {
    /**
     * Bound to the main looper, so callers off the UI thread can still show a toast.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Object synObj = new Object();


    public static void showMessage(final String msg) {
        ToastUtil.showMessage(msg, Toast.LENGTH_LONG);
    }

    public static void showMessage(final int msg) {
        ToastUtil.showMessage(msg, Toast.LENGTH_LONG);
    }

    public static void showMessage(final CharSequence msg, final int len) {
        // A null message or one equal to "" is dropped before anything is posted.
        if (msg != null && !msg.equals("")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (synObj) {
                        if (toast != null) {
                            toast.setText(msg);
                            toast.setDuration(len);
                        } else {
                            // The first toast uses the application context, taken from
                            // MyApplication when the block runs.
                            toast = Toast.makeText(MyApplication.getInstance()
                                    .getApplicationContext(), msg, len);
                        }
                        toast.show();
                    }
                }
            });

        }
    }

    /**
     * Here msg is a string resource id; unlike the text overload, it has no empty check.
     */
    public static void showMessage(final int msg, final int len) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        // setText with an int looks the string up by resource id.
                        toast.setText(msg);
                        toast.setDuration(len);

                    } else {
                        //默认toast
                        toast = Toast.makeText(MyApplication.getInstance()
                                .getApplicationContext(), msg, len);
                    }
                    toast.show();
                }
            }
        });
    }
}
