/*
 * Wraps fastjson, and Gson for the fromJson pair, to turn objects into JSON strings and JSON text
 * back into objects, lists, arrays and maps. The static block builds one shared config and feature
 * set, which toJsonString and toJsonRaw use. Some methods are identical pairs: parseJson and
 * parseJsonAny, and parseJsonTyped and parseJsonTypedCopy.
 */
package com.zallavia.client.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.DateCodec;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	private static final SerializeConfig serializeConfig;
	private static final SerializerFeature[] writeFeatures;
	    
	static {
		serializeConfig = new SerializeConfig();
		serializeConfig.put(Date.class, new DateCodec());
		serializeConfig.put(java.sql.Date.class, new DateCodec());
	    // These features write null fields instead of dropping them: a null list becomes [], a
	    // null number 0, a null Boolean false and a null String an empty string. For example, a
	    // bean with count=null and name=null gives {"count":0,"name":""}.
	    writeFeatures = new SerializerFeature[] {
	        SerializerFeature.WriteMapNullValue,
	        SerializerFeature.WriteNullListAsEmpty,
	        SerializerFeature.WriteNullNumberAsZero,
	        SerializerFeature.WriteNullBooleanAsFalse,
	        SerializerFeature.WriteNullStringAsEmpty,
	    };

	}

	public static String toJsonString(Object value) {
		return JSON.toJSONString(value, serializeConfig, writeFeatures);
	}

	public static String toJsonRaw(Object value) {
		// With no features, fastjson's default applies and null fields are left out.
		return JSON.toJSONString(value, serializeConfig, new SerializerFeature[0]);
	}

	public static Object parseJson(String text) {
		// Returns a fastjson JSONObject, a JSONArray or a plain value, depending on the text.
		return JSON.parse(text);
	}

	public static <T> T parseJsonAs(String text, Class<T> clazz)
	    {
	        // Maps fields by fastjson's field and setter rules rather than Gson's annotations.
	        return JSON.parseObject(text, clazz);
	    }

	/**
	 * Parses with Gson, which honours the models' @SerializedName names.
	 */
	public static <T> T fromJson(String text, Class<T> clazz)
	    {
	        // A new Gson is built on each call.
	        return new Gson().fromJson(text, clazz);
	    }

	/**
	 * Like fromJson, but a body that is not JSON of that shape gives null instead of throwing.
	 */
	public static <T> T fromJsonOrNull(String text, Class<T> clazz)
	    {
	        try {
	            return fromJson(text, clazz);
	        } catch (JsonParseException e) {
	            return null;
	        }
	    }

	public static <T> Object[] parseJsonArray(String text)
	    {
	        // Passes a null element class through to fastjson's parseArray.
	        return parseJsonArrayAs(text, null);
	    }

	public static <T> Object[] parseJsonArrayAs(String text, Class<T> clazz)
	    {
	        return JSON.parseArray(text, clazz).toArray();
	    }

	public static <T> List<T> parseJsonList(String text, Class<T> clazz)
	    {
	        return JSON.parseArray(text, clazz);
	    }

	public static Object parseJsonAny(String json)
	    {
	        return JSON.parse(json);
	    }

	public static <K, V> Map<K, V> parseJsonMap(String text)
	    {
	        // The cast is unchecked: the result is fastjson's JSONObject and K and V are never
	        // checked, so a type mismatch shows up only where entries are used.
	        return (Map<K, V>)JSONObject.parseObject(text);
	    }

	public static Object parseJsonTyped(String text, Class<?> clazz)
	    {
	        return JSONObject.parseObject(text, clazz);
	    }

	public static Object parseJsonTypedCopy(String text, Class<?> clazz)
	    {
	        return JSONObject.parseObject(text, clazz);
	    }

	public static <K, V> String mapToJson(Map<K, V> map)
	    {
	        // Uses fastjson's defaults rather than serializeConfig and writeFeatures, so null
	        // values are dropped.
	        return JSONObject.toJSONString((Object) map);
	    }
}
