/*
 * Builds an MP4 slideshow from images the user picks, showing each picture for a number of seconds
 * typed into a text field. On start the gallery picker opens at once and fills a four-column grid
 * adapter, which is also the list that is saved and restored across recreation. The grid is kept
 * in step with deletions made in the picture preview by a broadcast receiver. Pressing the merge
 * button does several steps in order: it checks the input, writes the images as a numbered JPEG
 * sequence into a temp folder and runs an ffmpeg command through RxFFmpeg. On success it clears
 * the temp folder, registers the video and opens PreviewActivity.
 */
package com.solvalor.videoback;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.broadcast.BroadcastManager;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.solvalor.videoback.pictureselect.FullyGridLayoutManager;
import com.solvalor.videoback.pictureselect.GlideEngine;
import com.solvalor.videoback.pictureselect.adapter.GridImageAdapter;
import com.solvalor.videoback.utils.ConstantUtil;
import com.solvalor.videoback.utils.FileUtils;
import com.solvalor.videoback.utils.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MergeActivity extends Activity implements View.OnClickListener {
    ImageView leftIv;
    TextView titleTv;
    private RecyclerView mRecyclerView;
    private GridImageAdapter mAdapter;
    private PictureParameterStyle mPictureParameterStyle;
    /**
     * Caps both the grid adapter (set in onCreate) and the picker opened from the add tile, so
     * neither holds more than 50 images.
     */
    private int maxSelectNum = 50;
    private Button mergeBtn;
    /**
     * Output name made from the current time in milliseconds, such as 1700000000000.mp4;
     * runFFmpegRxJava sets it again on every merge.
     */
    String newFileName;
    private ProgressDialog mProgressDialog;
    /**
     * Set by openProgressDialog and read by showDialog to measure how long a merge took before it
     * failed.
     */
    private long startTime;
    private long endTime;
    EditText timeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        // initView opens the picker right away, and its result callback uses mAdapter; that field
        // is assigned a few lines below, before the picker can return a result.
        initView();
        mRecyclerView = findViewById(R.id.recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // Converts 8dp to pixels for the gaps between the four columns; the false argument leaves
        // out spacing on the outer edges.
        int spacingInPixels = ScreenUtils.dip2px(this, 8);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, false));
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        // Restores the list that onSaveInstanceState stored under "selectorList", so a rotation
        // keeps the chosen images.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelableArrayList("selectorList") != null) {
                mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
            }
        }
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping a tile previews it by media type. The position indexes straight into the
        // adapter's list, which is only read when the list is not empty.
        mAdapter.setOnItemClickListener((position, v) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                int mediaType = PictureMimeType.getMimeType(media.getMimeType());
                switch (mediaType) {
                    case PictureConfig.TYPE_VIDEO:
                        // 预览视频
                        PictureSelector.create(MergeActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(mPictureParameterStyle)
                                .externalPictureVideo(media.getPath());
                        break;
                    case PictureConfig.TYPE_AUDIO:
                        // 预览音频
                        PictureSelector.create(MergeActivity.this)
                                .externalPictureAudio(media.getPath().startsWith("content://") ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        // 预览图片
                        PictureSelector.create(MergeActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(mPictureParameterStyle)
                                .setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT)
                                .isNotPreviewDownload(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                        break;
                }
            }
        });
        // Listens for the picture library's "delete in preview" event; onDestroy unregisters the
        // same receiver with the same action.
        BroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
    }

    /**
     * 清理缓存 注意：需要系统sd卡权限
     */
    private void clearCache() {
        // Request code 1 sent here is handled in onRequestPermissionsResult, which clears only the
        // image cache once write access is granted.
        if (PermissionChecker
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * 删除部分关闭预览的图片
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.luck.picture.lib.action.delete_preview_position":
                    // 预览图片删除事件
                    int position = intent.getExtras().getInt("position");
                    // Skips a position past the current end, so a stale index from the preview
                    // cannot remove the wrong tile or throw.
                    if (position < mAdapter.getData().size()) {
                        mAdapter.remove(position);
                        mAdapter.notifyItemRemoved(position);
                    }
                    break;
            }
        }
    };

    /**
     * 动态权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Each grant result is handled on its own: a grant clears the image cache, a
                // denial shows a toast, so several results can do both.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage());
                    } else {
                        Toast.makeText(this,
                                getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // The current grid list is passed in as already selected, so the picker opens with
            // those images checked. Its result then replaces the whole list rather than adding to
            // it.
            PictureSelector.create(MergeActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxSelectNum)
                    .isCamera(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMedia(mAdapter.getData())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> list) {
                            mAdapter.setList(list);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list only when it has items; with an empty grid no key is written, and
        // onCreate then restores nothing.
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            outState.putParcelableArrayList("selectorList",
                    (ArrayList<? extends Parcelable>) mAdapter.getData());
        }
    }

    public void initView() {
        leftIv = findViewById(R.id.ivLeftIv);
        leftIv.setBackgroundResource(R.mipmap.icon_back);
        leftIv.setOnClickListener(this);
        titleTv = findViewById(R.id.tool_title_tv);
        titleTv.setText(R.string.pic_merge);

        mergeBtn = findViewById(R.id.merge_btn);
        mergeBtn.setOnClickListener(this);
        timeEt = findViewById(R.id.time_et);
        // Opens the picker as soon as the screen is built, with 3 columns and no camera tile;
        // cancelling leaves the grid empty.
        PictureSelector.create(MergeActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .isCamera(false)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }


    /**
     * Full path of the video being produced, kept in a field so the ffmpeg callbacks can open,
     * register or delete it.
     */
    String mergeVideo="";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeftIv:
                finish();
                break;
            case R.id.merge_btn:
                // 转换视频
                List<LocalMedia> selectList = mAdapter.getData();
                // The time has to be a positive number: digits with at most one point, not all zeros.
                if (!timeEt.getText().toString().matches("\\d*\\.?\\d*") || !timeEt.getText().toString().matches(".*[1-9].*")) {
                    Toast.makeText(this, "请设置播放时间", Toast.LENGTH_SHORT).show();

                    return;

                }
                // The time field is checked before the list, so an empty grid with a bad time only
                // reports the time.
                if (selectList == null || selectList.size() < 1) {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();

                    return;
                }
                openProgressDialog();

                // Images left by a failed or cancelled merge would otherwise join this one.
                FileUtils.init().delAllFile(ConstantUtil.TEMPPATH);
                // Each image is written as img<i>.jpg using its list index, because the ffmpeg
                // input pattern img%d.jpg reads a numbered sequence starting at 0. A ".jpg" file is
                // copied and any other picture is converted, so the numbering has no gap.
                for (int i = 0; i < selectList.size(); i++) {
                    // The real file path is used when the library supplies one; otherwise it falls
                    // back to getPath().
                    if (selectList.get(i).getRealPath() != null) {
                        if (!selectList.get(i).getRealPath().contains(".jpg")) {
                            FileUtils.init().convertToJpg(selectList.get(i).getRealPath(), ConstantUtil.TEMPPATH + "/img" + i + ".jpg");
                        } else {
                            FileUtils.init().copyFile(selectList.get(i).getRealPath(), ConstantUtil.TEMPPATH + "/img" + i + ".jpg");
                        }
                    } else {
                        if (!selectList.get(i).getPath().contains(".jpg")) {
                            FileUtils.init().convertToJpg(selectList.get(i).getPath(), ConstantUtil.TEMPPATH + "/img" + i + ".jpg");
                        } else {
                                FileUtils.init().copyFile(selectList.get(i).getPath(), ConstantUtil.TEMPPATH + "/img" + i + ".jpg");
                        }
                    }
                }
                try {
                    // Pauses the calling thread for 500 ms after the images are written and before
                    // ffmpeg is started. An interrupt only prints its stack trace and the merge
                    // goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Turns seconds per image into frames per second for the input rate. For example,
                // 2 seconds per image gives 1 / 2 = 0.5 fps, and 0.25 gives 4 fps.
                float time =  1f / Float.parseFloat(timeEt.getText().toString());
                runFFmpegRxJava(time);
                break;

        }
    }

    /**
     * Builds and runs the ffmpeg command; t is the input frame rate, so each image lasts 1 / t
     * seconds.
     */
    private void runFFmpegRxJava(float t) {
        newFileName = System.currentTimeMillis() + ".mp4";
        StringBuilder builder = new StringBuilder();
        // For 3 images at t = 0.5 the command is: ffmpeg -f image2 -r 0.5 -i TEMP/img%d.jpg
        // -vcodec libx264 -r 30 OUT.mp4. That reads the sequence at 0.5 fps and encodes H.264 at
        // 30 fps, giving about 6 seconds of video.
        builder.append("ffmpeg")
                .append(" ")
                .append("-f image2")
                .append(" ")
                .append("-r " + t)
                .append(" ")
                .append("-i")
                .append(" ")
                .append(ConstantUtil.TEMPPATH+"/img%d.jpg")
                .append(" ")
                .append("-vcodec libx264")
                .append(" ")
                .append("-r " + 30)
                .append(" ")
                .append(ConstantUtil.PATH +"/msc/" + newFileName);
        // Splitting on single spaces turns the string into the argument array RxFFmpeg expects;
        // each option and value becomes its own element.
        String[] commands = builder.toString().split(" ");
        mergeVideo = ConstantUtil.PATH + "/msc/" + newFileName;
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {


                    @Override
                    public void onFinish() {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        // The numbered JPEGs are removed only on success; after an error they stay
                        // until the next merge clears the folder first.
                        FileUtils.init().delAllFile(ConstantUtil.TEMPPATH);
                        File f = new File(mergeVideo);
                        try {
                            // Registers the new video with the media database; any exception is
                            // swallowed, so the preview screen still opens.
                            FileUtils.updateFileFromDatabase(MergeActivity.this, f);
                        }catch (Exception e){
                        }
                        Intent intent = new Intent(MergeActivity.this, PreviewActivity.class);
                        // A "from" of 0 marks a merged video; PicRemarkActivity sends 1 for an
                        // edited picture.
                        intent.putExtra("from",0);
                        intent.putExtra("path", mergeVideo);
                        startActivity(intent);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (mProgressDialog != null) {
                            mProgressDialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        // A cancelled run deletes the partial output; the temp images are left for
                        // the next merge to clear.
                        FileUtils.init().deleteFile(mergeVideo);
                    }

                    @Override
                    public void onError(String message) {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        // On failure, a dialog shows the message together with the time taken
                        // since openProgressDialog.
                        showDialog("出错了，请您再次尝试");
                    }
                });

    }

    private void openProgressDialog() {
        // Nanosecond start mark; showDialog subtracts it from its own reading.
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(MergeActivity.this, "正在合成视频");
    }
    private void showDialog(String hintText) {
        endTime = System.nanoTime();
        // The nanosecond gap is divided by 1000 to get microseconds: a 2.5 s run is 2,500,000,000
        // ns, which becomes 2,500,000 µs.
        Utils.showDialog(this, hintText, Utils.convertUsToTime((endTime - startTime) / 1000,false));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
    }

}
