/*
 * Shows the privacy policy web page in a WebView, with a single OK button that closes the screen.
 * The layout's deny button is hidden and the accept button is relabeled, so closing is the only
 * action offered.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

/**
 * Displays the privacy policy.
 * 
 */
public class PrivacyPolicyActivity extends ManagedAlertDialogActivity
{
  public static final String EULA_SHARED_PREFERENCES = "EULA_SHARED_PREFERENCES";
  public static final String EULA_DISPLAYED_KEY      = "EULA_DISPLAYED";

  private Button             accept_button, deny_button;

  private WebView            mWebView;

  private void bindViews()
  {
    accept_button = (Button) findViewById(R.id.accept);
    deny_button = (Button) findViewById(R.id.deny);
    mWebView = (WebView) findViewById(R.id.webview);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.privacy_webcontent);

    bindViews();
    // The page address comes from the privacy_policy_url string resource.
    mWebView.loadUrl(getString(R.string.privacy_policy_url));

    deny_button.setVisibility(View.GONE);
    accept_button.setText(getString(R.string.ok_button_label));
    accept_button.setOnClickListener(new AcceptButtonClickedHandler());
  }

  /**
   * Starts this screen from the given context.
   */
  public static void show(final Context ctx)
  {
    new Intent(ctx, PrivacyPolicyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    ctx.startActivity(new Intent(ctx, PrivacyPolicyActivity.class));
  }

  private final class AcceptButtonClickedHandler implements View.OnClickListener
  {
    @Override
    public void onClick(final View v)
    {
      // OK only closes this screen; nothing is recorded.
      finish();

    }
  }
}
