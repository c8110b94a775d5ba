/*
 * Adds a fixed set of name-value pairs as headers to every request that passes through an OkHttp
 * chain. Callers fill the map through the nested Builder and then register the built interceptor.
 * Because intercept reads that same map on every request, the map must be filled before requests
 * go out.
 */
package com.zallavia.client.improve.network.interceptor;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    /**
     * Despite the name, these entries are sent as request headers, not as query or form
     * parameters.
     */
    private Map<String,String>params=new HashMap<>();

    public CommonParamsInterceptor(){
    }

    //出口一定要只有一个，这样就可以在出口处理返回的response
    //这个出口就是chain.proceed.
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        //如果在进入出口之前想在请求头上添加参数。
        //那么，就对request部分进行改造，再返回。经过这次改造后，request就是最新。
        //由于这里request的头中并没有文件，文件在文件体中
        //因此，必须保留原本的memthod、body
        Log.d("HttpCommonInterceptor","add common params");
        Request originRequest=chain.request();
        Request.Builder builder=originRequest.newBuilder();
        builder.method(originRequest.method(), originRequest.body());
        if (params.size()>0){
            for (Map.Entry<String,String>entry:params.entrySet()){
                // header() replaces any value the request already has under that name, so a
                // configured entry overrides one the caller set.
                builder.header(entry.getKey(),entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    public static class Builder{
        CommonParamsInterceptor interceptor;

        public Builder(){
            interceptor=new CommonParamsInterceptor();
        }

        /**
         * The builder holds one instance, so calling addParam after build() still changes the
         * interceptor that was already handed out.
         */
        public Builder addParam(String key,String value){
            interceptor.params.put(key,value);
            return this;
        }

        /**
         * The numeric overloads store String.valueOf text: addParam("n", 10L) stores "10" and
         * addParam("r", 1.5f) stores "1.5".
         */
        public Builder addParam(String key,int value){
            String v=String.valueOf(value);
            return addParam(key,v);
        }
        public Builder addParam(String key,float value){
            String v=String.valueOf(value);
            return addParam(key,v);
        }
        public Builder addParam(String key,long value){
            String v=String.valueOf(value);
            return addParam(key,v);
        }
        public Builder addParam(String key,double value){
            String v=String.valueOf(value);
            return addParam(key,v);
        }

        public CommonParamsInterceptor build(){
            return interceptor;
        }
    }
}
