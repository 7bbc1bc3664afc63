// Stand-in for the billing SDK's HTML text view (net.melsafen.jhub.view.CHSDKHtmlTextView).
package net.melsafen.jhub.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class CHSDKHtmlTextView extends TextView {

    public CHSDKHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a server warning written in HTML. */
    public void setText(String html) {
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }
}
