/*
 * Builds list entries that stand for adding a card or account, not for a stored method. Only the
 * constructor fills nickname and index, and no JSON is parsed. The display getters return the
 * nickname, null and fixed text. The four base strings and the two enum ordinals are parceled in a
 * fixed order, and CREATOR reads them back in that same order.
 */
package com.zenderio.mobile.android.tioclient.indexedpayments.methods;

import android.os.Parcel;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

/**
 * List entry standing in for a not-yet-added card or bank account. Its nickname names the kind of
 * entry and its index holds the entry's text, such as NEW_CARD_DATA_1.
 */
public class PlaceholderPaymentMethod extends PaymentMethod {

    public static final String NEW_CARD_DATA_1 = "New Credit Card";
    public static final String NEW_BANK_DATA_1 = "New Bank Account";
    /**
     * Empty value passed to the constructor when rebuilding from a parcel, since the values read
     * from the parcel replace it at once.
     */
    public static final String FILLER = "";

    /**
     * Stores index as the entry's id; type and dateIndexed stay null, and the enums keep the base
     * defaults Any and Undefined.
     */
    public PlaceholderPaymentMethod(String nickname, String index){
        this.nickname = nickname;
        indexedPaymentMethodID = index;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dateIndexed);
        dest.writeString(this.indexedPaymentMethodID);
        dest.writeString(this.nickname);
        dest.writeString(this.type);
        // Ordinals are read back by index into values(), so both enums must keep the same constant
        // order when the parcel is read.
        dest.writeInt(this.payment_type.ordinal());
        dest.writeInt(this.payment_sub_type.ordinal());
    }

    public static final Creator<PlaceholderPaymentMethod> CREATOR = new Creator<PlaceholderPaymentMethod>() {
        public PlaceholderPaymentMethod createFromParcel(Parcel source) {
            PlaceholderPaymentMethod placeholderPaymentMethod = new PlaceholderPaymentMethod(FILLER, FILLER);
            placeholderPaymentMethod.dateIndexed = source.readString();
            placeholderPaymentMethod.indexedPaymentMethodID = source.readString();
            placeholderPaymentMethod.nickname = source.readString();
            placeholderPaymentMethod.type = source.readString();
            placeholderPaymentMethod.payment_type = SourcePaymentTypeEnum.values()[source.readInt()];
            placeholderPaymentMethod.payment_sub_type = SourcePaymentSubTypeEnum.values()[source.readInt()];
            return placeholderPaymentMethod;
        }
        public PlaceholderPaymentMethod[] newArray(int size) {
            return new PlaceholderPaymentMethod[size];
        }
    };


    @Override
    public String GetPrintableAccountNumber() {
        // Returns null because this entry has no account number; code that displays it must allow
        // for null.
        return null;
    }

    @Override
    public String GetData1() {
        return nickname;
    }

    @Override
    public String GetData2() {
        return "Data 2";
    }
}
