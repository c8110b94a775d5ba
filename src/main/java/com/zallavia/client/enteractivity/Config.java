/*
 * Holds the key names the app stores under and static helpers that read and write them in one
 * private SharedPreferences file named by KEY_APP_ID. Every setter writes with commit(), so the
 * value is saved when the call returns. Readers return null for a missing string, 0 for a missing
 * int and false for the guide flag. clearAll empties that file, removing the token, login state
 * and every other key at once.
 */
package com.zallavia.client.enteractivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Config {
	//标识符定义

	public static final String VERSION = "1";

	/**
	 * Also used as the preferences file name by every helper here and by PersonelPager, so
	 * changing it leaves all values already stored unreachable.
	 */
	public static final String KEY_APP_ID = "com.zallavia.client";

	public static final String KEY_PHONE = "phonenumber";

	public static final String KEY_PASSWD = "password";

	public static final String KEY_TOKEN = "token";
	
	public static final String CITYREST = "rest_city";

	public static final String DEBUG_BUY01 = "DeBug_buy01";
	//判断是否进入引导界面
	public static final String SLIPGUIDE = "isfirstuse";
	//判断是否进入购票界面
	public static final String ISLOGEIN = "canEnterBuyticket";
	
	/**
	 * Key holding the withdraw-password value from the user-info response, written by
	 * PersonelPager.parseUserInfo.
	 */
	public static final String ISSETPASSWD = "payPassWD";
	
	public static final String USER_NAME = "user_name";
	
	/**
	 * Key whose value PersonelPager compares with ISLOGEIN. Any other value, or none, reads as
	 * logged out.
	 */
	public static final String LOGINSTATE = "LoginState";
	
	/**
	 * Sent as the "platform" body parameter of every BaseRequestParams request.
	 */
	public static final String PLATFORM = "2";
	
	public static final String MYREG = "myreg";

	public static final String USER_CODE ="user_code";
	
	/**
	 * Key for the user id that PersonelPager sends and signs in its user-info request.
	 */
	public static final String USER_ID = "User_Id";
	//设备标识符
	public static final String DEVICE_TOKEN = "device_token";
	//设定密码所需的字段
	public static final String REGPHONENUM = "phonestr";
	public static final String REGPASSWD = "passwdstr";
	public static final String RESETREG = "resetreg";
	//登录状态高低版本跳转
	public static final String STATE_KEY = "ViewPagerName";

	public static final String BUYTICKET = "BuyTicketPager";

	public static final String SELLTICKET = "SellTicketPager";

	public static final String PERSONCNTER = "PersonalPager";
	public static final String LOGINBUY = "LoginBuy";

	//城市选择所需的 
	public static final String CITY = "city";
	//城市切换需要
	public static final String CITYCHANGE = "city_change";
	//标识城市id
	public static final String CITYID = "cityId";
	//再登录界面，重设密码或者设置密码的类型判断
	public static final String RESETLOGIN = "ResetLogin";
	//标识GPS定位城市
	public static final String GPSCity = "gps_city";

	/**
	 * 拿到字符串键值对的值
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context,String key)
	{
		// A missing key returns null, so callers that concatenate or compare the result must allow
		// for it.
		SharedPreferences sSharedPreferences = context.getSharedPreferences(Config.KEY_APP_ID, Context.MODE_PRIVATE);
		String tString = sSharedPreferences.getString(key, null);
		return tString;
	}

	/**
	 * 字符串键值对存储
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setString(Context context,String key,String value)
	{
		SharedPreferences.Editor sEditor = context.getSharedPreferences(Config.KEY_APP_ID, Context.MODE_PRIVATE).edit();
		// commit() writes synchronously on the calling thread before returning.
		sEditor.putString(key, value).commit();
	}
	
	public static void clearAll(Context context){
		SharedPreferences.Editor sEditor = context.getSharedPreferences(Config.KEY_APP_ID, Context.MODE_PRIVATE).edit();
		// Removes every key in the file, including token, login state and the guide flag.
		sEditor.clear().commit();
	}


	public static void setInteger(Context context,String key,int value)
	{
		SharedPreferences.Editor sEditor = context.getSharedPreferences(Config.KEY_APP_ID, Context.MODE_PRIVATE).edit();
		sEditor.putInt(key, value).commit();
	}



	public static int  getInteger(Context context,String key)
	{
		SharedPreferences sSharedPreferences = context.getSharedPreferences(Config.KEY_APP_ID, Context.MODE_PRIVATE);
		// A missing key returns 0, so a stored 0 and an absent value read the same.
		int tString = sSharedPreferences.getInt(key, 0);
		return tString;
	}

	/**
	 * Same result as getString(context, KEY_TOKEN); null until setToken has run.
	 */
	public static String getToken(Context context){
		SharedPreferences sp = context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE);
		String access=sp.getString(KEY_TOKEN, null);
		return access;
	}

	public static void setToken(Context context,String token){
		context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE).edit()
		.putString(KEY_TOKEN, token).commit();
		Log.i("MSG","you have cache a token_access");
	}

	public static void setPasswd(Context context,String passwd)
	{
		context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE).edit()
		.putString(KEY_PASSWD, passwd).commit();
	}

	public static void setPhoneNumber(Context context,String phone)
	{
		context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE).edit()
		.putString(KEY_PHONE, phone).commit();
	}

	public static String getPasswd(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE);
		String passwd = sp.getString(KEY_PASSWD, null);
		return passwd;
	}

	public static String getPhoneNumber(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE);
		String passwd = sp.getString(KEY_PHONE, null);
		return passwd;
	}
	//判断是否需要进入引导界面
	public static void setHasEnterOnce(Context context,boolean hasEnterOnce)
	{
		context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE).edit()
		.putBoolean(SLIPGUIDE, hasEnterOnce).commit();
	}
	//拿到是否进入引导页面的标识
	public static boolean getEnterStatue(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(KEY_APP_ID, Context.MODE_PRIVATE);
		// False until setHasEnterOnce stores true, so an empty store, for example after clearAll,
		// reads as never entered.
		boolean passwd = sp.getBoolean(SLIPGUIDE, false);
		return passwd;
	}
}
