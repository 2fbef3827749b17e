package com.zenderio.mobile.android.tioclient.utilities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps an AlertDialog in a Parcelable so that its state can be saved
 * and restored by an activity.
 */
public class AlertDialogParcelable implements Parcelable {
		
	private String title = null;
	private String message = "";
	private int icon;
	
	boolean visible = false;
	boolean cancelable = false;
	
	private AlertDialog mAlertDialog = null;
	private Builder mBuilder;
	
	private Context context;

	boolean canCancelActivity = false;
	
	/**
	 * Must be called before any setter that touches the builder, or they fail on a null builder.
	 */
	public void setContext(Context ctx){
		this.context = ctx;
		mBuilder = new Builder( ctx );

        mBuilder.create();
	}
	
	/**
	 * Sets the dialog's title.
	 */
	public AlertDialogParcelable setTitle(String title) {
		this.title = title;
		return this;
	}
	
	/**
	 * Returns the alert dialogs title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the alert dialogs message
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Sets the message for the dialog; null is ignored.
	 */
	public AlertDialogParcelable setMessage(String s){
		if(s != null){
			this.message = s;
		}
		return this;
	}
	
	/**
	 * Sets the icon
	 */
	public AlertDialogParcelable setIcon(int resource_id) {
		this.icon = resource_id;
		return this;
	}
	
	/**
	 * Sets if the alert dialog can be cancelled without clicking a button.
	 */
	public AlertDialogParcelable setCancelable(Boolean b){
		// Unboxing a null Boolean here throws.
		cancelable = b;
		return this;
	}
	
	/**
	 * Applies the stored icon, title, message and cancelable flag to the builder.
	 */
	public void initialize() {
		mBuilder.setIcon(icon);
		mBuilder.setCancelable(cancelable);
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
	}
	
	public AlertDialogParcelable() {

	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Shows the dialog.
	 */
	public void show() {
		initialize();
		mAlertDialog = mBuilder.show();
		bindHandlers();
		this.visible = true;		
	}
	
	/**
	 * Binds the onCancelListener and onDismiss listener so that they will set the visible flag properly.
	 */
	private void bindHandlers(){
		
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				visible = false;
			}
		});
		
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				visible = false;
			}
		});	
	}
	
	/**
	 * Shows the dialog if the flag was set.
	 */
	public void resume() {
		// visible comes from the parcel, so a dialog that was on screen when state was saved is
		// shown again here once a context has been set.
		if (visible) {
			initialize();
			mAlertDialog = mBuilder.show();
			this.bindHandlers();
		}
	}
	
	/**
	 * Hides the dialog.
	 */
	public void dismiss() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		// Cleared even when no dialog was shown, so a later resume does nothing.
		visible = false;
	}
	
	/**
	 * Cleans up the alert dialog allowing it to be shown again if need be.
	 */
	public void release(){
		if (mAlertDialog != null) {
			// Listeners are removed before dismissing so this dismissal leaves visible unchanged
			// and resume can show the dialog again.
			mAlertDialog.setOnDismissListener(null);
			mAlertDialog.setOnCancelListener(null);
			mAlertDialog.dismiss();
		} 
	}
	
	/**
	 * Sets the neutral callback.
	 */
	public void setNeutralButton(String string, OnClickListener onClickListener) {
		mBuilder.setNeutralButton(string, onClickListener);
	}

	/**
	 * Sets the positive callback.
	 */
	public void setPositiveButton(String string,
			OnClickListener onClickListener) {
		mBuilder.setPositiveButton(string, onClickListener);		
	}

	/**
	 * Starts a new builder and clears the title, message, icon and flags.
	 */
	public void reset(){
		// Buttons added to the old builder are dropped; set them again after reset.
		mBuilder = new Builder( context );
		title = null;
		// Unlike setMessage, this stores null directly.
		message = null;
		icon = 0;
		visible = false;
		cancelable = false;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(message);
		dest.writeInt(icon);
		// The booleans are written as one array of two, so createFromParcel must read exactly two
		// in the same order; title, message and icon precede them.
		dest.writeBooleanArray(new boolean[] {visible, canCancelActivity});
		dest.writeString(this.targetActivity);
	}

	public static final Parcelable.Creator<AlertDialogParcelable> CREATOR = new Parcelable.Creator<AlertDialogParcelable>() {
				public AlertDialogParcelable createFromParcel(Parcel source) {
					AlertDialogParcelable parcelable = new AlertDialogParcelable();
					parcelable.title = source.readString();
					parcelable.message = source.readString();
					parcelable.icon = source.readInt();
					// Only these fields travel through the parcel; cancelable is not written, so a
					// restored dialog starts not cancelable, and setContext must be called before
					// initialize or show.
					boolean[] flags = new boolean[2];
					source.readBooleanArray(flags);
					parcelable.visible = flags[0];
					parcelable.canCancelActivity = flags[1];
					parcelable.targetActivity = source.readString();
					return parcelable;
				}

				public AlertDialogParcelable[] newArray(int size) {
					return new AlertDialogParcelable[size];
				}
			};

	public void setCancelsActivity(boolean b) {
		this.canCancelActivity = b;
	}
	
	public boolean getCanCancelActivity(){
		return this.canCancelActivity;
	}
	
	public String targetActivity = null;
	public void setTargetActivity(String name) {
		targetActivity = name;
	}

}
