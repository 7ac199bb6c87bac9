/*
 * Shows one of two server-provided texts, chosen by the "type" intent extra, sets the matching
 * title and loads the DXiei text into the content view.
 */
package com.welreren.prison.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DXiei;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

public class ShowXieyiActivity extends BaseActivity {

	public static final int TYPE_XIEYI = 1;
	public static final int TYPE_YINSI = 2;
	
	private TextView content;
	
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_xieyi);
		
		// With no extra, the screen behaves as TYPE_XIEYI.
		type = getIntent().getIntExtra("type", TYPE_XIEYI);
		
		content = findViewById(R.id.content);
		
		TextView title = findViewById(R.id.main_title_text);
		
		// A type other than the two constants leaves the title unchanged.
		if(type == TYPE_XIEYI){
			title.setText("服务协议");
		}else
			if(type == TYPE_YINSI){
				title.setText("隐私条款");
			}
		
		updateData();
	}
	
	private void updateData(){
		// TYPE_XIEYI requests ACTION_GET_CHI, TYPE_YINSI requests ACTION_GET_XIEYI, and any other
		// type passes action 0.
		Net.get(true, type==TYPE_XIEYI ? JsonAction.ACTION_GET_CHI : type==TYPE_YINSI ? JsonAction.ACTION_GET_XIEYI : 0, this, new JsonCallBack() {
			
			@Override
			public void onSuccess(Object responseObject) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DXiei xiei = (DXiei)responseObject;
						content.setText(xiei.getText());
					}
				});
				
			}
		}, DXiei.class, null, null);
		
	}

}
