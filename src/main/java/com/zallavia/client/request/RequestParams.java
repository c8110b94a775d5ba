package com.zallavia.client.request;

import com.c.a.e.c;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.io.File;
import java.util.HashMap;

public class RequestParams {

    private c request;

    public RequestParams(String[] paramArray) {
        request = new c();
        String currentTime = SignUtil.currentTimestamp();
        request.d("timestamp", currentTime);
        request.d("platform", "2");
        request.d("sign", SignUtils.encode(SignUtil.sign(paramArray)));
        request.d("version", "3.1.2");
    }

    public RequestParams(String currentTime, String[] paramArray) {
        request = new c();
        request.d("timestamp", currentTime);
        request.d("platform", "2");
        request.d("sign", SignUtils.encode(SignUtil.sign(paramArray)));
        request.d("version", "3.1.2");
    }

    public RequestParams(HashMap<String, String> map) {
        String[] params = {"mobile", map.get("mobile"),
                "password", map.get("password"),
                "version", "3.1.2",
                "timestamp", map.get("timestamp")};

        String currentTime = map.get("timestamp");
        request = new c();
        request.d("timestamp", currentTime);
        request.d("platform", "2");
        request.d("sign", SignUtils.encode(SignUtil.sign(params)));
        request.d("version", "3.1.2");
    }

    public void addParams(String[] paramArray) {
        for (int i = 0; i < paramArray.length; i += 2) {
            String key = paramArray[i];
            String val = paramArray[i + 1];
            request.d(key, val);
        }
    }

    public void addFile(String key, File file) {
        request.a(key, file);
    }

    public c getParams() {
        return request;
    }
}
