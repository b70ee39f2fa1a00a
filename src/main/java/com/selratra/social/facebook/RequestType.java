/*
 * Holds string labels for Facebook request kinds, each equal to its field name.
 */
package com.selratra.social.facebook;

public class RequestType {
    public static String NONE = "NONE";
    
    public static String LOGIN = "LOGIN";

    public static String SEND_INVITE = "SEND_INVITE";
    
    public static String GET_REQUEST_ID = "GET_REQUEST_ID";
    
    public static String GET_UNAUTHORIZED_FRIENDS = "GET_UNAUTHORIZED_FRIENDS";
    
    public static String SHARE_FEED = "SHARE_FEED";
    
    /**
     * The private constructor means the class is used only through its static fields.
     */
    private RequestType() {

    }
}
