/*
 * Opens the system camera with a fixed output file, waits for the photo, then decodes a QR code
 * from it with ZXing. A cancelled capture finishes the screen. A photo without a readable code
 * keeps the screen open so the button can take another one. The file field ties openSysCamera,
 * which names the output, to decode, which reads it back.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welreren.prison.R;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.ToastUtil;

import java.io.File;
import java.util.Collections;

/**
 * Takes a photo with the camera and reads the QR code in it. Returns RESULT_OK with the text in
 * "result"; a cancelled camera closes the screen without a result.
 */
public class ScanCodeActivity extends BaseActivity {

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        // The name is always the same, so every photo overwrites the previous one.
        file = new File(BitmapUtil.path, "scan.jpg");
        findViewById(R.id.scan_btn).setOnClickListener(v -> openSysCamera());
        // The camera opens right away. The button is there to retake the photo after a failed
        // read.
        openSysCamera();
    }

    private void openSysCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one openSysCamera uses, so any other result is ignored here.
        if (requestCode != 10) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String text = decode();
        // No result is set and the screen stays open. The user can retake the photo with the
        // button.
        if (text == null) {
            ToastUtil.showMessage("未识别到二维码,请重新拍照");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The photo is scaled down to at most about 2000 px a side before it is read.
     */
    private String decode() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Integer division: for a 4000×3000 photo the sample size is 2, giving 2000×1500.
            // Anything under 4000 px on its longest side keeps a sample size of 1. Android rounds
            // the sample size down to a power of two, so 6000 px gives 3, which is used as 2.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2000);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // TRY_HARDER spends more time searching, which helps with a skewed or small code in a
            // camera photo.
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
