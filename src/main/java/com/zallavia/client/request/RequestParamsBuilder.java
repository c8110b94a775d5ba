package com.zallavia.client.request;

import com.lidroid.xutils.http.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

/**
 * The body of a request whose signature covers other pairs than the ones it sends: the
 * constructor's key/value pairs are sent as they are, {@link #sign(String[])} adds the "sign" of
 * its own pairs (the digest of {@link SignUtil#sign(String[])}), and {@link #build()} gives the
 * params for the HTTP call. Unlike {@link com.zallavia.client.request.RequestParams}, nothing else
 * is added.
 */
public class RequestParamsBuilder {
    private final RequestParams params = new RequestParams();

    public RequestParamsBuilder(String[] pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.addBodyParameter(pairs[i], pairs[i + 1]);
        }
    }

    public RequestParamsBuilder sign(String[] signPairs) {
        params.addBodyParameter("sign", SignUtils.encode(SignUtil.sign(signPairs)));
        return this;
    }

    public RequestParams build() {
        return params;
    }
}
