/*
 * Lets the user change their password. The save button checks the three fields locally and posts
 * the old and new password as a DPassword. On success it saves the auth token returned by the
 * server and closes the screen.
 */
package com.welreren.prison.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welreren.prison.R;
import com.welreren.prison.dto.DPassword;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;

public class EditPasswordActivity extends BaseActivity {
    private EditText oldPass,newPass,rePass;
    private View save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        oldPass=findViewById(R.id.oldPass);
        newPass=findViewById(R.id.newPass);
        rePass=findViewById(R.id.rePass);
        save=findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPass_str=oldPass.getText().toString();
                String newPass_str=newPass.getText().toString();
                String rePass_str=rePass.getText().toString();
                // The checks run in order: any empty field first, then a mismatch between the new
                // and repeated password, then a new password shorter than six characters. The
                // first failure shows a message and sends nothing. For example, "12345" typed
                // twice passes the match check but stops at the length check.
                if (TextUtils.isEmpty(oldPass_str)||TextUtils.isEmpty(newPass_str)||TextUtils.isEmpty(rePass_str)){
                    ToastUtil.showMessage("请输入密码");
                    return;
                }
                if (!newPass_str.equals(rePass_str)){
                    ToastUtil.showMessage("两次密码输入不一致");
                    return;
                }
                if (newPass_str.length()<6){
                    ToastUtil.showMessage("位数太少，请输入6位以上新密码");
                    return;
                }
                DPassword password=new DPassword();
                password.setOldpass(oldPass_str);
                password.setNewpass(newPass_str);
                Net.post(true, JsonAction.ACTION_UPDATE_PASSWORD, EditPasswordActivity.this, password, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        DResponse response=(DResponse)responseObject;
                        ToastUtil.showMessage("修改成功");
                        // The token from the response replaces the stored one, so later requests
                        // use the credentials issued after the change.
                        SharePreferenceUtil.setAuthToken(response.getAuthToken());
                        EditPasswordActivity.this.finish();
                    }
                },DResponse.class,null);
            }
        });
    }
}
