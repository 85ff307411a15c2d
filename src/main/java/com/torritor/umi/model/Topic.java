/*
 * Serializable model of a posted image or video topic, with its author, address, counts,
 * coordinates and comments. Several getters derive their result instead of returning a field.
 * getTopicType reduces any code to image or video, and getPhotos builds and caches Photo objects
 * from the ids in content. getVideoUrl picks the first .mp4 entry from playUrls, and
 * getDisplayAddress falls back through the address fields to the author's display address.
 * getPhotos and getVideoUrl both depend on getTopicType, so topicType needs to be set first.
 */
package com.torritor.umi.model;

import com.torritor.enjoy.model.Photo;
import com.torritor.umi.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable {
    private Long id;
    TopicType topicType;
    private int clickNum;
    String cover;
    String content;
    long creationTime;
    String description;
    boolean burnTopic;
    private String aliveTime;
    boolean anonymous;
    String markUserIds;
    boolean fenshao = false;

    public void setBurnableCommentsNum(int burnableCommentsNum) {
        this.burnableCommentsNum = burnableCommentsNum;
    }

    int burnableCommentsNum;
    Long commentsNum;
    private Long likeNum;
    private ArrayList<Photo> photos;
    private String playUrls;
    public ArrayList<Comment> comments;
    private boolean liked;
    Address address;
    User user;
    double lat;
    double lng;
    double distance;

    public boolean isFenshao() {
        return fenshao;
    }

    public void setFenshao(boolean fenshao) {
        this.fenshao = fenshao;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TopicType getTopicType() {

        // Any code other than image's maps to video, so an unrecognized code is treated as video;
        // topicType must be non-null here.
        return topicType.getCode().equals(TopicType.image.getCode()) ? TopicType.image : TopicType.video;
    }

    public void setTopicType(TopicType topicType) {
        this.topicType = topicType;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isBurnTopic() {
        return burnTopic;
    }

    public void setBurnTopic(boolean burnTopic) {
        this.burnTopic = burnTopic;
    }

    public String getAliveTime() {
        return aliveTime;
    }

    public void setAliveTime(String aliveTime) {
        this.aliveTime = aliveTime;
    }

    public int getBurnableCommentsNum() {
        return burnableCommentsNum;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getMarkUserIds() {
        return markUserIds;
    }

    public void setMarkUserIds(String markUserIds) {
        this.markUserIds = markUserIds;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public ArrayList<Photo> getPhotos() {
        // When the resolved type's code is 2, the method returns null without looking at the
        // photos field, even if setPhotos stored a list.
        if (getTopicType().getCode()== 2) {
            return null;
        }

        // photo URLs are built lazily from the comma-separated ids in content
        if (photos == null && content != null) {
            // The list is built once and cached, so later changes to content are not reflected
            // unless photos is reset. Each URL joins a fixed prefix, the topic id and one photo
            // id. For example, id 7 with content "a,b" gives two photos ending in "7-a" and "7-b".
            photos = new ArrayList<Photo>();
            String[] photoIds = content.split(",");
            for (String photoId : photoIds) {
                photos.add(new Photo("http://photo-storage.example/" + id + "-" + photoId,  null,topicType));
            }
        }
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public String getVideoUrl() {
        // Image topics never yield a video URL. Otherwise the first comma-separated playUrls entry
        // ending in ".mp4" is returned: "a.m3u8,b.mp4" yields "b.mp4". The result is null when no
        // entry matches or playUrls is null.
        if (getTopicType().equals(TopicType.image)) {
            return null;
        } else if (getPlayUrls() != null) {
            String[] urls = getPlayUrls().split(",");
            for (String url : urls) {
                if (url.endsWith(".mp4")) {
                    return url;
                }
            }

        }
        return null;
    }


    public ArrayList<Comment> getComments() {

        // Returns a shallow copy, so callers can reorder or extend it without changing this
        // topic's list; the Comment objects themselves are shared.
        return comments != null ? (ArrayList<Comment>) comments.clone() : null;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Unlike getComments, these append straight to the stored list, so comments must already be
     * non-null, for example set through setComments.
     */
    public void addComments(ArrayList<Comment> comments) {
        this.comments.addAll(comments);
    }

    public void addComment(Comment comment) {
        this.comments.add(comment);
    }

    public Long getCommentsNum() {
        return commentsNum;
    }

    public void setCommentsNum(Long commentsNum) {
        this.commentsNum = commentsNum;
    }

    public Long getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Long likeNum) {
        this.likeNum = likeNum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Compares the author's id with the id of MyApplication's current user; both user objects must
     * be non-null.
     */
    public boolean isOwner() {
        return getUser().getId().equals(MyApplication.getCurrentUser().getId());
    }

    public String getFireCount() {
        return "0";
    }

    public String getPlayUrls() {
        return playUrls;
    }

    public void setPlayUrls(String playUrls) {
        this.playUrls = playUrls;
    }

    /**
     * Prefers the address's building name, then its address text, then an empty string. With no
     * address at all, the author's getTopicShowAddr value is used instead.
     */
    public String getDisplayAddress() {
        Address address = getAddress();
        if (address != null) {
            String displayAddress = address.getBuildingName();
            if (displayAddress == null) {
                displayAddress = address.getAddress();
                if (displayAddress == null) {
                    displayAddress = "";
                }
            }
            return displayAddress;
        } else {
            return getUser().getTopicShowAddr();
        }
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
