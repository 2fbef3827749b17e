/*
 * Holds a card typed into the AddCredit screen. The AddCredit constructor copies the text of the
 * number, expiry, name, postal and security code fields, and it derives the sub type from the card
 * number through SourcePaymentSubTypeEnum.Detect. writeToParcel and CREATOR move the card as
 * twelve strings followed by two enum ordinals, and both must keep the same order. cardType and
 * holderName are private and assigned only in CREATOR, so GetData1 and GetData2 return null for a
 * card built from AddCredit.
 */
package com.zenderio.mobile.android.tioclient.nonindexedpayments.methods;

import android.os.Parcel;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.ui.payment.AddCredit;

public class NonIndexedCardPaymentMethod extends PaymentMethod {
    public static final String Type = "CardPaymentMethod";
    private String cardType;
    private String holderName;
    public String last_name;
    public String first_name;
    public String expiry;
    public String secCode;
    public String cardNumber;
    public String postal;

    public NonIndexedCardPaymentMethod() {
        type = Type;
        payment_type=SourcePaymentTypeEnum.CreditCard;
    }

    /**
     * Each view's text is copied once as a String, so later edits on the screen do not change this
     * object; type and payment_type are preset just as in the no-arg constructor.
     */
    public NonIndexedCardPaymentMethod(AddCredit newCard) {
        type = Type;
        payment_type=SourcePaymentTypeEnum.CreditCard;
        cardNumber = newCard.cardNumber.getText().toString();
        expiry = newCard.expiry.getText().toString();
        first_name = newCard.firstName.getText().toString();
        last_name = newCard.lastName.getText().toString();
        postal = newCard.postal.getText().toString();
        secCode = newCard.cvvField.getText().toString();
        // The sub type is decided from the card number text exactly as it was entered.
        payment_sub_type = SourcePaymentSubTypeEnum.Detect(cardNumber);
    }

    /**
     * Keeps the last four characters, so "4111111111111111" gives "xxxxxxxxxxxx-1111"; cardNumber
     * must be non-null with at least four characters, or substring throws.
     */
    public String GetPrintableAccountNumber() {
        return "xxxxxxxxxxxx-" +
                cardNumber.substring(cardNumber.length()-4, cardNumber.length());
    }

    public String GetData1() {
        return cardType;
    }

    public String GetData2() {
        return holderName;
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
        dest.writeString(this.nickname);

        // These six entered fields sit between the base strings and type, and CREATOR reads them
        // back at the same position.
        dest.writeString(this.cardNumber);
        dest.writeString(this.expiry);
        dest.writeString(this.secCode);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.postal);

        dest.writeString(this.type);
        // Written as ordinals and read back with values()[i], which relies on the same enum
        // constant order on the reading side.
        dest.writeInt(this.payment_type.ordinal());
        dest.writeInt(this.payment_sub_type.ordinal());
    }

    public static final Creator<NonIndexedCardPaymentMethod> CREATOR = new Creator<NonIndexedCardPaymentMethod>() {
        public NonIndexedCardPaymentMethod createFromParcel(Parcel source) {
            // The type and payment_type preset by the no-arg constructor are replaced by the
            // values read below.
            NonIndexedCardPaymentMethod cardPaymentMethod = new NonIndexedCardPaymentMethod();
            cardPaymentMethod.cardType = source.readString();
            cardPaymentMethod.dateIndexed = source.readString();
            cardPaymentMethod.holderName = source.readString();
            cardPaymentMethod.indexedPaymentMethodID = source.readString();
            cardPaymentMethod.nickname = source.readString();

            cardPaymentMethod.cardNumber = source.readString();
            cardPaymentMethod.expiry = source.readString();
            cardPaymentMethod.secCode = source.readString();
            cardPaymentMethod.first_name = source.readString();
            cardPaymentMethod.last_name = source.readString();
            cardPaymentMethod.postal = source.readString();

            cardPaymentMethod.type = source.readString();
            cardPaymentMethod.payment_type = SourcePaymentTypeEnum.values()[source.readInt()];
            cardPaymentMethod.payment_sub_type = SourcePaymentSubTypeEnum.values()[source.readInt()];
            return cardPaymentMethod;
        }

        public NonIndexedCardPaymentMethod[] newArray(int size) {
            return new NonIndexedCardPaymentMethod[size];
        }
    };
}
