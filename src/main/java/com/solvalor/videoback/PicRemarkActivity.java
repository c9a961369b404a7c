/*
 * Removes a rectangular mark from one picture using ffmpeg's delogo filter and saves the result as
 * a new JPEG. The picture path comes in as the "picPath" extra. Glide shows the picture and writes
 * its pixel size into static fields of CropView. The rectangle itself is read from CropView's
 * static left, top, width and height when the button is pressed. On success the JPEG is added to
 * the media store, a scan is requested, and PreviewActivity opens with "from" set to 1.
 */
package com.solvalor.videoback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solvalor.videoback.cardview.CropView;
import com.solvalor.videoback.utils.ConstantUtil;
import com.solvalor.videoback.utils.FileUtils;
import com.solvalor.videoback.utils.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.Date;

public class PicRemarkActivity extends Activity implements View.OnClickListener {
    private Button remarkPicBtn;
    ImageView leftIv;
    ImageView picIv;
    TextView titleTv;
    private CropView mCropView;
    private ProgressDialog mProgressDialog;
    private long startTime;
    private long endTime;
    /**
     * Source picture path from the starting intent; it feeds both the Glide load and the ffmpeg
     * input.
     */
    String mPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_remark);
        // Makes sure the base output folder exists before any ffmpeg run writes under it.
        FileUtils.init().creatDirIfNotExist(ConstantUtil.PATH);
        mPicPath = getIntent().getStringExtra("picPath");
        initView();
    }

    public void initView() {
        leftIv = findViewById(R.id.ivLeftIv);
        leftIv.setBackgroundResource(R.mipmap.icon_back);
        leftIv.setOnClickListener(this);
        titleTv = findViewById(R.id.tool_title_tv);
        titleTv.setText(R.string.pic_remark);
        remarkPicBtn = findViewById(R.id.remark_pic_btn);
        remarkPicBtn.setOnClickListener(this);
        picIv = findViewById(R.id.pic_iv);
        Glide.with(this)
                .asBitmap()
                .load(mPicPath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        picIv.setImageBitmap(resource);
                        // Stores the decoded bitmap size in CropView's shared static fields, so
                        // they hold the size of the last picture loaded.
                        CropView.mImgWidth = resource.getWidth();
                        CropView.mImgHeight = resource.getHeight();
                    }

                });
        mCropView = findViewById(R.id.crop_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeftIv:
                finish();
                break;
            case R.id.remark_pic_btn:
                openProgressDialog();
                // Moves the rectangle at least one pixel in from the top and left edges, and the
                // call below shrinks width and height by one. For example, left -3, top 0, width
                // 200 and height 100 become x=1, y=1, w=199, h=99.
                if (CropView.left <= 0) {
                    CropView.left = 1;
                }
                if (CropView.top <= 0) {
                    CropView.top = 1;
                }

                remark(CropView.left,CropView.top,CropView.width-1,CropView.height-1);
                break;

        }
    }

    String newFileName;
    String markPic = "";

    @SuppressLint("WrongConstant")
    private void remark(float x,float y,float w,float h) {
        // A name based on milliseconds keeps outputs distinct; markPic holds the output JPEG's path.
        newFileName =  System.currentTimeMillis() + ".jpg";
        markPic = ConstantUtil.PATH + "/msc/" +newFileName;
        StringBuilder builder = new StringBuilder();
        builder
                .append("ffmpeg")
                .append(" ")
                .append("-i")
                .append(" ")
                .append(mPicPath)
                .append(" ")
                .append("-vf delogo=" + "x="+x+":y="+y+":w="+w+":h="+h+":show=0")
                .append(" ")
                .append(markPic);
        // The command is split on single spaces, keeping picPath and the output path whole.
        String[] commands = Utils.splitCommand(builder.toString(), mPicPath, markPic);

        // Runs the command through RxFFmpeg; the callbacks below close the progress dialog in
        // every outcome before doing their own work.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {

                    @Override
                    public void onFinish() {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        // Adds the new JPEG to the external images table with its path and current
                        // time, then requests a media scan of the same file. Any failure is
                        // printed and skipped.
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.DATA, markPic);
                            App.getsInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Uri fromFile = Uri.fromFile(new File(markPic));
                            // 通知媒体库扫描新文件
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile);
                            sendBroadcast(intent);
                            Toast.makeText(PicRemarkActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The preview opens whether or not the media-store step worked, passing
                        // the output path and a "from" of 1.
                        Intent intent = new Intent(PicRemarkActivity.this, PreviewActivity.class);
                        intent.putExtra("from",1);
                        intent.putExtra("path", markPic);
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
                        // A cancelled run deletes whatever part of the output JPEG was written.
                        FileUtils.init().deleteFile(markPic);
                    }

                    @Override
                    public void onError(String message) {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                        showDialog("出错了，请您再次尝试");
                    }
                });
    }

    private void openProgressDialog() {
        startTime = System.nanoTime();
        mProgressDialog = Utils.openProgressDialog(PicRemarkActivity.this, "正在去水印");
    }
    private void showDialog(String hintText) {
        endTime = System.nanoTime();
        // Elapsed time is converted from nanoseconds to microseconds, as in MergeActivity, before
        // it is formatted for the error dialog.
        Utils.showDialog(this, hintText, Utils.convertUsToTime((endTime - startTime) / 1000,false));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
