/*
 * Collects a text problem description and an optional picture, then submits them to the server as
 * a DCustom record. Tapping the picture offers a choice between camera and album, and
 * onActivityResult stores the chosen file's absolute path in head_file and shows the image in
 * place of the hint text. On confirm, ok() puts the record directly when no picture was chosen.
 * Otherwise it first uploads the file and then puts the record, using the upload response's
 * message as the image value. A successful put closes the screen.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DCustom;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.RealPathFromUriUtils;
import com.welreren.prison.util.ToastUtil;

import java.io.File;

public class CustomActivity extends BaseActivity implements View.OnClickListener {

    private ImageView head;
    private View head_text,ok_btn;
    /**
     * Name of the file the camera writes to inside BitmapUtil.path; onActivityResult rebuilds the
     * same path for request 10, so both places depend on this one value.
     */
    private String temImage="tem.jpg";
    private EditText content_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        head=findViewById(R.id.head);
        head.setOnClickListener(this);
        head_text=findViewById(R.id.head_text);
        ok_btn=findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        content_text=findViewById(R.id.content_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the camera: the result Intent is not read, because the photo was already
        // written to the file passed as EXTRA_OUTPUT in openSysCamera.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            File temp = new File(BitmapUtil.path, temImage);
            head_file=temp.getAbsolutePath();
            head.setImageURI(Uri.fromFile(temp));
            head_text.setVisibility(View.GONE);
        }else if (requestCode==11&&resultCode==RESULT_OK){
            // Request 11 is the album pick: the content Uri from the result is turned into a file
            // path, so ok() can upload a file the same way for both sources.
            String path=RealPathFromUriUtils.getRealPathFromUri(this,data.getData());
            File file=new File(path);
            head_file=file.getAbsolutePath();
            head.setImageURI(Uri.fromFile(file));
            head_text.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the system camera with request code 10 and gives it a file Uri as the place to save
     * the photo.
     */
    private void openSysCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 根据文件地址创建文件
        File file = new File(BitmapUtil.path, temImage);
        // 把文件地址转换成Uri格式
        Uri uri = Uri.fromFile(file);
        // 设置系统相机拍摄照片完成后图片文件的存放地址
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, 10);
    }

    /**
     * Starts an image picker over external media images with request code 11.
     */
    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 11);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:
                ok();
                break;
            case R.id.head:
                String items[]={"拍照","相册"};
                new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of the dialog list opens the camera, and any other item opens the
                        // album.
                        if (which == 0) {
                            openSysCamera();
                        } else {
                            openSysAlbum();
                        }
                    }
                }).show();
                break;
        }
    }
    /**
     * Absolute path of the captured or picked image. It stays null until onActivityResult handles
     * a successful result, and ok() uses its emptiness to decide whether an upload is needed.
     */
    private String head_file;
    private void ok(){
        final String contentStr=content_text.getText().toString();
        // An empty description stops the submission before any network call is made.
        if (TextUtils.isEmpty(contentStr)){
            ToastUtil.showMessage("请填写问题描述");
            return;
        }
        if (TextUtils.isEmpty(head_file)){
            // Without a picture, the record is sent with an empty image value in a single put.
            DCustom dCustom=new DCustom();
            dCustom.setImage("");
            dCustom.setRcontent(contentStr);
            Net.put(true, JsonAction.ACTION_ADD_CUSTOM, this, dCustom, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    ToastUtil.showMessage("提交成功");
                    CustomActivity.this.finish();
                }
            },DResponse.class,null);

        }else {

            File file=new File(head_file);
            Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, file, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    DResponse response=(DResponse)responseObject;
                    DCustom dCustom=new DCustom();
                    dCustom.setImage("");
                    dCustom.setRcontent(contentStr);
                    // The put below runs only inside the upload's success callback, so the record
                    // carries the reference returned by the upload rather than the local path.
                    dCustom.setImage(response.getMessage());
                    Net.put(true, JsonAction.ACTION_ADD_CUSTOM, CustomActivity.this, dCustom, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            ToastUtil.showMessage("提交成功");
                            CustomActivity.this.finish();
                        }
                    },DResponse.class,null);
                }
            },DResponse.class,null);
        }


    }
}
