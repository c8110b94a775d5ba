/*
 * Builds xUtils request bodies with the server's common fields: a timestamp, platform, a signature
 * over alternating key and value strings, and a fixed version. Further pairs and files are added
 * as plain body fields through addParams and addFile.
 */
package com.zallavia.client.request;

import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.io.File;
import java.util.HashMap;

public class RequestParams {

    private com.lidroid.xutils.http.RequestParams request;

    public RequestParams(String... paramArray) {
        this(signedTimestamp(paramArray), paramArray);
    }

    /** The timestamp sent must be the one signed, when the signed pairs hold one; else the current time. */
    private static String signedTimestamp(String[] paramArray) {
        String currentTime = SignUtil.currentTimestamp();
        // Even indexes are keys; the last "timestamp" pair wins, and a trailing key with no value
        // is ignored. For {"event_id","7","timestamp","123"}, the result is "123".
        for (int i = 0; paramArray != null && i + 1 < paramArray.length; i += 2) {
            if ("timestamp".equals(paramArray[i])) {
                currentTime = paramArray[i + 1];
            }
        }
        return currentTime;
    }

    /**
     * The given pairs are only signed here, not added; callers add the fields they want sent
     * through addParams.
     */
    public RequestParams(String currentTime, String[] paramArray) {
        request = new com.lidroid.xutils.http.RequestParams();
        request.addBodyParameter("timestamp", currentTime);
        request.addBodyParameter("platform", "2");
        request.addBodyParameter("sign", SignUtils.encode(SignUtil.sign(paramArray)));
        request.addBodyParameter("version", "3.1.2");
    }

    public RequestParams(HashMap<String, String> map) {
        // Signs mobile, password, the fixed version and the map's timestamp; a missing map key
        // puts null into both the signature input and the sent timestamp.
        String[] params = {"mobile", map.get("mobile"),
                "password", map.get("password"),
                "version", "3.1.2",
                "timestamp", map.get("timestamp")};

        String currentTime = map.get("timestamp");
        request = new com.lidroid.xutils.http.RequestParams();
        request.addBodyParameter("timestamp", currentTime);
        request.addBodyParameter("platform", "2");
        request.addBodyParameter("sign", SignUtils.encode(SignUtil.sign(params)));
        request.addBodyParameter("version", "3.1.2");
    }

    public void addParams(String... paramArray) {
        // The array must have an even length; an odd length throws ArrayIndexOutOfBoundsException
        // on the last key, after the earlier pairs have already been added.
        for (int i = 0; i < paramArray.length; i += 2) {
            String key = paramArray[i];
            String val = paramArray[i + 1];
            request.addBodyParameter(key, val);
        }
    }

    public void addFile(String key, File file) {
        request.addBodyParameter(key, file);
    }

    public com.lidroid.xutils.http.RequestParams getParams() {
        return request;
    }
}
