/*
 * Static helpers for reading streams, converting between dp and px, sizing views, naming weekdays,
 * formatting numbers and distances, and logging under fixed tags. None of them keeps state between
 * calls, and sizing helpers take values in dp and convert them with the screen density.
 */
package com.zalvabex.client.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils{
	
	public static String getTextFromStream(InputStream is){
		byte[] b = new byte[1024];
		int len;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String s = null;
		try {
			// Reads 1024-byte chunks until read returns -1 and decodes them with the platform
			// default charset; on IOException the result is null, and the stream is left open.
			while((len = is.read(b))!=-1){
				bos.write(b,0,len);
			}
			s = new String(bos.toByteArray());
			bos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
		/**
		 * 点击按钮时关闭所在activity
		 * @param act           所在activity
		 * @param imageButton   传入的button
		 */
		public static void backButton(final Activity act,ImageButton imageButton){
		    imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.finish();
				}
			});
		}
	
		
	/**
	 * 将dp转为px
	 * @param ctx   上下文  
	 * @param dpValue 	转换的dp值  
	 * @return 转换的px值  
	 */  
	public  static  int  dp2px(Context ctx, float dpValue) {  
		final float scale = ctx.getResources().getDisplayMetrics().density;  
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);  
	}    
	
	
	/** 
	 * 将px值转换为dip或dp值，保证尺寸大小不变 
	 * ctx context上下文
	 * pxValue px值
	 * return 转换后dip值
	 */  
	public static float px2dp(Context ctx, int pxValue) {  
		final float scale = ctx.getResources().getDisplayMetrics().density;  
		// The result is not rounded; 15 px at density 1.5 gives 10.0.
		return (pxValue / scale);  
	}
	
	/**
	 * 根据屏幕单位调整控件大小，bp单位即为dp
	 * @param width 指定宽度
	 * @param height 指定高度
	 * @param view 控件
	 * @param ctx 上下文
	 * @param useMaxWidth 使用最大宽度
	 * @param useMaxHeight 使用最大高度
	 */
	public static void fixScreen(int width,int height,View view,Context ctx,boolean useMaxWidth,boolean useMaxHeight) {
		// Edits the view's existing layout params, so the view must already have them.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		int myHeight = Utils.dp2px(ctx, height);
		int mywidth = Utils.dp2px(ctx, width);
		if (useMaxWidth) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}else {
			layoutParams.width = mywidth;
		}
		if (useMaxHeight) {
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}else {
			layoutParams.height = myHeight;
		}
		view.setLayoutParams(layoutParams);
	}
	/**
	 * 以根据dp管理view为引入为例
	 * 用于fragment转换时调整view的大小
	 * @param width
	 * @param height
	 * @param ctx
	 * @param useMaxWidth
	 * @param useMaxHeight
	 * @return 宽高都不使用最大值时返回null
	 */
		public static ViewGroup.LayoutParams fixScreenWithInflateView(int width,int height,Context ctx,boolean useMaxWidth,boolean useMaxHeight) {
			
			int myWidth = Utils.dp2px(ctx, width);
			int myHeight = Utils.dp2px(ctx, height);
			ViewGroup.LayoutParams layoutParams = null;
			
			// Width applies only with a max height and height only with a max width; when both
			// flags are false the method returns null.
			if (useMaxHeight&&useMaxWidth) {
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}else if (useMaxWidth) {
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, myHeight);
			}else if (useMaxHeight) {
				layoutParams = new ViewGroup.LayoutParams(myWidth , ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return layoutParams;
		}

	/**
	 * 根据时间返回星期
	 * @param timedata  yyyy-MM-dd格式的时间
	 * @return
	 */
	public static String getTimeFormat(String timedata){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String toReturn = null;
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails the calendar keeps the current time, so the weekday of today is
			// returned.
			calendar.setTime(sdf.parse(timedata));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)  toReturn = "周日";
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)  toReturn = "周一";
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)  toReturn = "周二";
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)  toReturn = "周三";
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)  toReturn = "周四";
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)  toReturn = "周五";
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)  toReturn = "周六";
		return toReturn;
	}
	
	
	/**
	 * 将浮点类型转化成字符
	 * @param myfloat  float类型值
	 * @return
	 */
	public static String decFloat(Float myfloat){
		// The ".00" pattern always prints two decimals and no forced integer digit: 0.5 gives
		// ".50" and 3.456 gives "3.46".
		DecimalFormat decimalFormat=new DecimalFormat(".00");//格式化小数
		String string=decimalFormat.format(myfloat);//返回String类型 
		return string;
	}
	
	/**
	 * app中专门的日志
	 * @param msg
	 */
	public static void log(String msg){
		Log.i("MyTag",msg);
	}
	
	/**
	 * 讲字符转换为int
	 */
	public static int  getInteger(String str){
		// Throws NumberFormatException for text that is not a whole decimal number, such as "1.5".
		return Integer.parseInt(str);
	}
	
	/**
	 * 去掉数字末尾的0和小数点
	 * @return
	 * "1232.3400000" "1122.3" "11.00" "32.120.00" "344." "44.00456"
	 */
	public static String getNoZeroNumber(String number){
		
		// If the text has a dot, removes trailing zeros, then at most one trailing dot, and stops there; for example,
		// "11.00" becomes "11" and "1232.3400000" becomes "1232.34".
		while (number.contains(".")&&(number.endsWith("0")||number.endsWith("."))) {
			// Strings with no dot are returned unchanged, so "100" stays "100"; "32.120.00" loses
			// "00" and one dot and stops at "32.120".
			if(number.endsWith(".")){
				number = number.substring(0, number.length()-1);
				break;
			}
			number = number.substring(0, number.length()-1);	
		}
		Log.i("MSG", "number"+number);
		return number;
	}
	
	//转为大写
	public static String getUpperWord(String getString){
		
		 return getString.toUpperCase();				
	
	}
	
	/**
	 * 距离的
	 * @param myKilo 千米单位的double型数据
	 * @return 格式化显示
	 * feed bakc :>100km,<100m
	 */
	public static String getKiloMeterFoarmte(Double myKilo){
		// Over 100 km gives ">100km"; over 10 km is rounded to whole km, so 57.6 gives "58km";
		// over 0.99 km keeps one decimal, so 3.14 gives "3.1km"; over 0.1 km is cut to whole
		// meters, so 0.5 gives "500m"; anything smaller gives "<100m".
		DecimalFormat df1 = new DecimalFormat("######0.0");
		if (myKilo>100) {
			return ">100km";
		} else if (myKilo<=100&&10<myKilo) {
			//转成四舍五入的整数
			return Math.round(myKilo)+"km";
		} else if (myKilo<=10&&myKilo*1000>990) {
			return df1.format(myKilo)+"km";
		}else if (myKilo*1000<=990&&myKilo*1000>100) {
			return (int)(myKilo*1000)+"m";
		}else {
			return "<100m";
		}
	}
}
