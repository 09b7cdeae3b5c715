/*
 * Handed to TalConstants.setAuthParams. There, getAccessId and getAccessKey are returned by
 * getAppKey and getAppSecret, which sign online requests.
 */
package com.garrora.speech.entity;

/**
 * Authorisation parameters. appId and appKey are checked by the licence; accessId and accessKey
 * sign the requests to the online assessment service.
 */
public class TalSdkParams {
    private String appId;
    private String appKey;
    private String accessId;
    private String accessKey;

    public TalSdkParams(String appId, String appKey, String accessId, String accessKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.accessId = accessId;
        this.accessKey = accessKey;
    }

    /**
     * Not read by TalConstants; only the access pair is used for signing.
     */
    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
