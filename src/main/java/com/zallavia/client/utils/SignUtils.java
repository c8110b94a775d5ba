package com.zallavia.client.utils;

import com.zalvabex.client.utils.MD5Tool;

/**
 * Digest of one string: the signature of the sign string that {@link SignUtil#sign(String[])}
 * builds, and the event code of an event id in cover image URLs. Every name gives the same
 * upper-case MD5 hex ({@link MD5Tool#md5(String)}); the callers use one name or another.
 */
public class SignUtils {

    public static String digest(String text) {
        return MD5Tool.md5(text);
    }

    public static String encode(String text) {
        return digest(text);
    }

    public static String encrypt(String text) {
        return digest(text);
    }

    public static String hash(String text) {
        return digest(text);
    }

    public static String sign(String text) {
        return digest(text);
    }

    public static String signature(String text) {
        return digest(text);
    }

    public static String encodeEventCode(String eventId) {
        return digest(eventId);
    }

    public static String encodeEventId(String eventId) {
        return digest(eventId);
    }

    public static String encodeId(String eventId) {
        return digest(eventId);
    }

    public static String encodeParam(String eventId) {
        return digest(eventId);
    }
}
