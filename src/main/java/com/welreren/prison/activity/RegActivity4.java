/*
 * Collects a head picture and a two-level relation (a type, then one entry from that type's list),
 * then passes the record on to RegActivity5. It runs in one of three modes chosen by intent
 * extras: new signup (DSignup), editing the user (DUser), or editing a family member (DFamily).
 * The picture comes from the camera or the album and is compressed with Luban before its path is
 * kept in head_file. reg() validates the fields, uploads a local picture, and forwards the record
 * with the server's response message as its head image value. Edit modes skip the upload when
 * head_file already starts with "http".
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
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.dto.prison.DRelation;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.RealPathFromUriUtils;
import com.welreren.prison.util.RelationUtil;
import com.welreren.prison.util.ToastUtil;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Every clickable view registers this activity as its listener, and onClick dispatches on the view
 * id.
 */
public class RegActivity4 extends LoginClosedActivity implements View.OnClickListener {

    private ImageView head;
    private DSignup dSignup;
    /**
     * Holds either the absolute path of the compressed local file or the head image string copied
     * from the record being edited. reg() treats a value starting with "http" as already uploaded.
     */
    private String head_file;
    private View head_text;
    private TextView edit_relation, edit_relationType;
    private View reg_btn;
    /**
     * The chosen entry of RelationUtil.LIST. It is null until a type is chosen or matched by name
     * from the record.
     */
    private DRelation relationType;
    /**
     * The entry chosen from relationType.getList(). The empty string means nothing is chosen yet,
     * and reg() rejects that.
     */
    private String relation = "";
    private DFamily dFamily;
    private DUser dUser;
    private ImageView title_image;
    /**
     * The camera always writes to this single name under BitmapUtil.path, so each capture
     * overwrites the previous one.
     */
    private String temImage = "tem2.jpg";
    private boolean isEdit = false;
    private boolean isFamily = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg4);

        // isFamily forces isEdit, which leaves three modes: signup (both false), user edit (edit
        // only) and family edit (both true).
        isEdit = getIntent().getBooleanExtra("edit", false);
        isFamily = getIntent().getBooleanExtra("isFamily", false);
        if (isFamily) {
            isEdit = true;
        }
        // Only the object for the current mode is read from the intent. If it is missing, the
        // activity finishes and returns before any view lookup, so later code never dereferences
        // the other two null fields.
        if (isEdit) {
            if (isFamily) {
                dFamily = (DFamily) getIntent().getSerializableExtra("family");
                if (dFamily == null) {
                    finish();
                    return;
                }
            } else {
                dUser = (DUser) getIntent().getSerializableExtra("user");
                if (dUser == null) {
                    finish();
                    return;
                }
            }
        } else {
            dSignup = (DSignup) getIntent().getSerializableExtra("signup");
            if (dSignup == null) {
                finish();
                return;
            }
        }


        title_image = findViewById(R.id.title_image);
        head = findViewById(R.id.head);
        head.setOnClickListener(this);

        edit_relationType = findViewById(R.id.edit_relationType);
        edit_relationType.setOnClickListener(this);

        edit_relation = findViewById(R.id.edit_relation);
        edit_relation.setOnClickListener(this);

        head_text = findViewById(R.id.head_text);


        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        // Edit modes prefill the form from the record: the settings icon is shown, the picture is
        // loaded, and relationType is matched by name.
        if (isEdit) {
            title_image.setImageResource(R.drawable.ic_setting);
            if (isFamily) {
                // A family record without a head image prefills only the relation fields.
                // head_file stays null, so reg() will ask for a new picture.
                if (TextUtils.isEmpty(dFamily.getHeadimage())) {
                    // This is a linear match on the type name. If no entry matches, relationType
                    // stays null and update() shows an empty type.
                    for (DRelation relation : RelationUtil.LIST) {
                        if (relation.getName().equals(dFamily.getRelationType())) {
                            relationType = relation;
                            break;
                        }
                    }
                    relation = dFamily.getRelation();
                } else {
                    // The stored image string becomes head_file, so an unchanged remote picture is
                    // not uploaded again on submit.
                    head_file = dFamily.getHeadimage();
                    head.setImageURI(Uri.parse(dFamily.getHeadimage()));
                    head_text.setVisibility(View.GONE);
                    for (DRelation relation : RelationUtil.LIST) {
                        if (relation.getName().equals(dFamily.getRelationType())) {
                            relationType = relation;
                            break;
                        }
                    }
                    relation = dFamily.getRelation();
                }

            } else {
                head_file = dUser.getHeadimage();
                head.setImageURI(Uri.parse(dUser.getHeadimage()));
                head_text.setVisibility(View.GONE);
                for (DRelation relation : RelationUtil.LIST) {
                    if (relation.getName().equals(dUser.getRelationType())) {
                        relationType = relation;
                        break;
                    }
                }
                relation = dUser.getRelation();
            }
            update();
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the camera. Its picture was written to BitmapUtil.path + temImage through
        // EXTRA_OUTPUT, so the result intent's data is not read.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            BitmapUtil.init();
            Luban.with(RegActivity4.this)
                    .load(BitmapUtil.path + temImage)
                    .ignoreBy(100)
                    .setTargetDir(BitmapUtil.path2)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // TODO 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The compressed copy replaces head_file, and hiding head_text removes
                            // the placeholder over the picture.
                            head_file = file.getAbsolutePath();
                            head.setImageURI(Uri.fromFile(file));
                            head_text.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // TODO 当压缩过去出现问题时调用
                            ToastUtil.showMessage("图片压缩失败");
                        }
                    }).launch();    //启动压缩
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            BitmapUtil.init();
            Uri uri = data.getData();
            String path = RealPathFromUriUtils.getRealPathFromUri(RegActivity4.this, uri);
            Luban.with(RegActivity4.this)
                    .load(path)
                    .ignoreBy(100)
                    .setTargetDir(BitmapUtil.path2)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // TODO 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) {
                            head_file = file.getAbsolutePath();
                            head.setImageURI(Uri.fromFile(file));
                            head_text.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // TODO 当压缩过去出现问题时调用
                            ToastUtil.showMessage("图片压缩失败");
                        }
                    }).launch();    //启动压缩
        }

    }

    /**
     * Launches the system camera with a file URI for the output so the result can be read back
     * from temImage.
     */
    private void openSysCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //下面这句指定调用相机拍照后的照片存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapUtil.path, temImage)));
        startActivityForResult(intent, 10);
    }

    /**
     * Opens the image picker on external media. The picked URI comes back with request code 11.
     */
    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 11);
    }

    /**
     * Copies relationType and relation into the two text views. A null type shows an empty string.
     */
    private void update() {
        if (relationType == null) {
            edit_relationType.setText("");
        } else {
            edit_relationType.setText(relationType.getName());
        }
        edit_relation.setText(relation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head:
                // Item 0 opens the camera, and any other index opens the album.
                final String[] items = {"拍照", "相册"};
                new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    openSysCamera();
                                } else {
                                    openSysAlbum();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.edit_relationType:
                // Builds the list of type names and preselects the current type by name. chooseId
                // stays -1 when no type is set, so no item starts checked.
                String[] items2 = new String[RelationUtil.LIST.size()];
                int chooseId = -1;
                for (int i = 0; i < RelationUtil.LIST.size(); i++) {
                    items2[i] = RelationUtil.LIST.get(i).getName();
                    if (relationType != null && relationType.getName().equals(RelationUtil.LIST.get(i).getName())) {
                        chooseId = i;
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(items2, chooseId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                relationType = RelationUtil.LIST.get(which);
                                // The old relation belongs to the previous type's list, so it is
                                // cleared. Switching from a type whose list holds X to another
                                // type makes reg() ask for a relation again.
                                relation = "";
                                update();
                            }
                        })
                        .show();
                break;
            case R.id.edit_relation:
                // The relation list depends on the chosen type, so the click is ignored until a
                // type exists.
                if (relationType == null) {
                    return;
                }
                String[] items3 = new String[relationType.getList().size()];
                int chooseId2 = -1;
                for (int i = 0; i < relationType.getList().size(); i++) {
                    items3[i] = relationType.getList().get(i);
                    if (relation != null && relation.equals(relationType.getList().get(i))) {
                        chooseId2 = i;
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(items3, chooseId2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                relation = relationType.getList().get(which);
                                update();
                            }
                        })
                        .show();
                break;
            case R.id.reg_btn:
                reg();
                break;
        }
    }

    /**
     * Stores head128 on the edited record and opens RegActivity5 with the mode extras. If the
     * record held value A and head128 is B, "oldHead" = A is added. If the value is unchanged, or
     * the old value is empty, no "oldHead" extra is sent.
     */
    private void editHead(String head128) {
        if (isFamily) {
            String headImageOld = "";
            // The old value must be captured here, before setHeadimage overwrites it on the next
            // step.
            if (!head128.equals(dFamily.getHeadimage())) {
                headImageOld = dFamily.getHeadimage();
            }
            dFamily.setHeadimage(head128);
            Intent intent5 = new Intent(RegActivity4.this, RegActivity5.class);
            intent5.putExtra("family", dFamily);
            intent5.putExtra("isFamily", true);
            if (!TextUtils.isEmpty(headImageOld)) {
                intent5.putExtra("oldHead", headImageOld);
            }
            startActivity(intent5);

        } else {
            String headImageOld = "";
            if (!head128.equals(dUser.getHeadimage())) {
                headImageOld = dUser.getHeadimage();
            }
            dUser.setHeadimage(head128);
            Intent intent5 = new Intent(RegActivity4.this, RegActivity5.class);
            intent5.putExtra("user", dUser);
            intent5.putExtra("edit", true);
            if (!TextUtils.isEmpty(headImageOld)) {
                intent5.putExtra("oldHead", headImageOld);
            }
            startActivity(intent5);
        }
    }

    /**
     * Checks the picture, then the type, then the relation. The first missing one shows a toast
     * and stops submission.
     */
    private void reg() {
        if (TextUtils.isEmpty(head_file)) {
            ToastUtil.showMessage("请上传头像");
            return;
        }
        if (relationType == null) {
            ToastUtil.showMessage("请选择关系类型");
            return;
        }
        if (TextUtils.isEmpty(relation)) {
            ToastUtil.showMessage("请选择关系");
            return;
        }
        if (isEdit) {
            if (isFamily) {
                // In edit modes the relation fields are written into the record before any upload,
                // so both the direct path and the upload path forward them.
                dFamily.setRelationType(relationType.getName());
                dFamily.setRelation(relation);

                // An "http" prefix means the picture is the existing remote one, so editHead gets
                // the string unchanged with no upload.
                if (head_file.startsWith("http")) {
                    editHead(head_file);
                } else {
                    File tem = new File(head_file);
                    // The callback casts to DResponse because DResponse.class is passed as the
                    // response type. The message string becomes the new head image value.
                    Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, RegActivity4.this, tem, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            String head128 = "";
                            DResponse dResponse = (DResponse) object;
                            head128 = dResponse.getMessage();
                            editHead(head128);
                        }
                    }, DResponse.class, null);
                }


            } else {
                dUser.setRelationType(relationType.getName());
                dUser.setRelation(relation);


                if (head_file.startsWith("http")) {
                    editHead(head_file);
                } else {
                    File tem = new File(head_file);
                    Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, RegActivity4.this, tem, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            String head128 = "";
                            DResponse dResponse = (DResponse) object;
                            head128 = dResponse.getMessage();
                            editHead(head128);
                        }
                    }, DResponse.class, null);
                }

            }


        } else {

            // In signup mode head_file is only ever set by compression, so the picture is always
            // uploaded. The signup record is filled only inside the success callback.
            File file = new File(head_file);
            Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, RegActivity4.this, file, new JsonCallBack() {
                @Override
                public void onSuccess(Object object) {
                    DResponse dResponse = (DResponse) object;
                    String head128 = dResponse.getMessage();
                    dSignup.setHeadimage(head128);
                    dSignup.setRelationType(relationType.getName());
                    dSignup.setRelation(relation);

                    // RegActivity5 gets only the "signup" extra here, with no edit or family
                    // flags.
                    Intent intent5 = new Intent(RegActivity4.this, RegActivity5.class);
                    intent5.putExtra("signup", dSignup);
                    startActivity(intent5);
                }
            }, DResponse.class, null);
        }
    }


}
