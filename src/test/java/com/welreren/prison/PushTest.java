/*
 * Checks that MainActivity's start sends the user's push flag to the server and that the flag
 * depends on the device manufacturer. The activity is started twice, once with the default
 * manufacturer and once with vivo, and the server user's push field is awaited each time.
 */
package com.welreren.prison;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welreren.prison.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

/** J33: vendor push set-up on MainActivity's start and the push flag it sends with 41. */
public class PushTest extends AppTest {

    private static final String PHONE = "13800000033";

    @Test
    public void pushFlagFollowsDeviceBrand() {
        logIn(PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.user(PHONE).has("push"));
        assertFalse(server.user(PHONE).get("push").getAsBoolean());

        // Only the manufacturer changes between the two starts.
        ShadowBuild.setManufacturer("vivo");
        // Removing the field makes the second wait depend on the new start's report.
        server.user(PHONE).remove("push");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.user(PHONE).has("push"));
        assertTrue(server.user(PHONE).get("push").getAsBoolean());
    }
}
