/*
 * Holds the privacy-policy fields as plain mutable state, with getters and setters; the version
 * number and the URLs are read back through the getters.
 */
package com.prisania.dpchinapipl.data;

/**
 * The privacy-policy data that the service sends.
 */
public class DPChinaPIPLData {
    private String region;
    private String privacyPolicyUrl;
    /**
     * Stays 0 until setVersion is called; every String field stays null until it is set.
     */
    private int version;
    private String urlGlobal;
    private String urlThirdPartySdkList;
    private String urlUserProfileList;
    private String urlAutoRenewAgreement;

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrlGlobal() {
        return urlGlobal;
    }

    public void setUrlGlobal(String urlGlobal) {
        this.urlGlobal = urlGlobal;
    }

    /**
     * The three URL fields below have getters here but no setters, so they keep whatever value
     * they were given outside these accessors, or null.
     */
    public String getUrlThirdPartySdkList() {
        return urlThirdPartySdkList;
    }

    public String getUrlUserProfileList() {
        return urlUserProfileList;
    }

    public String getUrlAutoRenewAgreement() {
        return urlAutoRenewAgreement;
    }
}
