/*
 * Lists the member's message headers and filters them against locally stored deleted and read
 * state. The request asks for up to 10 headers with the session token. The success handler parses
 * each header into a MessageHeader. It drops any header whose Id DeletedMessages reports as
 * deleted and sets the read flag on the rest that it reports as read. The filtered array is
 * returned as an Intent extra. MessageHeader and its nested Asset are Parcelable copies of the
 * server JSON. MessageHeader.requestDetails starts ApiIntentService with the GetMemberMessage
 * action to fetch one header's full body.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.ui.messages.DeletedMessages;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberMessageHeadersApiServiceHandler extends ApiServiceHandler {

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private String sessionId;
    private String authenticationToken;
    private DateTimeUtility dateTimeUtility;
    private Context ctx;
    /**
     * Created from the same context in the constructor and queried only by message Id during
     * success handling.
     */
    private DeletedMessages mDeletedMessages;

    /*~~~~~~~~~~~~~~~~~~~ Constructors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    public GetMemberMessageHeadersApiServiceHandler(Context ctx,
                                                    String operatorAuthenticatedUser,
                                                    String operatorAuthenticatedPassword,
                                                    DateTimeUtility dateTimeUtility,
                                                    String sessionId,
                                                    String authenticationToken) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.dateTimeUtility = dateTimeUtility;
        this.ctx = ctx;
        mDeletedMessages = new DeletedMessages(ctx);
    }

    /*~~~~~~~~~~~~~~~~~~~ Interface Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/


    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();
        // The page size of 10 is in the request body, not the header.
        request.put("Take", 10);
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent intent = new Intent();
        JSONObject d = jsonResponse.getJSONObject("d");
        JSONArray messageHeaders = d.getJSONArray("MessageHeaders");

        MessageHeader[] messages = new MessageHeader[messageHeaders.length()];

        for (int i = 0; i < messageHeaders.length(); i++){
            JSONObject jsonMessageHeader = messageHeaders.getJSONObject(i);
            messages[i] = new MessageHeader(jsonMessageHeader, dateTimeUtility);
        }

        //remove deleted message Id's
        int deletedCount = 0;
        // A first pass counts deleted messages so the filtered array can be sized exactly; for
        // example, 10 headers with 3 deleted give an array of 7.
        for (int i = 0; i < messages.length; i++){
            if (mDeletedMessages.isDeleted(messages[i].Id)){
                deletedCount++;
            }
        }

        MessageHeader[] filteredMessages = new MessageHeader[messageHeaders.length() - deletedCount];

        int pos = 0;
        for (int i = 0; i < messages.length; i++){
            // isDeleted must answer the same way as in the counting pass, or pos would run past
            // the array or leave trailing nulls.
            if (!mDeletedMessages.isDeleted(messages[i].Id)){
                filteredMessages[pos] = messages[i];
                if (mDeletedMessages.isRead(messages[i].Id)){
                    // messages[i] is the same object just stored in filteredMessages, so the flag
                    // shows in the returned array; local state only turns read on, never off.
                    messages[i].read = true;
                }
                pos++;
            }
        }

        // Only the filtered headers are returned; no success flag is added.
        intent.putExtra(ApiIntentExtraKey.MessageHeaders.toValue(), filteredMessages);
        return intent;
    }

    public static class MessageHeader implements Parcelable {

        /**
         * One attachment entry of a message header; its parcel read order must stay identical to
         * writeToParcel.
         */
        public static class Asset implements Parcelable {

            public String __type;
            public int AssetType;
            public String Name;
            public String Path;

            /**
             * Missing keys become "" for strings and 0 for AssetType, via the opt getters.
             */
            public Asset(JSONObject json){
                __type = json.optString("__type");
                AssetType = json.optInt("AssetType");
                Name = json.optString("Name");
                Path = json.optString("Path");
            }

            public Asset(Parcel source) {
                __type = source.readString();
                AssetType = source.readInt();
                Name = source.readString();
                Path = source.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(__type);
                dest.writeInt(AssetType);
                dest.writeString(Name);
                dest.writeString(Path);
            }

            public static final Parcelable.Creator<Asset> CREATOR
                    = new Parcelable.Creator<Asset>() {
                public Asset createFromParcel(Parcel in) {
                    return new Asset(in);
                }

                public Asset[] newArray(int size) {
                    return new Asset[size];
                }
            };
        }

        public String Body;
        public String FullBody;
        public String Icon;
        public String Subject;
        public int    Id;

        public DateTime CreatedDateUtc;
        public DateTime ReadDateUtc;
        public Asset    Assets[];

        public boolean read = false;

        /**
         * Builds a header from one server entry; missing strings become "", missing Id becomes 0,
         * and FullBody stays null until the single-message call fills it.
         */
        public MessageHeader(JSONObject json, DateTimeUtility dateTimeUtility) {
            Body = json.optString("Body");
            Icon = json.optString("Icon");
            Subject = json.optString("Subject");

            // A date that fails to parse is swallowed and left null; a missing key passes "" to
            // the parser.
            try{
                CreatedDateUtc = dateTimeUtility.parseServerDateString(json.optString("CreatedDateUtc"));
            } catch (Exception e){

            }

            try{
                ReadDateUtc = dateTimeUtility.parseServerDateString(json.optString("ReadDateUtc"));
            } catch (Exception e){

            }
            Id = json.optInt("Id");

            // A missing or non-array "Assets" throws here, leaving Assets null; a failure mid-loop
            // leaves Assets partly filled with nulls.
            try {
                JSONArray jsonAssets = json.getJSONArray("Assets");
                Assets = new Asset[jsonAssets.length()];

                for (int i = 0; i < jsonAssets.length(); i++){
                    Assets[i] = new Asset(jsonAssets.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void logSubject(){
            Log.i("Message Found: ", Subject);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads in exactly the order writeToParcel writes: Id, Body, FullBody, Icon, Subject, two
         * dates, assets, then the read flag.
         */
        public MessageHeader(Parcel source){
            Id = source.readInt();
            Body = source.readString();
            FullBody = source.readString();
            Icon = source.readString();
            Subject = source.readString();
            // The dates travel as Serializable, so a null date comes back null.
            CreatedDateUtc = (DateTime) source.readSerializable();
            ReadDateUtc = (DateTime) source.readSerializable();
            // readArray returns Object[], and the class loader lets it rebuild the Asset
            // Parcelables inside.
            Object[] arr = source.readArray(MessageHeader.class.getClassLoader());
            read = source.readInt() == 1;
            // a header without assets is written as a null array
            if (arr != null) {
                // Copied element by element because the Object[] from readArray cannot be cast to
                // Asset[] directly.
                Assets = new Asset[arr.length];
                int i = 0;
                for (Object o : arr){
                    Assets[i] = (Asset) o;
                    i++;
                }
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(Id);
            dest.writeString(Body);
            dest.writeString(FullBody);
            dest.writeString(Icon);
            dest.writeString(Subject);
            dest.writeSerializable(CreatedDateUtc);
            dest.writeSerializable(ReadDateUtc);
            dest.writeArray(Assets);
            // The boolean is written as an int, 1 for read and 0 otherwise, matching the check in
            // the parcel constructor.
            dest.writeInt(read ? 1 : 0);
        }

        /**
         * Sends this header to ApiIntentService with the GetMemberMessage action under the message
         * key, where GetMemberMessageApiServiceHandler expects a MessageHeader.
         */
        public void requestDetails(Context ctx){
            Intent i = new Intent(ctx, ApiIntentService.class);
            i.setAction(ApiActionTask.GetMemberMessage.name());
            i.putExtra(ApiIntentExtraKey.message.toValue(), this);
            ctx.startService(i);
        }

        /**
         * Parcelable requires this static CREATOR so the Intent extras above can be rebuilt into
         * MessageHeader objects.
         */
        public static final Parcelable.Creator<MessageHeader> CREATOR
                = new Parcelable.Creator<MessageHeader>() {
            public MessageHeader createFromParcel(Parcel in) {
                return new MessageHeader(in);
            }

            public MessageHeader[] newArray(int size) {
                return new MessageHeader[size];
            }
        };
    }

}
