// Replacement for the host framework com.quicksdk (not served): the logged-in player.
package com.quicksdk.entity;

public class UserInfo {

    private String uid;
    private String age;
    private String realName;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", age=" + age + ", realName=" + realName + "}";
    }
}
