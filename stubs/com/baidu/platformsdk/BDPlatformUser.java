// Stand-in for the channel's sign-in SDK (not rebuilt): a logged-in account.
package com.baidu.platformsdk;

public class BDPlatformUser {

    private final String uid;
    private boolean guest;
    private final int realNameState;
    private final boolean phoneBound;

    public BDPlatformUser(String uid, boolean guest, int realNameState, boolean phoneBound) {
        this.uid = uid;
        this.guest = guest;
        this.realNameState = realNameState;
        this.phoneBound = phoneBound;
    }

    public String getUid() {
        return uid;
    }

    public boolean isGuest() {
        return guest;
    }

    void setGuest(boolean guest) {
        this.guest = guest;
    }

    public int getRealNameState() {
        return realNameState;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }
}
