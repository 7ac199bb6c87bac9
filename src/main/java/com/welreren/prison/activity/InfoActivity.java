/*
 * Loads one info entry named by the "id" extra and shows its title, text and optional image. The
 * id can be "meiriguli" from GuliActivity, "beijingtupian" from ImageListActivity, or a DInfo id
 * from InfoListActivity. The entry is fetched only once, in onCreate.
 */
package com.welreren.prison.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DInfo;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

public class InfoActivity extends BaseActivity {

    private ImageView image;
    private TextView content,main_title_text;
    private String infoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        infoId = getIntent().getStringExtra("id");
        // A null or empty id ends the activity before any view is bound or any request is sent.
        if(TextUtils.isEmpty(infoId)){
            finish();
            return;
        }

        image = findViewById(R.id.image);
        content = findViewById(R.id.content);

        main_title_text = findViewById(R.id.main_title_text);
        // The only fetch; onResume does not refresh.
        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateData() {
        Net.get(false, JsonAction.ACTION_GET_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DInfo dInfo = (DInfo) o;
                        // A null result leaves the layout's defaults in place.
                        if(dInfo!=null){
                            main_title_text.setText(dInfo.getTitle());
                            content.setText(dInfo.getContent());
                            // An empty image string hides the ImageView entirely instead of
                            // showing a blank one.
                            if(TextUtils.isEmpty(dInfo.getImage())){
                                image.setVisibility(View.GONE);
                            }else{
                                image.setVisibility(View.VISIBLE);
                                image.setImageURI(Uri.parse(dInfo.getImage()));
                            }
                        }
                    }
                });

            }
        }, DInfo.class, infoId, null);
    }
}
