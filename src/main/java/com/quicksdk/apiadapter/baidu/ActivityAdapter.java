package com.quicksdk.apiadapter.baidu;

/**
 * Holds the channel's log tag.
 */
public class ActivityAdapter {

    /**
     * One shared tag lets this channel's log lines be filtered together.
     */
    public static final String TAG = "channel.baidu";
}
