/*
 * Shows one video entry for a Photo in a list. getCount is fixed at one, and getView inflates the
 * row once, caches it, and binds the Photo's thumbnail path and video path into a UingVideoPlayer.
 * setData swaps the Photo and triggers a rebind through notifyDataSetChanged. The public fields
 * vPath and videoPath keep the paths that were bound last. A private helper builds recorder
 * settings and starts recording from the host activity.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.bumptech.glide.Glide;
import com.torritor.enjoy.model.Photo;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.widget.UingVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;

public class VideoAddAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private BaseActivity context;
	private Photo mData;
	/**
	 * Caches the inflated row by position, so later getView calls reuse the same view and its
	 * player instead of using convertView. Because getCount is one, it holds at most one entry.
	 */
	private HashMap<Integer, View> lmap;
	public String vPath,videoPath;
	@SuppressLint("UseSparseArrays")
	public VideoAddAdapter(BaseActivity context,Photo data) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		mData = data;
		lmap = new HashMap<Integer, View>();
		
	}
	public Photo getData(){
		return mData;
	}
	
	@Override
	public int getCount() {
		// The count stays at one even when mData is null; in that case the row is inflated but no
		// paths are bound.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mData;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(Photo data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder=new Holder();
		
		// The convertView supplied by the list is ignored. The cached view for this position is
		// reused, so the same player instance is bound again on every refresh.
		if (lmap.get(position) == null) {
			view = inflater.inflate(R.layout.item_add_video, parent, false);
			holder.video=(UingVideoPlayer) view.findViewById(R.id.video);
			view.setTag(holder);
			lmap.put(position, view);
		} else {
			view = lmap.get(position);
			holder = (Holder) view.getTag();
		}
		// Binding runs on every getView call, so setData or notifyThis re-run setBaseActivity,
		// reload the thumbnail and call setUp with the current paths.
		if(mData!=null){
			vPath = mData.getPath();
			videoPath = mData.getVideoPath();
			holder.video.setBaseActivity(context, true, vPath, videoPath, false);
			 Glide.with(context).load(mData.getPath()).into(holder.video.thumbImageView);
			 holder.video.setUp(videoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
		}
		
		return view;
	}
	
	private void startRecorderActivity() {
		 // Durations are in milliseconds. So 60*1000 caps both recording and the merged video at
		 // 60 s, and 3*1000 sets a 3 s minimum for recording, output and cropping.
		 AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                 //设置录制分辨率
                 .setResulutionMode(3)
                 //设置录制比例
                 .setRatioMode(1)
                 //设置录制模式
                 .setRecordMode(2)
                 //设置美颜强度
                 .setBeautyLevel(80)
                 .setBeautyStatus(true)
                 .setCameraType(CameraType.BACK)
                 .setFlashType(FlashType.ON)
                 //设置是否需要裁剪
                 .setNeedClip(true)
                 //拍摄视频最大时长，ms
                 .setMaxDuration(60*1000)
                 //拍摄视频最小时长，ms
                 .setMinDuration(3*1000)
                 //设置合成后的视频最小时长
                 .setMinVideoDuration(3*1000)
                 //设置合成后视频最大时长
                 .setMaxVideoDuration(60*1000)
                 //设置裁剪最小时长
                 .setMinCropDuration(3*1000)
                 //设置视频裁剪模式
                 .setCropMode(ScaleMode.PS)
                 //设置视频质量
                 .setVideQuality(VideoQuality.SSD)
                 //设置关键帧间隔
                 .setGop(5)
                 .build();

        // The recorder is launched from the BaseActivity given to the constructor, with request
        // code 111.
        AliyunVideoRecorder.startRecordForResult(context, 111, recordParam);
	}
	
	public void notifyThis() {
		notifyDataSetChanged();
	}	

	class Holder {
		private UingVideoPlayer video;
		private ImageView icon_del;
	}
}
