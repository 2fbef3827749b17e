package com.zenderio.mobile.android.tioclient.ui.migrateAccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccount;

/**
 * An alternate account program the user can select to migrate their account from.
 */
public class AlternatePrograms implements Parcelable {

  /**
   * Alternate Account Program Name
   */
  public String   program_name;

  /**
   * Alternate Account Program Id
   */
  public int   program_id;

  /**
   * Type of identifier used to identify the user in the alternate system
   */
  public int    identifier_type;

  /**
   * Identifier of the user in the alternate system
   */
  public String   identifier_value;
  
  /**
   * Fields are read in the same order writeToParcel writes them: name, id, type, value. Any change
   * to one side must be made to the other.
   */
  public static final Creator<AlternatePrograms> CREATOR = new Creator<AlternatePrograms>() {

    @Override
    public AlternatePrograms createFromParcel(Parcel in) {
      AlternatePrograms ap = new AlternatePrograms();
      ap.program_name = in.readString();
      ap.program_id = in.readInt();
      ap.identifier_type = in.readInt();
      ap.identifier_value = in.readString();
      return ap;
    }

    @Override
    public AlternatePrograms[] newArray(int size) {
      return new AlternatePrograms[size];
    }
  };
  @Override
  public int describeContents() {
    // No file descriptors are held, so no content flags are set.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(program_name);
    dest.writeInt(program_id);
    dest.writeInt(identifier_type);
    dest.writeString(identifier_value);
  }
  
  /**
   * Whether this program uses auto enrollment, as decided by CreateAccount.
   */
  public boolean isAutoEnrollment() {
    return CreateAccount.isAutoEnroll(this);
  }
  
}
