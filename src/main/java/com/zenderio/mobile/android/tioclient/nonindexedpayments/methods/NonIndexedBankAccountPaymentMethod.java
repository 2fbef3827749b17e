/*
 * Holds bank details typed in by the user rather than a saved entry. The three-argument
 * constructor takes the name, routing number and account number, the masked number comes from the
 * account's last four characters, and getNameBlock wraps the name as JSON. populate is not
 * overridden, so base populate fills only the shared fields. writeToParcel and CREATOR carry the
 * four base strings and then the name, routing number and account number, in the same order. The
 * type getters return fixed bank values, so the enum fields are not parceled.
 */
package com.zenderio.mobile.android.tioclient.nonindexedpayments.methods;

import android.os.Parcel;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class NonIndexedBankAccountPaymentMethod extends PaymentMethod {

    public String AccountNumber;
    public String BankRoutingNumber;
    public String FullName;

    public NonIndexedBankAccountPaymentMethod() {
    }

    /**
     * The arguments come in the order name, routing, account, which differs from the order in
     * which the fields are declared.
     */
    public NonIndexedBankAccountPaymentMethod(String newName, String newRouting, String newAcct){
        FullName = newName;
        BankRoutingNumber = newRouting;
        AccountNumber = newAcct;
    }

    /**
     * Takes the last four characters, so "123456789" gives "xxxx-6789"; AccountNumber must be
     * non-null and at least four characters long, or the call throws.
     */
    public String GetPrintableAccountNumber() {
        return "xxxx-" + AccountNumber.substring(AccountNumber.length()-4);
     }

    public String GetData1() {
        return "bank";
    }

    public String GetData2() {
        return null;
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
        dest.writeString(this.FullName);
        dest.writeString(this.BankRoutingNumber);
        dest.writeString(this.AccountNumber);
    }

    public static final Creator<NonIndexedBankAccountPaymentMethod> CREATOR = new Creator<NonIndexedBankAccountPaymentMethod>() {
        public NonIndexedBankAccountPaymentMethod createFromParcel(Parcel source) {
            NonIndexedBankAccountPaymentMethod nonIndexedBankAccountPaymentMethod = new NonIndexedBankAccountPaymentMethod();
            nonIndexedBankAccountPaymentMethod.dateIndexed = source.readString();
            nonIndexedBankAccountPaymentMethod.indexedPaymentMethodID = source.readString();
            nonIndexedBankAccountPaymentMethod.nickname = source.readString();
            nonIndexedBankAccountPaymentMethod.type = source.readString();
            nonIndexedBankAccountPaymentMethod.FullName = source.readString();
            nonIndexedBankAccountPaymentMethod.BankRoutingNumber = source.readString();
            nonIndexedBankAccountPaymentMethod.AccountNumber = source.readString();
            return nonIndexedBankAccountPaymentMethod;
        }

        public NonIndexedBankAccountPaymentMethod[] newArray(int size) {
            return new NonIndexedBankAccountPaymentMethod[size];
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

    /**
     * Produces {"FullName": name}; Android's JSONObject.put removes the key when the value is
     * null, so a null name gives an empty object.
     */
    public JSONObject getNameBlock() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("FullName", this.FullName);
        return obj;
    }
}
