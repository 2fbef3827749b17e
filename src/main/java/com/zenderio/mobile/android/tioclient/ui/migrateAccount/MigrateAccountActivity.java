package com.zenderio.mobile.android.tioclient.ui.migrateAccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccount;

import java.util.ArrayList;

/**
 * Lets the user select one of the alternate accounts to migrate.
 *
 */

public class MigrateAccountActivity extends ManagedAlertDialogActivity {

  static final String PGE = "Sample Power App";
  public static final int REQUEST_CODE = 6546;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.migrate_account); // Load the XML view
    bindViews();  // Find the views

    // Read extras from the starting Intent
    mOtherAccounts = getIntent().getExtras().getParcelableArrayList(ApiIntentExtraKey.OtherAccounts.toValue());
    email = getIntent().getExtras().getString(ApiIntentExtraKey.email.toValue());
    // Set current email on this user
    mEmailPreview.setText(email);
    
    mAccountLists.setAdapter(new AlternateAccountsAdapter(this, mOtherAccounts));
    mAccountLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list by position, not by the row id.
        AlternatePrograms program = mOtherAccounts.get(position);
        
        // Return the selected program to the caller
        Intent i = new Intent();
        i.putExtra(ApiIntentExtraKey.program.toValue(), program);
        MigrateAccountActivity.this.setResult(Activity.RESULT_OK, i);
        finish();
      }
    });
  }
  
  /**
   * On resume - if there is only one program to migrate to, don't force the user to select from a list with just one item
   */
  @Override
  public void onResume() {
    super.onResume();
    // With exactly one program it is picked at once, and the activity finishes with that result.
    // Because this runs on every resume, the screen never stays visible with a single item.
    if (mAccountLists.getAdapter().getCount() == 1) {
      // User has no need to select -- only ONE
      mAccountLists.performItemClick(mAccountLists, 0, mAccountLists.getAdapter().getItemId(0));
    }
  }

  /**
   * Pass on RESULT_OK or RESULT_CANCELED from the started activity and finish.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result codes other than OK and CANCELED leave this activity open.
    if (resultCode == RESULT_OK) {
      setResult(Activity.RESULT_OK);
      finish();
    }
    else if (resultCode == RESULT_CANCELED) {
      setResult(Activity.RESULT_CANCELED);
      finish();
    }
  }

  private ArrayList<AlternatePrograms> mOtherAccounts;
  private String email = null;
  TextView mEmailPreview;
  ListView mAccountLists;

  private void bindViews() {
    mEmailPreview = (TextView) findViewById(R.id.email);
    mAccountLists = (ListView) findViewById(R.id.alternate_account_list);
  }
  
  /**
   * Results come back to the caller under REQUEST_CODE. RESULT_OK carries the chosen program, and
   * a back press gives RESULT_CANCELED.
   */
  public static void startMigratingAccounts(Activity a, final CreateAccount.MigrationInfo migrationInfo) {
    Log.i("MigrateAccountActivity","Starting to migrate a account");
    Intent intent = new Intent(a, MigrateAccountActivity.class);
    intent.putExtra(ApiIntentExtraKey.email.toValue(), migrationInfo.email);
    intent.putExtra(ApiIntentExtraKey.OtherAccounts.toValue(), migrationInfo.alternate_program_names);
    a.startActivityForResult(intent, REQUEST_CODE);
  }
  
  @Override
  public void onBackPressed() { 
    Intent i = new Intent();
    // The back_pressed extra lets the caller tell a back press apart from other cancellations.
    i.putExtra(ApiIntentExtraKey.back_pressed.toValue(), true);
    this.setResult(Activity.RESULT_CANCELED, i);
    finish();
  }
}
