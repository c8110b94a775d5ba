/*
 * Holds one record of ten text fields and a count, and can be passed between Android components as
 * a Parcelable or stored as Serializable. writeToParcel writes the fields through ParcelUtils in a
 * fixed order, and the private constructor reads them back in that same order. Both sequences must
 * change together: any reorder or added field shifts every later value. CREATOR is the only way to
 * rebuild an instance from a parcel.
 */
package com.zallavia.client.processactivity;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.io.Serializable;

public class ApiResult implements Parcelable,Serializable {
	private String id;
	private String time;
	private String name;
	private String desc;
	private String pic;
	private String url;
	private String extra;
	private String flag;
	private String remark;
	private String other;
	private int count;

	/**
	 * Reachable only through CREATOR; the read order mirrors writeToParcel field for field, ending
	 * with the int count.
	 */
	private ApiResult(Parcel in) {
		setId(ParcelUtils.readFromParcel(in));
		setTime(ParcelUtils.readFromParcel(in));
		setName(ParcelUtils.readFromParcel(in));
		setDesc(ParcelUtils.readFromParcel(in));
		setPic(ParcelUtils.readFromParcel(in));
		setUrl(ParcelUtils.readFromParcel(in));
		setExtra(ParcelUtils.readFromParcel(in));
		setFlag(ParcelUtils.readFromParcel(in));
		setRemark(ParcelUtils.readFromParcel(in));
		setOther(ParcelUtils.readFromParcel(in));
		setCount(ParcelUtils.readIntFromParcel(in));
	}
	/**
	 * The getters and setters for url, flag, other and remark are private, so outside the class
	 * those fields are used only for parceling.
	 */
	private String getUrl() {
		return url;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	private String getFlag() {
		return flag;
	}

	private void setFlag(String flag) {
		this.flag = flag;
	}

	private String getOther() {
		return other;
	}

	private void setOther(String other) {
		this.other = other;
	}

	private String getRemark() {
		return remark;
	}

	private void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		ParcelUtils.writeToParcel(dest, getId());
		ParcelUtils.writeToParcel(dest, getTime());
		ParcelUtils.writeToParcel(dest, getName());
		ParcelUtils.writeToParcel(dest, getDesc());
		ParcelUtils.writeToParcel(dest, getPic());
		ParcelUtils.writeToParcel(dest, getUrl());
		ParcelUtils.writeToParcel(dest, getExtra());
		ParcelUtils.writeToParcel(dest, getFlag());
		ParcelUtils.writeToParcel(dest, getRemark());
		ParcelUtils.writeToParcel(dest, getOther());
		// count goes through the int overload and must be read back with readIntFromParcel, as the
		// constructor does.
		ParcelUtils.writeToParcel(dest, getCount());
	}

	@Override
	public int describeContents() {
		// 0 means the parcel contains no file descriptors.
		return 0;
	}

	/**
	 * Android requires this static CREATOR for Parcelable types; newArray returns an array of
	 * nulls of the requested size.
	 */
	public static final Creator<ApiResult> CREATOR = new Creator<ApiResult>() {
		public ApiResult createFromParcel(Parcel in) {
			return new ApiResult(in);
		}

		public ApiResult[] newArray(int size) {
			return new ApiResult[size];
		}
	};

}
