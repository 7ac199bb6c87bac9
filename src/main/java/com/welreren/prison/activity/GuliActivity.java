/*
 * Shows three counters and eight text labels fetched from the server, and reloads them each time
 * the screen resumes. Tapping guli_image sends the ACTION_GULI request; on success it fetches the
 * same data again, so the counters shown come from the server. Tapping right_image opens
 * InfoActivity with the id "meiriguli". Each network result is posted through runOnUiThread before
 * any view is touched. All view fields are bound in onCreate, before onResume starts the first
 * fetch.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DGuli;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

public class GuliActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two clickable views; both are routed through onClick by id.
     */
    private View guli_image,right_image;
    /**
     * Targets filled by updateData: the three counts get numbers turned into text, and the l* and
     * r* labels get DGuli strings unchanged.
     */
    private TextView max_count,current_count,all_count,l1,l2,l3,lmy,r1,r2,r3,rmy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guli);

        guli_image = findViewById(R.id.guli_image);
        guli_image.setOnClickListener(this);

        right_image = findViewById(R.id.right_image);
        right_image.setOnClickListener(this);

        max_count = findViewById(R.id.max_count);
        current_count = findViewById(R.id.current_count);
        all_count = findViewById(R.id.all_count);

        l1 = findViewById(R.id.l1);
        l2 = findViewById(R.id.l2);
        l3 = findViewById(R.id.l3);
        lmy = findViewById(R.id.lmy);

        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
        r3 = findViewById(R.id.r3);
        rmy = findViewById(R.id.rmy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate also reloads the data on return from InfoActivity.
        updateData();
    }

    /**
     * Requests ACTION_GULI_INFO with no id and copies the DGuli result into the views; a null
     * result leaves every view as it was.
     */
    private void updateData() {
        Net.get(false, JsonAction.ACTION_GULI_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DGuli dGuli = (DGuli) o;
                        if(dGuli!=null){
                            // The "" prefix turns the count into a String before it is shown.
                            max_count.setText(""+dGuli.getMaxCount());
                            // A current count of zero or less shows an empty field, so 0 displays
                            // nothing while 3 displays "3".
                            if(dGuli.getCurrentCount()>0){
                                current_count.setText(""+dGuli.getCurrentCount());
                            }else{
                                current_count.setText("");
                            }

                            all_count.setText(""+dGuli.getAllCount());
                            l1.setText(dGuli.getL1());
                            l2.setText(dGuli.getL2());
                            l3.setText(dGuli.getL3());
                            lmy.setText(dGuli.getLmy());

                            r1.setText(dGuli.getR1());
                            r2.setText(dGuli.getR2());
                            r3.setText(dGuli.getR3());
                            rmy.setText(dGuli.getRmy());
                        }
                    }
                });

            }
        }, DGuli.class, null, null);
    }

    /**
     * Ignores the DResponse body; success only calls updateData, so the counters are never changed
     * locally.
     */
    private void guli() {

        Net.get(true, JsonAction.ACTION_GULI, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateData();
                    }
                });

            }
        }, DResponse.class, null, null);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.guli_image:
                guli();
                break;
            case R.id.right_image:
                Intent intent = new Intent(this,InfoActivity.class);
                intent.putExtra("id", "meiriguli");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
