/*
 * Screen offering two feedback routes through View-taking handlers. The first opens an email
 * compose screen with the app label as subject and a footer from AppUtils as body. The second
 * jumps to the rating screen.
 */
package com.welmenex.irib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import ir.privavik.BetterActivity;

public class FeedbackActivity extends BetterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	public void sendEmail(View view) {
		// ACTION_VIEW on a mailto URI is handled by mail apps, and the chooser makes the user pick
		// one each time.
		Intent email = new Intent(Intent.ACTION_VIEW);
		email.setData(Uri.parse("mailto:feedback@mail.example"));
		email.putExtra(Intent.EXTRA_SUBJECT, App.getAppLabel(this));
		email.putExtra(Intent.EXTRA_TEXT, AppUtils.buildFeedbackFooter(this));
		startActivity(Intent.createChooser(email,
				getString(R.string.intent_chooser_send_email)));
	}

	public void openComments(View view) {
        startActivity(new Intent(this, RateActivity.class));
        // finish removes this screen, so pressing back on the rating screen does not return here.
        finish();
    }
}
