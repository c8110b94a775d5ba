/*
 * Defines a system-notice message type for the io.rong IM kit. It holds twelve string fields and
 * can be built three ways: by obtain, by decoding JSON bytes, or by reading a Parcel. encode and
 * the byte constructor must agree on the JSON shape, an outer object whose "content" key holds an
 * object of the fields. writeToParcel and the Parcel constructor must agree on field order. Some
 * JSON keys differ from the field names: content is the subtitle, "url" is wwwURL and "infokey" is
 * infoKey.
 */
package com.zallavia.client.customemessage;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MessageTag value "SystemMsg" is the type name the kit uses to match incoming messages to
 * this class, so changing it stops those messages from decoding here.
 */
@MessageTag(value = "SystemMsg", flag = 3)

public class SystemMsg extends MessageContent {

    private String event_id;
    private String module;
    /**
     * Holds the subtitle. getSubTitle and setSubTitle read and write it, and JSON stores it under
     * the key "content".
     */
    private String content;
    private String title;
    private String type;
    private String img;
    /**
     * Stored in JSON under the key "url".
     */
    private String wwwURL;
    private String keyword;
    private String order_id;
    /**
     * Stored in JSON under the key "infokey". SystemMsgProvider shows it as the text of the read
     * row.
     */
    private String infoKey;
    private String session_id;
    private String ticket_id;

    public String getEvent_id() {
        return this.event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getModule() {
        return this.module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getSubTitle() {
        return this.content;
    }

    public void setSubTitle(String content) {
        this.content = content;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only obtain uses this constructor. Incoming data arrives through the byte or Parcel
     * constructors.
     */
    private SystemMsg() {
    }

    ;

    /**
     * Copies nine arguments into fields: imageURL goes to img and subTitle goes to content.
     * infoKey, session_id and ticket_id are not parameters, so they stay null.
     */
    public static SystemMsg obtain(String event_id, String module, String subTitle, String title, String type, String imageURL, String keyword, String wwwURL, String order_id) {
        Log.d("MSG", "obtain message");
        SystemMsg model = new SystemMsg();
        model.event_id = event_id;
        model.module = module;
        model.content = subTitle;
        model.title = title;
        model.type = type;
        model.img = imageURL;
        model.keyword = keyword;
        model.order_id = order_id;

        return model;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve fields in a fixed order, which the Parcel constructor reads back in the
     * same order. A new field has to go into the same position in both methods, or every later
     * field is read into the wrong place.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.event_id);
        ParcelUtils.writeToParcel(dest, this.module);
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.title);
        ParcelUtils.writeToParcel(dest, this.type);
        ParcelUtils.writeToParcel(dest, this.img);
        ParcelUtils.writeToParcel(dest, this.keyword);
        ParcelUtils.writeToParcel(dest, this.wwwURL);
        ParcelUtils.writeToParcel(dest, this.order_id);
        ParcelUtils.writeToParcel(dest, this.infoKey);
        ParcelUtils.writeToParcel(dest, this.session_id);
        ParcelUtils.writeToParcel(dest, this.ticket_id);
    }

    public byte[] encode() {
        // Output shape is {"content":{"title":...,"event_id":...,...}}, with the fields one level
        // down.
        JSONObject jsonObj = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out. The
            // decoder's has() checks then leave them null again, which keeps nulls intact across a
            // round trip.
            item.put("title", title);
            item.put("event_id", event_id);
            item.put("module", module);
            item.put("content", content);
            item.put("type", type);
            item.put("img", img);
            item.put("keyword", keyword);
            item.put("url", wwwURL);
            item.put("order_id", order_id);
            item.put("infokey", infoKey);
            item.put("session_id", session_id);
            item.put("ticket_id", ticket_id);

            jsonObj.put("content", item);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            Log.d("MSG", "jsonObj" + jsonObj.toString());
            // UTF-8 is a charset every Java runtime must support, so the null return below is not
            // expected in practice.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encode. It expects the outer "content" wrapper.
     */
    public SystemMsg(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            Log.d("MSG", "jsonStr" + jsonStr);
        } catch (UnsupportedEncodingException e1) {
        }
        // A malformed string or a missing "content" object throws JSONException, which is
        // swallowed. Fields set before the failure keep their values, and the rest stay null.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject item = jsonObj.getJSONObject("content");
            // The has() guard keeps absent keys null. Without it, optString would set them to an
            // empty string.
            if (item.has("event_id"))
                this.event_id = item.optString("event_id");

            if (item.has("module"))
                this.module = item.optString("module");

            if (item.has("content"))
                this.content = item.optString("content");

            if (item.has("title"))
                this.title = item.optString("title");

            if (item.has("type"))
                this.type = item.optString("type");

            if (item.has("img"))
                this.img = item.optString("img");

            if (item.has("keyword"))
                this.keyword = item.optString("keyword");

            // The "url" key maps to wwwURL, and the "infokey" key below maps to infoKey.
            if (item.has("url"))
                this.wwwURL = item.optString("url");

            if (item.has("order_id"))
                this.order_id = item.optString("order_id");

            if (item.has("infokey"))
                this.infoKey = item.optString("infokey");

            if (item.has("session_id"))
                this.session_id = item.optString("session_id");

            if (item.has("ticket_id"))
                this.ticket_id = item.optString("ticket_id");

        } catch (JSONException e) {
        }
    }

    public String getImageURL() {
        return this.img;
    }

    public void setImageURL(String imageURL) {
        this.img = imageURL;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getWwwURL() {
        return this.wwwURL;
    }

    public void setWwwURL(String wwwURL) {
        this.wwwURL = wwwURL;
    }

    public String getOrder_id() {
        return this.order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getInfoKey() {
        return this.infoKey;
    }

    public void setInfoKey(String infoKey) {
        this.infoKey = infoKey;
    }

    public String getSession_id() {
        return this.session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTicket_id() {
        return this.ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    /**
     * The Parcelable contract requires this CREATOR. It rebuilds each object through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SystemMsg> CREATOR = new Parcelable.Creator<SystemMsg>() {

        public SystemMsg createFromParcel(Parcel source) {
            return new SystemMsg(source);
        }

        public SystemMsg[] newArray(int size) {
            return new SystemMsg[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The eighth value goes through
     * setWwwURL, which only assigns the field.
     */
    private SystemMsg(Parcel in) {
        this.event_id = ParcelUtils.readFromParcel(in);
        this.module = ParcelUtils.readFromParcel(in);
        this.content = ParcelUtils.readFromParcel(in);
        this.title = ParcelUtils.readFromParcel(in);
        this.type = ParcelUtils.readFromParcel(in);
        this.img = ParcelUtils.readFromParcel(in);
        this.keyword = ParcelUtils.readFromParcel(in);
        this.setWwwURL(ParcelUtils.readFromParcel(in));
        this.order_id = ParcelUtils.readFromParcel(in);
        this.infoKey = ParcelUtils.readFromParcel(in);
        this.session_id = ParcelUtils.readFromParcel(in);
        this.ticket_id = ParcelUtils.readFromParcel(in);
    }
}
