/*
 * Serializable model for one media item: an id, an image path, an optional video path, a topic
 * type and two cached bitmaps. Both bitmap fields are transient, so they are absent after
 * deserialization and must be set again, while the other fields are serialized with the object.
 */
package com.torritor.enjoy.model;

import android.graphics.Bitmap;

import com.torritor.umi.model.TopicType;

import java.io.Serializable;

public class Photo implements Serializable{
	public Photo()
	{
		
	}
	/**
	 * Leaves the id and both bitmaps null; the id is assigned later through setId.
	 */
	public Photo(String path,String videoPath,TopicType topicType)
	{
		this.path=path;
		this.videoPath=videoPath;
		this.topicType=topicType;
	}
	public Bitmap getMaxBitmap() {
		return maxBitmap;
	}
	public void setMaxBitmap(Bitmap maxBitmap) {
		this.maxBitmap = maxBitmap;
	}
	private static final long serialVersionUID = 1L;
	private Integer id; 
	private TopicType topicType;
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	private String path; 
	private String videoPath;
	/**
	 * Bitmap does not implement Serializable, which is why these fields are excluded from
	 * serialization.
	 */
	private transient Bitmap bitmap;
	private transient Bitmap maxBitmap;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public TopicType getTopicType() {
		return topicType;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public void setTopicType(TopicType topicType) {
		this.topicType = topicType;
	}
	
}
