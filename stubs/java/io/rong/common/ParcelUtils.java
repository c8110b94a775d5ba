/*
 * Stand-in for RongCloud IM 2.x io.rong.common.ParcelUtils, which no registry serves. The app's
 * Parcelable message and result classes write and read their fields through it, one value after
 * the other; strings may be null.
 */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt();
    }
}
