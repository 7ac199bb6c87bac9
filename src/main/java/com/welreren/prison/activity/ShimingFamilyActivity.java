/*
 * Real-name verification for a family member passed in as the DFamily data extra. It shares its
 * layout and attempt counting with the user's own verification. Each resume fetches
 * ACTION_SHIMING_INFO to show the remaining free attempts. Agreeing either submits right away or
 * first goes through ShimingFeiActivity with request code 1. Unlike the user's own screen, the
 * submit POSTs the DFamily object to ACTION_FAMILY_SHIMING. The reject button and back key also
 * simply close this screen, an already verified account does not close it, and a failure with a
 * message closes it with result code 500.
 */
package com.welreren.prison.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DShimingInfo;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

/**
 * 家属实名认证
 */
public class ShimingFamilyActivity extends BaseActivity {
    private TextView content;
    private DShimingInfo shimingInfo;
    private DFamily dFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen cannot work without the family record. Calling finish() inside onCreate makes
        // Android destroy the activity without running onStart or onResume, so updateData never
        // runs while content is unset.
        dFamily = (DFamily) getIntent().getSerializableExtra("data");
        if (dFamily == null) {
            finish();
        } else {
            setContentView(R.layout.activity_shiming);
            findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
            content = findViewById(R.id.content);
            // Here reject just closes the screen instead of opening an edit form, and the back key
            // is not blocked.
            findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agree();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateData();
    }

    private void updateData() {
        Net.get(false, JsonAction.ACTION_SHIMING_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // There is no isShiming() check here, so the notice is shown whatever the
                        // account's own verification state.
                        shimingInfo = (DShimingInfo) object;
                        content.setText("重要提示:\n" +
                                "您剩余免费实名认证的次数为:" + shimingInfo.getShimingCi() + "次,未避免产生费用,请您确认以下事项:\n" +
                                "1、提交了正确的身份证认证信息.\n" +
                                "2、提交了身份证本人清晰的免冠照片\n" +
                                "如果信息有误,请点击修改信息按钮,实名认证失败也会消耗您免费实名认证的额度.");
                    }
                });
            }
        }, DShimingInfo.class, null, null);
    }

    private void shiming() {
        // The family record itself is the POST body. The response is read as DResponse, and its
        // contents are not used.
        Net.post(true, JsonAction.ACTION_FAMILY_SHIMING, this, dFamily, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ShimingFamilyActivity.this).setTitle("提示")
                                .setMessage("实名认证成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RESULT_OK tells the caller that the family member is now
                                        // verified.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }).show();
                    }
                });
            }

            @Override
            public void onFail(int status, final String message) {
                if (status == 403) {
                    return;
                }
                if (status == 401) {
                    ToastUtil.showMessage("请重新登录!");
                } else {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.showMessage(R.string.network_error);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(ShimingFamilyActivity.this).setTitle("提示")
                                        .setMessage(message)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(500);
                                                finish();
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            }
        }, DResponse.class, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from ShimingFeiActivity, under request code 1, submits. The
        // onResume that follows also refreshes the attempt count.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            shiming();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores taps until updateData has delivered the info. With a positive free-attempt count it
     * submits directly; otherwise the fee screen must succeed first.
     */
    private void agree() {
        if (shimingInfo == null) {
            return;
        }
        if (shimingInfo.getShimingCi() > 0) {
            shiming();
        } else {
            Intent intent = new Intent(ShimingFamilyActivity.this, ShimingFeiActivity.class);
            intent.putExtra("data", shimingInfo);
            startActivityForResult(intent, 1);
        }
    }
}
