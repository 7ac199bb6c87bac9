/*
 * Loads the about text with one GET request when the screen is created and puts it into the
 * content view.
 */
package com.welreren.prison.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DXiei;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

/**
 * 关于: shows the text of request 73.
 */
public class AboutActivity extends BaseActivity {

    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        content = findViewById(R.id.content);
        Net.get(true, JsonAction.ACTION_ABOUT, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Runs when the reply arrives. The reply is parsed as DXiei, which the request
                // names, so the cast matches.
                content.setText(((DXiei) o).getText());
            }
        }, DXiei.class, null, null);
    }
}
