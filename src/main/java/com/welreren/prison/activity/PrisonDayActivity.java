/*
 * Shows the family member's current prison area and which weekdays allow meeting applications.
 * onCreate binds one label and seven view pairs, a "yes" view and a "no" view for each weekday,
 * then fetches a DPrisonDay once. The reply sets the area text and, for each day from 1 to 7,
 * shows exactly one view of that day's pair. onResume adds nothing, so the data is not refreshed
 * when the screen comes back to the front.
 */
package com.welreren.prison.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.prison.DPrisonDay;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

public class PrisonDayActivity extends BaseActivity {

    private ImageView image;
    private TextView area;
    /**
     * areaNno is the view shown when day N allows no meetings. Each one is toggled together with
     * the matching areaNyes view below.
     */
    private TextView area1no;
    private TextView area2no;
    private TextView area3no;
    private TextView area4no;
    private TextView area5no;
    private TextView area6no;
    private TextView area7no;
    /**
     * areaNyes is the view shown when day N allows meetings. Every reply sets both views of the
     * pair, so after a reply only one of them is visible.
     */
    private TextView area1yes;
    private TextView area2yes;
    private TextView area3yes;
    private TextView area4yes;
    private TextView area5yes;
    private TextView area6yes;
    private TextView area7yes;

    private String infoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prison_day);
        area = findViewById(R.id.area);
        area1no = findViewById(R.id.area1no);
        area2no = findViewById(R.id.area2no);
        area3no = findViewById(R.id.area3no);
        area4no = findViewById(R.id.area4no);
        area5no = findViewById(R.id.area5no);
        area6no = findViewById(R.id.area6no);
        area7no = findViewById(R.id.area7no);

        area1yes = findViewById(R.id.area1yes);
        area2yes = findViewById(R.id.area2yes);
        area3yes = findViewById(R.id.area3yes);
        area4yes = findViewById(R.id.area4yes);
        area5yes = findViewById(R.id.area5yes);
        area6yes = findViewById(R.id.area6yes);
        area7yes = findViewById(R.id.area7yes);

        // This is the only place the data is fetched, so it is loaded once per activity instance.
        updateData();
    }

    @Override
    protected void onResume() {
        // Only calls super. Because the fetch lives in onCreate, returning to this screen still
        // shows the data loaded when the screen was created.
        super.onResume();
    }

    /**
     * Fetches the prison-day data without an id, then fills the label and the seven day pairs on
     * the UI thread.
     */
    private void updateData() {
        Net.get(false, JsonAction.ACTION_PRISON_DAY, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        DPrisonDay dInfo = (DPrisonDay) object;

                        // Joins the area name with two fixed notice lines using "\n", so the label
                        // spans three lines.
                        area.setText("当前远方亲人所在监区：" + dInfo.getArea() + "\n请务必确定监区正确\n只有在会见日才可以申请会见");

                        // getHigh() lists the weekdays (1-7) on which meetings are allowed
                        if (dInfo.getHigh().contains("1")) {
                            // Each day is tested with String.contains, so any separator between
                            // the digits works. For example, "1,3,5" makes days 1, 3 and 5 show
                            // their yes view and days 2, 4, 6 and 7 show their no view.
                            area1yes.setVisibility(View.VISIBLE);
                            area1no.setVisibility(View.GONE);
                        }else{
                            // Both branches set both views of the pair, so after a reply the
                            // layout's initial visibility no longer shows through.
                            area1yes.setVisibility(View.GONE);
                            area1no.setVisibility(View.VISIBLE);
                        }
                        if (dInfo.getHigh().contains("2")) {
                            area2yes.setVisibility(View.VISIBLE);
                            area2no.setVisibility(View.GONE);
                        }else{
                            area2yes.setVisibility(View.GONE);
                            area2no.setVisibility(View.VISIBLE);
                        }    if (dInfo.getHigh().contains("3")) {
                            area3yes.setVisibility(View.VISIBLE);
                            area3no.setVisibility(View.GONE);
                        }else{
                            area3yes.setVisibility(View.GONE);
                            area3no.setVisibility(View.VISIBLE);
                        }    if (dInfo.getHigh().contains("4")) {
                            area4yes.setVisibility(View.VISIBLE);
                            area4no.setVisibility(View.GONE);
                        }else{
                            area4yes.setVisibility(View.GONE);
                            area4no.setVisibility(View.VISIBLE);
                        }    if (dInfo.getHigh().contains("5")) {
                            area5yes.setVisibility(View.VISIBLE);
                            area5no.setVisibility(View.GONE);
                        }else{
                            area5yes.setVisibility(View.GONE);
                            area5no.setVisibility(View.VISIBLE);
                        }    if (dInfo.getHigh().contains("6")) {
                            area6yes.setVisibility(View.VISIBLE);
                            area6no.setVisibility(View.GONE);
                        }else{
                            area6yes.setVisibility(View.GONE);
                            area6no.setVisibility(View.VISIBLE);
                        }    if (dInfo.getHigh().contains("7")) {
                            // Day 7 is the last check. No day beyond 7 has views, so other digits
                            // in getHigh() change nothing on screen.
                            area7yes.setVisibility(View.VISIBLE);
                            area7no.setVisibility(View.GONE);
                        }else{
                            area7yes.setVisibility(View.GONE);
                            area7no.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, DPrisonDay.class, null, null);
    }
}
