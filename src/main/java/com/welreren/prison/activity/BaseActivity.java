/*
 * A base for the app's screens, which closes each screen on the app's closed or logout broadcasts
 * and registers it with ActivityCollector. It also wires an optional leftLayout view as a back
 * button and tracks whether the screen is in the foreground. Receivers registered in onCreate are
 * unregistered in onDestroy.
 */
package com.welreren.prison.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.welreren.prison.R;
import com.welreren.prison.util.Constants;

public abstract class BaseActivity extends Activity {

	/**
	 * Set in onStart and cleared in onPause and onStop.
	 */
	public boolean isForegroud = false;

	private View leftLayout;

	/**
	 * Finishes this screen for either action registered in onCreate.
	 */
	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onStart() {
		// Looked up in onStart because subclasses call setContentView after super.onCreate.
		// Screens without this id skip the click handler.
		leftLayout = findViewById(R.id.leftLayout);
		if (leftLayout != null) {
			leftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		}
		super.onStart();
		isForegroud = true;
	};

	@Override
	protected void onPause() {
		super.onPause();
		isForegroud = false;
	};

	@Override
	protected void onStop() {
		super.onStop();
		isForegroud = false;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_CLOSED);
		intentFilter.addAction(Constants.ACTION_LOGINOUT);
		registerOwnReceiver(MsgReceiver, intentFilter);
		setStatusBarFullTransparent();
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, which always runs before any subclass can
		// return early.
		unregisterReceiver(MsgReceiver);
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * Registers a receiver for this app's own broadcasts. From Android 13 a dynamically registered
	 * receiver must declare its export mode; not exporting keeps other apps' broadcasts out.
	 */
	protected void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * An empty hook that subclasses may override. It runs in onCreate before the subclass sets its
	 * layout.
	 */
	protected void setStatusBarFullTransparent() {
	}

}
