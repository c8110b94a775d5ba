package com.zallavia.client.utils;

import com.zalvabex.client.utils.MD5Tool;

/**
 * Digest of one string: the signature of the sign string that {@link SignUtil#sign(String[])}
 * builds, and the event code of an event id in cover image URLs: the upper-case MD5 hex
 * ({@link MD5Tool#md5(String)}).
 */
public class SignUtils {

    public static String encode(String text) {
        return MD5Tool.md5(text);
    }
}
