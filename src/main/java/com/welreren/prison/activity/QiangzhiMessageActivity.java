package com.welreren.prison.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welreren.prison.R;

/**
 * Shows the forced message ("message") that MainActivity got from check 70. Back is swallowed,
 * only the button closes it.
 */
public class QiangzhiMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiangzhi_message);
        TextView content = findViewById(R.id.content);
        content.setText(getIntent().getStringExtra("message"));
        findViewById(R.id.ok_btn).setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {

    }
}
