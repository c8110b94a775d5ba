/*
 * Static helpers that talk to the app server through xUtils HttpUtils by joining the server base
 * URL with an API path. requestWithTokenRetry checks each 200 response for TOKEN_EXPIRED or
 * TOKEN_NOT_FOUND; for those it goes through requestNewToken and fetchNewToken, which sign in
 * again with the phone number and password from PrefsHelper, store the new token and user id, and
 * replay the original request once through requestData. login makes the same sign-in request
 * directly. Any non-200 status or null body calls neither listener, and the JSON helpers return 0
 * or null when a field is absent.
 */
package com.zallavia.client.network;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DeviceInfo;
import com.zallavia.client.utils.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AccountService {
    /**
     * Of these codes, this class itself reads only TOKEN_NOT_FOUND, TOKEN_EXPIRED and
     * CODE_SUCCESS, all in requestWithTokenRetry.
     */
    public static final int CODE_2005 = 2005;
    public static final int CODE_2006 = 2006;
    public static final int CODE_2007 = 2007;
    public static final int CODE_2008 = 2008;
    public static final int CODE_2009 = 2009;
    public static final int CODE_2010 = 2010;
    public static final int CODE_2011 = 2011;
    public static final int CODE_2012 = 2012;
    public static final int TOKEN_NOT_FOUND = 2003;
    public static final int TOKEN_EXPIRED = 2004;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2021 = 2021;
    public static final int CODE_2022 = 2022;
    public static final int CODE_2014 = 2014;
    public static final int CODE_2015 = 2015;
    public static final int CODE_2013 = 2013;
    public static final int CODE_2001 = 2001;
    public static final int CODE_SUCCESS = 2000;
    public static final int CODE_3002 = 3002;
    public static final int CODE_3001 = 3001;
    public static final int CODE_3003 = 3003;
    public static final int CODE_3012 = 3012;
    public static final int CODE_3013 = 3013;
    public static final int CODE_3014 = 3014;
    public static final int CODE_3004 = 3004;
    public static final int CODE_3005 = 3005;
    public static final int CODE_3015 = 3015;
    public static final int CODE_3016 = 3016;
    public static final int CODE_3017 = 3017;
    public static final int CODE_3018 = 3018;
    public static final int CODE_3019 = 3019;
    public static final int CODE_3020 = 3020;
    public static final int CODE_3021 = 3021;
    public static final int CODE_3030 = 3030;
    public static final int CODE_3031 = 3031;
    /**
     * Returned by getErrorMessage and getSdCardPath when there is no value.
     */
    protected final static String NULL_TEXT = null;
    public boolean enabled = true;

    /**
     * Calls successListener for any HTTP 200 response with a non-null body, without looking at
     * error_code, and errorListener with the library's message on failure; any other status calls
     * neither listener.
     */
    public static void requestData(final HttpRequest.HttpMethod httpMethod, com.lidroid.xutils.http.RequestParams serverParams, String api, final SuccessListener successListener, final ErrorListener errorListener) {
        String url = ApiInfo.getInstance().getServerurl() + api;
        HttpUtils httpClient = new HttpUtils();
        httpClient.send(httpMethod, url, serverParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {

                if (response.statusCode == 200) {
                    String result = response.result;

                    if (result != null) {
                        successListener.onSuccess(response);
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException httpException, String s) {
                errorListener.onFaile(s);
            }
        });
    }

    /**
     * For a 200 response, error_code TOKEN_EXPIRED or TOKEN_NOT_FOUND starts a renewal, and every
     * other value reaches successListener, so callers must check error codes themselves. For
     * example, {"error_code":2004} goes to requestNewToken, while {"list":[...]} yields code 0 and
     * goes to onSuccess.
     */
    public static void requestWithTokenRetry(final HttpRequest.HttpMethod httpMethod, final com.lidroid.xutils.http.RequestParams serverParams, final String api, final SuccessListener successListener, final ErrorListener errorListener, final Context context) {
        String url = ApiInfo.getInstance().getServerurl() + api;
        final HttpUtils httpClient = new HttpUtils();
        // The lock is held around the call to send, not around the callbacks that HttpUtils runs
        // when the response arrives.
        synchronized (context) {
            httpClient.send(httpMethod, url, serverParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                    if (response.statusCode == 200) {
                        String result = response.result;
                        if (result != null) {
                            if (getErrorCode(result) == TOKEN_EXPIRED) {
                                Log.d("MSG", "token失效重新获取" + getErrorCode(result));
                                // The replay after renewal goes through requestData, so a token
                                // error in the replayed response reaches successListener instead
                                // of starting a second renewal.
                                requestNewToken(httpMethod, serverParams, api, successListener, errorListener, context);
                            } else if (getErrorCode(result) == TOKEN_NOT_FOUND) {
                                Log.d("MSG", "token not found" + getErrorCode(result));
                                requestNewToken(httpMethod, serverParams, api, successListener, errorListener, context);
                            } else if (getErrorCode(result) == CODE_SUCCESS) successListener.onSuccess(response);
                            else {
                                Log.i("MSGNET", "token有效");
                                successListener.onSuccess(response);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException httpException, String s) {
                    errorListener.onFaile(s);
                }
            });
        }

    }

    /**
     * The first three parameters describe the token request itself; mMethod, mServer and mApi
     * describe the original request that is replayed afterwards.
     */
    private static void fetchNewToken(final HttpRequest.HttpMethod httpMethod, com.lidroid.xutils.http.RequestParams serverParams, String api, final Context context, final HttpRequest.HttpMethod mMethod, final com.lidroid.xutils.http.RequestParams mServer, final String mApi, final SuccessListener successListener, final ErrorListener errorListener) {
        String url = ApiInfo.getInstance().getServerurl() + api;
        HttpUtils httpClient = new HttpUtils();
        httpClient.send(httpMethod, url, serverParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {

                if (response.statusCode == 200) {
                    String result = response.result;

                    if (result != null) {
                        String access_token;
                        String user_id;

                        try {
                            JSONObject jsobj = new JSONObject(result);
                            // opt returns null for a missing key, which is then stored as null; a
                            // non-string value makes the cast throw ClassCastException, which the
                            // catch below turns into an errorListener call.
                            access_token = (String) jsobj.opt("access_token");
                            user_id = (String) jsobj.opt("user_id");
                            PrefsHelper.putString2(context, "User_Id", user_id);
                            Log.d("MSGNET", "成功获取新的token.......");

                            PrefsHelper.saveToken(context, access_token);
                            // The caller's params object is changed in place, so the replayed
                            // request carries the new token.
                            mServer.addBodyParameter("token", access_token);
                            Log.d("MSGNET", "重新获取接口数据");

                            requestData(mMethod, mServer, mApi, successListener, errorListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorListener.onFaile(e.toString());
                        }
                    }
                }
            }


            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException httpException, String s) {
                System.out.println("错误提示:" + s);
                httpException.printStackTrace();
                errorListener.onFaile(s);
            }
        });

    }

    /**
     * Signs mobile, password, the fixed version and the timestamp, then adds those fields again,
     * together with an unsigned device_id, as plain body fields.
     */
    private static void requestNewToken(HttpRequest.HttpMethod httpMethod, final com.lidroid.xutils.http.RequestParams serverParams, final String api, final SuccessListener successListener, final ErrorListener errorListener, final Context context) {
        ApiInfo apiInfo = ApiInfo.getInstance();
        String currentTime = SignUtil.currentTimestamp();
        String[] params = {"mobile", PrefsHelper.getPhoneNumber(context),
                "password", PrefsHelper.getPassword(context),
                "version", "3.1.2",
                "timestamp", currentTime};
        RequestParams paramsHelper = new RequestParams(params);
        String[] propropara = {"mobile", PrefsHelper.getPhoneNumber(context),
                "password", PrefsHelper.getPassword(context),
                "version", "3.1.2",
                "device_id", new DeviceInfo().getDeviceId(context)
        };
        paramsHelper.addParams(propropara);
        Log.d("MSG", "PassWord" + PrefsHelper.getPhoneNumber(context));
        com.lidroid.xutils.http.RequestParams mParams = paramsHelper.getParams();
        Log.i("MSGNET", "获取新token..............");
        fetchNewToken(HttpRequest.HttpMethod.POST, mParams, apiInfo.getACCESSTOKEN(), context, httpMethod, serverParams, api, successListener, errorListener);

    }

    /**
     * Sends the same sign-in request as requestNewToken and stores the returned token and user id.
     * A failure, a non-200 status, a null body or a parse error is only printed, and
     * successListener, which may be null, is then not called.
     */
    public static void login(final Activity activity, final SuccessListener successListener) {
        ApiInfo apiInfo = ApiInfo.getInstance();
        String url = apiInfo.getServerurl() + apiInfo.getACCESSTOKEN();
        HttpUtils httpClient = new HttpUtils();
        String currentTime = SignUtil.currentTimestamp();
        String[] params = {"mobile", PrefsHelper.getPhoneNumber(activity),
                "password", PrefsHelper.getPassword(activity),
                "version", "3.1.2",
                "timestamp", currentTime};
        RequestParams paramsHelper = new RequestParams(params);
        String[] propropara = {"mobile", PrefsHelper.getPhoneNumber(activity),
                "password", PrefsHelper.getPassword(activity),
                "version", "3.1.2",
                "device_id", new DeviceInfo().getDeviceId(activity)
        };
        paramsHelper.addParams(propropara);
        com.lidroid.xutils.http.RequestParams mParams = paramsHelper.getParams();
        httpClient.send(HttpRequest.HttpMethod.POST, url, mParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                if (response.statusCode == 200) {
                    String result = response.result;
                    if (result != null) {
                        String access_token;
                        String user_id;

                        try {
                            JSONObject jsobj = new JSONObject(result);
                            access_token = (String) jsobj.opt("access_token");
                            user_id = (String) jsobj.opt("user_id");
                            PrefsHelper.putString2(activity, "User_Id", user_id);
                            PrefsHelper.saveToken(activity, access_token);
                            if (successListener != null) successListener.onSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException httpException, String s) {
                httpException.printStackTrace();
            }
        });
    }

    /**
     * Returns 0 for a null body, invalid JSON or a missing error_code. optInt also converts a
     * numeric string, so "2004" gives 2004.
     */
    public static int getErrorCode(String result) {
        if (result != null) {
            try {
                JSONObject jsobj = new JSONObject(result);
                if (jsobj.has("error_code")) return jsobj.optInt("error_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the error field as a string, or null when it is absent or the body is not JSON.
     */
    public static String getErrorMessage(String result) {
        if (result != null) {
            try {
                JSONObject jsobj = new JSONObject(result);
                if (jsobj.has("error")) return jsobj.optString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return NULL_TEXT;
    }

    /**
     * A missing key, a non-numeric value and invalid JSON all give 0, the same as a real 0.
     */
    public static int getJsonInt(String result, String key) {
        if (result != null) {
            try {
                JSONObject jsobj = new JSONObject(result);
                return jsobj.optInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static String getSdCardPath() {
        // The external storage path is returned only while storage is mounted; otherwise the
        // result is null.
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (exist) {sdDir = Environment.getExternalStorageDirectory();}
        return sdDir == null ? NULL_TEXT : sdDir.toString();

    }

    /**
     * Signs only user_id and the timestamp, then adds user_id, the access token and the push
     * agent's registration id as plain fields. Sending through requestWithTokenRetry means an
     * expired token is renewed before the upload is replayed.
     */
    public static void uploadDeviceToken(final Activity mContext, final String token, final String user_id) {
        ApiInfo apiInfo = ApiInfo.getInstance();
        Log.i("MSG", "setdevice_id");
        String[] params = {"user_id", user_id, "timestamp", SignUtil.currentTimestamp()};
        String deviceTokenString = PushAgent.getInstance(mContext).getRegistrationId();
        Log.d("MSG", "deviceTokenString" + deviceTokenString);
        RequestParams paramsHelper = new RequestParams(params);
        String[] tokens = {"user_id", user_id, "token", token, "device_token", deviceTokenString};
        paramsHelper.addParams(tokens);
        com.lidroid.xutils.http.RequestParams sParams = paramsHelper.getParams();
        requestWithTokenRetry(HttpRequest.HttpMethod.POST, sParams, apiInfo.setDEVICETOKEN(), response -> onUploadSuccess(mContext, response), error -> onUploadFailure(mContext, error), mContext);
    }

    /**
     * Success and failure both close the activity with the same transition; a non-200 response
     * calls neither handler, and the activity then stays open.
     */
    private static void onUploadFailure(Activity mContext, String error) {
        if (mContext != null && !mContext.isDestroyed()) {
            mContext.finish();
            mContext.overridePendingTransition(R.anim.push_left_out, R.anim.push_out);
        }
    }

    private static void onUploadSuccess(Activity mContext, com.lidroid.xutils.http.ResponseInfo response) {
        Log.d("MSG", "onSuccess" + response.result);
        if (mContext != null && !mContext.isDestroyed()) {
            mContext.finish();
            mContext.overridePendingTransition(R.anim.push_left_out, R.anim.push_out);
        }
    }

    static class CounterHolder {
        public static int count;
    }

    public interface ProgressListener { void onProgress(long progress, long total, boolean done);}

    public interface DoneListener { void onDone();}

    /**
     * Receives either the library's failure message or, from a token renewal, the exception text.
     */
    public interface ErrorListener { void onFaile(String message);}

    /**
     * response.result holds the response body as a String.
     */
    public interface SuccessListener { void onSuccess(com.lidroid.xutils.http.ResponseInfo response);}
}
