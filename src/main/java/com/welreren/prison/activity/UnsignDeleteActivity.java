/*
 * Asks the user to confirm registering separately, which removes their entry as "other relative"
 * from other accounts. Agreeing finishes with RESULT_OK, and declining finishes without setting a
 * result, which the caller receives as RESULT_CANCELED.
 */
package com.welreren.prison.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;

public class UnsignDeleteActivity extends BaseActivity {

	private TextView content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsign_delete);

		content = findViewById(R.id.content);
		content.setText("您的信息在其他账户中被设置为\"其他亲人\",如果您单独注册,系统将在其他账户中删除您的信息,是否继续?");

        findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The caller reads RESULT_OK as consent to go ahead with the separate
                // registration.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Back is ignored so the user has to choose one of the buttons.
    @Override
    public void onBackPressed() {
    }
}
