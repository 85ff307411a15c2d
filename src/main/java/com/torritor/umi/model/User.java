/*
 * Serializable account and profile record. Most server-side fields are read through getters, and
 * setters exist only for the fields the app changes locally: profile edits, follower count,
 * follow, block, see and the pick flag. Java serialization of a User also serializes its nested
 * Gender and Address.
 */
package com.torritor.umi.model;

import java.io.Serializable;

/**
 * Account and profile. following, block and see are as seen by the requesting user (see = I hide
 * their topics); selected is the pick flag of the mark-users list.
 */
public class User implements Serializable {
    private String id;
    private String username;
    private String nickname;
    /**
     * avatar and avatarUrl are independent fields, and only avatar has a setter, so setAvatar
     * leaves avatarUrl unchanged until the record is reloaded.
     */
    private String avatar;
    private String avatarUrl;
    /**
     * Same pairing as the avatar fields: setBackImgs does not update backImgsUrl.
     */
    private String backImgs;
    private String backImgsUrl;
    private Gender gender;
    /**
     * age and birthday are stored separately; setting one never recomputes the other, so editing
     * code must set both.
     */
    private int age;
    private String birthday;
    private String signature;
    private Address address;
    private String location;
    private String topicShowAddr;
    /**
     * Settable so a follow or unfollow can adjust the shown count locally; followingNum and
     * topicLikeNum have no setters.
     */
    private int followersNum;
    private int followingNum;
    private int topicLikeNum;
    /**
     * following, block and see each have a setter, so a screen can flip the flag after a
     * successful request without reloading the user.
     */
    private boolean following;
    private boolean block;
    private boolean see;
    /**
     * Read-only here, with no setter, so it changes only when a fresh User object replaces this
     * one.
     */
    private boolean infoCompleted;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBackImgs() {
        return backImgs;
    }

    public void setBackImgs(String backImgs) {
        this.backImgs = backImgs;
    }

    public String getBackImgsUrl() {
        return backImgsUrl;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public String getTopicShowAddr() {
        return topicShowAddr;
    }

    public int getFollowersNum() {
        return followersNum;
    }

    public void setFollowersNum(int followersNum) {
        this.followersNum = followersNum;
    }

    public int getFollowingNum() {
        return followingNum;
    }

    public int getTopicLikeNum() {
        return topicLikeNum;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * The getter is spelled isblock with a lowercase b and pairs with setBlock for the block
     * field.
     */
    public boolean isblock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isSee() {
        return see;
    }

    public void setSee(boolean see) {
        this.see = see;
    }

    public boolean isInfoCompleted() {
        return infoCompleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
