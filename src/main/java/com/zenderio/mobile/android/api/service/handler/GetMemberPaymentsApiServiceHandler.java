/*
 * Requests a member's payments from a start date and reduces the response to one summary entry per
 * payment session. generateSuccessResponseIntent groups every parsed payment by its session id in
 * paymentsBySession. processPaymentData then keeps one vendor payment per session, gives it an
 * amount and source payments taken from that session's bank, card and cash payments, and sorts the
 * result newest first. The sorted list is stored on the application instance and also attached to
 * the returned intent.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.PaymentStatus;
import com.zenderio.mobile.android.api.enums.PaymentType;
import com.zenderio.mobile.android.api.pojo.MemberPayment;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberPaymentsApiServiceHandler extends ApiServiceHandler
{
	private String sessionId;
	private String authenticationToken;
	private long startDateUtc;
	private boolean isIncludeAllPrograms;
	/**
	 * Maps a payment session id to all parsed payments of that session. It is rebuilt on each
	 * success response, and the three private helpers read it, so they must run only after the
	 * grouping loop.
	 */
	private HashMap<String, ArrayList<MemberPayment>> paymentsBySession = new HashMap<String, ArrayList<MemberPayment>>();
	
	private DateTimeUtility dateTimeUtility;
	
	public GetMemberPaymentsApiServiceHandler(DateTimeUtility dateTimeUtility, String operatorAuthenticatedUser, String operatorAuthenticatedPassword, String sessionId, String authenticationToken, long startDateUtc, boolean isIncludeAllPrograms)
	{
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.startDateUtc = startDateUtc;
		this.isIncludeAllPrograms = isIncludeAllPrograms;
		
		this.dateTimeUtility = dateTimeUtility;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException
	{
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", this.sessionId);
		header.put("AuthenticationToken", this.authenticationToken);
		request.put("Header", header);
		
		//Format should be: /Date(1400834400000)/
		request.put("StartDateUtc", "/Date(" + Long.toString(startDateUtc) + ")/");
		request.put("IncludeAllPrograms", isIncludeAllPrograms);
		
		apiRequest.put("request", request);

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException
	{
		// Clearing first keeps payments from an earlier response out of the groups when the same
		// handler parses again.
		paymentsBySession.clear();
		
		Intent responseIntent = new Intent();
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

		JSONObject d = jsonResponse.getJSONObject("d");
		JSONArray sessionDetails = d.getJSONArray("SessionDetails");
		ArrayList<MemberPayment> memberPayments = new ArrayList<MemberPayment>();
		
		for (int i = 0; i < sessionDetails.length(); i++)
		{
			JSONObject sessionDetail = sessionDetails.getJSONObject(i);
			JSONArray paymentReferenceDetails = sessionDetail.getJSONArray("PaymentReferenceDetail");
			
			for (int j = 0; j < paymentReferenceDetails.length(); j++)
			{
				// Entries for which parse returns null are skipped.
				MemberPayment memberPayment = MemberPayment.parse((JSONObject) paymentReferenceDetails.get(j));
				
				if (memberPayment != null)
				{
					// A new list is created the first time a session id is seen, and later
					// payments of that session are appended to it.
					ArrayList<MemberPayment> sessionPayments = paymentsBySession.get(memberPayment.getMemberPaymentSessionId());
					if(sessionPayments == null)
						sessionPayments = new ArrayList<MemberPayment>();

					sessionPayments.add(memberPayment);
					paymentsBySession.put(memberPayment.getMemberPaymentSessionId(), sessionPayments);
				}
			}
		}

		// The list is filled only here, from paymentsBySession, so the raw parsed payments never
		// reach the intent or the application.
		processPaymentData(memberPayments);

		TioClientApplication.getInstance().setMemberPayments(memberPayments);
		
		responseIntent.putParcelableArrayListExtra(ApiIntentExtraKey.MemberPayments.toValue(), memberPayments);
		return responseIntent;

	}
	
	/**
	 * Rebuilds memberPayments from paymentsBySession. For each session with a qualifying vendor
	 * payment, that payment's amount is replaced by the total of the session's funding payments,
	 * and the payment is kept only if getSourcePayment then returns non-null. HashMap iteration
	 * order is unspecified, so the final order comes from the sort alone.
	 */
	private void processPaymentData(ArrayList<MemberPayment> memberPayments)
	{
		memberPayments.clear();
		
		for (String key : paymentsBySession.keySet()) 
		{
		    ArrayList<MemberPayment> list = paymentsBySession.get(key);
		    MemberPayment vendorPayment = successfulVendorPayment(key);
		    if(vendorPayment != null)
		    {
		    	BigDecimal transactionAmount = getTransactionAmount(vendorPayment, key);
		    	vendorPayment.setPaymentAmount(transactionAmount.toPlainString());
		    
		    	if(vendorPayment.getSourcePayment() != null)
		    		memberPayments.add(vendorPayment);
		    }
		}
		
		Collections.sort(memberPayments, new Comparator<MemberPayment>(){
			@Override
			public int compare(MemberPayment payment1, MemberPayment payment2) {
				// Sorts newest first: when payment2 is later, the result is positive and payment2
				// moves ahead. The millisecond gap is divided by 1000, so payments less than a
				// second apart compare as equal.
				return (int) ((payment2.getPaymentDate().getMillis() - payment1.getPaymentDate().getMillis())/1000);
			}
	    });
	}
	
	/**
	 * Returns the first VendorPayment in the session whose status is Success or Processing, or
	 * null if there is none. A null result leaves the whole session out of the result list.
	 */
	private MemberPayment successfulVendorPayment(String key)
	{
		ArrayList<MemberPayment> list = paymentsBySession.get(key);

		for(MemberPayment mp : list)
		{
			if(mp.getPaymentType().equals(PaymentType.VendorPayment.name()))
			{
				if(mp.getPaymentStatus().equals(PaymentStatus.Success.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.Processing.name()))
					return mp;
			}
		}
		
		return null;
	}
	
	/**
	 * Sums the session's bank, card and cash payments whose status is one of the seven listed
	 * states, and attaches each of them to vendorPayment as a source payment. The absolute value
	 * is taken of the total, not of each part: "-20.00" and "-5.50" give 25.50, while "10" and
	 * "-4" give 6. With no matching payments the result is 0.
	 */
	private BigDecimal getTransactionAmount(MemberPayment vendorPayment, String key)
	{
		BigDecimal amount = BigDecimal.ZERO;
		ArrayList<MemberPayment> list = paymentsBySession.get(key);
		
		for(MemberPayment mp : list)
		{
			if(mp.getPaymentType().equals(PaymentType.BankPayment.name()) ||
			   mp.getPaymentType().equals(PaymentType.CardPayment.name()) || 
			   mp.getPaymentType().equals(PaymentType.CashPayment.name()))
			{
				if(mp.getPaymentStatus().equals(PaymentStatus.Authorized.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.CaptureSubmitted.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.Gated.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.QueuedForTransmission.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.QueuedForCapture.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.Success.name()) ||
				   mp.getPaymentStatus().equals(PaymentStatus.Sent.name()))
				{
					vendorPayment.addSourcePayment(mp);
					amount = amount.add(new BigDecimal(mp.getPaymentAmount()));
				}
			}
		}
		return amount.abs();
	}
}
