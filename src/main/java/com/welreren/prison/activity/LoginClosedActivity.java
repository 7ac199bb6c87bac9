/*
 * Base for screens that must close when a login finish broadcast arrives. onCreate registers a
 * receiver for Constants.ACTION_LOGIN_FINISH through registerOwnReceiver, and onDestroy
 * unregisters it before the superclass teardown. Any matching broadcast just finishes the
 * activity.
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welreren.prison.util.Constants;

public abstract class LoginClosedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_LOGIN_FINISH);
        registerOwnReceiver(MsgReceiverLogin, filter);
    }

    /**
     * Created when the object is built, so the same instance exists for onCreate to register and
     * for onDestroy to unregister.
     */
    private BroadcastReceiver MsgReceiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(MsgReceiverLogin);
        super.onDestroy();
    }
}
