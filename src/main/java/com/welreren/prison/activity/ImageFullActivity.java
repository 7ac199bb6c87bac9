/*
 * Shows one image full screen from the "image" string extra and closes when the image is tapped. A
 * missing or empty extra closes the screen at once, before any layout is set.
 */
package com.welreren.prison.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welreren.prison.R;

public class ImageFullActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image;
    private String imageStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageStr = getIntent().getStringExtra("image");
        // TextUtils.isEmpty is true for both null and "", so either value ends the activity here.
        if(TextUtils.isEmpty(imageStr)){
            finish();
            return;
        }

        setContentView(R.layout.activity_image_full);
        image = findViewById(R.id.image);
        image.setImageURI(Uri.parse(imageStr));
        image.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.image:
                finish();
                break;
            default:
                break;
        }
    }
}
