/*
 * Stand-in for Taobao ACCS's com.taobao.accs.AccsClientConfig (Umeng push's channel), which no
 * registry serves. Holds the app key, secret and tag of one push channel configuration.
 */
package com.taobao.accs;

public class AccsClientConfig {

    private final String appKey;
    private final String appSecret;
    private final String tag;

    private AccsClientConfig(Builder b) {
        this.appKey = b.appKey;
        this.appSecret = b.appSecret;
        this.tag = b.tag;
    }

    String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(this);
        }
    }
}
