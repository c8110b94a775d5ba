/*
 * Custom chat message carrying an order's title, start time, venue name and order id, registered
 * under the tag "OrderMsg". Senders build it with obtain. encode turns it into UTF-8 JSON bytes,
 * and the byte-array constructor parses those bytes back, reading only the nested "content"
 * object. writeToParcel and the Parcel constructor, reached through CREATOR, carry it between
 * Android components and must keep the same field order.
 */
package com.zallavia.client.customemessage;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value identifies this message type, and the two flags are combined with bitwise OR so
 * both apply.
 */
@MessageTag(value = "OrderMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OrderMsg extends MessageContent {
    public String str_title;//消息名字
    public String str_time;
    public String str_venue;
    /**
     * Set only by obtain and the parcel and JSON constructors, because its setter is private.
     */
    private String str_order_id;

    public String getStr_title() {
        return str_title;
    }

    public void setStr_title(String str_title) {
        this.str_title = str_title;
    }

    public String getStr_time() {
        return str_time;
    }

    public void setStr_time(String str_time) {
        this.str_time = str_time;
    }

    public String getStr_venue() {
        return str_venue;
    }

    public void setStr_venue(String str_venue) {
        this.str_venue = str_venue;
    }

    private String         content; //消息内容


    /**
     * Reads strings in exactly the order writeToParcel writes them: title, time, venue, then order
     * id. Changing either side alone shifts every later value into the wrong field.
     */
    private OrderMsg(Parcel in) {
        setStr_title(ParcelUtils.readFromParcel(in));//该类为工具类，消息属性
        setStr_time(ParcelUtils.readFromParcel(in));
        setStr_venue(ParcelUtils.readFromParcel(in));
        setStr_order_id(ParcelUtils.readFromParcel(in));
    }

    public OrderMsg() {

    }

    //给消息赋值。
    public static OrderMsg obtain(String str_title, String str_time,String str_venue,String order_id) {
        Log.d("MSG","obtain message");
        // Arguments are copied as given, nulls included; nothing is checked.
        OrderMsg model = new OrderMsg();

        model.str_title = str_title;
        Log.d("MSG","str_title"+str_title);
        model.str_time = str_time;
        model.str_venue = str_venue;
        model.setStr_order_id(order_id);
        return model;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, str_title);
        ParcelUtils.writeToParcel(dest, str_time);
        ParcelUtils.writeToParcel(dest, str_venue);
        ParcelUtils.writeToParcel(dest, str_order_id);//该类为工具类，对消息中属性进行序列化
    }

    /**
     *
     * 此消息类的构造函数，必须传参。
     * @param data  对应json格式。
     */
    public OrderMsg(byte[] data) {
        // Received bytes are read as UTF-8 and parsed. A malformed document or a missing "content"
        // object throws JSONException, which is caught, so the message is still built with all
        // fields null.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            Log.d("MSG","jsonStr"+jsonStr);
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject contentJson = jsonObj.getJSONObject("content");
            // Each key is read only when present, because optString would return an empty string
            // for an absent key; a missing key therefore leaves its field null.
            if (contentJson.has("event_name")) {
                str_title = contentJson.optString("event_name");
            }
            if (contentJson.has("start_time")) {
                str_time = contentJson.optString("start_time");
            }
            if (contentJson.has("venue_name")) {
                str_venue = contentJson.optString("venue_name");
            }
            if (contentJson.has("order_id")) {
                setStr_order_id(contentJson.optString("order_id"));
            }
        } catch (JSONException e) {
        }

    }


    @Override
    public byte[] encode() {
        // The four values are written twice, at the top level and inside "content". For example,
        // title "Gala" gives {"event_name":"Gala",...,"content":{"event_name":"Gala",...}}. The
        // byte-array constructor reads only the "content" copy.
        JSONObject jsonObj = new JSONObject();
        JSONObject contentJson = new JSONObject();
        try {
            //介绍：在接受消息的时候，会通过解析得到"content"对应的值，content对应的也是jsonObj，通过jsonobj来提取属性。
            //属性：
            jsonObj.put("event_name", str_title);
            jsonObj.put("start_time", str_time);
            jsonObj.put("venue_name", str_venue);
            jsonObj.put("order_id", getStr_order_id());

            // A null field is left out by JSONObject.put, so the receiver keeps that field null.
            contentJson.put("event_name", str_title);
            contentJson.put("start_time", str_time);
            contentJson.put("venue_name", str_venue);
            contentJson.put("order_id", getStr_order_id());//实际是该对象mod的一个属性。


            jsonObj.put("content", contentJson);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            Log.d("MSG","jsonObj"+jsonObj.toString());
            // Uses the same charset the byte-array constructor decodes with.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Package-private; encode reads the id through it.
     */
    String getStr_order_id() {
        return str_order_id;
    }

    private void setStr_order_id(String str_order_id) {
        this.str_order_id = str_order_id;
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and no file descriptors, so this returns 0.
        return 0;
    }


    /**
     * Used by the Parcelable framework to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<OrderMsg> CREATOR = new Creator<OrderMsg>() {

        @Override
        public OrderMsg createFromParcel(Parcel source) {
            return new OrderMsg(source);
        }

        @Override
        public OrderMsg[] newArray(int size) {
            return new OrderMsg[size];
        }
    };
}
