// Stand-in for the channel's game SDK (sign-in, real-name and billing services, not rebuilt): its init setting.
package com.baidu.gamesdk;

public class BDGameSDKSetting {

    public enum Domain {
        RELEASE
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    private int appId;
    private String appKey;
    private Domain domain;
    private Orientation orientation;

    public void setAppID(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "appId=" + appId + ", appKey=" + appKey + ", domain=" + domain + ", orientation=" + orientation;
    }
}
