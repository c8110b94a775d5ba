/*
 * Stand-in for RongCloud IM 2.x io.rong.message.LocationMessage, which no registry serves: a place
 * (latitude, longitude, a point-of-interest text and a map image URI). The app builds one in
 * processactivity/AMAPLocationActivity and hands it back through the location plugin's callback,
 * and gets one as an Intent extra to show it. Encoded as {"lat", "lng", "poi", "imgUri"}.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "LocationMessage", flag = MessageTag.ISCOUNTED)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
        this.imgUri = imgUri;
    }

    public LocationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            lat = json.optDouble("lat");
            lng = json.optDouble("lng");
            poi = json.optString("poi", null);
            String uri = json.optString("imgUri", null);
            imgUri = uri == null ? null : Uri.parse(uri);
        } catch (JSONException e) {
            poi = null;
        }
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        return new LocationMessage(lat, lng, poi, imgUri);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    /**
     * The JSON holds only the four fields above. The SDK's LocationMessage names its coordinates
     * latitude and longitude and also writes any attached user info, but in this stub user info
     * set through setUserInfo is lost once the message is encoded and rebuilt.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("poi", poi);
            json.put("imgUri", imgUri == null ? null : imgUri.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(poi);
        dest.writeString(imgUri == null ? null : imgUri.toString());
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            double lat = source.readDouble();
            double lng = source.readDouble();
            String poi = source.readString();
            String uri = source.readString();
            return new LocationMessage(lat, lng, poi, uri == null ? null : Uri.parse(uri));
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
