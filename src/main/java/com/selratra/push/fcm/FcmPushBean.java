package com.selratra.push.fcm;

/**
 * Push module marker: FcmPushIDService takes its log tag from this class's name.
 */
public class FcmPushBean {
}
