/*
 * Screen with install buttons for three video player apps. The activity is their click listener:
 * it maps each button id to a store page URL and opens it with a view intent.
 */
package com.welmenex.irib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import ir.privavik.BetterActivity;

public class InstallActivity extends BetterActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
	}

	@Override
	public void onClick(View view) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        String url = "";
		// Only the three ids below set a link.
		switch (view.getId()) {
		case R.id.install_mx:
            url = "https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad";
            break;
		case R.id.install_vplayer:
            url = "https://play.google.com/store/apps/details?id=me.abitno.vplayer.t";
			break;
        case R.id.install_daroon:
            url = "https://play.google.com/store/apps/details?id=com.daroonsoft.player";
			break;
		default:
			break;
		}
		marketIntent.setData(Uri.parse(url));
		// If no app can handle the link, the exception is swallowed and the tap does nothing.
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException ignore) {
		}

	}

}
