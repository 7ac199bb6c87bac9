/*
 * Fetches the DInfo list once in onCreate and shows it through InfoAdapter. Tapping a row opens
 * InfoActivity with that entry's id, which InfoActivity uses to load the full entry.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.adapter.InfoAdapter;
import com.welreren.prison.dto.DInfo;
import com.welreren.prison.dto.DInfos;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

import java.util.ArrayList;

public class InfoListActivity extends BaseActivity {

    private ImageView image;
    private TextView content,main_title_text;
    private String infoId = "";
    /**
     * Backing list. It is replaced by the response list, which is also passed to the adapter, so a
     * clicked position indexes the same items that are on screen.
     */
    private ArrayList<DInfo> dInfos = new ArrayList<>();
    private ListView listView;
    private InfoAdapter infoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);

        listView = findViewById(R.id.message_list);
        infoAdapter = new InfoAdapter(this, dInfos);
        listView.setAdapter(infoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InfoListActivity.this,InfoActivity.class);
                // Reads from dInfos, so it relies on that field and the adapter's list being the
                // same list after each update.
                intent.putExtra("id", dInfos.get(position).getId());
                startActivity(intent);
            }
        });

        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateData() {
        Net.get(false, JsonAction.ACTION_INFO_LIST, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The try covers only the call that posts the Runnable; the code inside run()
                // executes later on the UI thread, outside this block.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DInfos dInfos1 = (DInfos) o;
                            // Replaces the reference rather than copying into the old list, so
                            // setList must follow for the adapter to see it.
                            dInfos = dInfos1.getList();
                            infoAdapter.setList(dInfos);
                            infoAdapter.notifyDataSetChanged();
                        }
                    });
                }catch (Exception e){

                }
            }
        }, DInfos.class, null, null);
    }
}
