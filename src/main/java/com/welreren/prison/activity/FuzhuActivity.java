/*
 * Collects a text and a list of images for the meeting passed in the intent, then uploads the
 * images and hands everything on to ConfimZhengceActivity. updateView draws the images as rows of
 * two with empty "add" slots, and tags each slot with its position in files, or -1. Tapping a slot
 * opens a chooser that stores that tag in index before launching the camera or the gallery.
 * onActivityResult then appends the new path or replaces the one at index. On submit, reg()
 * uploads the files one at a time, collecting each server reply in results, and opens the next
 * screen once every file has been uploaded.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welreren.prison.R;
import com.welreren.prison.dto.DMeeting;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.RealPathFromUriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the submit button and for every image slot.
 */
public class FuzhuActivity extends LoginClosedActivity implements View.OnClickListener {
    private LinearLayout imageLayout;
    /**
     * Image locations in display order: either an "http" URL or a local absolute path.
     */
    private List<String> files = new ArrayList<>();
    /**
     * Slot chosen in the dialog: -1 appends a new image, any other value replaces files at that
     * position.
     */
    private int index = 0;
    private View reg_btn;
    private EditText content_edit;
    private DMeeting dMeeting;
    /**
     * Server replies to the uploads, in the same order as files; its size is the position of the
     * next file to upload.
     */
    private List<String> results = new ArrayList<>();
    /**
     * File name, under BitmapUtil.path, that the camera writes to; openSysCamera replaces it on
     * each launch.
     */
    private String temImage = "tem4.jpg";
    private String sifaid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dMeeting = (DMeeting) getIntent().getSerializableExtra("meet");
        sifaid = getIntent().getStringExtra("sifaid");
        // Without a meeting there is nothing to fill in, so the screen closes before any layout is
        // set.
        if (dMeeting == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_fuzhu);
        imageLayout = findViewById(R.id.imageLayout);
        content_edit = findViewById(R.id.content_edit);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        updateView();
    }

    private void updateView() {
        // The whole grid is rebuilt from files on every change, so each slot's tag always matches
        // its current position.
        imageLayout.removeAllViews();
        // The local index steps through files two at a time, one row per pass.
        int index = 0;
        boolean needAdd;
        // Keep adding rows of two images while both slots are filled, so an empty "add" slot always remains
        do {
            needAdd = true;
            View view = getLayoutInflater().inflate(R.layout.image_item, null);
            ImageView imageView1 = view.findViewById(R.id.image1);
            ImageView imageView2 = view.findViewById(R.id.image2);
            if (index < files.size()) {
                // URLs are loaded by URI; local paths are shown as a small thumbnail made from the
                // file.
                if (files.get(index).startsWith("http")) {
                    imageView1.setImageURI(Uri.parse(files.get(index)));
                } else {
                    imageView1.setImageBitmap(ThumbnailUtils.createImageThumbnail(files.get(index), MediaStore.Images.Thumbnails.MINI_KIND));
                }
                imageView1.setOnClickListener(this);
                // The tag is this image's position in files, which the click handler uses to
                // replace or delete it.
                imageView1.setTag(index);
            } else {
                imageView1.setImageResource(R.drawable.fuzhu);
                imageView1.setOnClickListener(this);
                imageView1.setTag(-1);
            }
            if (index + 1 < files.size()) {
                if (files.get(index + 1).startsWith("http")) {
                    imageView2.setImageURI(Uri.parse(files.get(index + 1)));
                } else {
                    imageView2.setImageBitmap(ThumbnailUtils.createImageThumbnail(files.get(index + 1), MediaStore.Images.Thumbnails.MINI_KIND));
                }
                imageView2.setOnClickListener(this);
                imageView2.setTag(index + 1);
            } else {
                imageView2.setImageResource(R.drawable.fuzhu);
                imageView2.setOnClickListener(this);
                imageView2.setTag(-1);
                // A free second slot ends the loop. Example: with 0 or 1 files one row is drawn;
                // with 2 files a second row of two empty slots is drawn; with 3 files the second
                // row holds one image and one empty slot.
                needAdd = false;
            }
            imageLayout.addView(view);
            index += 2;
        } while (index < files.size() || needAdd);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The camera wrote the picture to the path given in openSysCamera, so the file is
            // found by name rather than through data.
            File file = new File(BitmapUtil.path, temImage);
            String realPath = file.getAbsolutePath();
            // -1 came from an empty slot, so the image is added at the end; otherwise it replaces
            // the tapped image.
            if (index == -1) {
                files.add(realPath);

            } else {
                files.set(index, realPath);
            }
            updateView();
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The gallery returns a content Uri, which is turned into a file path before it is
            // stored.
            String mSelectPath = RealPathFromUriUtils.getRealPathFromUri(FuzhuActivity.this, data.getData());
            String realPath = new File(mSelectPath).getAbsolutePath();
            if (index == -1) {
                files.add(realPath);
            } else {
                files.set(index, realPath);
            }
            updateView();

        }
    }

    /**
     * 打开系统相机
     **/
    private void openSysCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A time-based name gives each photo its own file, so a new photo does not overwrite one
        // whose path is already in files.
        temImage = System.currentTimeMillis() + ".jpg";
        // EXTRA_OUTPUT makes the camera save the full picture to this file, which onActivityResult
        // reads for request code 10.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapUtil.path, temImage)));
        startActivityForResult(cameraIntent, 10);
    }

    private void openSysAlbum() {
        Intent fleAlbIntent = new Intent(Intent.ACTION_PICK);
        fleAlbIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 11 marks a gallery pick in onActivityResult.
        startActivityForResult(fleAlbIntent, 11);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
                // Clearing results makes every submit upload all images again, starting from the
                // first.
                results.clear();
                reg();
                break;
            default:
                if (v.getTag() != null){
                if ((int) v.getTag() == -1) {
                    String[] players = {"拍照", "相册"};
                    new AlertDialog.Builder(this).setItems(players, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The tapped slot is stored before launching, so onActivityResult
                            // knows where the picked image goes.
                            index = (int) v.getTag();
                            if (which == 0)
                                openSysCamera();
                            else openSysAlbum();
                        }
                    }).show();
                } else {
                    String[] players = {"拍照", "相册","删除"};
                    new AlertDialog.Builder(this).setItems(players, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            index = (int) v.getTag();
                            if (which == 0)
                                openSysCamera();
                            else if (which == 1) openSysAlbum();
                            else{
                                // An int argument selects List.remove(int), so the image at this
                                // position is removed, not a matching value.
                                int index = (int) v.getTag();
                                files.remove(index);
                                updateView();
                            }
                        }
                    }).show();
                }}
                break;
        }
    }
    /**
     * Uploads one file per call and calls itself from the upload callback. Example: with 3 files,
     * the calls upload files 0, 1 and 2, and the fourth call finds all three replies and moves on.
     */
    private void reg(){
        // With no images the counts already match, so the meeting is sent on at once.
        if (results.size() == files.size()){
            dMeeting.setContent(content_edit.getText().toString());
            // The collected server replies, not the local paths, are stored as the meeting's
            // images.
            dMeeting.setImages(results);
            Intent intent = new Intent(FuzhuActivity.this, ConfimZhengceActivity.class);
            intent.putExtra("meet", dMeeting);
            intent.putExtra("sifaid", sifaid);
            startActivity(intent);
        }else {
            // The next upload starts only from the previous upload's onSuccess, which keeps
            // results in the same order as files.
            Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, FuzhuActivity.this, new File(files.get(results.size())), new JsonCallBack() {
                @Override
                public void onSuccess(Object o) {
                    DResponse dResponse = (DResponse) o;
                    // The reply's message is what identifies the uploaded image in the meeting.
                    results.add(dResponse.getMessage());
                    reg();
                }
            }, DResponse.class, null);
        }
    }
}
