/*
 * Shows a consent dialog for the user agreement and privacy terms, where the second mention of
 * each title is a tappable link that opens ShowXieyiActivity with the matching type. Tapping
 * outside does nothing and back is ignored, so the user has to pick agree or reject. The fromLogin
 * extra changes both buttons: from login they just finish, with RESULT_OK on agree. Otherwise
 * agree reports consent to the server and reject sends an ACTION_CLOSED broadcast.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

public class XieyiActivity extends BaseActivity {
    private TextView content;
    private boolean fromLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLogin=getIntent().getBooleanExtra("fromLogin",false);
        setContentView(R.layout.activity_xieyi);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way out
        // of the dialog.
        setFinishOnTouchOutside(false);
        getWindow().setDimAmount(0.2f);
        content=findViewById(R.id.content);
        String str1="请您务必审慎阅读、充分理解";
        String str2="《用户协议》";
        String str3="和";
        String str4="《隐私条款》";
        String str5="的内容，包括但不限于为了向您提供视频通话、远程会见等服务，我们需要收集您的设备信息、操作日志等个人信息。您可阅读";
        String str6="《用户协议》";
        String str7="和";
        String str8="《隐私条款》";
        String str9="了解详细内容。如果您同意，请点击“同意”开始接受我们的服务。";
        String str=str1+str2+str3+str4+str5+str6+str7+str8+str9;
        SpannableStringBuilder style=new SpannableStringBuilder(str);
        // The spans go on the second pair of titles (str6 and str8), so start skips str1 through
        // str5 and the first pair stays plain text.
        int start=str1.length()+str2.length()+str3.length()+str4.length()+str5.length();
        // The title is six characters long, so the link covers start to start+6.
        int end=start+str6.length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(XieyiActivity.this,ShowXieyiActivity.class);
                intent.putExtra("type",ShowXieyiActivity.TYPE_XIEYI);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link colour; calling super first keeps the rest of the
                // default drawing.
                ds.setColor(Color.parseColor("#cbc161"));
                ds.setUnderlineText(false);          // 去掉下划线
                ds.clearShadowLayer();//去掉文字阴影
            }
        },start,end, 0);
        // Skips str6 (6 characters) and the single-character joiner, so start moves on by 7 and
        // end is again start+6 for the privacy title.
        start=start+str6.length()+str7.length();
        end=start+str8.length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(XieyiActivity.this,ShowXieyiActivity.class);
                intent.putExtra("type",ShowXieyiActivity.TYPE_YINSI);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#cbc161"));
                ds.setUnderlineText(false);          // 去掉下划线
                ds.clearShadowLayer();//去掉文字阴影
            }
        },start,end, 0);
        content.setMovementMethod(LinkMovementMethod.getInstance());//不设置 没有点击事件
        content.setText(style, TextView.BufferType.SPANNABLE);
        content.setHighlightColor(Color.TRANSPARENT);  //设置点击后的颜色为透明，否则会一直出现高亮
        findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromLogin){
                    finish();
                }else {
                    // Outside the login flow, rejecting does not close this dialog itself; it only
                    // broadcasts ACTION_CLOSED to whichever receiver handles it.
                    sendBroadcast(new Intent(Constants.ACTION_CLOSED));
                }
            }
        });
        findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    agree();
            }
        });
    }

    /**
     * Left empty so the back key cannot dismiss the consent dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * From login, agreement is simply handed back as RESULT_OK; otherwise it is sent to the server
     * and the dialog closes only after a successful reply, so a failed call leaves it open.
     */
    private void agree() {
        if(fromLogin){
            setResult(RESULT_OK);
            finish();
            return;
        }
        Net.get(false, JsonAction.ACTION_AGREE_CHI, XieyiActivity.this, new JsonCallBack() {
            @Override
            public void onSuccess(final Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, DResponse.class, null, null);
    }

}
