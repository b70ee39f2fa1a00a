package com.selratra.social.facebook;

import android.util.Log;

import com.selratra.base.framework.Cocos2dxApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Connects Lua game code to the Facebook features of the app's FacebookBean. Lua first registers a
 * function handle through a setter. An action method then posts the bean call to the app's main
 * handler after a short delay. The bean's result comes back through a callback that goes through
 * runOnResume and then runOnGLThreadDelay before the stored Lua function is called with one
 * string. The handle fields are shared static state that is read only when a result arrives, so a
 * handle must be registered for a result to reach Lua. Some action methods only post the bean call
 * and report nothing back.
 */
public class FacebookInterface {
    public static String TAG = FacebookInterface.class.getSimpleName();
    
    /**
     * These are Lua function handles, and -1 means none is held. A handle stays held after use, so
     * one registered function receives every later result of its kind until a setter replaces it.
     */
    protected static int loginCallback = -1;
    protected static int sendInvitesCallback = -1;
    protected static int getUnauthorizedFriendsCallback = -1;
    protected static int shareFeedCallback = -1;
    protected static int getRequestIdCallback = -1;
    
    /**
     * Releases the held handle through the bridge before storing the new one, so a replaced Lua
     * function is not kept. Passing -1 releases the current handle and leaves none.
     */
    public static void setLoginCallback(int callback) {
    	
    	if(loginCallback != -1) {
			   Log.d(TAG, "Release lua function loginCallback :" + loginCallback);
			 Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallback);
			 loginCallback = -1;
		}
    	
		FacebookInterface.loginCallback = callback;
	}
	
	/**
	 * The remaining setters follow the same release-then-store pattern, each for its own field.
	 */
	public static void setSendInvitesCallback(int callback) {
		if(sendInvitesCallback != -1) {
			   Log.d(TAG, "Release lua function sendInvitesCallback :" + sendInvitesCallback);
			 Cocos2dxLuaJavaBridge.releaseLuaFunction(sendInvitesCallback);
			 sendInvitesCallback = -1;
		}
		
		FacebookInterface.sendInvitesCallback = callback;
	}
	
	public static void setGetUnauthorizedFriendsCallback(int callback) {
		if(getUnauthorizedFriendsCallback != -1) {
			   Log.d(TAG, "Release lua function getUnauthorizedFriendsCallback :" + getUnauthorizedFriendsCallback);
			 Cocos2dxLuaJavaBridge.releaseLuaFunction(getUnauthorizedFriendsCallback);
			 getUnauthorizedFriendsCallback = -1;
		}
		
		FacebookInterface.getUnauthorizedFriendsCallback = callback;
	}
	
	public static void setShareFeedCallback(int callback) {
		if(shareFeedCallback != -1) {
			   Log.d(TAG, "Release lua function shareFeedCallback :" + shareFeedCallback);
			 Cocos2dxLuaJavaBridge.releaseLuaFunction(shareFeedCallback);
			 shareFeedCallback = -1;
		}
		
		FacebookInterface.shareFeedCallback = callback;
	}
	
	public static void setGetRequestIdCallback(int callback) {
		if(getRequestIdCallback != -1) {
			Log.d(TAG, "Release lua function getRequestIdCallback :" + getRequestIdCallback);
			 Cocos2dxLuaJavaBridge.releaseLuaFunction(getRequestIdCallback);
			 getRequestIdCallback = -1;
		}
		
		FacebookInterface.getRequestIdCallback = callback;
	}

		
	/**
	 * Returns at once, and the bean's login runs about 48 ms later on the main handler. The access
	 * token reaches Lua only through loginCallback. If the app has no FacebookBean, nothing is
	 * scheduled and Lua hears nothing back.
	 */
	public static void login() {
        final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    facebookBean.login(new LoginCallback() {

                        @Override
                        public void call(final String accessToken) {
                            Log.d(TAG, "LoginCallback," + Thread.currentThread().getId());
                            Cocos2dxApp context = Cocos2dxApp.getContext();
                            
                            // If the app context is gone when the result arrives, the result is
                            // dropped and never reaches Lua.
                            if(context != null) {
	                            Cocos2dxApp.getContext().runOnResume(new Runnable() {
									
									@Override
									public void run() {
										// The Lua function is called on the GL thread after a
										// further 48 ms. The handle is read at that moment, so a
										// setter called in between sends the token to the new
										// function.
										Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
				                            @Override
				                            public void run() {
				                            	Log.d(TAG, "Call lua function loginCallback " + loginCallback);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, accessToken);
											}
				                            
				                        }, 48);
									}
								});
                            }
                        }
                        
                    });
                }
            }, 48);
        }
    }
    
    /**
     * Posts logout to the main handler with the same 48 ms delay and reports nothing to Lua.
     */
    public static void logout() {
        final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	Log.d(TAG, "Facebook logout begin.");
                    facebookBean.logout();
                    Log.d(TAG, "Facebook logout end.");
                    
                }
            }, 48);
        }
    }
 
    /**
     * limit is passed to the bean unchanged as a string. The bean's result string goes to
     * getUnauthorizedFriendsCallback by the same resume-then-GL-thread route as login.
     */
    public static void getUnauthorizedFriends(final String limit) {
        final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	facebookBean.getUnauthorizedFriends(limit, new GetUnauthorizedFriendsCallback() {
						
						@Override
						public void call(final String result) {
							Cocos2dxApp context = Cocos2dxApp.getContext();
							 if(context != null) {
		                         Cocos2dxApp.getContext().runOnResume(new Runnable() {
										
										@Override
										public void run() {
											Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
									                @Override
									                public void run() {
									                	Log.d(TAG, "Call lua function getUnauthorizedFriendsCallback " + getUnauthorizedFriendsCallback + ",result=" + result);
									                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getUnauthorizedFriendsCallback, result);
									                	
													}
									                
									        }, 48);
										}
							 });
							}
}
					});
                }
            }, 48);
        }
	}
	
	/**
	 * All four strings are forwarded unchanged to the bean, and the result string reaches
	 * sendInvitesCallback by the same route.
	 */
	public static void sendInvites(final String data, final String toIds, final String title, final String message) {
	    final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	facebookBean.sendInvites(data, toIds, title, message, new SendInvitesCallback() {						
						@Override
						public void call(final String result) {
							Log.d(TAG, "SendInvitesCallback " + Thread.currentThread().getId());
							Cocos2dxApp context = Cocos2dxApp.getContext();
							 if(context != null) {
		                            Cocos2dxApp.getContext().runOnResume(new Runnable() {
										
										@Override
										public void run() {
											Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
								                @Override
								                public void run() {
								                	Log.d(TAG, "Call lua function sendInvitesCallback " + sendInvitesCallback + ",result=" + result);
								                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sendInvitesCallback, result);
								                	
												}
								                
								        }, 48);	
										}
							 });
							}
						}
					});
                }
            }, 48);
        }
	}
	
	/**
	 * feedParams is forwarded to the bean as one string, and the result string goes to
	 * shareFeedCallback by the same route.
	 */
	public static void shareFeed(final String feedParams) {
	    final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	   facebookBean.shareFeed(feedParams,new ShareFeedCallback(){

						@Override
						public void call(final String result) {
							Log.d(TAG, "ShareFeedCallback " + Thread.currentThread().getId());
							Cocos2dxApp context = Cocos2dxApp.getContext();
							if(context != null) {
                              Cocos2dxApp.getContext().runOnResume(new Runnable() {
									
									@Override
									public void run() {
										Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
				                            @Override
				                            public void run() {
				                            	Log.d(TAG, "Call lua function shareFeedResultCallback " + shareFeedCallback + ",result=" + result);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareFeedCallback, result);
											}
				                            
				                        }, 48);
									}
							  });
							}
						}
                	   
                   });
                }
            }, 48);
        }
	}
	
	/**
	 * Uses the same route as the others, except that the GL-thread step waits 50 ms instead of 48
	 * and the call into Lua is not logged.
	 */
	public static void getRequestId() {
	    final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	   facebookBean.getRequestId(new GetRequestIdCallback(){

						@Override
						public void call(final String result) {
							Log.d(TAG, "GetRequestIdCallback " + Thread.currentThread().getId());
						    Cocos2dxApp context = Cocos2dxApp.getContext();
						    
						    if(context != null) {
	                            Cocos2dxApp.getContext().runOnResume(new Runnable() {
										
										@Override
										public void run() {
											Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
				                                @Override
				                                public void run() {
				                                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getRequestIdCallback, result);
				                                	
				                                }
				                                
				                            }, 50);                                    
										}
							       });
						    }
						}
                	   
                   });
                }
            }, 48);
        }
	}
	
	/**
	 * Uses a 50 ms main-handler delay and has no callback, so Lua gets no confirmation of the
	 * deletion.
	 */
	public static void deleteRequestId(final String requestId) {
	    final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	Log.d(TAG, "facebookBean deleteRequestId begin");
                    facebookBean.deleteRequestId(requestId);
                }
            }, 50);
        }
    }
    
    /**
     * Hands msg to the bean on the main handler after 48 ms, and no result is returned to Lua.
     */
    public static void sendMessengerMsg(final String msg) {
    	final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
        if (facebookBean != null) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	Log.d(TAG, "Facebook sendMessengerMsg begin.");
                    facebookBean.sendMessengerMsg(msg);
                    Log.d(TAG, "Facebook sendMessengerMsg end.");
                    
                }
            }, 48);
        }
    }

	/**
	 * Forwards a purchase record to the bean on the main handler. numItems and price are ints, and
	 * contentType, paymentId and currency pass through unchanged as strings.
	 */
	public static void logPurchasedEvent(final int numItems,
			final String contentType, final String paymentId, final String currency, final int price) {
		final FacebookBean facebookBean = Cocos2dxApp.getContext().getFacebookBean();
		if (facebookBean != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Facebook logPurchasedEvent begin.");
					facebookBean.logPurchasedEvent(numItems, contentType, paymentId, currency, price);
					Log.d(TAG, "Facebook logPurchasedEvent end.");
					
				}
			}, 48);
		}
	}
    
   /**
    * Each callback interface carries one string back from the bean: an access token for login, and
    * a result string for the others.
    */
   public static interface LoginCallback {
        public void call(String accessToken);
    }
    
    public static interface GetUnauthorizedFriendsCallback {
        public void call(String result);
    }
    
    public static interface SendInvitesCallback {
		public void call(String result);
	}
    
    public static interface ShareFeedCallback {
		public void call(String result);
	}
    
    public static interface GetRequestIdCallback {
		public void call(String result);
	}
}
