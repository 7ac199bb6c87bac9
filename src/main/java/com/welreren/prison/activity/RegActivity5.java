/*
 * Lets the user attach proof images in a two-column grid, then either registers a new account or
 * saves edits to an existing user or family record. Intent extras choose the mode when the
 * activity is created. Camera and album results are compressed with Luban, stored as paths in
 * `files`, and the grid is redrawn from that list. Pressing the register button clears `results`
 * and calls reg(). reg() uploads local images one at a time and re-enters itself after each
 * success; only when `results` matches `files` in size does it submit. Request codes 1, 2, 10, 11,
 * 50 and 51 route the screens started here back into onActivityResult.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.DSignupCheck;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.push.ThirdPushTokenMgr;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.RealPathFromUriUtils;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * One onClick serves both the submit button and every image cell. The button is recognised by its
 * view id, and the cells by the integer tag that updateView sets on them.
 */
public class RegActivity5 extends LoginClosedActivity implements View.OnClickListener {

    private LinearLayout imageLayout;
    /**
     * Ordered image paths. Entries starting with "http" are already online; the others are local
     * compressed files. In edit mode this field is reassigned to the record's image list in
     * onCreate.
     */
    private List<String> files = new ArrayList<>();

    private ImageView title_image;
    private DUser dUser;
    private DFamily dFamily;
    private DSignup dSignup;//从上级传递下来的对象

    /**
     * Either the grid position being replaced, or -1 when an empty add cell was tapped. It is set
     * in the chooser dialog before the camera or album starts, and read when compression finishes.
     */
    private int index = 0;//当前选中的上传图片下标
    /**
     * Uploaded image addresses, kept in the same order as `files`. Its current size is the
     * position in `files` of the next image reg() must handle.
     */
    private List<String> results = new ArrayList<>();
    /**
     * File name of the camera output inside BitmapUtil.path. openSysCamera replaces it before each
     * capture, so the camera result handler loads the photo that was just taken.
     */
    private String temImage = "tem3.jpg";
    private boolean isEdit = false;
    private boolean isFamily = false;
    /**
     * Head image passed in by the caller. Whether it is empty decides if saving goes through the
     * Shiming screens. It is written back into the record when those screens report failure.
     */
    private String oldHead = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg5);
        isEdit = getIntent().getBooleanExtra("edit", false);
        isFamily = getIntent().getBooleanExtra("isFamily", false);
        oldHead = getIntent().getStringExtra("oldHead");
        // A family record is only ever edited here, so the isFamily flag forces edit mode.
        if (isFamily) {
            isEdit = true;
        }
        // Each mode requires its own serialized object. If that object is missing, the activity
        // finishes before any view is touched, so later code can rely on the field for the active
        // mode being present.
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
        // Editing starts from the record's existing images and shows a settings icon. Registration
        // starts with the empty list.
        if (isEdit) {
            title_image.setImageResource(R.drawable.ic_setting);
            if (isFamily) {
                files = dFamily.getOtherimages();
            } else {
                files = dUser.getOtherimages();
            }
        }
        imageLayout = findViewById(R.id.imageLayout);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        updateView();
    }

    private View reg_btn;

    /**
     * Discards all rows and rebuilds the grid from `files`. Each row holds two cells. A filled
     * cell is tagged with its position; a placeholder cell shows the add image and is tagged -1.
     */
    private void updateView() {
        for (int j = 0; j < imageLayout.getChildCount(); j++) {
            View childAt = imageLayout.getChildAt(j);
            SimpleDraweeView imageView1 = childAt.findViewById(R.id.image1);
            SimpleDraweeView imageView2 = childAt.findViewById(R.id.image2);
            // Clears the images on the old cells before the rows are removed.
            imageView1.setImageURI((String) null);
            imageView2.setImageURI((String) null);
        }
        imageLayout.removeAllViews();
        // Example with 3 files: row i=0 shows files 0 and 1; row i=2 shows file 2 plus a
        // placeholder, which sets add to false, and since 4 >= 3 the loop stops. With 2 files the
        // third row holds two placeholders. With 0 files a single row of two placeholders is
        // drawn.
        for (int i = 0; ; i += 2) {
            // 每行两张图，最后总保留一个空位用于添加
            boolean add = true;
            View view = getLayoutInflater().inflate(R.layout.image_item, null);
            SimpleDraweeView imageView1 = view.findViewById(R.id.image1);
            SimpleDraweeView imageView2 = view.findViewById(R.id.image2);
            if (i < files.size()) {
                // Remote images are loaded by URI. Local paths are decoded into a mini thumbnail
                // on the calling thread.
                if (files.get(i).startsWith("http")) {
                    imageView1.setImageURI(Uri.parse(files.get(i)));
                } else {
                    imageView1.setImageBitmap(ThumbnailUtils.createImageThumbnail(files.get(i), MediaStore.Images.Thumbnails.MINI_KIND));
                }
                imageView1.setOnClickListener(this);
                imageView1.setTag(i);
            } else {
                imageView1.setImageResource(R.drawable.reg5_zhengming);
                imageView1.setOnClickListener(this);
                imageView1.setTag(-1);
            }
            if (i + 1 < files.size()) {
                if (files.get(i + 1).startsWith("http")) {
                    imageView2.setImageURI(Uri.parse(files.get(i + 1)));
                } else {
                    imageView2.setImageBitmap(ThumbnailUtils.createImageThumbnail(files.get(i + 1), MediaStore.Images.Thumbnails.MINI_KIND));
                }
                imageView2.setOnClickListener(this);
                imageView2.setTag(i + 1);
            } else {
                imageView2.setImageResource(R.drawable.reg5_zhengming);
                imageView2.setOnClickListener(this);
                imageView2.setTag(-1);
                add = false;
            }
            imageLayout.addView(view);
            // The loop stops only once every file has been placed and this row ends in a
            // placeholder. This guarantees at least one add cell is always visible.
            if (i + 2 >= files.size() && !add) {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: compresses the photo that openSysCamera told the camera to write under
        // BitmapUtil.path.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // Called before the BitmapUtil paths are read.
            BitmapUtil.init();
            Luban.with(this)
                    .load(BitmapUtil.path + temImage)
                    .ignoreBy(100)
                    .setTargetDir(BitmapUtil.path2)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            String path = file.getAbsolutePath();
                            // -1 means an add cell was tapped, so the image is appended; any other
                            // value replaces the image at that grid position.
                            if (index == -1) {
                                files.add(path);
                            } else {
                                files.set(index, path);
                            }
                            updateView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On compression failure `files` is left unchanged and only a toast is
                            // shown.
                            ToastUtil.showMessage("图片压缩失败");
                        }
                    }).launch();
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            BitmapUtil.init();
            // The album returns a content Uri, which is turned into a file path so that Luban can
            // load it.
            String photoPath = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
            Luban.with(this)
                    .load(photoPath)
                    .ignoreBy(100)
                    .setTargetDir(BitmapUtil.path2)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            String path = file.getAbsolutePath();
                            if (index == -1) {
                                files.add(path);
                            } else {
                                files.set(index, path);
                            }
                            updateView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showMessage("图片压缩失败");
                        }
                    }).launch();

        } else if (requestCode == 1 && resultCode == RESULT_OK) {//家属保存镜像成功
            // Request 1 comes from ShimingFamilyActivity. On success the record is saved with
            // ACTION_FAMILY_EDIT, and the broadcast tells listening screens to finish.
            Net.put(true, JsonAction.ACTION_FAMILY_EDIT, this, dFamily, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    ToastUtil.showMessage("保存成功");
                    sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                }
            }, DResponse.class, null);
        } else if (requestCode == 1 && resultCode == 500) {//家属保存镜像失败
            // A result code of 500 reverts the head image to oldHead and saves the rest of the
            // record. This happens only when the family record already has an id.
            if (!TextUtils.isEmpty(dFamily.getId())) {
                dFamily.setHeadimage(oldHead);
                Net.put(true, JsonAction.ACTION_FAMILY_EDIT, this, dFamily, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        ToastUtil.showMessage("头像修改失败，不更换头像，其余信息保存成功");
                        sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                    }
                }, DResponse.class, null);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {//用户保存镜像成功
            Net.put(true, JsonAction.ACTION_MODIFYU, this, dUser, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    // When getJizhong() is false, the toast also reminds the user that the review
                    // must be applied for again.
                    if (!SharePreferenceUtil.getJizhong()) {
                        ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                    } else {
                        ToastUtil.showMessage("保存成功");
                    }
                    sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                }
            }, DResponse.class, null);
        } else if (requestCode == 2 && resultCode == 500) {//用户保存镜像失败
            // Same revert-and-save handling as the family branch, but with no id check.
            dUser.setHeadimage(oldHead);
            Net.put(true, JsonAction.ACTION_MODIFYU, this, dUser, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    if (!SharePreferenceUtil.getJizhong()) {
                        ToastUtil.showMessage("头像修改失败，不更换头像，其余信息保存成功\n信息已修改，请重新申请资料审核");
                    } else {
                        ToastUtil.showMessage("头像修改失败，不更换头像，其余信息保存成功");
                    }
                    sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                }
            }, DResponse.class, null);
        } else if (requestCode == 50 && resultCode == RESULT_OK) {
            unsignDelete();
        } else if (requestCode == 51 && resultCode == RESULT_OK) {
            trueReg();
        }
    }

    private void openSysCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp name gives each capture its own file, and temImage records that name for the
        // result handler.
        temImage = System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapUtil.path, temImage)));
        startActivityForResult(intent, 10);
    }

    private void openSysAlbum() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, 11);
    }


    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.reg_btn) {
            // Clearing `results` restarts the upload sequence from the first image on every press.
            // Any entry that is still a local path is therefore uploaded again.
            results.clear();
            reg();
        } else {
            if (v.getTag() != null) {
                // An add cell offers only camera and album. A filled cell also offers delete.
                if ((int) v.getTag() == -1) {
                    String[] items = {"拍照", "相册"};
                    new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag is copied into `index` when an item is chosen, so the later
                            // result handler knows which slot to fill.
                            index = (int) v.getTag();
                            if (which == 0) {
                                openSysCamera();
                            } else {
                                openSysAlbum();
                            }
                        }
                    }).show();
                } else {
                    String[] items = {"拍照", "相册", "删除"};
                    new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            index = (int) v.getTag();
                            if (which == 0) {
                                openSysCamera();
                            } else if (which == 1) {
                                openSysAlbum();
                            } else {
                                // The local int shadows the field. Because the value is a
                                // primitive, files.remove(int) removes by position rather than by
                                // matching an object.
                                int index = (int) v.getTag();
                                files.remove(index);
                                updateView();
                            }
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Posts dSignup to ACTION_REG. On success, on the UI thread, it stores the returned token and
     * id and logs into Tencent IM using them as user id and signature. After a successful IM login
     * it marks the push manager logged in and sends it the push token; IM login errors are
     * ignored. A non-cancelable dialog then leads to MainActivity.
     */
    private void trueReg() {
        Net.post(true, JsonAction.ACTION_REG, this, dSignup, new JsonCallBack() {
            @Override
            public void onSuccess(final Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse = (DResponse) responseObject;
                        SharePreferenceUtil.setAuthToken(dResponse.getAuthToken());//储存authToken
                        SharePreferenceUtil.setId(dResponse.getId());//储存id
                        // The values are read back from SharePreferenceUtil, immediately after
                        // being stored, instead of being taken from the response.
                        V2TIMManager.getInstance().login(SharePreferenceUtil.getId(), SharePreferenceUtil.getAuthToken(), new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                ThirdPushTokenMgr.getInstance().setLogin(true);
                                ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                            }

                            @Override
                            public void onError(int code, String desc) {
                            }
                        });
                        new AlertDialog.Builder(RegActivity5.this).setCancelable(false).setTitle("恭喜您 注册成功").setPositiveButton("点击登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(RegActivity5.this, MainActivity.class));//登录成功后，跳转到首页面
                                sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));//登录成功，关闭登录界面
                            }
                        }).show();
                    }
                });
            }
        }, DResponse.class, null);
    }

    /**
     * 注册前进入无主亲属删除页面
     */
    private void unsignDelete() {
        // A RESULT_OK reply from this screen triggers trueReg() through request code 51.
        startActivityForResult(new Intent(this, UnsignDeleteActivity.class), 51);
    }

    private void reg() {
        // At least one image is required before anything is uploaded or sent.
        if (files.size() == 0) {
            ToastUtil.showMessage("请至少上传一种证明材料");
            return;
        }
        // 去上传
        if (results.size() == files.size()) {//如果全部上传成功，开始提交信息
            if (isEdit) {
                if (isFamily) {
                    // A family record with an id and no old head is saved directly after
                    // confirmation. Otherwise it goes to ShimingFamilyActivity, which reports back
                    // through request 1.
                    dFamily.setOtherimages(results);
                    if (!TextUtils.isEmpty(dFamily.getId()) && TextUtils.isEmpty(oldHead)) {
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("信息修改后，需要重新申请审核")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Net.put(true, JsonAction.ACTION_FAMILY_EDIT, RegActivity5.this, dFamily, new JsonCallBack() {
                                            @Override
                                            public void onSuccess(Object responseObject) {
                                                if (!SharePreferenceUtil.getJizhong()) {
                                                    ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                                                } else {
                                                    ToastUtil.showMessage("保存成功");
                                                }
                                                sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                                            }
                                        }, DResponse.class, null);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        Intent intent = new Intent(this, ShimingFamilyActivity.class);
                        intent.putExtra("data", dFamily);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    dUser.setOtherimages(results);
                    // In user edit the confirmation always appears. A non-empty oldHead routes to
                    // ShimingUserActivity (request 2); an empty one saves directly with
                    // ACTION_MODIFYU.
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("信息修改后，需要重新申请审核").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!TextUtils.isEmpty(oldHead)) {
                                        Intent intent = new Intent(RegActivity5.this, ShimingUserActivity.class);
                                        intent.putExtra("data", dUser);
                                        startActivityForResult(intent, 2);
                                    } else {
                                        Net.put(true, JsonAction.ACTION_MODIFYU, RegActivity5.this, dUser, new JsonCallBack() {
                                            @Override
                                            public void onSuccess(Object responseObject) {
                                                if (!SharePreferenceUtil.getJizhong()) {
                                                    ToastUtil.showMessage("信息已修改，请重新申请资料审核");
                                                } else {
                                                    ToastUtil.showMessage("保存成功");
                                                }
                                                sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                                            }
                                        }, DResponse.class, null);
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                }
            } else {
                dSignup.setOtherimages(results);
                // Before registering, ACTION_SIGNUPEXIT is checked. An error shows the server
                // message, then returns RESULT_OK and finishes. If no existing link is found,
                // registration proceeds at once. An existing link with a debt opens
                // UnsignFeiActivity (request 50). An existing link without a debt opens the
                // deletion screen.
                Net.post(true, JsonAction.ACTION_SIGNUPEXIT, this, dSignup, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        final DSignupCheck dSignupCheck = (DSignupCheck) responseObject;
                        if (dSignupCheck.isError()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(RegActivity5.this).setTitle("提示").setMessage(dSignupCheck.getMessage()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).show();
                                }
                            });
                        } else if (!dSignupCheck.isExist()) {
                            // Called straight from the callback; trueReg itself moves its UI work
                            // onto the UI thread.
                            trueReg();
                        } else {
                            if (dSignupCheck.isPay()) {//有欠费，需要对方缴纳欠费
                                Intent intent = new Intent(RegActivity5.this, UnsignFeiActivity.class);
                                // The message, amount and uid from the check response are passed
                                // on so that UnsignFeiActivity can present the debt.
                                intent.putExtra("message", "您在其他账户中被设置为\"其他亲人\",并且其他账户欠费,需要对方缴纳欠费后,您才可以单独注册.\n欠费金额:" + dSignupCheck.getMoney() + "元");
                                intent.putExtra("money", dSignupCheck.getMoney());
                                intent.putExtra("uid", dSignupCheck.getUid());
                                startActivityForResult(intent, 50);
                            } else {//没有欠费
                                unsignDelete();
                            }
                        }
                    }

                    @Override
                    public void onFail(int statusCode, final String responseObject) {
                        // 403 is ignored silently and 401 asks for a fresh login. Otherwise an
                        // empty body shows the network error toast, and any other body text is
                        // shown as-is in a dialog.
                        if (statusCode == 403) {
                            return;
                        } else if (statusCode == 401) {
                            ToastUtil.showMessage("请重新登录!");
                            return;
                        }
                        if (TextUtils.isEmpty(responseObject)) {
                            ToastUtil.showMessage(R.string.network_error);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(RegActivity5.this).setTitle("提示").setMessage(responseObject).setPositiveButton("确定", null).show();
                                }
                            });
                        }
                    }
                }, DSignupCheck.class, null);
            }
        } else {
            if (isEdit) {
                // In edit mode, entries already online are copied straight into `results`, and the
                // recursion continues synchronously without a request.
                if (files.get(results.size()).startsWith("http")) {//如果这一张已经是在线配图，加入到成功列表，递归
                    results.add(files.get(results.size()));
                    reg();
                } else {//如果是未上传到线上配图
                    // Only onSuccess is overridden, so the chain continues only after a successful
                    // upload. A later press of the button clears `results` and starts over.
                    Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, new File(files.get(results.size())), new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            DResponse dResponse = (DResponse) responseObject;
                            // The address stored for the uploaded image is the message field of
                            // the response. It is added on the callback's thread before reg() is
                            // re-entered on the UI thread.
                            results.add(dResponse.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reg();
                                }
                            });
                        }
                    }, DResponse.class, null);
                }
            } else {
                // Registration uploads every entry without checking for "http", because in this
                // mode `files` starts empty and only compressed local paths are added to it.
                Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, new File(files.get(results.size())), new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        DResponse dResponse = (DResponse) responseObject;
                        results.add(dResponse.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reg();
                            }
                        });
                    }
                }, DResponse.class, null);
            }
        }
    }
}
