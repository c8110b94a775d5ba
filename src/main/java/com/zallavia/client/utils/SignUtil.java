/*
 * Builds signing input and Unix timestamps in seconds. sign sorts key and value pairs by key,
 * joins only the values, each followed by '#', then appends the key from ApiInfo.
 */
package com.zallavia.client.utils;

import com.zallavia.client.api.ApiInfo;

import java.util.TreeMap;

public class SignUtil {
    public static String sign(String[] paramsArr){
        ApiInfo apiInfo=ApiInfo.getInstance();
        TreeMap<String,String> map=new TreeMap<String,String>();
        if(paramsArr!=null){
            // Entries alternate key and value, and a later duplicate key overwrites an earlier
            // one. For example, {user_id, 7, timestamp, 100} gives "100#7#" plus the key.
            for(int i=0;i<paramsArr.length;i+=2){
                map.put(paramsArr[i],paramsArr[i+1]);
            }
            StringBuilder builder=new StringBuilder();
            for(String key:map.keySet()){
                String value=map.get(key);
                builder.append(value);
                builder.append("#");
            }
            builder.append(apiInfo.getKEYSIGN());
            return builder.toString();
        }else{
            return null;
        }
    }
    public static String currentTimestamp(){
        String s=((Long)(System.currentTimeMillis()/1000)).toString();
        return s;
    }

    /**
     * 当前秒数
     */
    public static long currentTimeSeconds(){
        return (System.currentTimeMillis()/1000);
    }
}
