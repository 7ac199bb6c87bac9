/*
 * Settings screen that routes taps to the phone, password, service and agreement screens, checks
 * for an app update, and logs out. onCreate binds the views and shows the installed versionName.
 * findVersion sends the installed versionCode with an ACTION_VERSION request. On the UI thread it
 * then either offers an upgrade dialog that hands the download link to DownloadService or reports
 * that the app is current. Logging out clears the stored credentials, broadcasts
 * Constants.ACTION_LOGINOUT and opens LoginActivity.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DVersion;
import com.welreren.prison.dto.user.DMy;
import com.welreren.prison.service.DownloadService;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View phone, password, version, server, loginout, see_xieyi, see_yinsi;
    private View server_layout;
    private TextView server_text, version_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        phone = findViewById(R.id.phone);
        phone.setOnClickListener(this);
        password = findViewById(R.id.password);
        password.setOnClickListener(this);
        version = findViewById(R.id.version);
        version.setOnClickListener(this);
        server = findViewById(R.id.server);
        server.setOnClickListener(this);
        server_layout = findViewById(R.id.server_layout);
        server_text = findViewById(R.id.server_text);
        version_text = findViewById(R.id.version_text);
        loginout = findViewById(R.id.loginout);
        loginout.setOnClickListener(this);
        see_xieyi = findViewById(R.id.see_xieyi);
        see_xieyi.setOnClickListener(this);
        see_yinsi = findViewById(R.id.see_yinsi);
        see_yinsi.setOnClickListener(this);
        String appVersionName = "";
        try {
            // Reads this app's own PackageInfo; if the lookup throws, the stack trace is printed
            // and version_text keeps whatever text the layout gave it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            version_text.setText("软件版本 " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        Net.get(false, JsonAction.ACTION_MY, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {
                DMy user = (DMy) object;
            }
        }, DMy.class, null, null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id. The agreement and privacy cases open the same
        // ShowXieyiActivity and differ only in the type extra they pass.
        switch (v.getId()) {
            case R.id.phone:
                intent = new Intent(this, EditPhoneActivity.class);
                startActivity(intent);
                return;
            case R.id.password:
                intent = new Intent(this, EditPasswordActivity.class);
                startActivity(intent);
                return;
            case R.id.version:
                findVersion();
                return;
            case R.id.loginout:
                // Asks for confirmation first. Only the positive button logs out, while the
                // negative button just dismisses the dialog.
                new AlertDialog.Builder(this).setMessage("确认退出登录?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Overwrites the stored auth token and id with empty strings, then
                                // broadcasts Constants.ACTION_LOGINOUT so receivers registered for
                                // it can react, and opens LoginActivity; this activity is not
                                // finished here.
                                SharePreferenceUtil.setAuthToken("");
                                SharePreferenceUtil.setId("");
                                SettingActivity.this.sendBroadcast(new Intent(Constants.ACTION_LOGINOUT));
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).show();
                return;
            case R.id.server:
                intent = new Intent(this, ServerActivity.class);
                startActivity(intent);
                return;
            case R.id.see_xieyi:
                intent = new Intent(this, ShowXieyiActivity.class);
                intent.putExtra("type", ShowXieyiActivity.TYPE_XIEYI);
                startActivity(intent);
                return;
            case R.id.see_yinsi:
                intent = new Intent(this, ShowXieyiActivity.class);
                intent.putExtra("type", ShowXieyiActivity.TYPE_YINSI);
                startActivity(intent);
                return;
        }
    }

    /**
     * The local versionCode is sent as a string argument with the ACTION_VERSION request, and the
     * callback treats any non-null DVersion as a release to offer. If the package lookup fails,
     * the request is never sent and only a stack trace is printed.
     */
    private void findVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            int versionCode = packageInfo.versionCode;

            Net.get(true, JsonAction.ACTION_VERSION, this, new JsonCallBack() {

                @Override
                public void onSuccess(Object object) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Declared final so the upgrade button's listener can capture it. A
                            // null response is the only case reported as already up to date.
                            final DVersion dVersion = (DVersion) object;
                            if (dVersion != null) {

                                // The title appends the server's version name, and the message
                                // shows its description text.
                                new AlertDialog.Builder(SettingActivity.this).setTitle("发现新版本:" + dVersion.getVersionname())
                                        .setMessage(dVersion.getDescription()).setCancelable(true).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hands the download to DownloadService through the link
                                        // extra; the dialog itself downloads nothing.
                                        Intent intent = new Intent(SettingActivity.this, DownloadService.class);
                                        intent.putExtra("link", dVersion.getFileurl());
                                        startService(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setCancelable(false).create().show();

                            } else {
                                ToastUtil.showMessage("已经是最新版本");
                            }
                        }
                    });
                }
            }, DVersion.class, versionCode + "", null);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
