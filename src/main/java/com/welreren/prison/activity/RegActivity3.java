/*
 * Collects identity-card details on a registration screen that works in one of three modes, read
 * from the launching intent: a new signup carrying a DSignup, an edit of the current user whose
 * data is fetched from the server, or an edit of a family member passed as a DFamily. Each card
 * side is taken from the camera or the album, shrunk with Luban, scaled down toward 4 MiB and sent
 * to a recognition service on a worker thread. An accepted answer crops or rotates the picture and
 * fills the form, while a rejected one discards it. The shared field imageIndex tells the
 * compression callbacks which side the pending picture belongs to. reg() validates the form,
 * uploads local images (edit modes reuse server URLs), writes the values into the mode's model and
 * opens RegActivity4 with it.
 */
package com.welreren.prison.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.baidu.DIdCard;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.RealPathFromUriUtils;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;
import com.welreren.prison.util.baidu.Idcard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Handles its own clicks: onCreate registers it on both card images and the submit button, and
 * onClick also has cases for the three date fields.
 */
public class RegActivity3 extends LoginClosedActivity implements View.OnClickListener {

    /**
     * Signup model, used only when neither edit nor isFamily is set; onCreate finishes the screen
     * if the intent lacks it.
     */
    private DSignup dSignup;
    /**
     * Family-member model, used whenever isFamily is set; onCreate finishes the screen if the
     * intent lacks it.
     */
    private DFamily dFamily;

    /**
     * Front and back card previews; tapping either opens the camera-or-album chooser for that
     * side.
     */
    private ImageView card_zheng;
    private ImageView card_fan;

    private TextView name_edit;
    /**
     * reg() saves the male value when sex_b is checked and the female value otherwise, so a pair
     * with neither button checked is saved as female.
     */
    private RadioButton sex_b;
    private RadioButton sex_g;
    private TextView nation_edit;
    private TextView edit_birthday;
    private TextView address_edit;
    private TextView card_edit;
    private TextView card_office;
    /**
     * Validity start and end, both shown as yyyy-MM-dd text.
     */
    private TextView edit_start;
    private TextView edit_end;

    /**
     * When checked the card has no end date: the listener clears and disables the end field, and
     * reg() skips the end-date check.
     */
    private CheckBox card_long;

    private View reg_btn;

    /**
     * Hint overlays on the two previews, hidden once a picture or stored image is shown and made
     * visible again when recognition rejects a picture.
     */
    private View card_zheng_text;
    private View card_fan_text;

    /**
     * Switched to the settings icon in both edit modes.
     */
    private ImageView title_image;

    /**
     * Display and storage layout for every date field; the pickers and formatBaiduDate both
     * produce it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Eight-digit date layout returned by recognition, parsed only in formatBaiduDate.
     */
    private SimpleDateFormat dateFormatBaidu = new SimpleDateFormat("yyyyMMdd");

    /**
     * Name of the file the camera writes into BitmapUtil.path; openSysCamera gives each capture a
     * fresh timestamp name, and the camera result reads this same name back, so it must not change
     * between launch and result.
     */
    private String temImage = "tem.jpg";
    /**
     * Card side of the pending picture: 0 is the front, any other value the back. The chooser
     * dialog sets it before the camera or album opens, and the compression callbacks read it, so a
     * second pick started before the first finishes would redirect the first result.
     */
    private int imageIndex = 0;
    /**
     * Current front image: a local compressed file path or, after prefilling in edit modes, a
     * server URL beginning with http that reg() passes on without uploading. Null or empty means
     * no image, and reg() then refuses to submit.
     */
    private String card_zheng_file;
    /**
     * Current back image, with the same rules as card_zheng_file.
     */
    private String card_fan_file;

    /**
     * True in both edit modes; isFamily forces it on.
     */
    private boolean isEdit = false;
    private boolean isFamily = false;

    /**
     * Current user's data, filled only when the user-info request in the own-profile edit mode
     * succeeds; reg(), editCard1 and editCard2 write into it in that mode.
     */
    private DUser dUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg3);
        // The extras select the mode: edit alone edits the own profile, isFamily edits a family
        // member and implies edit, and neither means a new signup.
        isEdit = getIntent().getBooleanExtra("edit", false);
        isFamily = getIntent().getBooleanExtra("isFamily", false);
        if (isFamily) {
            isEdit = true;
        }
        // Each mode needs its model from the intent except own-profile edit, which loads it from
        // the server further down; without the model the screen closes at once.
        if (isEdit) {
            if (isFamily) {
                dFamily = (DFamily) getIntent().getSerializableExtra("family");
                if (dFamily == null) {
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
        sex_b = findViewById(R.id.sex_b);
        sex_g = findViewById(R.id.sex_g);

        card_long = findViewById(R.id.card_long);
        // Keeps the end-date field in step with the long-term box; the setChecked calls in the
        // fill code below also run this listener whenever they change the state.
        card_long.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (card_long.isChecked()) {
                    edit_end.setEnabled(false);
                    edit_end.setText("");
                } else {
                    edit_end.setEnabled(true);
                }
            }
        });

        card_zheng = findViewById(R.id.card_zheng);
        // Previews start on placeholder drawables, which stay until a picture is chosen or a
        // stored image is loaded.
        card_zheng.setImageResource(R.drawable.card_zheng);
        card_zheng.setOnClickListener(this);
        card_fan = findViewById(R.id.card_fan);
        card_fan.setImageResource(R.drawable.card_fan);
        card_fan.setOnClickListener(this);

        name_edit = findViewById(R.id.name_edit);
        nation_edit = findViewById(R.id.nation_edit);
        address_edit = findViewById(R.id.address_edit);
        card_office = findViewById(R.id.card_office);
        card_edit = findViewById(R.id.card_edit);
        edit_birthday = findViewById(R.id.edit_birthday);
        edit_start = findViewById(R.id.edit_start);
        edit_end = findViewById(R.id.edit_end);

        card_zheng_text = findViewById(R.id.card_zheng_text);
        card_fan_text = findViewById(R.id.card_fan_text);

        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);

        // 身份证识别前先取得识别服务的access_token
        Net.get(false, JsonAction.ACTION_BAIDU_TOKEN, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                // The token is kept through SharePreferenceUtil; nothing on this screen waits for
                // this request, so a picture can be sent for recognition before it returns.
                SharePreferenceUtil.setBaiduToken(((JsonObject) responseObject).get("access_token").getAsString());
            }
        }, JsonObject.class, "grant_type=client_credentials&client_id=YOUR_BAIDU_API_KEY&client_secret=YOUR_BAIDU_SECRET_KEY", null);

        // Edit modes show the settings icon and prefill the form, while a new signup starts empty.
        if (isEdit) {
            title_image.setImageResource(R.drawable.ic_setting);
            if (isFamily) {
                name_edit.setText(dFamily.getName());
                nation_edit.setText(dFamily.getNation());
                edit_birthday.setText(dFamily.getBirthday());
                // Gender buttons change only when a value is stored, so an empty value keeps the
                // layout's default checks; any value other than the two literals unchecks both.
                if (!TextUtils.isEmpty(dFamily.getSex())) {
                    sex_b.setChecked("男".equals(dFamily.getSex()));
                    sex_g.setChecked("女".equals(dFamily.getSex()));
                }
                address_edit.setText(dFamily.getAddress());
                card_edit.setText(dFamily.getCard());
                edit_start.setText(dFamily.getCardStart());
                card_office.setText(dFamily.getCardOffice());
                // setChecked may already have cleared the end field through the listener; the
                // explicit branch also restores the stored end date when the card is not
                // long-term.
                card_long.setChecked(dFamily.isCardLong());
                if (dFamily.isCardLong()) {
                    edit_end.setEnabled(false);
                    edit_end.setText("");
                } else {
                    edit_end.setEnabled(true);
                    edit_end.setText(dFamily.getCardStop());
                }

                // Stored images are shown from their saved strings and kept as the current files,
                // so reg() can recognise server URLs by their http prefix and skip uploading them.
                if (!TextUtils.isEmpty(dFamily.getCard1image())) {
                    card_zheng_file = dFamily.getCard1image();
                    card_zheng_text.setVisibility(View.GONE);
                    card_zheng.setImageURI(Uri.parse(card_zheng_file));
                }
                if (!TextUtils.isEmpty(dFamily.getCard2image())) {
                    card_fan_file = dFamily.getCard2image();
                    card_fan_text.setVisibility(View.GONE);
                    card_fan.setImageURI(Uri.parse(card_fan_file));
                }
            } else {
                // Own-profile edit fetches the current user and fills the form from the answer.
                Net.get(true, JsonAction.ACTION_USER_INFO, this, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        // The callback moves to the UI thread before touching views; dUser is
                        // assigned here as well, so it stays null until this runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dUser = (DUser) responseObject;
                                name_edit.setText(dUser.getName());
                                nation_edit.setText(dUser.getNation());
                                edit_birthday.setText(dUser.getBirthday());
                                // Unlike the family branch, both gender buttons are set
                                // unconditionally, so a value that is neither literal leaves both
                                // unchecked.
                                sex_b.setChecked("男".equals(dUser.getSex()));
                                sex_g.setChecked("女".equals(dUser.getSex()));
                                address_edit.setText(dUser.getAddress());
                                card_edit.setText(dUser.getCard());
                                edit_start.setText(dUser.getCardStart());
                                card_office.setText(dUser.getCardOffice());
                                card_long.setChecked(dUser.isCardLong());
                                if (dUser.isCardLong()) {
                                    edit_end.setEnabled(false);
                                    edit_end.setText("");
                                } else {
                                    edit_end.setEnabled(true);
                                    edit_end.setText(dUser.getCardStop());
                                }

                                // The server copies are used as the current images, so reg() can
                                // pass them on without uploading them again.
                                // A missing copy leaves its placeholder, as a discarded picture does.
                                card_zheng_file = dUser.getCard1image();
                                if (card_zheng_file != null) {
                                    card_zheng_text.setVisibility(View.GONE);
                                    card_zheng.setImageURI(Uri.parse(card_zheng_file));
                                }
                                card_fan_file = dUser.getCard2image();
                                if (card_fan_file != null) {
                                    card_fan_text.setVisibility(View.GONE);
                                    card_fan.setImageURI(Uri.parse(card_fan_file));
                                }

                            }
                        });

                    }
                }, DUser.class, null, null);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 comes from openSysCamera; the photo is read back from BitmapUtil.path
        // plus the temImage name chosen at launch.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {//拍照
            // BitmapUtil.init() runs before its path fields are read here.
            BitmapUtil.init();
            // Luban leaves images under the 100 KB ignoreBy threshold uncompressed and writes its
            // output into BitmapUtil.path2.
            Luban.with(this)
                    .load(BitmapUtil.path + temImage)
                    .ignoreBy(100)
                    .setTargetDir(BitmapUtil.path2)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            if (imageIndex == 0) {
                                card_zheng_file = file.getAbsolutePath();
                                card_zheng_text.setVisibility(View.GONE);
                                try {
                                    // idCardZheng returns at once, and recognition and any form
                                    // update happen on its worker thread.
                                    idCardZheng();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                card_fan_file = file.getAbsolutePath();
                                card_fan_text.setVisibility(View.GONE);
                                try {
                                    idCardFan();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            ToastUtil.showMessage("图片压缩失败");
                        }
                    }).launch();
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {//相册
            // Request code 11 comes from openSysAlbum; the returned content Uri is converted to a
            // file path by RealPathFromUriUtils because Luban loads from a path here.
            BitmapUtil.init();
            Uri uri = data.getData();
            String imagePath = RealPathFromUriUtils.getRealPathFromUri(this, uri);

            Luban.with(this)
                    .load(imagePath)
                    .ignoreBy(100)
                    .setTargetDir(BitmapUtil.path2)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            if (imageIndex == 0) {
                                card_zheng_file = file.getAbsolutePath();
                                card_zheng_text.setVisibility(View.GONE);
                                try {
                                    idCardZheng();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                card_fan_file = file.getAbsolutePath();
                                card_fan_text.setVisibility(View.GONE);
                                try {
                                    idCardFan();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            ToastUtil.showMessage("图片压缩失败");
                        }
                    }).launch();
        }
    }

    /**
     * Rewrites the file in place as a JPEG under targetSize bytes when it is larger, halving width
     * and height on each pass. Example: a 4000×3000 file over the limit is first drawn at
     * 2000×1500; if that JPEG is still too big, then 1000×750, 500×375 and so on. The loop gives
     * up after 11 further passes and writes whatever the last pass produced, and files already
     * within the limit are not touched.
     */
    public void compressBmpFileToTargetSize(File bmpFile, long targetSize) {
        if (bmpFile.length() > targetSize) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // options sets no sample size, so the full image is decoded and outWidth and outHeight
            // hold its real size.
            Bitmap bitmap = BitmapFactory.decodeFile(bmpFile.getAbsolutePath(), options);
            // 先将宽高各缩小一半
            int out_width = options.outWidth / 2;
            int out_height = options.outHeight / 2;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Bitmap compressedBitmap = generateScaledBmp(bitmap, out_width, out_height, byteArrayOutputStream, 100);
            int count = 0;
            int maxErrorCount = 10;

            // size() is the length of the latest JPEG encoding, because each pass resets the
            // buffer before encoding again.
            while (byteArrayOutputStream.size() > targetSize) {
                out_width = out_width / 2;
                out_height = out_height / 2;

                byteArrayOutputStream.reset();
                // Each pass scales the previous smaller bitmap rather than the original, which
                // generateScaledBmp has already recycled.
                compressedBitmap = generateScaledBmp(compressedBitmap, out_width, out_height, byteArrayOutputStream, 100);

                count++;
                if (count > maxErrorCount) {
                    break;
                }
            }

            try {
                // The file is overwritten with only the last encoding, so the original full-size
                // picture is replaced.
                FileOutputStream fileOutputStream = new FileOutputStream(bmpFile);
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Draws bitmap stretched into a new out_width×out_height ARGB_8888 bitmap, recycles the
     * source, and appends the new bitmap's JPEG encoding at the given quality to the stream. The
     * caller must not use the source afterwards; the returned bitmap becomes the next pass's
     * source.
     */
    private Bitmap generateScaledBmp(Bitmap bitmap, int out_width, int out_height,
                                     ByteArrayOutputStream byteArrayOutputStream, int quality) {
        Bitmap compressedBitmap = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(compressedBitmap);
        // A null source rect and a destination covering the whole target scale the full image to
        // fit; the caller keeps the aspect ratio by halving both sides together.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, compressedBitmap.getWidth(), compressedBitmap.getHeight()), null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        return compressedBitmap;
    }

    /**
     * Runs front-side recognition off the UI thread: shrinks the file toward 4 MiB, sends it
     * through Idcard.idcard, parses the JSON into DIdCard and, on an accepted answer, crops around
     * the name and card-number boxes, rotates for the reported direction and fills the form. Views
     * are touched only inside runOnUiThread blocks.
     */
    private void idCardZheng() throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //压缩图片到4mb以内
                compressBmpFileToTargetSize(new File(card_zheng_file), 4 * 1024 * 1024);
                // The raw answer text is logged and parsed as it is; Gson returns null for a null
                // string, which the acceptance test treats as a rejection.
                String data = Idcard.idcard(card_zheng_file);

                Log.e("dhj", String.valueOf(data));

                final DIdCard idCard = Net.gson.fromJson(data, DIdCard.class);

                // Accept the recognition only when both risk_type and image_status are "normal"
                // and no edit_tool is reported. Anything else, a failed request or an error answer
                // included, falls to the else branch, which discards the picture.
                if (idCard != null && "normal".equals(idCard.getRisk_type()) &&
                        "normal".equals(idCard.getImage_status()) &&
                        TextUtils.isEmpty(idCard.getEdit_tool())
                ) {
                    // direction decides which box gives each edge of the crop. In case 0, left and
                    // top come from the name box and right and bottom from the far edges of the
                    // card-number box. A value outside 0 to 3 skips cropping and rotating but
                    // still fills the form.
                    switch (idCard.getDirection()) {
                        case 0:
                            int left0 = idCard.getWords_result().getName().getLocation().getLeft();
                            int top0 = idCard.getWords_result().getName().getLocation().getTop();
                            int endX0 = idCard.getWords_result().getCardno().getLocation().getLeft() + idCard.getWords_result().getCardno().getLocation().getWidth();
                            int endY0 = idCard.getWords_result().getCardno().getLocation().getTop() + idCard.getWords_result().getCardno().getLocation().getHeight();

                            int width0 = endX0 - left0;
                            int height0 = endY0 - top0;

                            //进行一些扩边
                            int xT0 = width0 / 4;
                            int yT0 = height0 / 5;

                            // Margins are a quarter of the width and a fifth of the height, with
                            // 1.2 of the side margin on the left and 0.8 on the right. Example:
                            // name at left 300, top 200 and card number at left 400, width 600,
                            // top 700, height 50 give endX 1000, endY 750, width 700, height 550,
                            // xT 175, yT 110, so the crop is x 90, y 90, 1050 by 770, ending at
                            // 1140 and 860.
                            BitmapUtil.doCrop((int) (left0 - xT0 * 1.2), top0 - yT0, width0 + xT0 * 2, height0 + yT0 * 2, card_zheng_file);

                            break;
                        // Case 1: left and bottom come from the name box, top and right from the
                        // card-number box, and the crop is then rotated by 90 degrees.
                        case 1:
                            int left1 = idCard.getWords_result().getName().getLocation().getLeft();
                            int top1 = idCard.getWords_result().getCardno().getLocation().getTop();
                            int endX1 = idCard.getWords_result().getCardno().getLocation().getLeft() + idCard.getWords_result().getCardno().getLocation().getWidth();
                            int endY1 = idCard.getWords_result().getName().getLocation().getTop() + idCard.getWords_result().getName().getLocation().getHeight();

                            int width1 = endX1 - left1;
                            int height1 = endY1 - top1;

                            //进行一些扩边
                            int xT1 = width1 / 4;
                            int yT1 = height1 / 5;

                            BitmapUtil.doCrop((int) (left1 - xT1 * 1.2), top1 - yT1, width1 + xT1 * 2, height1 + yT1 * 2, card_zheng_file);
                            BitmapUtil.doRotate(90, card_zheng_file);
                            break;
                        // Case 2 reverses case 0: the card-number box gives left and top and the
                        // name box gives right and bottom, followed by a 180-degree rotation.
                        case 2:
                            int left2 = idCard.getWords_result().getCardno().getLocation().getLeft();
                            int top2 = idCard.getWords_result().getCardno().getLocation().getTop();
                            int endX2 = idCard.getWords_result().getName().getLocation().getLeft() + idCard.getWords_result().getName().getLocation().getWidth();
                            int endY2 = idCard.getWords_result().getName().getLocation().getTop() + idCard.getWords_result().getName().getLocation().getHeight();

                            int width2 = endX2 - left2;
                            int height2 = endY2 - top2;

                            //进行一些扩边
                            int xT2 = width2 / 4;
                            int yT2 = height2 / 5;

                            BitmapUtil.doCrop((int) (left2 - xT2 * 1.2), top2 - yT2, width2 + xT2 * 2, height2 + yT2 * 2, card_zheng_file);
                            BitmapUtil.doRotate(180, card_zheng_file);
                            break;
                        // Case 3: left from the card number, top from the name, right from the
                        // name, bottom from the card number, then a 270-degree rotation.
                        case 3:
                            int left3 = idCard.getWords_result().getCardno().getLocation().getLeft();
                            int top3 = idCard.getWords_result().getName().getLocation().getTop();
                            int endX3 = idCard.getWords_result().getName().getLocation().getLeft() + idCard.getWords_result().getName().getLocation().getWidth();
                            int endY3 = idCard.getWords_result().getCardno().getLocation().getTop() + idCard.getWords_result().getCardno().getLocation().getHeight();

                            int width3 = endX3 - left3;
                            int height3 = endY3 - top3;

                            //进行一些扩边
                            int xT3 = width3 / 4;
                            int yT3 = height3 / 5;

                            BitmapUtil.doCrop((int) (left3 - xT3 * 1.2), top3 - yT3, width3 + xT3 * 2, height3 + yT3 * 2, card_zheng_file);
                            BitmapUtil.doRotate(270, card_zheng_file);
                            break;
                    }


                    // The preview reloads from card_zheng_file, the same path handed to doCrop and
                    // doRotate; each field is filled only when the answer contains it, so missing
                    // ones keep what the user typed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("dhj", card_zheng_file);
                            card_zheng.setImageURI(Uri.fromFile(new File(card_zheng_file)));
                            if (idCard.getWords_result().getName() != null) {
                                name_edit.setText(idCard.getWords_result().getName().getWords());
                            }
                            if (idCard.getWords_result().getAddress() != null) {
                                address_edit.setText(idCard.getWords_result().getAddress().getWords());
                            }
                            if (idCard.getWords_result().getBirthday() != null) {
                                edit_birthday.setText(formatBaiduDate(idCard.getWords_result().getBirthday().getWords()));
                            }
                            if (idCard.getWords_result().getCardno() != null) {
                                card_edit.setText(idCard.getWords_result().getCardno().getWords());
                            }
                            if (idCard.getWords_result().getNation() != null) {
                                nation_edit.setText(idCard.getWords_result().getNation().getWords());
                            }
                            // A recognised sex other than the two literals unchecks both buttons.
                            if (idCard.getWords_result().getSex() != null) {
                                sex_b.setChecked("男".equals(idCard.getWords_result().getSex().getWords()));
                                sex_g.setChecked("女".equals(idCard.getWords_result().getSex().getWords()));
                            }

                        }
                    });


                } else {
                    // Rejection clears the front file so reg() demands a new picture, and restores
                    // the placeholder and its hint.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMessage("请重新上传身份证照片");
                            card_zheng_file = null;
                            card_zheng.setImageResource(R.drawable.card_zheng);
                            card_zheng_text.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Back-side counterpart of idCardZheng: same shrinking, same acceptance test, then only
     * rotation by direction (1, 2, 3 give 90, 180, 270; 0 or any other value leaves the image as
     * it is) before the issuing office and validity dates are filled.
     */
    private void idCardFan() throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //压缩图片到4mb以内
                compressBmpFileToTargetSize(new File(card_fan_file), 4 * 1024 * 1024);
                String data = Idcard.idcardfan(card_fan_file);
                Log.e("dhj", String.valueOf(data));

                final DIdCard idCard = Net.gson.fromJson(data, DIdCard.class);

                // Same acceptance rule as the front side, so an error answer or null parse also
                // discards the back picture.
                if (idCard != null && "normal".equals(idCard.getRisk_type()) &&
                        "normal".equals(idCard.getImage_status()) &&
                        TextUtils.isEmpty(idCard.getEdit_tool())
                ) {
                    switch (idCard.getDirection()) {
                        case 1:
                            BitmapUtil.doRotate(90, card_fan_file);
                            break;
                        case 2:
                            BitmapUtil.doRotate(180, card_fan_file);
                            break;
                        case 3:
                            BitmapUtil.doRotate(270, card_fan_file);
                            break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            card_fan.setImageURI(Uri.fromFile(new File(card_fan_file)));
                            if (idCard.getWords_result().getCard_office() != null) {
                                card_office.setText(idCard.getWords_result().getCard_office().getWords());
                            }
                            if (idCard.getWords_result().getCardstart() != null) {
                                edit_start.setText(formatBaiduDate(idCard.getWords_result().getCardstart().getWords()));
                            }
                            // Text equal to the long-term literal checks card_long, whose listener
                            // clears and disables the end field; any other text unchecks it first,
                            // re-enabling the field before the formatted date is set.
                            if (idCard.getWords_result().getCardend() != null) {
                                String words = idCard.getWords_result().getCardend().getWords();
                                if (words.equals("长期")) {
                                    card_long.setChecked(true);
                                } else {
                                    card_long.setChecked(false);
                                    edit_end.setText(formatBaiduDate(words));
                                }
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMessage("请重新上传身份证照片");
                            // Clearing the back file makes reg() ask for the picture again.
                            card_fan_file = null;
                            card_fan.setImageResource(R.drawable.card_fan);
                            card_fan_text.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Turns a yyyyMMdd recognition date into yyyy-MM-dd; text that fails to parse is returned
     * unchanged. It is called only from runOnUiThread blocks, so the shared SimpleDateFormat
     * instances are used from one thread.
     */
    private String formatBaiduDate(String s) {
        try {
            Date date = dateFormatBaidu.parse(s);
            s = dateFormat.format(date);
        } catch (ParseException e) {

        }
        return s;
    }

    private void openSysCamera() {
        // A new timestamp name per capture keeps each photo in its own file; onActivityResult
        // reads this name back for request code 10.
        temImage = System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = new File(BitmapUtil.path, temImage);
        // EXTRA_OUTPUT tells the camera to write the full photo to that file, so the result intent
        // carries no image data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Uri.fromFile(new File(BitmapUtil.path, temImage)));
        startActivityForResult(intent, 10);
    }

    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Request code 11 brings back the picked image's content Uri as the result's data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//设置类型
        startActivityForResult(intent, 11);
    }

    @Override
    public void onClick(View v) {
        // Today's date seeds every picker; inside onDateSet the listener parameters shadow these
        // locals.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (v.getId()) {
            case R.id.reg_btn:
                reg();
                break;
            case R.id.edit_start:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, matching the deprecated java.sql.Date
                        // constructor, which counts years from 1900, hence year minus 1900; the
                        // result is written as yyyy-MM-dd.
                        edit_start.setText(dateFormat.format(new java.sql.Date(year - 1900, month, dayOfMonth)));
                    }
                }, year, month, day).show();
                break;
            case R.id.edit_end:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        edit_end.setText(dateFormat.format(new java.sql.Date(year - 1900, month, dayOfMonth)));
                    }
                }, year, month, day).show();
                break;
            case R.id.edit_birthday:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        edit_birthday.setText(dateFormat.format(new java.sql.Date(year - 1900, month, dayOfMonth)));
                    }
                }, year, month, day).show();
                break;
            // Either choice sets imageIndex to 0 for the front before launching; which 0 is the
            // camera, any other the album.
            case R.id.card_zheng: {
                String[] items = {"拍照", "相册"};
                new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imageIndex = 0;
                                if (which == 0) {//拍照
                                    openSysCamera();
                                } else {//相册
                                    openSysAlbum();
                                }

                            }
                        }).show();
            }
            break;
            // Same chooser for the back, setting imageIndex to 1.
            case R.id.card_fan: {
                String[] items = {"拍照", "相册"};
                new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imageIndex = 1;
                                if (which == 0) {//拍照
                                    openSysCamera();
                                } else {//相册
                                    openSysAlbum();
                                }

                            }
                        }).show();
            }
            break;
        }
    }

    /**
     * Middle step of the edit-mode submit chain: stores the front image reference (a server URL or
     * the upload answer's message) in the mode's model, then resolves the back image the same way
     * and hands it to editCard2. Each step runs from the previous one's callback, so they happen
     * strictly in order.
     */
    private void editCard1(String message) {
        if (isFamily) {
            dFamily.setCard1image(message);
        } else {
            dUser.setCard1image(message);
        }

        //网络图片无需重新上传
        if (card_fan_file.startsWith("http")) {
            editCard2(card_fan_file);
        } else {
            Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, new File(card_fan_file), new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    DResponse dResponse = (DResponse) responseObject;
                    // The upload answer's message is stored as the image reference.
                    editCard2(dResponse.getMessage());
                }
            }, DResponse.class, null);
        }
    }

    /**
     * Final step: stores the back image reference and opens RegActivity4 with the model under the
     * keys that mode uses, family with isFamily or user with edit.
     */
    private void editCard2(String message) {
        if (isFamily) {
            dFamily.setCard2image(message);
            Intent intent = new Intent(RegActivity3.this, RegActivity4.class);
            intent.putExtra("family", dFamily);
            intent.putExtra("isFamily", true);
            startActivity(intent);
        } else {
            dUser.setCard2image(message);
            Intent intent = new Intent(RegActivity3.this, RegActivity4.class);
            intent.putExtra("user", dUser);
            intent.putExtra("edit", true);
            startActivity(intent);
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: text fields,
     * card-number length and digits, validity dates, then both images. Edit modes copy the form
     * into dFamily or dUser and start the front-then-back chain through editCard1 and editCard2. A
     * new signup uploads both local files in nested callbacks and fills dSignup only after both
     * succeed.
     */
    private void reg() {
        final String nameStr = name_edit.getText().toString();
        final String nationStr = nation_edit.getText().toString();
        String birthdayStr = edit_birthday.getText().toString();
        final String addressStr = address_edit.getText().toString();
        final String cardStr = card_edit.getText().toString();
        final String officeStr = card_office.getText().toString();
        String startStr = edit_start.getText().toString();
        final String endStr = edit_end.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            ToastUtil.showMessage("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(nationStr)) {
            ToastUtil.showMessage("请输入民族");
            return;
        }
        if (TextUtils.isEmpty(birthdayStr)) {
            ToastUtil.showMessage("请选择出生日期");
            return;
        }
        if (TextUtils.isEmpty(addressStr)) {
            ToastUtil.showMessage("请输入住址");
            return;
        }
        if (TextUtils.isEmpty(cardStr)) {
            ToastUtil.showMessage("请输入身份证号");
            return;
        }
        if (TextUtils.isEmpty(officeStr)) {
            ToastUtil.showMessage("请输入发证机关");
            return;
        }

        // Only card numbers of 15 or 18 characters pass.
        if (cardStr.length() != 15 && cardStr.length() != 18) {
            ToastUtil.showMessage("身份证号码长度应该为15位或18位");
            return;
        }

        // Builds the part that must be all digits: the first 17 characters of an 18-character
        // number, or a 15-character number widened to 17 by inserting 19 after the sixth
        // character. Example: 123456789012345 becomes 12345619789012345.
        String str = "";
        if (cardStr.length() == 18) {
            str = cardStr.substring(0, 17);
        } else if (cardStr.length() == 15) {
            str = cardStr.substring(0, 6) + "19" + cardStr.substring(6, 15);
        }
        if (!isStrNum(str) && cardStr.length() == 15) {
            ToastUtil.showMessage("身份证15位号码都应为数字");
            return;
        }
        if (!isStrNum(str) && cardStr.length() == 18) {
            ToastUtil.showMessage("18位号码除最后一位外,都应为数字");
            return;
        }

        if (TextUtils.isEmpty(startStr)) {
            ToastUtil.showMessage("请选择身份证有效期");
            return;
        }

        // The end date is required only when the card is not long-term.
        if (!card_long.isChecked()) {
            if (TextUtils.isEmpty(endStr)) {
                ToastUtil.showMessage("请选择身份证有效期");
                return;
            }
        }

        // Images are checked last, so a missing picture is reported only once every text field
        // passes.
        if (TextUtils.isEmpty(card_zheng_file)) {
            ToastUtil.showMessage("请上传身份证图片");
            return;
        }

        if (TextUtils.isEmpty(card_fan_file)) {
            ToastUtil.showMessage("请上传身份证图片");
            return;
        }


        if (isEdit) {
            if (isFamily) {
                dFamily.setName(nameStr);
                dFamily.setNation(nationStr);
                dFamily.setBirthday(birthdayStr);
                // Gender is saved as male only when sex_b is checked; any other state saves
                // female.
                dFamily.setSex(sex_b.isChecked() ? "男" : "女");
                dFamily.setAddress(addressStr);
                dFamily.setCard(cardStr);
                dFamily.setCardStart(startStr);
                dFamily.setCardOffice(officeStr);
                dFamily.setCardLong(card_long.isChecked());
                if (!dFamily.isCardLong()) {
                    dFamily.setCardStop(endStr);
                } else {
                    // A long-term card stores an empty end date instead of keeping the old one.
                    dFamily.setCardStop("");
                }

                // A front image still equal to the prefilled server URL goes straight to
                // editCard1; a local file is uploaded first, and editCard1 receives the upload's
                // message.
                if (card_zheng_file.startsWith("http")) {
                    editCard1(card_zheng_file);
                } else {
                    Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, new File(card_zheng_file), new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            DResponse dResponse = (DResponse) responseObject;
                            editCard1(dResponse.getMessage());
                        }
                    }, DResponse.class, null);
                }

            } else {
                dUser.setName(nameStr);
                dUser.setNation(nationStr);
                dUser.setBirthday(birthdayStr);
                dUser.setSex(sex_b.isChecked() ? "男" : "女");
                dUser.setAddress(addressStr);
                dUser.setCard(cardStr);
                dUser.setCardStart(startStr);
                dUser.setCardOffice(officeStr);
                dUser.setCardLong(card_long.isChecked());
                if (!dUser.isCardLong()) {
                    dUser.setCardStop(endStr);
                } else {
                    dUser.setCardStop("");
                }
                // Same front-image handling as the family branch, writing into dUser through
                // editCard1.
                if (card_zheng_file.startsWith("http")) {
                    editCard1(card_zheng_file);
                } else {
                    Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, new File(card_zheng_file), new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            DResponse dResponse = (DResponse) responseObject;
                            editCard1(dResponse.getMessage());
                        }
                    }, DResponse.class, null);
                }
            }
        } else {
            // A new signup has no server copies, so both files are always uploaded, the back only
            // after the front succeeds.
            Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, this, new File(card_zheng_file), new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    DResponse dResponse = (DResponse) responseObject;
                    dSignup.setCard1image(dResponse.getMessage());
                    Net.upload(true, JsonAction.ACTION_UPLOAD_FILE, RegActivity3.this, new File(card_fan_file), new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            DResponse dResponse2 = (DResponse) responseObject;
                            dSignup.setCard2image(dResponse2.getMessage());
                            dSignup.setName(nameStr);
                            dSignup.setNation(nationStr);
                            // birthdayStr and startStr are read in this inner class, so they must
                            // stay effectively final even without the keyword.
                            dSignup.setBirthday(birthdayStr);
                            dSignup.setSex(sex_b.isChecked() ? "男" : "女");
                            dSignup.setAddress(addressStr);
                            dSignup.setCard(cardStr);
                            dSignup.setCardStart(startStr);
                            dSignup.setCardOffice(officeStr);
                            dSignup.setCardLong(card_long.isChecked());
                            // For a long-term card no end date is set on dSignup, leaving whatever
                            // it already held.
                            if (!dSignup.isCardLong()) {
                                dSignup.setCardStop(endStr);
                            }

                            Intent intent = new Intent(RegActivity3.this, RegActivity4.class);
                            // RegActivity4 receives the filled signup model under the signup key,
                            // without the edit flag.
                            intent.putExtra("signup", dSignup);
                            startActivity(intent);

                        }
                    }, DResponse.class, null);
                }
            }, DResponse.class, null);
        }

    }

    /**
     * True when str consists only of ASCII digits; matches() tests the whole string, and because
     * the pattern uses a star an empty string also matches.
     */
    private static boolean isStrNum(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        java.util.regex.Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
