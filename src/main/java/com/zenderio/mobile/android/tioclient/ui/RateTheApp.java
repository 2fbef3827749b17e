/*
 * Asks the user to rate the app in the store, unless a "rated" flag in its own preferences file is
 * already set. Rate opens the store page for this package and sets the flag, never sets the flag
 * without opening anything, and not now leaves it unset so the prompt can appear again. All three
 * buttons, the back key and the already-rated case end in returnToTarget with the dashboard class
 * name.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class RateTheApp extends ManagedAlertDialogActivity
{
  /**
   * Launches the prompt from any context; the rated check happens later in onCreate.
   */
  public static void Start(final Context ctx)
  {
    final Intent intent = new Intent();
    intent.setClass(ctx, RateTheApp.class);
    ctx.startActivity(intent);

  }

  Button           rate, notNow, never;
  SharedPreferences sp;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Private preferences file "RateTheApp" holding the boolean "rated", which reads false until
    // setRate writes it.
    sp = this.getSharedPreferences("RateTheApp", Context.MODE_PRIVATE);
    if (!sp.getBoolean("rated", false))
    {
      setContentView(R.layout.rate_me);

      rate = (Button) findViewById(R.id.rate);
      notNow = (Button) findViewById(R.id.not_now);
      never = (Button) findViewById(R.id.never_ask);

      rate.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent();
          intent.setData(Uri.parse("market://details?id=" + v.getContext().getPackageName()));
          try
          {
            startActivity(intent);
          }
          catch (ActivityNotFoundException e)
          {
            // No app on the device opens the store link; the prompt still closes below.
          }

          // we always mark this as done.
          setRate();

          onBackPressed();

        }
      });

      notNow.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          onBackPressed();
        }
      });

      never.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          setRate();
          onBackPressed();
        }
      });
    }
    else
    {
      // Already rated: no layout is set, and control goes straight to the dashboard target.
      returnToTarget(TioClientDashboard.class.toString());
    }

  }

  private void setRate()
  {
    // commit writes synchronously, so the flag is stored before onBackPressed leaves the screen.
    sp.edit().putBoolean("rated", true).commit();
  }

  @Override
  public void onBackPressed()
  {
    // The back key, and each button through this method, goes to the dashboard target instead of
    // the default back behaviour.
    returnToTarget(TioClientDashboard.class.toString());
  }
}
