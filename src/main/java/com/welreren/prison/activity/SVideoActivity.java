/*
 * Lists short videos received from the server alongside videos recorded on this device, and
 * handles their recording, playing, deleting and sending. Each onResume reloads the received list
 * from the server and rebuilds the sent list from the local video provider, after marking as read,
 * and removing from the server, the sends the server reports as read. Recording asks for a name,
 * opens the recorder with request code 200 and stores the result as a local row. Unread received
 * videos go through a fee screen with request code 300 before playing. Sending processes the file
 * on a worker thread, uploads the output, then opens the send fee screen.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welreren.prison.R;
import com.welreren.prison.adapter.SVideoReceiveAdapter;
import com.welreren.prison.adapter.SVideoSendAdapter;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSVideo;
import com.welreren.prison.dto.DSVideos;
import com.welreren.prison.provider.LocalVideoProvider;
import com.welreren.prison.util.BitmapUtil;
import com.welreren.prison.util.FileUtils;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.et.imageprocess.EtImageProcess;
import com.et.imageprocess.EtImageProcessCallBack;
import com.et.imageprocess.model.ImageCallBackBean;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoOption;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoRequestOption;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoResultInfo;
import com.mingyuechunqiu.recordermanager.data.bean.RecorderOption;
import com.mingyuechunqiu.recordermanager.data.constants.RecorderManagerConstants;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerFactory;

import java.io.File;
import java.util.ArrayList;

public class SVideoActivity extends FragmentBaseActivity implements View.OnClickListener
    , SVideoReceiveAdapter.OnReceiveClickListener, SVideoSendAdapter.OnSendClickListener
{
    private ListView receiveView;
    private SVideoReceiveAdapter sVideoReceiveAdapter;
    private ListView sendView;
    private SVideoSendAdapter sVideoSendAdapter;
    private View record_btn;
    private ArrayList<DSVideo> receiveVideos = new ArrayList<>();
    private ArrayList<DSVideo> sendVideos = new ArrayList<>();
    /**
     * Name typed for the recording in progress; read when the recorder returns to label the new
     * local row.
     */
    private String temName = "";
    /**
     * Received video waiting on the fee screen; the code-300 result plays this one.
     */
    private DSVideo temPay = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svideo);
        receiveView = findViewById(R.id.receive_list);
        sVideoReceiveAdapter = new SVideoReceiveAdapter(this,receiveVideos,this);
        receiveView.setAdapter(sVideoReceiveAdapter);
        sendView = findViewById(R.id.send_list);
        sVideoSendAdapter = new SVideoSendAdapter(this,sendVideos,this);
        sendView.setAdapter(sVideoSendAdapter);
        record_btn = findViewById(R.id.record_btn);
        record_btn.setOnClickListener(this);
        // A screen recreated while the camera or the fee screen was open gets back what their
        // results are read with.
        if (savedInstanceState != null) {
            temName = savedInstanceState.getString("temName");
            temPay = (DSVideo) savedInstanceState.getSerializable("temPay");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("temName", temName);
        // temPay is stored as Serializable and cast back to DSVideo in onCreate, so DSVideo has to
        // stay serializable.
        outState.putSerializable("temPay", temPay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the recorder or the fee screen.
        // Since onActivityResult runs before onResume, a recording inserted there already shows in
        // the rebuilt list.
        updateData();
    }

    private void updateData(){
        // The result is handled on the UI thread because it updates both adapters.
        Net.get(false,JsonAction.ACTION_GET_SVIDEOS, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DSVideos dsVideos = (DSVideos) responseObject2;
                        // The received list is taken straight from the server response, replacing
                        // the previous one.
                        receiveVideos = dsVideos.getReceivelist();
                        // For each sent video the server reports as read, the local row with a
                        // matching webid gets read = 1 and a delete request removes it on the
                        // server; that response is ignored.
                        for (DSVideo v:dsVideos.getSendlist()) {
                            if(v.isRead()){
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("read",1);
                                getContentResolver().update(LocalVideoProvider.URI_CONTENT,contentValues,"webid=?",new String[]{v.getId()});
                                Net.delete(false,JsonAction.ACTION_DELETE_SVIDEO, SVideoActivity.this, new JsonCallBack() {
                                    @Override
                                    public void onSuccess(Object responseObject) {

                                    }
                                }, DResponse.class, v.getId());
                            }
                        }
                        // The sent list is rebuilt only from local rows, so server state reaches
                        // it only through the read flag updated above.
                        sendVideos = new ArrayList<>();
                        Cursor cursor = getContentResolver().query(LocalVideoProvider.URI_CONTENT,null,null,null,null);
                        while(cursor.moveToNext()){
                            DSVideo item = new DSVideo();
                            item.setName(cursor.getString(cursor.getColumnIndex("name")));
                            item.setSend(true);
                            // A row with no send_time gives an empty create time, which
                            // OnSendDelete treats as never sent.
                            item.setCreateTime(cursor.getString(cursor.getColumnIndex("send_time")));
                            item.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
                            // The local row _id, not a server id, becomes the item id;
                            // OnSendDelete and OnSend both use it.
                            item.setId("" + cursor.getLong(cursor.getColumnIndex("_id")));
                            item.setFileurl(cursor.getString(cursor.getColumnIndex("filepath")));
                            sendVideos.add(item);
                        }
                        cursor.close();
                        sVideoReceiveAdapter.setList(receiveVideos);
                        sVideoReceiveAdapter.notifyDataSetChanged();
                        sVideoSendAdapter.setList(sendVideos);
                        sVideoSendAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, DSVideos.class, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn: {
                // The name must be 1 to 20 characters; an empty or longer name shows a message and
                // the recorder is not opened.
                final EditText editText = new EditText(this);
                AlertDialog.Builder inputDialog =
                        new AlertDialog.Builder(this);
                inputDialog.setTitle("请输入视频名称").setView(editText);
                inputDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String name = editText.getText().toString();
                                    if(TextUtils.isEmpty(name)){
                                        ToastUtil.showMessage("视频名称不能为空");
                                        return;
                                    }
                                    if(name.length()>20){
                                        ToastUtil.showMessage("视频名称最多20个字符");
                                        return;
                                    }
                                    // Stored before the recorder starts, because onActivityResult
                                    // reads it when code 200 returns.
                                    temName = name;
                                    RecordVideoRequestOption option = new RecordVideoRequestOption();
                                    RecordVideoOption recordVideoOption = new RecordVideoOption();
                                    // Front camera, 180 as the maximum duration, 10 frames per
                                    // second, H.264 video in an MPEG-4 container.
                                    recordVideoOption.setCameraType(RecorderManagerConstants.CameraType.CAMERA_FRONT);
                                    recordVideoOption.setMaxDuration(180);//录像限制时间
                                    RecorderOption recorderOption = new RecorderOption();
                                    recorderOption.setFrameRate(10);
                                    recorderOption.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                                    recorderOption.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                    recordVideoOption.setRecorderOption(recorderOption);
                                    option.setRecordVideoOption(recordVideoOption);
                                    // Request code 200 routes the recording back to the first
                                    // branch of onActivityResult.
                                    RecorderManagerFactory.getRecordVideoRequest().startRecordVideo(SVideoActivity.this, 200, option);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                inputDialog.setNegativeButton("取消", null).create()
                        .show();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes go only to the superclass call at the end.
        if (resultCode == RESULT_OK && requestCode == 200) {
            RecordVideoResultInfo result = RecorderManagerFactory.getRecordVideoResultParser().parseRecordVideoResult(data);
            if (result != null) {
                // The values carry no send_time or webid, so the row lists as a local, unsent
                // video with read 0.
                ContentValues contentValues = new ContentValues();
                contentValues.put("duration",result.getDuration());
                contentValues.put("filepath",result.getFilePath());
                contentValues.put("name",temName);
                contentValues.put("read",0);
                getContentResolver().insert(LocalVideoProvider.URI_CONTENT,contentValues);
            }
        }else if(resultCode == RESULT_OK && requestCode == 300){
            // The fee screen returned OK for temPay, so the same receive request and playback as
            // the read case in OnReceivePlay follow.
            Net.delete(false,JsonAction.ACTION_RECEIVE_SVIDEO, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                }
            }, DResponse.class, temPay.getId());
            Intent intent = new Intent(this,SVideoPlayActivity.class);
            intent.putExtra("path",temPay.getFileurl());
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnReceivePlay(final DSVideo temPay) {
        if(!temPay.isRead()){
            this.temPay = temPay;
            Intent intent = new Intent(this,SVideoReceiveFeiActivity.class);
            intent.putExtra("data",temPay);
            startActivityForResult(intent,300);
        }else{
            Net.delete(false,JsonAction.ACTION_RECEIVE_SVIDEO, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                }
            }, DResponse.class, temPay.getId());
            Intent intent = new Intent(this,SVideoPlayActivity.class);
            intent.putExtra("path",temPay.getFileurl());
            startActivity(intent);
        }
    }

    @Override
    public void OnSendPlay(DSVideo dsVideo) {
        // The local file is checked first; if it is missing a message is shown and no player
        // opens.
        final File file = new File(dsVideo.getFileurl());
        if(!file.exists()){
            ToastUtil.showMessage("文件丢失");
            return;
        }
        Intent intent = new Intent(this,SVideoPlayActivity.class);
        intent.putExtra("path",dsVideo.getFileurl());
        startActivity(intent);
    }

    @Override
    public void OnSendDelete(final DSVideo dsVideo) {
        // An empty create time marks a video that was never sent, so only the local file and row
        // are removed; a sent one also has its server copy deleted.
        if(TextUtils.isEmpty(dsVideo.getCreateTime())){
            new AlertDialog.Builder(this).setMessage("此操作将彻底删除文件，是否继续？").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(dsVideo.getFileurl());
                            file.delete();
                            getContentResolver().delete(LocalVideoProvider.URI_CONTENT,"_id=?",new String[]{dsVideo.getId()});
                            updateData();
                        }
                    }).
                    setNegativeButton("取消", null).
                    show();
        }else{
            String message = "此操作将彻底删除文件，是否继续？";
            // The warning is stronger when the sent video has not been watched yet.
            if(!dsVideo.isRead()){
                message = "短视频尚未被观看，删除后，远方亲人将无法观看此视频，文件也将被彻底删除，是否确认继续？";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The webid is read before the row is deleted, since that row is where
                            // it is kept; when it is empty, no server request is made.
                            String ss = "";
                            Cursor cursor = getContentResolver().query(LocalVideoProvider.URI_CONTENT,null,"_id=?",new String[]{dsVideo.getId()},null);
                            if(cursor.moveToFirst()){
                                ss = cursor.getString(cursor.getColumnIndex("webid"));
                            }
                            cursor.close();
                            File file = new File(dsVideo.getFileurl());
                            file.delete();
                            getContentResolver().delete(LocalVideoProvider.URI_CONTENT,"_id=?",new String[]{dsVideo.getId()});
                            if(!TextUtils.isEmpty(ss)){
                                Net.delete(false,JsonAction.ACTION_DELETE_SVIDEO, SVideoActivity.this, new JsonCallBack() {
                                    @Override
                                    public void onSuccess(Object responseObject) {

                                    }
                                }, DResponse.class, ss);
                            }
                            // Reloads so the list drops the removed item.
                            updateData();
                        }
                    }).
                    setNegativeButton("取消", null).
                    show();
        }
    }

    @Override
    public void OnSend(final DSVideo dsVideo) {
        // The dialog cannot be cancelled. It is dismissed when the callback reports 1 (done) or a
        // failure (below 0), or an exception is caught.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("正在根据监狱要求，对视频文件进行处理，请勿关闭程序。");
        progressDialog.show();
        // Processing runs off the UI thread; the upload is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try{
                    FileUtils.getInstance(SVideoActivity.this).copyAssetsToSD("","");
                    String a = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                    // Output goes to a new timestamp-named mp4 under BitmapUtil.path, leaving the
                    // recorded file in place.
                    final String filename = BitmapUtil.path + System.currentTimeMillis() + ".mp4";
                    media.setDataSource(dsVideo.getFileurl());
                    // A missing metadata value makes parseInt throw, which lands in the catch
                    // below and closes the dialog with a failure message.
                    int height = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int width = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    // A black bitmap with the video's exact width and height, e.g. 1280 by 720 for
                    // a 1280x720 recording.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.parseColor("#000000"));
                    EtImageProcess etImageProcess = new EtImageProcess();
                    EtImageProcessCallBack etImageProcessCallBack = new EtImageProcessCallBack() {
                        @Override
                        public void videoProcessCallBack(int i, final String s) {
                            Log.e("dhj","i:"+ i + "----s:" + s);
                            // Only code 1 triggers the upload. A failure ends the wait with a
                            // message; other codes are only logged.
                            if(i < 0){
                                progressDialog.dismiss();
                                ToastUtil.showMessage("视频处理失败");
                            }
                            if(i == 1){
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = new File(filename);
                                        // Uploads the processed file, not the original; the
                                        // reply's message goes to the send fee screen as the file
                                        // extra, together with the local row id.
                                        Net.upload(true,JsonAction.ACTION_UPLOAD_FILE, SVideoActivity.this, file, new JsonCallBack() {
                                            @Override
                                            public void onSuccess(Object responseObject) {
                                                DResponse dr = (DResponse) responseObject;
                                                Intent intent = new Intent(SVideoActivity.this, SVideoSendFeiActivity.class);
                                                intent.putExtra("id",dsVideo.getId());
                                                intent.putExtra("file",dr.getMessage());
                                                startActivity(intent);
                                            }
                                        }, DResponse.class,null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void imageProcessCallBack(String key, ImageCallBackBean imageCallBackBean) {

                        }

                        @Override
                        public void videoProcessCallBack(String key, int i, String s) {

                        }
                    };
                    Log.e("dhj","model:" + a);
                    // Receives the original path, the new output path, the black bitmap and the
                    // external-storage root built above.
                    etImageProcess.videoProcess(dsVideo.getFileurl(),filename,bitmap,a,etImageProcessCallBack);
                }catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtil.showMessage("视频处理失败");
                }finally {
                    try {
                        // The retriever is released whether processing started or failed; an error
                        // on release is only printed.
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
