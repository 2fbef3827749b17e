/*
 * Holds a saved bank account entry that keeps only the last four digits of the account. populate
 * fills it from a server JSON object, and writeToParcel and CREATOR carry it between Android
 * components. Because the two type getters are overridden to return fixed bank values,
 * payment_type and payment_sub_type are not parceled.
 */
package com.zenderio.mobile.android.tioclient.indexedpayments.methods;

import android.os.Parcel;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAccountPaymentMethod extends PaymentMethod {
    private String holderName;
    private String last4BankAccount;

    public BankAccountPaymentMethod() {
    }

    /**
     * Builds the masked form by prefixing the stored last four digits, so "6789" gives
     * "xxxx-6789"; before populate or a parcel read has run it gives "xxxx-null".
     */
    public String GetPrintableAccountNumber() {
        return "xxxx-" + last4BankAccount;
    }

    public String GetData1() {
        return "bank";
    }

    public String GetData2() {
        return null;
    }

    /**
     * super.populate reads the shared keys first in its own try block, then these keys are read in
     * order. A missing key throws at that point and leaves the later fields as they were, so if
     * "Last4BankAccount" is absent, holderName stays null. Errors are printed, not rethrown.
     */
    public void populate(JSONObject object) {
        super.populate(object);
        try {
            indexedPaymentMethodID = object.getString("IndexedPaymentMethodId");
            last4BankAccount = object.getString("Last4BankAccount");
            holderName = object.getString("AccountHolderName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six strings must be written in the same order in which CREATOR reads them back.
        dest.writeString(this.dateIndexed);
        dest.writeString(this.holderName);
        dest.writeString(this.indexedPaymentMethodID);
        dest.writeString(this.last4BankAccount);
        dest.writeString(this.nickname);
        dest.writeString(this.type);
    }

    public static final Creator<BankAccountPaymentMethod> CREATOR = new Creator<BankAccountPaymentMethod>() {
        public BankAccountPaymentMethod createFromParcel(Parcel source) {
            BankAccountPaymentMethod bankAccountPaymentMethod = new BankAccountPaymentMethod();
            bankAccountPaymentMethod.dateIndexed = source.readString();
            bankAccountPaymentMethod.holderName = source.readString();
            bankAccountPaymentMethod.indexedPaymentMethodID = source.readString();
            bankAccountPaymentMethod.last4BankAccount = source.readString();
            bankAccountPaymentMethod.nickname = source.readString();
            bankAccountPaymentMethod.type = source.readString();
            return bankAccountPaymentMethod;
        }

        public BankAccountPaymentMethod[] newArray(int size) {
            return new BankAccountPaymentMethod[size];
        }
    };

    @Override
    public SourcePaymentTypeEnum getSourcePaymentType() {
        return SourcePaymentTypeEnum.BankACH;
    }

    @Override
    public SourcePaymentSubTypeEnum getSourcePaymentSubType() {
        return SourcePaymentSubTypeEnum.Undefined;
    }
}
