/*
 * Shared base for the payment entries. It holds the id, nickname, type text, indexing date and the
 * two type enums, and it parses the common JSON keys. Subclasses supply the masked number, the two
 * display fields and the Parcelable methods.
 */
package com.zenderio.mobile.android.tioclient.indexedpayments.methods;

import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentMethod implements Parcelable {

    /**
     * Stays "default" until populate or a subclass sets it.
     */
    protected String indexedPaymentMethodID = "default";
    protected String nickname;
    protected String type;
    protected String dateIndexed;
    /**
     * Default to Any and Undefined; some subclasses override the getters below instead of setting
     * these fields.
     */
    protected SourcePaymentTypeEnum payment_type = SourcePaymentTypeEnum.Any;;
    protected SourcePaymentSubTypeEnum payment_sub_type = SourcePaymentSubTypeEnum.Undefined;;

    public String getIndex() {
        return indexedPaymentMethodID;
    }

    public String getDateIndex() {
        return dateIndexed;
    }

    public String GetNickName() {
        return nickname;
    }

    public String GetType() {
        return type;
    }


    /**
     * Reads the four keys in order; a missing key throws, is printed, and leaves that key and the
     * later ones unchanged.
     */
    public void populate(JSONObject object){
        try {
            indexedPaymentMethodID = object.getString("IndexedPaymentMethodId");
            nickname = object.getString("Nickname");
            type = object.getString("Type");
            dateIndexed = object.getString("DateIndexed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract String GetPrintableAccountNumber();
    public abstract String GetData1();
    public abstract String GetData2();

    public SourcePaymentSubTypeEnum  getSourcePaymentSubType() {return payment_sub_type;}
    public SourcePaymentTypeEnum getSourcePaymentType() {return payment_type;}
}
