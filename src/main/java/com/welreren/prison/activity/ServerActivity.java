/*
 * Shows how long the user's paid service still runs and offers two follow-up screens. Each time
 * the screen resumes it requests ACTION_USER_SERVER, caches the returned DUserServer in user, and
 * on the UI thread fills server_time with the end date text and last_day with the days remaining.
 * If isPrisonPay() is true, the screen closes instead. The two click targets read that cached
 * user, so their behavior depends on whether a response has arrived yet.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.user.DUserServer;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServerActivity extends BaseActivity implements View.OnClickListener {
    private View server_add_time, server_add_family;
    private TextView last_day, server_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        server_add_time = findViewById(R.id.server_add_time);
        server_add_time.setOnClickListener(this);
        server_add_family = findViewById(R.id.server_add_family);
        server_add_family.setOnClickListener(this);
        last_day = findViewById(R.id.last_day);
        server_time = findViewById(R.id.server_time);
    }

    /**
     * Parses the server's end date, whose text must follow this pattern with literal year, month
     * and day characters; text that does not match raises ParseException, which is only logged, so
     * last_day keeps its previous text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Counts whole calendar days from smdate to bdate: both are formatted to yyyy-MM-dd and parsed
     * back, which drops the time of day, and then the millisecond gap is divided by 86,400,000.
     * For example, a target three days ahead gives 259,200,000 / 86,400,000 = 3, and a target in
     * the past gives a negative result.
     */
    private static int daysBetween(Date smdate, Date bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return Integer.parseInt(String.valueOf(between_days));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Net.get(true, JsonAction.ACTION_USER_SERVER, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        user = (DUserServer) object;
                        if (!user.isPrisonPay()) {
                            server_time.setText(user.getServer());
                            try {
                                Date date = dateFormat.parse(user.getServer());
                                int day = daysBetween(new Date(), date);
                                // A negative count means the end date has already passed, so it is
                                // clamped to 0 rather than shown below zero.
                                if (day < 0) {
                                    day = 0;
                                }
                                last_day.setText("" + day);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            finish();
                        }
                    }
                });
            }
        }, DUserServer.class, null, null);
    }

    /**
     * Written only by the onResume callback on the UI thread and read by onClick; it is null until
     * the first response arrives.
     */
    private DUserServer user;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_add_time:
                Intent intent = new Intent(this, AddTimeActivity.class);
                // Passes user as it stands, so a tap made before the first response puts a null
                // data extra.
                intent.putExtra("data", user);
                startActivity(intent);
                return;
            case R.id.server_add_family:
                // Unlike the add-time path, adding a family member needs a loaded user with
                // isCanadd() true. Otherwise a toast asks the user to extend the service first,
                // and a null user makes the tap do nothing.
                if (user != null) {
                    if (user.isCanadd()) {
                        intent = new Intent(this, AddFamilyActivity.class);
                        intent.putExtra("data", user);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage("您的服务已到期,请先延长服务期");
                    }
                }
                return;
        }
    }

}
