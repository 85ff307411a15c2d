/*
 * Composes a post made of either photos or one video, with up to 150 characters of text, an
 * optional place, tagged users and an anonymity toggle. onCreate reads the topic type from the
 * intent, and for video it also reads the cover and path. initView then picks a photo grid adapter
 * or a video adapter; when no cover was passed it makes one from a video thumbnail, and it falls
 * back to photo mode if no thumbnail can be made. Child screens send back tagged users (request
 * 200), a place (300) and recorder output (111) through onActivityResult into the shared topic.
 * Publishing posts a TopicEvent on EventBus, moves the main screen to tab 0 and closes.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.model.Photo;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.PhotosAddAdapter;
import com.torritor.umi.adapter.VideoAddAdapter;
import com.torritor.umi.model.Address;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.TopicEvent;
import com.torritor.umi.model.TopicType;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.MyAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class NewPostActivity extends AsyncTaskActivity {
    /**
     * One Topic gathers the type, anonymity, address and tagged ids while the screen is open, and
     * is handed over whole in the TopicEvent.
     */
    private Topic topic = new Topic();
    private GridView gv_album;
    private PhotosAddAdapter photosAddAdapter;
    private ArrayList<Photo> photos;
    private ImageView title_left_btn, iv_niming;
    private EditText et;
    private TextView title_tv, tv_right_btn, tv_add, tv_niming, tv_biaoji, tv_biaoji_num;
    private TextView tv_desc_num;
    /**
     * The text watcher enforces this limit, but the toast message and the counter text write 150
     * out literally, so they must be changed along with it.
     */
    private int MAX_LENGTH = 150;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        getSwipeBackLayout().setEnableGesture(false);

        // With no extra in the intent, the screen falls back to image mode. The boxed Integer is
        // compared with equals below.
        Integer topicType = getIntent().getIntExtra("topicType", TopicType.image.getCode());

        topic.setTopicType(TopicType.getType(topicType));
        photos = new ArrayList<>();
        // Only video posts read these extras. Both may be null; a null cover makes initView build
        // one from videoPath.
        if (topicType.equals(TopicType.video.getCode())) {
            videoCover = getIntent().getStringExtra("videoCover");
            videoPath = getIntent().getStringExtra("videoPath");
        }

        initView();
    }

    public static final String LOG_TAG = "NewPost";

    private void initView() {
        gv_album = (GridView) findViewById(R.id.gv_album);
        et = (EditText) findViewById(R.id.et);
        tv_desc_num = (TextView) findViewById(R.id.tv_desc_num);

        tv_biaoji = (TextView) findViewById(R.id.tv_biaoji);
        tv_biaoji_num = (TextView) findViewById(R.id.tv_biaoji_num);
        tv_add = (TextView) findViewById(R.id.tv_add);
        title_tv = (TextView) findViewById(R.id.title_tv);
        tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);

        iv_niming = (ImageView) findViewById(R.id.iv_niming);
        tv_niming = (TextView) findViewById(R.id.tv_niming);

        tv_niming.setTextColor(getResources().getColor(R.color.gray));
        tv_niming.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xtz_icon_nm_gray, 0, 0, 0);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_tv.setText(R.string.newpost);
        tv_right_btn.setText(R.string.fabu);
        tv_right_btn.setVisibility(View.VISIBLE);
        tv_right_btn.setOnClickListener(this);

        tv_add.setOnClickListener(this);
        View l_biaoji = findViewById(R.id.l_biaoji);
        l_biaoji.setOnClickListener(this);

        iv_niming.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);
        if (topic.getTopicType().getCode().equals(TopicType.image.getCode())) {
            photosAddAdapter = new PhotosAddAdapter(this, photos);
            gv_album.setAdapter(photosAddAdapter);
        } else {
            if (videoCover != null) {
                Photo photo = new Photo(videoCover, videoPath, TopicType.video);
                videoAddAdapter = new VideoAddAdapter(this, photo);
                gv_album.setAdapter(videoAddAdapter);
            } else {
                //截图
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                // No thumbnail could be made from videoPath, so the screen warns, swaps in an
                // empty photo grid and resets the topic type to the one for code 1. clickFinish
                // later follows whichever branch that type selects.
                if (bitmap != null) {
                    videoCover = FileUtil.saveBitmap("Uing", bitmap);
                    Photo photo = new Photo(videoCover, videoPath, TopicType.video);
                    videoAddAdapter = new VideoAddAdapter(this, photo);
                    gv_album.setAdapter(videoAddAdapter);
                } else {
                    TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择正确的视频格式", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    photosAddAdapter = new PhotosAddAdapter(this, photos);
                    gv_album.setAdapter(photosAddAdapter);
                    topic.setTopicType(TopicType.getType(1));
                }
            }
        }
        // temp keeps the latest text seen in onTextChanged so afterTextChanged can measure it
        // against MAX_LENGTH.
        et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(LOG_TAG, "onTextChanged 被执行--" + "--" + "->s=" + s + "----start=" + start + "----before=" + before + "----count" + count);
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(LOG_TAG, "beforeTextChanged 被执行---->" + " s=" + s + "----start=" + start + "----after=" + after + "----count" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(LOG_TAG, "afterTextChanged 被执行--" + "--" + "->" + s);
                selectionStart = et.getSelectionStart();
                selectionEnd = et.getSelectionEnd();
                // Over the limit, this removes the excess before the cursor up to the selection
                // end, then sets the text again. setText fires this watcher again, so the length
                // check runs once more on the shortened text.
                if (temp.length() > MAX_LENGTH) {
                    TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "最多输入150个字", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    // Worked example: with a limit of 150, a paste that brings the text to 153
                    // with the cursor at 100 deletes the range 97 to 100. That removes the last
                    // three pasted characters and leaves exactly 150.
                    s.delete(selectionStart - (temp.length() - MAX_LENGTH), selectionEnd);
                    et.setText(s);
                    // setText resets the cursor, so it is moved to the end of the trimmed text.
                    et.setSelection(s.length());
                }
                // The counter updates on every change, including the re-entrant pass after
                // trimming.
                tv_desc_num.setText(s.length() + "/150");
            }
        });

        // Starts TuSdk's filter manager check. The delegate below only logs when initialisation
        // completes.
        TuSdk.checkFilterManager(mFilterManagerDelegate);
    }

    private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate() {
        @Override
        public void onFilterManagerInited(FilterManager manager) {
            Log.d(LOG_TAG, "涂图初始化完成");
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_niming:
                // Flipping the flag and then restyling both the switch icon and the label keeps
                // the look in step with topic.isAnonymous. initView applies the off styling at
                // start.
                topic.setAnonymous(!topic.isAnonymous());
                if (topic.isAnonymous()) {
                    iv_niming.setImageResource(R.drawable.btn_on);
                    tv_niming.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_niming.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xtz_icon_nm, 0, 0, 0);
                } else {
                    iv_niming.setImageResource(R.drawable.btn_off);
                    tv_niming.setTextColor(getResources().getColor(R.color.gray));
                    tv_niming.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xtz_icon_nm_gray, 0, 0, 0);
                }
                break;
            case R.id.tv_add:
                Intent locationIntent = new Intent(this, LocationActivity.class);
                // Request codes 300 and 200 match the address and tagged-user branches of
                // onActivityResult.
                startActivityForResult(locationIntent, 300);
                break;
            case R.id.l_biaoji:
                Intent intent = new Intent(this, BiaojiActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.title_left_btn:
                back();
                break;
            case R.id.tv_right_btn:
                clickFinish();
                break;
        }
    }

    private void clickFinish() {
        // Image posts need at least one photo in the adapter before anything is sent.
        if (topic.getTopicType().equals(TopicType.image)) {
            if (photosAddAdapter.getData().size() == 0) {
                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择图片", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            } else {
                // The event carries the adapter object itself along with the text. The boolean is
                // true for image posts here and false with the cover for video posts below.
                EventBus.getDefault().post(new TopicEvent(topic, photosAddAdapter, videoPath, true, et.getText().toString(), null));
                // MainActivity.instance is static. If it is not already on tab 0, the main screen
                // switches there before this screen closes.
                if (MainActivity.instance.currentindex != 0) {
                    MainActivity.instance.setTab(0);
                }
                finish();
            }
        } else {
            // Only videoPath is checked, so a video post can be sent while videoCover is still
            // null.
            if (videoPath == null) {
                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择视频", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            } else {
                EventBus.getDefault().post(new TopicEvent(topic, photosAddAdapter, videoPath, false, et.getText().toString(), videoCover));
                if (MainActivity.instance.currentindex != 0) {
                    MainActivity.instance.setTab(0);
                }
                finish();
            }
        }

    }

    private void back() {
        // A confirmation dialog: the positive button closes the screen, and the negative one has
        // an empty handler, so the dialog simply dismisses.
        new MyAlertDialog(this).builder().setMsg("你还没有发送哦~是否要退出？").setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key shows the same confirmation dialog as the title bar's back
            // button.
            new MyAlertDialog(this).builder().setMsg("你还没有发送哦~是否要退出？").setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            // the dialog decides whether to leave
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    private String videoCover;
    private String videoPath;
    private VideoAddAdapter videoAddAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning early on null data means a child screen that closes without data leaves the
        // topic and the labels unchanged, whatever the request code.
        if (data == null) {
            return;
        }
        if (requestCode == 200) {
            String markUserIds = data.getStringExtra("markUserIds");
            topic.setMarkUserIds(markUserIds);
            Log.d(LOG_TAG, "receive marked user ids:" + markUserIds);
            Integer markUserSize = data.getIntExtra("markUserSize", 0);
            tv_biaoji_num.setText(markUserSize + "");
        } else if (requestCode == 300) {
            Address address = (Address) data.getSerializableExtra("address");
            // Shows the building name when there is one and the full address text otherwise. The
            // address extra is expected whenever request 300 returns data.
            if (!StringUtils.isNullOrEmpty(address.getBuildingName())) {
                tv_add.setText("");
                tv_add.setText(address.getBuildingName());
            } else {
                tv_add.setText("");
                tv_add.setText(address.getAddress());
            }
            topic.setAddress(address);
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK && data != null) {
                int type = data.getIntExtra("result_type", 0);
                // Both result types rebuild the thumbnail, save it as the new cover and replace
                // the video in the adapter. They differ only in the extra the path is read from,
                // crop_path or output_path.
                if (type == 4001) {
                    videoPath = data.getStringExtra("crop_path");
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    videoCover = FileUtil.saveBitmap("Uing", bitmap);
                    Photo photo = new Photo(videoCover, videoPath, TopicType.video);
                    videoAddAdapter.setData(photo);
                } else if (type == 4002) {
                    videoPath = data.getStringExtra("output_path");
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    videoCover = FileUtil.saveBitmap("Uing", bitmap);
                    Photo photo = new Photo(videoCover, videoPath, TopicType.video);
                    videoAddAdapter.setData(photo);
                }
            }
        }
    }

    private void startRecorderActivity() {
        // The recorder's result returns through onActivityResult with request code 111. The same
        // minimum and maximum durations are used for recording, video length and cropping.
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResulutionMode(3)
                .setRatioMode(1)
                .setRecordMode(2)
                .setBeautyLevel(80)
                .setBeautyStatus(true)
                .setCameraType(CameraType.BACK)
                .setFlashType(FlashType.ON)
                .setNeedClip(true)
                .setMaxDuration(60000)
                .setMinDuration(3000)
                .setMinVideoDuration(3000)
                .setMaxVideoDuration(60000)
                .setMinCropDuration(3000)
                .setCropMode(ScaleMode.PS)
                .setVideQuality(VideoQuality.SSD)
                .setGop(5)
                .build();

        AliyunVideoRecorder.startRecordForResult(this, 111, recordParam);
    }
}
