/*
 * Tests feedback through CustomActivity. The first test reaches it from the home screen entry,
 * which only shows for a prison without short videos. It attaches a camera picture and checks the
 * upload byte for byte. The second opens the screen directly and checks that a description is
 * required while the picture may be left out. The submission is read back from the user's feedback
 * array on the test server.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.CustomActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** J29: feedback. */
public class FeedbackTest extends AppTest {

    private static final String PHONE = "13800000001";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is decoded when shown
    public void sendFeedbackWithPicture() throws Exception {
        mainAfterLogIn(PHONE);
        // The flag must be seen true first, so the later wait for false proves the new
        // MainActivity loaded pid 2's setting.
        waitFor(SharePreferenceUtil::getOpenSVideo);
        server.user(PHONE).addProperty("pid", "2"); // a prison without short videos: the feedback entry shows
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !SharePreferenceUtil.getOpenSVideo());
        HomeTest.home(main);
        main.findViewById(R.id.image_fankui).performClick();
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) custom.findViewById(R.id.content_text)).setText("视频时有杂音");
        custom.findViewById(R.id.head).performClick();
        // Item 0 of the picture chooser starts the camera intent checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(custom).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app passes a file Uri as EXTRA_OUTPUT; the test writes a picture there as a camera
        // app would.
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The directory of that path may not exist yet, and Files.write would fail without it.
        photo.getParentFile().mkdirs();
        try (InputStream picture = new URL(server.url() + "/files/bg1.png").openStream()) {
            Files.write(photo.toPath(), picture.readAllBytes());
        }
        // The result carries null data, so the screen has to read the picture from the path it
        // supplied.
        shadowOf(custom).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.GONE, custom.findViewById(R.id.head_text).getVisibility());

        custom.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> custom.isFinishing() && "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.user(PHONE).getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("视频时有杂音", sent.get("rcontent").getAsString());
        try (InputStream uploaded = new URL(sent.get("image").getAsString()).openStream()) {
            // The uploaded file must equal the bytes written to the photo path.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded.readAllBytes());
        }
    }

    @Test
    public void descriptionRequiredPictureOptional() {
        mainAfterLogIn(PHONE);
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
        custom.findViewById(R.id.ok_btn).performClick();
        // With an empty description nothing is sent; only the toast appears.
        waitFor(() -> "请填写问题描述".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) custom.findViewById(R.id.content_text)).setText("无法接听视频");
        custom.findViewById(R.id.ok_btn).performClick();
        waitFor(custom::isFinishing);
        JsonObject sent = server.user(PHONE).getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("无法接听视频", sent.get("rcontent").getAsString());
        // A submission without a picture stores image as an empty string, not a missing field.
        assertEquals("", sent.get("image").getAsString());
    }
}
