/*
 * Shows a message that the user cannot dismiss with back. The only way out is the button, which
 * opens EditPasswordActivity and closes this screen.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welreren.prison.R;

/**
 * Shows the forced message ("message") that MainActivity got from check 70, which asks for a
 * password change. Back is swallowed, only the button closes it, opening the password screen.
 */
public class QiangzhiMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiangzhi_message);
        TextView content = findViewById(R.id.content);
        content.setText(getIntent().getStringExtra("message"));
        // finish() runs after the start, so returning from the password screen does not land here
        // again.
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            startActivity(new Intent(this, EditPasswordActivity.class));
            finish();
        });
    }

    /**
     * The empty body means a back press does nothing.
     */
    @Override
    public void onBackPressed() {

    }
}
