/*
 * Holds the code, id and text of one security question and carries them through a parcel. They are
 * written and read in that same order.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityQuestion implements Parcelable {

	public SecurityQuestion() {
		// All three strings start as null. Parcel writes and reads null strings without error, so
		// a default instance still round-trips.
		this(null, null, null);
	}
	
	public SecurityQuestion(String securityQuestionCode, String Id,
			String text) {
		super();
		this.securityQuestionCode = securityQuestionCode;
		this.Id = Id;
		this.text = text;
	}
	
	private String securityQuestionCode;
	private String Id;
	private String text;

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return Id;
	}
	/**
	 * @return the securityQuestionCode
	 */
	public String getSecurityQuestionCode() {
		return securityQuestionCode;
	}

	public static final Parcelable.Creator<SecurityQuestion> CREATOR = new Parcelable.Creator<SecurityQuestion>() {
			
		@Override
		public SecurityQuestion createFromParcel(Parcel source) {
			// The read order must match writeToParcel, or the code, id and text would be swapped.
			String securityQuestionCode = source.readString();
			String Id = source.readString();
			String text = source.readString();
			return new SecurityQuestion(securityQuestionCode, Id, text);
		}
			
		@Override
		public SecurityQuestion[] newArray(int size) {
			return new SecurityQuestion[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(securityQuestionCode);
		dest.writeString(Id);
		dest.writeString(text);
	}
	
}
