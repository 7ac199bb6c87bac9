/*
 * Gives fragment-hosting screens the same lifecycle behaviour as the other base screen. Each one
 * registers a receiver in onCreate that finishes it on the closed or logout broadcast. It joins
 * ActivityCollector in onCreate and leaves it in onDestroy. It wires a back view in onStart.
 * onCreate must run before onDestroy because the receiver is registered in the first and
 * unregistered in the second.
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welreren.prison.R;
import com.welreren.prison.util.Constants;

/**
 * Base for the screens that host androidx fragments. Like BaseActivity it closes the screen on the
 * closed or logout broadcast and registers it with ActivityCollector.
 */
public abstract class FragmentBaseActivity extends FragmentActivity {

    /**
     * Both actions in the filter lead here, and both simply close the screen.
     */
    private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The lookup happens in onStart because subclasses call setContentView after super.onCreate,
     * so the view does not exist yet during this class's onCreate. Screens without the view get no
     * back handler.
     */
    @Override
    protected void onStart() {
        // As in BaseActivity, a leftLayout view in the layout acts as back.
        View leftLayout = findViewById(R.id.leftLayout);
        if (leftLayout != null) {
            leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_CLOSED);
        intentFilter.addAction(Constants.ACTION_LOGINOUT);
        // The flag exists from API 33 and keeps broadcasts from other apps away from this
        // receiver. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(MsgReceiver, intentFilter);
        }
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Skipping it would leak the receiver.
        unregisterReceiver(MsgReceiver);
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
