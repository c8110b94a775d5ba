/*
 * Sends HTTP requests with xUtils to the server URL from ApiInfo plus an action path, and hands
 * each reply to caller-supplied success and failure callbacks. getDataFromServer is the plain
 * path. getDataFromServerTwice also reads the JSON error_code. On token expiry, or on a
 * login-required reply while in the canEnterBuyticket state, it calls the public getAccess_token.
 * That method logs in with the stored phone number and password, saves the new token and user id
 * in Config, and resends the original request once through getDataFromServer. getErrorCode pulls
 * error_code out of a reply, and the constants name the codes the server sends.
 */
package com.zallavia.client.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvabex.client.utils.CommonUtils;
import com.zalvabex.client.utils.Devicehelper;
import com.zalvabex.client.utils.ToastUtils;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.httpprams.BaseRequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The codes below are matched against the value getErrorCode reads from a reply's error_code
 * field. When no code can be read, getErrorCode returns 0, which matches none of them.
 */
public class NetUtils {
	/** 签名错误 **/
	public static final int SIGN_FAILED = 2000;
	/** 参数有误 **/
	public static final int PARAM_ERROR = 2001;
	/** 非法请求：提交的token多处对应 **/
	public static final int MULTI_DEVICES = 2002;
	/** 请重新登录 **/
	public static final int NEED_LOGIN = 2003;
	/** Token已过期 **/
	public static final int TOKEN_EXPIRED = 2004;
	/**
	 * 注册达到次数上限
	 * **/
	public static final int DEVICE_REGISTERED_TOO_MUCH = 2005;
	/**
	 * 同一手机号码重新发送验证码的时间间隔过短
	 */
	public static final int CODE_RESEND_SEC = 2006;
	/**
	 * 同一设备register接口调用次数超过限制
	 */
	public static final int CODE_ONE_DAY_FREQ = 2007;
	/**
	 * 同一IMEI号码注册的次数超过限制
	 */
	public static final int CODE_ONE_DAY_IMEI_COUNT = 2008;
	/**
	 * 权限不足
	 */
	public static final int PERMISSION_DENIED = 2009;
	/**
	 * 余额为负
	 */
	public static final int ACCOUNT_NAGATIVE = 2010;
	/**
	 * 余额不足
	 */
	public static final int NOT_SUFFICIENT_FUNDS = 2011;
	/**
	 * 时间间隔太短
	 */
	public static final int TIME_INTERVAL_TOO_SHORT = 2012;
	/**
	 * 不能购买自己的票
	 */
	public static final int CANNOT_BUY_BY_SELF = 2013;
	/**
	 * 事务会话过期
	 */
	public static final int EVENT_SESSION_EXPIRE = 2014;
	/**
	 * 无效的验证码
	 */
	public static final int VERIFYCODE_ERROR = 2015;
	/**
	 * 手机号码未注册
	 */
	public static final int UNREGISTERED = 3001;
	/**
	 * 密码不正确
	 */
	public static final int PASSWORD_ERROR = 3002;
	/**
	 * 用户已被锁定
	 */
	public static final int USER_LOCKED = 3003;
	/**
	 * 手机号码已被注册
	 */
	public static final int REGISTERED = 3004;
	/**
	 * 超出地址个数限制
	 */
	public static final int ADDRESS_COUNT_LIMIT = 3005;
	 /**
	 * 不能被分单
	 */
	public static final int CANNOT_SPLIT = 3012;
	/**
	 * 不能单独出票
	 */
	public static final int CANNOT_LEAVE_SINGLE = 3013;
	/**
	 * 数量不足
	 */
	public static final int QUANTITY_NOT_ENOUGH = 3014;
	/**
	 * 这种票种不能出票
	 */
	public static final int TICKET_INVALID = 3015;
	/**
	 * 无效的优惠券
	 */
	public static final int COUPON_INVALID = 3016;
	/**
	 * 优惠券限定平台
	 */
	public static final int COUPON_PLATFORM_LIMIT = 3017;
	/**
	 * 优惠券限定城市
	 */
	public static final int COUPON_CITY_LIMIT = 3018;
	/**
	 * 优惠券限定票种
	 */
	public static final int COUPON_CATE_LIMIT = 3019;
	/**
	 * 订单超时
	 */
	public static final int ORDER_TIMEOUT = 3020;
	/**
	 * 不能删除
	 */
	public static final int CANNOT_DEL = 3021;
	/**
	 * 提交订单的验证码无效
	 */
	public static final int CODE_INVALID = 3030;
	/**
	 * 操作失败,如重复提交
	 */
	public static final int FAILD = 3031;
	protected static final String Object = null;
	
	/**
	 * A reply whose status is not 200 reaches neither callback; only transport errors reach
	 * failureHander. A new HttpUtils is made for each call, and the callbacks run when xUtils
	 * delivers the reply, after this method has returned.
	 */
	public static void getDataFromServer(HttpRequest.HttpMethod method,RequestParams prams,final String action,final onSuccessHandler successHandler,final onFailureHander failureHander){
		ApiInfo jniApiInfo=ApiInfo.getInstance();
		String url=jniApiInfo.getServerurl()+action;
		HttpUtils utils =new HttpUtils();
		
			utils.send(method, url, prams, new RequestCallBack<String>() {
	              
	     
	            @Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.statusCode==200) {
						successHandler.onSuccess(responseInfo);
					}	
				}
	    
	            @Override
				public void onFailure(HttpException error, String msg) {
	            	failureHander.onFaile(msg);
	            	Log.i("MSG", "fault"+msg);
				}
			});
	}

	/***
	 * @param method
	 * @param prams
	 * @param action
	 * @param successHandler
	 * @param failureHander
	 * @param mActivity
	 * 发送请求并检测响应的错误码：
	 * 1、若返回2004（token过期），则重新获取token后再次发送请求；
	 * 2、若返回2003（需要登录），登录状态为canEnterBuyticket时重新获取token后再次发送请求，否则提示重新登录；
	 * 3、其余情况交给successHandler处理。
	 */

	public static void getDataFromServerTwice(HttpRequest.HttpMethod method,RequestParams prams,final String action,final onSuccessHandler successHandler,final onFailureHander failureHander,final Context mActivity){
		ApiInfo jniApiInfo=ApiInfo.getInstance();
		// The method and params are held in finals so the callback can pass them to
		// getAccess_token for the resend.
		final RequestParams mprams=prams;
		String url=jniApiInfo.getServerurl()+action;
		final HttpRequest.HttpMethod mMethod=method;
		HttpUtils utils =new HttpUtils();
		// The lock on the context is held only while send is called; the reply callback runs
		// later, outside it.
		synchronized (mActivity) {
			Log.i("MSG", "当前执行"+mActivity.getClass().getName());
		utils.send(method, url, prams, new RequestCallBack<String>() {
			         @Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo.statusCode==200) {
									String result= responseInfo.result;
									// getErrorCode parses the body again for each branch test.
									// Example: error_code 2004 goes to the refresh path, so
									// successHandler is called only for the resent request. 2003
									// refreshes only when LoginState is canEnterBuyticket;
									// otherwise a toast is shown and neither callback runs. 2000
									// and every other code, including 0 for a body without
									// error_code, go straight to successHandler.
									if (getErrorCode(result)==NetUtils.TOKEN_EXPIRED) {
										Log.i("MSGNET", "token失效"+getErrorCode(result));
										//如果token过期，去请求Token，再执行刚才需要执行的请求
										getAccess_token(mMethod, mprams, action, successHandler, failureHander,mActivity);
									}else if (getErrorCode(result)==NetUtils.NEED_LOGIN) {
										//登录过期
										String currentStateString=Config.getString(mActivity, "LoginState");
										if (currentStateString!=null) {
											if (currentStateString.equals("canEnterBuyticket")) {
												//可以进入
												getAccess_token(mMethod, mprams, action, successHandler, failureHander,mActivity);
											}else {
												ToastUtils.showToast(mActivity, "请重新登录");
											}
										}else {
											ToastUtils.showToast(mActivity, "请重新登录");
										}
										
									}else if (getErrorCode(result)==NetUtils.SIGN_FAILED) {
										//签名错误
										successHandler.onSuccess(responseInfo);
									}else {
										Log.i("MSGNET", "token有效");
										successHandler.onSuccess(responseInfo);
									}
								}
							}
							@Override
						public void onFailure(HttpException error, String msg) {
							failureHander.onFaile(msg);
							}
						});
		     }
		}
	/*************下面两个方法用于重新获取token*************/
    /**
     * 核心方法，获取Token
     */
     private static void getAccess_token(HttpRequest.HttpMethod method,RequestParams prams,final String action,final Context mAcitvityfinal,final HttpRequest.HttpMethod methodOuter,final RequestParams pramsOuter,final String actionOuter,final onSuccessHandler successHandler,final onFailureHander failureHander){
    	// The parameters without Outer describe the token request; the Outer ones and the handlers
    	// describe the original request that is resent.
    	ApiInfo jniApiInfo=ApiInfo.getInstance();
 		String url=jniApiInfo.getServerurl()+action;
 		final HttpUtils utils =new HttpUtils();
 			utils.send(method, url, prams, new RequestCallBack<String>() {
 	              
 	     
 	            @Override
 				public void onSuccess(ResponseInfo<String> responseInfo) {
 					// A non-200 reply or a null body ends here with no callback, so the original
 					// request is not resent.
 					if (responseInfo.statusCode==200) {
 						if (responseInfo.result!=null) {
 							String result=responseInfo.result;
 							try {
 								// getString throws if access_token or user_id is missing. The
 								// catch then passes the exception message to failureHander, and
 								// nothing is resent.
 								JSONObject jsonObject=new JSONObject(result);
 								String myResultString=jsonObject.getString("access_token");
 								String myUser_idString=jsonObject.getString("user_id");
 								Config.setString(mAcitvityfinal, "User_Id", myUser_idString);
 								Log.i("MSGNET", "成功获取token"+myResultString);
 								//保存token
 								Config.setToken(mAcitvityfinal, myResultString);
 								// The token is read back from Config and added to the original
 								// params as a body parameter. The resend then goes through
 								// getDataFromServer, so its reply reaches successHandler without
 								// another error_code check, and a second expiry is not retried.
 								pramsOuter.addBodyParameter("token", Config.getToken(mAcitvityfinal));
 								//用新token重新发送原来的请求
 								getDataFromServer(methodOuter, pramsOuter, actionOuter, successHandler, failureHander);
 							} catch (Exception e) {
 								e.printStackTrace();
 								failureHander.onFaile(e.getMessage());
 							}
 							
 						}
 						
 					}
 				}
 	    
 	            @Override
 				public void onFailure(HttpException error, String msg) {
 			        System.out.println("错误提示:"+msg); 
 			        error.printStackTrace();
 			        failureHander.onFaile(msg);
 				}
 			});
    }

    /**
     * 用手机号、密码和设备标识获取新token，然后重新发送原来的请求
     * @param methodOuter
     * @param pramsOuter
     * @param actionOuter
     * @param successHandler
     * @param failureHander
     * @param mActivity
     */
    public static void getAccess_token(HttpRequest.HttpMethod methodOuter,RequestParams pramsOuter,final String actionOuter,final onSuccessHandler successHandler,final onFailureHander failureHander,final Context mActivity){
    	ApiInfo jniApiInfo=ApiInfo.getInstance();
    	// The first array goes to the BaseRequestParams constructor and the second to
    	// addOtherParams. Only the first carries the timestamp, and only the second carries
    	// device_id.
    	String timString=CommonUtils.getTimeStamps();
    	String []access_tokenParams={"mobile",Config.getPhoneNumber(mActivity),"password",Config.getPasswd(mActivity),"version","1.0",
		   							 "timestamp",timString,};
		BaseRequestParams bParams=new BaseRequestParams(access_tokenParams);
		bParams.addOtherParams(new String[]{"mobile",Config.getPhoneNumber(mActivity),"password",Config.getPasswd(mActivity),"version","1.0",
		   		 			       "device_id",new Devicehelper().getLocaldeviceId(mActivity)});
		RequestParams prams=bParams.getRequestParams();
		Log.i("MSGNET", "获取新token");
	 	// The token request is always a POST to ApiInfo.getACCESSTOKEN, whatever method the
	 	// original request used.
	 	getAccess_token(HttpRequest.HttpMethod.POST,prams,jniApiInfo.getACCESSTOKEN(),mActivity,methodOuter,pramsOuter,actionOuter,successHandler,failureHander);
    }
  /*************获取Token方法结束*****************/
	/*** * 获取返回结果中的错误码 	  */
	public static int getErrorCode(String result){
		// Returns 0 for a null body, for text that is not JSON, or for JSON without an integer
		// error_code, because JSONException is caught. For example, {"error_code":2004} gives
		// 2004.
		if (result!=null) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				return Integer.valueOf(jsonObject.getInt("error_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
 /*
  * 回调接口
  */
	public  interface onSuccessHandler{
		/**
		 * Receives the whole xUtils reply; handlers read the JSON body from its result field.
		 */
		public void onSuccess(ResponseInfo<String> responString);
	}
	public interface onFailureHander {
		/**
		 * Receives the xUtils failure message, or the exception message when a token reply cannot
		 * be parsed.
		 */
		public void onFaile(String responString);
	}
    public interface onstartHandler{
    	public void onstartLoading();
    }
    
    public interface onLoadingHandler{
    	public void onLoading(long total, long current, boolean isUploading);
    }
    public static String getSDPath(){ 
    	File sdDir = null; 
    	// Returns null unless external storage is in the MEDIA_MOUNTED state, so callers must
    	// check the result before building a path from it.
    	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
    	if   (sdCardExist)   
    	{                               
    	sdDir = Environment.getExternalStorageDirectory();

    	}   
    	return sdDir == null ? null : sdDir.toString(); 
    	
    	} 
    static class ForLoop{
		public static int count=0;
	}
}
