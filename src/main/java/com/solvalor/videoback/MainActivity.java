/*
 * Main menu screen that prepares storage and sends the user into each editing feature. onCreate
 * goes full screen, clears the picture selector's cache on a fresh start, asks for write-storage
 * access on Android 6.0 and later, creates two working directories on a background thread and then
 * binds the buttons through initView. Every button shares onClick, which either opens another
 * activity directly or opens a PictureSelector gallery. Once a file is picked, it starts
 * VideoRemarkActivity with the video path and an integer "from" code, or PicRemarkActivity with an
 * image path. A denied permission result can lead to showPermissionDialog, which links to the
 * app's system settings page.
 */
package com.solvalor.videoback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.solvalor.videoback.pictureselect.GlideEngine;
import com.solvalor.videoback.pictureselect.adapter.GridImageAdapter;
import com.solvalor.videoback.utils.ConstantUtil;
import com.solvalor.videoback.utils.FileUtils;
import com.solvalor.videoback.utils.PermissionDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private GridImageAdapter mAdapter;
    private RxPermissions rxPermissions = null;

    /**
     * Limits every video picker in onClick to one file, so each callback reads result.get(0) as
     * the only selection.
     */
    private int maxSelectNum = 1;
    private RecyclerView mRecyclerView;
    private Disposable mDisposable;
    private PictureParameterStyle mPictureParameterStyle;
    private long startTime;
    private long endTime;
    String pictype;
    String mergeVideo="";
    private ProgressDialog mProgressDialog;
    Bundle msavedInstanceState;
    private RadioGroup group1;

    LinearLayout videoBackBtn;
    LinearLayout videoCutBtn;
    LinearLayout mergeBtn;
    LinearLayout remarkBtn;
    LinearLayout remarkImgBtn;
    LinearLayout videoSpeedBtn;
    LinearLayout videoHflipBtn;
    LinearLayout videoVflipBtn;
    LinearLayout videoHcopyBtn;
    LinearLayout videoVcopyBtn;

    LinearLayout worksBtn;
    LinearLayout settingsBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window before the layout is set, so the content is laid
        // out over the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Applies the immersion-bar library's bar styling to this activity; init completes the
        // builder chain.
        ImmersionBar.with(this)
                .init();
        // The cache is cleared only when there is no saved state, that is on a fresh launch;
        // recreation after a configuration change or process restore leaves the selector's cache
        // in place.
        if (savedInstanceState == null) {
            clearCache();
        }
        // Keeps the bundle given to onCreate; null here means a fresh start, the same test that
        // gated clearCache above.
        msavedInstanceState =savedInstanceState;
        // initView's findViewById calls depend on this layout being set first; called earlier they
        // would return null and fail at setOnClickListener.
        setContentView(R.layout.activity_main);
        // Runtime permissions exist only from API 23; below that the permission is granted at
        // install, so the check is skipped. Request code 0 used here is the one
        // onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }

        // Directory creation runs off the main thread and starts whether or not write access is
        // held yet; when a grant arrives later, onRequestPermissionsResult creates the same two
        // directories again, so creation is attempted once more with access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.init().creatDirIfNotExist(ConstantUtil.PATH + "/msc");
                FileUtils.init().creatDirIfNotExist(ConstantUtil.TEMPPATH);
            }
        }).start();

        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the analytics agent after super; it is paired with the call in
        // onPause, so every resume has a matching pause report.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of the onResume call; removing either side would leave the analytics agent
        // with unbalanced resume and pause reports.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, sent from onCreate, is handled; clearCache asks with code 1, so its
        // answer matches no case and nothing runs for it here.
        switch (requestCode) {
            case 0:
                // Empty arrays mean the request was cancelled (as when clearCache's request is
                // still open), and it is treated the same as a denial.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //拒绝权限，执行一些操作，比如提示用户某些信能无法实现
                    Toast.makeText(this, "请在设置中打开应用必要权限", Toast.LENGTH_SHORT).show();

                    //判断是否拒绝并且不再提醒
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && (permissions.length < 2
                            || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[1]))) {
                        // Reached when the system would still show a rationale for write access
                        // and, if a second permission was in the request, for that one too. The
                        // request from onCreate holds one permission, so permissions.length is 1
                        // and only the first check decides. The user can still be prompted by a
                        // later request, so only a log line is printed.
                        System.out.println("no1");

                    } else {
                        // Reached when no rationale would be shown, which after a denial means the
                        // user chose not to be asked again, or a second requested permission is in
                        // that state. A new request would be refused without a prompt, so the
                        // dialog points to the settings page instead.
                        System.out.println("no2");
                        showPermissionDialog();
                    }
                } else {
                    //可以执行一些有权限后的操作
                    FileUtils.init().creatDirIfNotExist(ConstantUtil.PATH+"/msc");
                    // With the line above, creates the same two directories as the startup thread,
                    // now that write access has been granted.
                    FileUtils.init().creatDirIfNotExist(ConstantUtil.TEMPPATH);
                }
                break;
        }
    }



    /**
     * Builds a two-button dialog around the permission explanation string. The positive button,
     * labelled to postpone, only dismisses; the negative button dismisses and opens this app's
     * system details page, where the user can grant the permission by hand. Request code 200 is
     * passed to startActivityForResult.
     */
    public void showPermissionDialog() {
        PermissionDialog.Builder builder = new PermissionDialog.Builder(this);
        builder.setMessage(R.string.permission_info2);
        builder.setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("前往开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismissed before leaving, so the dialog is not still open when the user comes
                // back from the settings page.
                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts yields "package:" followed by this app's package name, the form
                // the application-details settings action uses to pick which app to show.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 200);
            }
        });
        builder.create().show();

    }



    /**
     * Binds each feature button from activity_main and points all of them at this activity's
     * onClick, which tells them apart by view id; it must run after setContentView, as onCreate
     * does.
     */
    public void initView(){
        remarkBtn = findViewById(R.id.videoremark_ll);
        remarkBtn.setOnClickListener(this);
        remarkImgBtn = findViewById(R.id.remark_img_btn);
        remarkImgBtn.setOnClickListener(this);
        videoCutBtn = findViewById(R.id.video_cut_btn);
        videoCutBtn.setOnClickListener(this);
        mergeBtn = findViewById(R.id.merge_btn);
        mergeBtn.setOnClickListener(this);
        videoSpeedBtn = findViewById(R.id.video_speed_btn);
        videoSpeedBtn.setOnClickListener(this);
        videoBackBtn = findViewById(R.id.video_back_btn);
        videoBackBtn.setOnClickListener(this);
        videoHflipBtn = findViewById(R.id.video_hflip_btn);
        videoHflipBtn.setOnClickListener(this);
        videoVflipBtn = findViewById(R.id.video_vflip_btn);
        videoVflipBtn.setOnClickListener(this);
        videoHcopyBtn = findViewById(R.id.video_hcopy_btn);
        videoHcopyBtn.setOnClickListener(this);
        videoVcopyBtn = findViewById(R.id.video_vcopy_btn);
        videoVcopyBtn.setOnClickListener(this);
        worksBtn = findViewById(R.id.works_btn);
        worksBtn.setOnClickListener(this);
        settingsBtn = findViewById(R.id.settings_btn);
        settingsBtn.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by a layout view id; the twelve ids here match the twelve buttons
        // registered in initView, so every button reaches exactly one case.
        switch (v.getId()) {
            case R.id.merge_btn:
                // Opens a video-only gallery with three columns, no camera entry and a one-file
                // limit, loading thumbnails through GlideEngine; the pick arrives in onResult. The
                // other video buttons use the same chain and differ only in the "from" value they
                // send.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                // getRealPath is preferred; when it is null, getPath is passed on
                                // instead. Both branches assume the result list holds at least one
                                // item.
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                // Merge sends "from" 8; across the video buttons the values 0 to 8
                                // each appear once, so VideoRemarkActivity gets a distinct code
                                // per button.
                                intent.putExtra("from",8);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            // Cancelling the picker does nothing and leaves the user on this
                            // screen.
                            @Override
                            public void onCancel() {
                            }
                        });
                break;

            case R.id.remark_img_btn:
                // Image variant: single-selection mode takes the place of maxSelectNum, only
                // images are listed, and the picked path goes to PicRemarkActivity under "picPath"
                // with no "from" code.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .imageSpanCount(3)
                        .isCamera(false)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                // Same preference as the video buttons: the real path if present,
                                // otherwise getPath.
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, PicRemarkActivity.class);
                                intent.putExtra("picPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.settings_btn:
                // Settings, like works below, opens directly with no picker and no extras.
                Intent settingsIntent = new Intent(this,SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.video_back_btn:
                // Same picker chain as merge; the chosen video is sent with "from" 2.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",2);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.video_cut_btn:
                // Same picker chain; sends "from" 1.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",1);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;

            case R.id.video_hcopy_btn:
                // Same picker chain; sends "from" 6.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",6);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.video_hflip_btn:
                // Same picker chain; sends "from" 4.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",4);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.video_speed_btn:
                // Same picker chain; sends "from" 3.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",3);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.video_vcopy_btn:
                // Same picker chain; sends "from" 7.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",7);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.video_vflip_btn:
                // Same picker chain; sends "from" 5.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",5);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;


            case R.id.videoremark_ll:
                // Same picker chain; this is the only button that sends "from" 0.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageSpanCount(3)
                        .isCamera(false)
                        .maxSelectNum(maxSelectNum)

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {

                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path;
                                if (result.get(0).getRealPath() != null) {
                                    path = result.get(0).getRealPath();
                                } else {
                                    path = result.get(0).getPath();
                                }
                                Intent intent = new Intent(MainActivity.this, VideoRemarkActivity.class);
                                intent.putExtra("from",0);
                                intent.putExtra("videoPath",path);
                                startActivity(intent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;

            case R.id.works_btn:
                Intent worksIntent = new Intent(this,WorksActivity.class);
                startActivity(worksIntent);
                break;
        }

    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The library's checkSelfPermission gives a boolean here. When write access is held, the
        // selector's cache directories are deleted; otherwise access is requested under code 1 and
        // the cache stays until a later fresh launch that finds the permission granted.
        if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

}
