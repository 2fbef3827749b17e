/*
 * Holds a saved card entry read from server JSON. populate fills the common fields through the
 * base class, then the card fields, then maps the card type text to a sub type. writeToParcel and
 * CREATOR move the entry as seven strings followed by the ordinals of the two type enums. The
 * no-arg constructor presets type and the CreditCard payment type, and populate may then overwrite
 * type with the JSON "Type" value.
 */
package com.zenderio.mobile.android.tioclient.indexedpayments.methods;

import android.os.Parcel;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPaymentMethod extends PaymentMethod {
    public static final String Type = "CardPaymentMethod";
    private String cardType;
    private String holderName;
    private String last4CardNum;

    public CardPaymentMethod() {
        type = Type;
        payment_type=SourcePaymentTypeEnum.CreditCard;
    }

    public String GetPrintableAccountNumber() {
        return "xxxx-" + last4CardNum;
    }

    public String GetData1() {
        return cardType;
    }

    public String GetData2() {
        return holderName;
    }

    /**
     * A JSONException stops the remaining reads in this block and is only printed; detectCardType
     * still runs afterwards, with whatever cardType was set before the failure.
     */
    public void populate(JSONObject object) {
        super.populate(object);
        try {
            last4CardNum = object.getString("Last4CardNumber");
            cardType = object.getString("CardType");
            holderName = object.getString("HolderName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        detectCardType();
    }

    /**
     * Matches the card type text without regard to case, so "VISA" and "visa" both give Visa, and
     * "amex" or "AmericanExpress" give Amex. Text that matches none of the names leaves
     * payment_sub_type at its current value, which is Undefined unless it was set earlier.
     */
    private void detectCardType(){
        // card type may be missing if parsing failed
        if(cardType == null){
            return;
        }
        if(cardType.equalsIgnoreCase("mastercard")){
            payment_sub_type = SourcePaymentSubTypeEnum.MasterCard;
        }
        else if(cardType.equalsIgnoreCase("visa")){
            payment_sub_type = SourcePaymentSubTypeEnum.Visa;
        }
        else if(cardType.equalsIgnoreCase("AmericanExpress") || cardType.equalsIgnoreCase("amex") ) {
            payment_sub_type = SourcePaymentSubTypeEnum.Amex;
        }
        else if(cardType.equalsIgnoreCase("discover") || cardType.equalsIgnoreCase("Discover")) {
            payment_sub_type = SourcePaymentSubTypeEnum.Discover;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardType);
        dest.writeString(this.dateIndexed);
        dest.writeString(this.holderName);
        dest.writeString(this.indexedPaymentMethodID);
        dest.writeString(this.last4CardNum);
        dest.writeString(this.nickname);
        dest.writeString(this.type);
        // Enums travel as ordinals, so reading them back with values()[i] depends on both enums
        // keeping the same constant order on the reading side.
        dest.writeInt(this.payment_type.ordinal());
        dest.writeInt(this.payment_sub_type.ordinal());
    }

    public static final Creator<CardPaymentMethod> CREATOR = new Creator<CardPaymentMethod>() {
        public CardPaymentMethod createFromParcel(Parcel source) {
            // The no-arg constructor presets type and payment_type, but the parcel values read
            // below overwrite both.
            CardPaymentMethod cardPaymentMethod = new CardPaymentMethod();
            cardPaymentMethod.cardType = source.readString();
            cardPaymentMethod.dateIndexed = source.readString();
            cardPaymentMethod.holderName = source.readString();
            cardPaymentMethod.indexedPaymentMethodID = source.readString();
            cardPaymentMethod.last4CardNum = source.readString();
            cardPaymentMethod.nickname = source.readString();
            cardPaymentMethod.type = source.readString();
            cardPaymentMethod.payment_type = SourcePaymentTypeEnum.values()[source.readInt()];
            cardPaymentMethod.payment_sub_type = SourcePaymentSubTypeEnum.values()[source.readInt()];
            return cardPaymentMethod;
        }

        public CardPaymentMethod[] newArray(int size) {
            return new CardPaymentMethod[size];
        }
    };
}
