/*
 * Custom chat message for sharing an event. It holds a session id, event id, title, submit-order
 * flag, ticket id, event name and order id, all as strings, under the tag "ShareMsg". Instances
 * come from obtain, from the byte-array constructor that parses received JSON, or from the Parcel
 * constructor through CREATOR, because the no-argument constructor is private. encode nests all
 * seven values under one "content" key, which is the only object the decoder reads, and the two
 * parcel methods must agree on field order.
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

@MessageTag(value = "ShareMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareMsg extends MessageContent {
    private String session_id;
    private String event_id;
    private String title;
    /**
     * Held as a string like every other field; nothing here interprets its value.
     */
    private String isSubmitOrder;
    private String ticket_id;
    private String event_name;
    private String order_id;

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * Package-private, unlike most getters in this class; getIsSubmitOrder is the same.
     */
    String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    String getIsSubmitOrder() {
        return isSubmitOrder;
    }

    public void setIsSubmitOrder(String isSubmitOrder) {
        this.isSubmitOrder = isSubmitOrder;
    }

    public String getOrder_id() {
        return order_id;
    }
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }


    /**
     * Reads seven strings in the order writeToParcel writes them, from session_id through
     * order_id. A new field has to be added at the same position in both methods.
     */
    private ShareMsg(Parcel in) {
        setSession_id(ParcelUtils.readFromParcel(in));//该类为工具类，消息属性
        setEvent_id(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setIsSubmitOrder(ParcelUtils.readFromParcel(in));
        setTicket_id(ParcelUtils.readFromParcel(in));
        setEvent_name(ParcelUtils.readFromParcel(in));
        setOrder_id(ParcelUtils.readFromParcel(in));

    }

    //给消息赋值。
    public static ShareMsg obtain(String session_id, String event_id,String title,String isSubmitOrder,String ticket_id,String event_name,String order_id) {
        // Fields are assigned directly with no validation, so null arguments stay null. The log
        // line that follows prints every value except order_id.
        ShareMsg model = new ShareMsg();
        model.session_id = session_id;
        model.event_id = event_id;
        model.title=title;
        model.isSubmitOrder=isSubmitOrder;
        model.ticket_id=ticket_id;
        model.event_name=event_name;
        model.order_id=order_id;
        Log.d("MSG","MSG"+"session_id"+model.session_id+"event_id"+model.event_id+"title"+model.title+"isSubmitOrder"+model.isSubmitOrder+"ticket_id"+model.ticket_id+"event_name"+model.event_name);
        return model;
    }

    /**
     * Private, so outside code must use obtain or one of the decoding constructors.
     */
    private ShareMsg(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly.
        ParcelUtils.writeToParcel(dest, session_id);
        ParcelUtils.writeToParcel(dest, event_id);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, isSubmitOrder);
        ParcelUtils.writeToParcel(dest, ticket_id);
        ParcelUtils.writeToParcel(dest, event_name);
        ParcelUtils.writeToParcel(dest, order_id);
    }

    @Override
    public byte[] encode() {
        // Unlike OrderMsg, values appear only inside "content", e.g.
        // {"content":{"session_id":"s1","event_id":"e9",...}}. A null field is left out of the
        // object by JSONObject.put, so the receiver keeps it null.
        JSONObject jsonObj = new JSONObject();
        JSONObject contentJson = new JSONObject();
        try {
            //介绍：在接受消息的时候，会通过解析得到"content"对应的值，content对应的也是jsonObj，通过jsonobj来提取属性。
            //属性：
            contentJson.put("session_id", session_id);
            contentJson.put("event_id", event_id);
            contentJson.put("title", title);
            contentJson.put("isSubmitOrder", isSubmitOrder);
            contentJson.put("ticket_id", ticket_id);
            contentJson.put("event_name", event_name);
            contentJson.put("order_id", order_id);//实际是该对象mod的一个属性。

            jsonObj.put("content", contentJson);
        } catch (JSONException e) {

        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 此消息类的构造函数，必须传参。
     * @param data  对应json格式。
     */
    public ShareMsg(byte[] data) {
        // Bytes are decoded as UTF-8 and then parsed. A malformed document or a missing "content"
        // object throws JSONException, which is caught, so the message is built with every field
        // null.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            Log.d("MSG","jsonStr-GetShareMsg"+jsonStr);
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject contentJson = jsonObj.getJSONObject("content");
            // has() guards each key because optString would give an empty string for an absent
            // key, turning a missing value into "" instead of null.
            if (contentJson.has("session_id")) {
                session_id = contentJson.optString("session_id");
            }
            if (contentJson.has("event_id")) {
                event_id = contentJson.optString("event_id");
            }
            if (contentJson.has("title")) {
                title = contentJson.optString("title");
            }
            if (contentJson.has("isSubmitOrder")) {
                isSubmitOrder = contentJson.optString("isSubmitOrder");
            }
            if (contentJson.has("ticket_id")) {
                ticket_id = contentJson.optString("ticket_id");
            }
            if (contentJson.has("event_name")) {
                event_name = contentJson.optString("event_name");
            }
            if (contentJson.has("order_id")) {
                order_id = contentJson.optString("order_id");
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so this returns 0.
        return 0;
    }


    /**
     * Parcelable entry point: createFromParcel delegates to the private Parcel constructor, and
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<ShareMsg> CREATOR = new Creator<ShareMsg>() {

        @Override
        public ShareMsg createFromParcel(Parcel source) {
            return new ShareMsg(source);
        }

        @Override
        public ShareMsg[] newArray(int size) {
            return new ShareMsg[size];
        }
    };
}
