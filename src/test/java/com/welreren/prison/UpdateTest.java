/*
 * Robolectric tests of the app update flow. When the server publishes a version code above the
 * installed one, MainActivity at start and SettingActivity on a click show a dialog titled with
 * the new version name. Accepting it at start starts DownloadService with the file link, and the
 * service hands the downloaded file to the package installer. Declining only closes the dialog in
 * settings, but closes MainActivity at start.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.SettingActivity;
import com.welreren.prison.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J9: app update, offered at start and from SettingActivity. */
public class UpdateTest extends AppTest {

    /** Waits for the update dialog of this version name. */
    private static AlertDialog updateDialog(String versionname) {
        // The latest dialog may be one shown earlier, so the wait also matches the title, built
        // from the version name the way the app writes it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ("发现新版本:" + versionname).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToInstaller() {
        loggedIn("13800000001", "secret1");
        // fileurl is the account's head picture, a file the server really serves, so the download
        // below gets real bytes. The app.apk address used in the other tests is never fetched.
        String fileurl = server.user("13800000001").get("headimage").getAsString();
        // Code 2 is above the installed one, so the version request answers with this version
        // instead of null.
        server.setVersion(2, "1.1", "修复已知问题", fileurl);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = updateDialog("1.1");
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(fileurl, start.getStringExtra("link"));
        // Robolectric only records that a service was started. The test therefore builds
        // DownloadService itself from that intent and runs one start command.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file at the install intent's path shows the download was written before the
        // installer was called.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void settingsSaysCurrentOrOffersNewer() {
        loggedIn("13800000001", "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("软件版本 1.0", ((TextView) setting.findViewById(R.id.version_text)).getText().toString());
        setting.findViewById(R.id.version).performClick();
        // Before setVersion the seeded version is not newer, so the check gives this toast and no
        // dialog.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        server.setVersion(2, "1.1", "修复已知问题", "https://api.example/files/app.apk");
        setting.findViewById(R.id.version).performClick();
        AlertDialog dialog = updateDialog("1.1");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(setting.isFinishing());
        // Declining from settings leaves SettingActivity open and starts no download service,
        // unlike declining at start.
        assertNull(shadowOf(setting).getNextStartedService());
    }

    @Test
    public void declinedOnStartClosesMain() {
        loggedIn("13800000001", "secret1");
        server.setVersion(2, "1.1", "修复已知问题", "https://api.example/files/app.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        updateDialog("1.1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
    }
}
