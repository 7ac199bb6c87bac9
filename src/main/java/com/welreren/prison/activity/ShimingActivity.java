/*
 * Real-name verification screen for the logged-in user, which the back key cannot leave. Each
 * resume fetches ACTION_SHIMING_INFO: an already verified user sees the screen close, and anyone
 * else is shown how many free attempts remain. When free attempts remain, agreeing submits
 * ACTION_SHIMING at once. Otherwise it first opens ShimingFeiActivity for result and submits only
 * when that returns RESULT_OK. A successful submit returns RESULT_OK to the caller, and failures
 * are reported by status code without closing the screen.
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
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

/**
 * 实名认证
 */
public class ShimingActivity extends BaseActivity {
    private TextView content;
    /**
     * Holds the last updateData response, set on the UI thread. agree() needs it, so taps made
     * before the first response are ignored.
     */
    private DShimingInfo shimingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiming);
        content = findViewById(R.id.content);
        findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RegActivity3 in edit mode without finishing this screen, so on return
                // onResume fetches the info again and redisplays it.
                Intent intent = new Intent(ShimingActivity.this, RegActivity3.class);
                intent.putExtra("edit", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes on every resume, including after RegActivity3 or ShimingFeiActivity return.
        // onActivityResult runs before onResume, so a paid return triggers both a submit and a
        // refresh.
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
                        shimingInfo = (DShimingInfo) object;
                        // An already verified user has nothing to do here, so the screen closes
                        // without setting a result.
                        if (shimingInfo.isShiming()) {
                            finish();
                        } else {
                            content.setText("重要提示:\n" +
                                    "您剩余免费实名认证的次数为:" + shimingInfo.getShimingCi() + "次,未避免产生费用,请您确认以下事项:\n" +
                                    "1、提交了正确的身份证认证信息.\n" +
                                    "2、提交了身份证本人清晰的免冠照片\n" +
                                    "如果信息有误,请点击修改信息按钮,实名认证失败也会消耗您免费实名认证的额度.");
                        }
                    }
                });
            }
        }, DShimingInfo.class, null, null);
    }

    /**
     * Submits the verification. The response is read as a plain DResponse, and the success handler
     * does not look at its contents.
     */
    private void shiming() {
        Net.get(true, JsonAction.ACTION_SHIMING, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ShimingActivity.this).setTitle("提示")
                                .setMessage("实名认证成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RESULT_OK is set before finish so the caller receives it
                                        // as the sign that verification succeeded.
                                        setResult(Activity.RESULT_OK);
                                        ShimingActivity.this.finish();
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
                                new AlertDialog.Builder(ShimingActivity.this).setTitle("提示")
                                        .setMessage(message)
                                        .setPositiveButton("确定", null).show();
                            }
                        });
                    }
                }
            }
        }, DResponse.class, null, null);
    }

    /**
     * Left empty so the back key does nothing; the screen closes only when the user is already
     * verified or a submit succeeds.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the ShimingFeiActivity launch in agree(). Any other outcome from that
        // screen, including cancellation, submits nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            shiming();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For example, a getShimingCi() of 2 submits directly, while 0 routes through the fee screen
     * first and passes the info as the data extra.
     */
    private void agree() {
        if (shimingInfo == null) {
            return;
        }
        if (shimingInfo.getShimingCi() > 0) {
            shiming();
        } else {
            Intent intent = new Intent(ShimingActivity.this, ShimingFeiActivity.class);
            intent.putExtra("data", shimingInfo);
            startActivityForResult(intent, 1);
        }
    }
}
