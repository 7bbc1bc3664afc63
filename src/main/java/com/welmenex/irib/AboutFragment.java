/*
 * Shows the about dialog: a title-less dialog that prints the app version, opens a web page when
 * the logo is tapped, and on Google Play builds swaps in a store-specific footer text.
 */
package com.welmenex.irib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ir.privavik.BuildFlags;

/**
 * @package com.welmenex.irib
 */
public final class AboutFragment extends DialogFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The style must be set in onCreate, before the dialog and its view are built;
        // STYLE_NO_TITLE drops the dialog title area.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Attach version label
        TextView versionText = (TextView) view.findViewById(R.id.about_version_text);
        // The version number is a fixed literal appended after the localized label, so it does not
        // follow the build's own version.
        versionText.setText(getString(R.string.version_text) + " 8.2.2");

        // Add link to logo
        view.findViewById(R.id.about_logo_image)
                .setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The logo tap hands the page to any app that handles ACTION_VIEW, usually the
                // browser.
                intent.setData(Uri.parse("http://www.studio.example"));
                startActivity(intent);
            }
        });

        // Version specific view changes
        if (BuildFlags.isGooglePlay)
        {
            // Only Google Play builds touch the footer; setOrHide hides it when the store text is
            // empty.
            AppUtils.setOrHide((TextView) view.findViewById(R.id.about_footer),
                    getString(R.string.about_text_in_googleplay));
        }

        return view;
    }
}
