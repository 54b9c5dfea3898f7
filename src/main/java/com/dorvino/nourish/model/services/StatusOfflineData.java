/*
 * Holds a server reply with two status flags, their messages, an error text and a nested
 * DietResponse, filled by Gson from the keys in its annotations. It can be passed between Android
 * components as a Parcelable and also declares Serializable. writeToParcel and the Parcel
 * constructor form a pair that must stay in step, and the nested DietResponse goes through
 * writeParcelable and readParcelable.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusOfflineData implements Serializable, Parcelable {

	@SerializedName("status")
	private boolean status;

	@SerializedName("message")
	private String message;

	/**
	 * response_status and response_message are kept apart from status and message, and the class
	 * never combines the two pairs or derives one from the other.
	 */
	@SerializedName("response_status")
	private boolean responseStatus;

	@SerializedName("response_message")
	private String responseMessage;

	@SerializedName("error")
	private String error;

	@SerializedName("response")
	private DietResponse dietResponse;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(boolean responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public DietResponse getDietResponse() {
		return dietResponse;
	}

	public void setDietResponse(DietResponse dietResponse) {
		this.dietResponse = dietResponse;
	}

	@Override
	public String toString() {
		return "StatusOfflineData{" +
				"status=" + status +
				", message='" + message + '\'' +
				", responseStatus=" + responseStatus +
				", responseMessage='" + responseMessage + '\'' +
				", error='" + error + '\'' +
				", dietResponse=" + dietResponse +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel is positional. The write order here must match the read order in the Parcel
		// constructor exactly: status, responseStatus, message, responseMessage, error, dietResponse.
		dest.writeByte((byte) (status ? 1 : 0));
		// Each boolean takes one byte, 1 for true and 0 for false, and the constructor treats any
		// non-zero byte as true.
		dest.writeByte((byte) (responseStatus ? 1 : 0));
		dest.writeString(message);
		dest.writeString(responseMessage);
		dest.writeString(error);
		// writeParcelable stores the class name before the object's data, so a null dietResponse
		// is written as null and read back as null.
		dest.writeParcelable(dietResponse, flags);
	}

	/**
	 * Public, so it can be called directly as well as through CREATOR, but it must be given a
	 * Parcel positioned at data that writeToParcel produced.
	 */
	public StatusOfflineData(Parcel in){
		status = in.readByte() != 0;
		responseStatus = in.readByte() != 0;
		message = in.readString();
		responseMessage = in.readString();
		error = in.readString();
		// The DietResponse class loader is used to resolve the class name stored by
		// writeParcelable when the nested object is rebuilt.
		dietResponse = in.readParcelable(DietResponse.class.getClassLoader());
   	}

	public static final Creator<StatusOfflineData> CREATOR = new Creator<StatusOfflineData>() {
		@Override
		public StatusOfflineData createFromParcel(Parcel in) {
			return new StatusOfflineData(in);
		}

		@Override
		public StatusOfflineData[] newArray(int size) {
			return new StatusOfflineData[size];
		}
	};
}
