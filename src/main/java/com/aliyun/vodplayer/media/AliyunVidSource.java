/*
 * Plain mutable holder for a vid-based source: the vid, its quality, the acId, acKey and stsToken
 * values, authInfo, domain, domainRegion and a flag for forcing the quality.
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSource {

    /**
     * There is no constructor or builder here, so each field stays null until its setter is
     * called. Getters return whatever was last set, without any checks.
     */
    private String vid;
    private String quality;
    private String acId;
    private String stsToken;
    private String acKey;
    private String authInfo;
    private String domain;
    /**
     * Read back through isFourceQuality; false until setFourceQuality is called.
     */
    private boolean fourceQuality;
    private String domainRegion;

    public String getAcId() {
        return acId;
    }

    public String getAcKey() {
        return acKey;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getDomain() {
        return domain;
    }

    public String getDomainRegion() {
        return domainRegion;
    }

    public String getQuality() {
        return quality;
    }

    public String getStsToken() {
        return stsToken;
    }

    public String getVid() {
        return vid;
    }

    public boolean isFourceQuality() {
        return fourceQuality;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public void setAcKey(String acKey) {
        this.acKey = acKey;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomainRegion(String domainRegion) {
        this.domainRegion = domainRegion;
    }

    public void setFourceQuality(boolean fourceQuality) {
        this.fourceQuality = fourceQuality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setStsToken(String stsToken) {
        this.stsToken = stsToken;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
