/*
 * Sets up process-wide services once when the app starts: preferences, the WeChat API handle, the
 * Fresco image pipeline and a relaxed VM policy, in that order. It also listens for IM text
 * messages for the whole life of the process. Room messages open AvChatActivity. Hang-up messages
 * are recorded in HANGUPIDs and broadcast inside the app. The two synchronized sets are shared
 * state that the IM callback and the call screen both read and write, so they are wrapped to allow
 * access from more than one thread.
 */
package com.welreren.prison;

import android.app.Application;
import android.content.Intent;
import android.os.StrictMode;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welreren.prison.activity.AvChatActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null only if it is called before the Application is
     * created.
     */
    private static MyApplication instance;

    /**
     * Created once in onCreate and reused by every screen that sends a WeChat request, for example
     * AddTimeActivity's payment request.
     */
    public static IWXAPI wxapi;

    /**
     * Room messages whose call screen was already opened, so a polled message opens it only once.
     */
    public static Set<String> USEMESSAGEs = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Room ids that were hung up; AvChatActivity closes at once for these.
     */
    public static Set<String> HANGUPIDs = Collections.synchronizedSet(new HashSet<String>());

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialized first so that the code that runs later during startup can already use
        // preferences.
        SharePreferenceUtil.init(this);

        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxapi.registerApp("YOUR_WX_APP_ID");

        // Java-only image pipeline: no native libraries are loaded.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Must run before any SimpleDraweeView is inflated, which is why it is done in the
        // Application rather than in a screen.
        Fresco.initialize(this, config, null, false);

        // The camera intents and the installer get file:// uris, which API 24+ rejects under the
        // default VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // IM messages while the app runs: a room message ("_"-separated, room in field 4) opens the
        // call screen as MainActivity's poll does; "hangup_..." for a room ends its call.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                String[] fields = text.split("_");
                // For "hangup_a_b_c_d" the room id is "d". It is added to HANGUPIDs before the
                // broadcast, so a call screen that starts later still sees it. setPackage keeps
                // the broadcast inside this app.
                if ("hangup".equals(fields[0])) {
                    HANGUPIDs.add(fields[4]);
                    sendBroadcast(new Intent("com.welreren.hangup").setPackage(getPackageName()).putExtra("data", fields[4]));
                } else if (!AvChatActivity.isRunning && !USEMESSAGEs.contains(text)) {
                    // This is reached only when no call screen is running and this exact text has
                    // not opened one before. The whole message text goes along as "data".
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                    // Application context, not from an Activity.
                    Intent intent = new Intent(MyApplication.this, AvChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("data", text);
                    startActivity(intent);
                }
            }
        });
    }
}
