/*
 * Shows the saved works as a grid. Every file in ConstantUtil.PATH whose name ends in .mp4 becomes
 * a Picture with a 400x400 video thumbnail, its path and its name; these are held in listPictures
 * and drawn by WorksAdapter. onCreate inflates the layout and calls initView, which sets up the
 * toolbar and then calls loadValue, so loadValue runs only after mGridView is found. A tap sends
 * the item's path to PreviewActivity. A confirmed long press deletes the file and removes the same
 * index from the list the adapter shares, so the grid and the list stay aligned.
 */
package com.solvalor.videoback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalor.videoback.adapter.WorksAdapter;
import com.solvalor.videoback.bean.Picture;
import com.solvalor.videoback.utils.ConstantUtil;
import com.solvalor.videoback.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorksActivity extends Activity implements View.OnClickListener {
    GridView mGridView;

    private String video_path = ConstantUtil.PATH;
    WorksAdapter worksAdapter;
    /**
     * The same list object the adapter reads, so grid position N is listPictures index N; a
     * removal must change this list and then call notifyDataSetChanged.
     */
    private List<Picture> listPictures;

    ImageView leftIv;
    TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works);
        initView();
    }

    public void initView() {
        leftIv = findViewById(R.id.ivLeftIv);
        leftIv.setBackgroundResource(R.mipmap.icon_back);
        leftIv.setOnClickListener(this);
        titleTv = findViewById(R.id.tool_title_tv);
        titleTv.setText(R.string.myworks);
        mGridView = findViewById(R.id.gridView);
        loadValue();

    }

    private void loadValue() {
        File directory = new File(video_path);
        // Creates the works folder on first run so the listing below has a directory to read.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // listFiles returns null if the path is not a readable directory (for example when mkdirs
        // failed), and the list then stays empty.
        File[] files = directory.listFiles();
        listPictures = new ArrayList<>();
        for (int i = 0; files != null && i < files.length; i++) {
            // A Picture, thumbnail included, is built for every file, but only names ending in
            // .mp4 are added; the match is case-sensitive, so a name ending in .MP4 is left out.
            Picture picture = new Picture();
            picture.setBitmap(getVideoThumbnail(files[i].getPath(), 400, 400, MediaStore.Images.Thumbnails.MICRO_KIND));
            picture.setPath(files[i].getPath());
            picture.setName(files[i].getName());
            if (files[i].getName().endsWith(".mp4")) {
                listPictures.add(picture);
            }
        }
        worksAdapter = new WorksAdapter(listPictures, this);
        mGridView.setAdapter(worksAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //播放预览
                Intent intent = new Intent(WorksActivity.this, PreviewActivity.class);
                intent.putExtra("path", listPictures.get(position).getPath());
                // from=0 tells PreviewActivity to play the file as a video.
                intent.putExtra("from",0);
                startActivity(intent);

            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The final position lets the dialog callback act on the item that was
                // long-pressed. The file is deleted first, then the list entry is removed, then
                // the adapter redraws from the shortened list.
                new AlertDialog.Builder(WorksActivity.this).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.init().deleteFile(listPictures.get(position).getPath());
                        listPictures.remove(position);
                        worksAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消",null)
                        .setMessage("确定要删除该项吗？").show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

    }

    /**
     * Takes the platform's video frame for the given kind, then scales and centre-crops it to
     * width x height. OPTIONS_RECYCLE_INPUT recycles the intermediate frame, so only the cropped
     * bitmap is kept.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back icon is handled, and it closes this screen.
        switch (view.getId()) {
            case R.id.ivLeftIv:
                finish();
                break;
        }
    }
}
