/*
 * Runs on the IntentService worker thread and brings the local product catalogue up to date with
 * server changes since a stored as-of time. The as-of time comes from shared preferences, or from
 * a bundled asset, or falls back to now. The handler is then paged through
 * ApiResponseIntentProvider until the server reports no more pending updates. The final
 * differential becomes a batch of content-provider deletes and updates, group rows are rewritten
 * directly in the database, and the actual end date is saved as the next run's as-of time.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.SharedPreferencesKey;
import com.zenderio.mobile.android.api.pojo.ProductSummary;
import com.zenderio.mobile.android.api.pojo.ProductSummaryDifferential;
import com.zenderio.mobile.android.api.service.handler.GetProductSummaryDifferentialApiServiceHandler;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProviderMetadata;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;
import com.zenderio.mobile.android.tioclient.utilities.InvalidAuthenticationTokenException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.joda.time.DateTime;

import roboguice.service.RoboIntentService;
import roboguice.util.Ln;

public class GetProductSummaryDifferentialService extends RoboIntentService {
	
	@Inject
	private AuthenticationManager authenticationManager;
	
	@Inject
	private DateTimeUtility dateTimeUtility;
	
	@Inject
	private ApiResponseIntentProvider responseIntentProvider;
	
	/**
	 * These values are read from string resources through the application instance when the
	 * service object is constructed.
	 */
	private String tioApiRoot = TioClientApplication.getInstance().getString(R.string.API_SERVER_ROOT);
	private String operatorAuthenticatedUser = TioClientApplication.getInstance().getString(R.string.USER);
	private String operatorAuthenticatedPassword = TioClientApplication.getInstance().getString(R.string.PWD);

	public GetProductSummaryDifferentialService() {
		super("GetProductSummaryDifferentialService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("Product Summary", "Got a successful response");
		
		String serviceApiUrl = tioApiRoot + "/ProductCatalog.svc/json/GetProductSummaryDifferential";
		
		ProductSummaryDifferential productSummaryDifferential = new ProductSummaryDifferential();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// A value of -1 means no earlier sync has stored an as-of time.
		long asOfDateTimeMillis = settings.getLong(SharedPreferencesKey.ProductDifferentialDateTimeMillis.toString(), -1);
		DateTime asOfDateTime;
		if (asOfDateTimeMillis != -1) {
			asOfDateTime = new DateTime(asOfDateTimeMillis);
			Ln.d("As-of date time exists and is: %s", asOfDateTime.toString());
		} else {
			// Load date from asset
			BufferedReader bReader = null;
			try {
				bReader = new BufferedReader(new InputStreamReader(getApplicationContext().getAssets().open("date.txt")));
				String sLine = bReader.readLine();
				// Only the text after the first "=" is parsed as epoch millis. For example,
				// "x=1000" gives 1000. With no "=", indexOf returns -1, so the whole line is
				// parsed.
				long millis = Long.parseLong(sLine.substring(sLine.indexOf("=") + 1));
				asOfDateTime = new DateTime(millis);
				
			} catch (IOException e) {
				// A missing or unreadable asset makes the sync start from the current moment.
				asOfDateTime = DateTime.now();
			}
			finally{
				try {
					// bReader is still null when opening the asset throws, and the
					// NullPointerException catch absorbs that case.
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		
		productSummaryDifferential.setAsOfDate(asOfDateTime);
		
		try {
			// Starting at -1 makes the first increment in the loop request page 0.
			int currentPageNumber = -1;
			GetProductSummaryDifferentialApiServiceHandler handler = new GetProductSummaryDifferentialApiServiceHandler(
					operatorAuthenticatedUser, 
					operatorAuthenticatedPassword, 
					authenticationManager.retrieveSessionId(),
					authenticationManager.retrieveAuthenticationToken(),
					serviceApiUrl,
					productSummaryDifferential,
					dateTimeUtility,
					asOfDateTime.getMillis(),
					currentPageNumber);
			
			boolean isMoreUpdatesPending = false;
			// Each page is appended to the differential the handler holds, which the reply carries
			// back, so every page's deletes and updates reach the database below. A null page aborts
			// the sync without saving progress.
			do {
				currentPageNumber++;
				handler.setPageNumber(currentPageNumber);
				
				Intent responseIntent = responseIntentProvider.generateResponseIntent(
						getApplicationContext(),
						ApiActionTask.GetProductSummaryDifferential,
						handler);
				
				// Each reply replaces the local reference, so the loop condition and the database
				// writes below use the latest page's differential.
				productSummaryDifferential = responseIntent.getParcelableExtra("productSummaryDifferential");
				
				if (productSummaryDifferential == null) {
					return;
				}
				
				isMoreUpdatesPending = productSummaryDifferential.isMoreUpdatesPending();
			} while (isMoreUpdatesPending);
			
			// Save retrieved differential to database
			ContentResolver contentResolver = this.getContentResolver();
			
			ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
			
			// Deletes match rows by product_id, while updates match by product_code.
			for (Integer deletedItemId : productSummaryDifferential.getDeletedProductIds()) {
				ContentProviderOperation operation = ContentProviderOperation.newDelete(ProviderMetadata.TableProducts.CONTENT_URI)
						.withSelection("product_id=?", new String[] { deletedItemId.toString() })
						.build();
				
				Ln.d("Adding delete operation to list of content provider operations: %s", operation.toString());
				contentProviderOperations.add(operation);
			}

			for (ProductSummary productSummary : productSummaryDifferential.getProductSummariesToUpdate()) {
				// This is an update only, so a product with no existing row is not inserted by
				// this operation. Boolean fields are stored as 1 or 0.
				ContentProviderOperation operation = ContentProviderOperation.newUpdate(ProviderMetadata.TableProducts.CONTENT_URI)
						.withSelection("product_code=?", new String[] { productSummary.getProductCode() })
						.withValue("product_code", productSummary.getProductCode())
						.withValue("name", productSummary.getName())
						.withValue("product_posting_min_quantity", productSummary.getProductPostingMinQuantity())
						.withValue("product_posting_max_quantity", productSummary.getProductPostingMaxQuantity())
						.withValue("product_posting_type", productSummary.getProductPostingType().toValue())
						.withValue("product_posting_cutoff_time", productSummary.getProductPostingCutoffTime())
						.withValue("product_posting_is_expedited", productSummary.isProductPostingIsExpedited() ? 1 : 0)
						.withValue("has_available_balance", productSummary.isHasAvailableBalance() ? 1 : 0)
						.withValue("category_name", productSummary.getCategoryName())
						.withValue("asset_path", productSummary.getAssetPath())
						.build();
				
				Ln.d("Adding update operation to list of content provider operations: %s", operation.toString());
				contentProviderOperations.add(operation);

				// Group rows are rewritten in their own transaction for each product, outside the
				// content-provider batch. They are committed here, before the batch runs, whatever
				// the batch later does.
				SQLiteDatabase db = TioClientApplication.getInstance().getDatabase();
				db.beginTransaction();
	    		db.execSQL("DELETE FROM groups WHERE product_code = ?", new Object[]{productSummary.getProductCode()});
	    		productSummary.insertGroups(db);
	    		db.setTransactionSuccessful();
	    		db.endTransaction();
			}
			
			try {
				if (!contentProviderOperations.isEmpty()) {
					// Batch failures are only logged, and the stored as-of time then stays where it
					// was, so the next run fetches the same changes again.
					contentResolver.applyBatch(ProviderMetadata.AUTHORITY, contentProviderOperations);
				}
				// The as-of time moves forward only after the batch step ends without an
				// exception, and only when the differential has an end date; a null end date
				// leaves the stored time unchanged. commit() writes the preference synchronously
				// on this worker thread.
				DateTime pageEndDateTime = productSummaryDifferential.getActualDateEnd();
				if (pageEndDateTime != null) {
					settings.edit().putLong(SharedPreferencesKey.ProductDifferentialDateTimeMillis.toString(), pageEndDateTime.getMillis()).commit();
				}
			} catch (Exception e) {
				Ln.e(e);
			}
		} catch (InvalidAuthenticationTokenException iate) {
			// An expired token ends the sync quietly with no retry; the stored as-of time stays as
			// it was.
			Ln.d(iate, "Unable to update product summary database due to expired authentication tokens");
		}
	}
}
