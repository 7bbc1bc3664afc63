/*
 * A title-less dialog that collects a star rating and optional review text for one product and
 * sends them in a single API request, then closes without waiting for the reply. The dialog is
 * itself the request listener but overrides none of its calls, so every outcome ends in the
 * default chains. A user who is not logged in is sent to the login flow instead, and the dialog
 * closes.
 */
package com.welmenex.irib.market.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.profile.ProfileHelper;

import ir.privavik.BetterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user rate the product of the "productID" argument and write a review; "initialRate"
 * presets the stars. Stars alone are sent as a rating (15), a text as a review (38); the reply is
 * not read, the comment list shows the review when it loads again.
 */
public final class ReviewDialog extends DialogFragment implements View.OnClickListener, ApiRequest.ApiListener {
    private static final int REQUEST_RATE = 15;
    private static final int REQUEST_REVIEW = 38;

    private int productId;
    private RatingBar rateBar;
    private EditText reviewEdit;

    /**
     * Returns a dialog with no arguments; without a productID argument, productId stays 0.
     */
    public static ReviewDialog newInstance() {
        return new ReviewDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_review, container, false);
        ((TextView) view.findViewById(R.id.review_title)).setText(R.string.label_write_review);
        rateBar = (RatingBar) view.findViewById(R.id.review_rating);
        reviewEdit = (EditText) view.findViewById(R.id.review_text);
        TextView submit = (TextView) view.findViewById(R.id.review_submit_btn);
        submit.setText(R.string.label_submit);
        submit.setOnClickListener(this);
        TextView cancel = (TextView) view.findViewById(R.id.review_cancel_btn);
        cancel.setText(R.string.label_cancel);
        cancel.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            productId = args.getInt("productID");
            // initialRate defaults to 0 stars when absent.
            rateBar.setRating(args.getFloat("initialRate", 0));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.review_submit_btn) {
            submit();
        } else {
            // Any other clicked view is the cancel button, which only closes the dialog.
            dismiss();
        }
    }

    private void submit() {
        // Opened from a link the user may not be signed in yet.
        if (!ProfileHelper.isLoggedIn(getActivity())) {
            ProfileHelper.requestAuth(getActivity(), ProfileHelper.AuthRequestType.LOGIN, 0);
            dismiss();
            return;
        }
        // Half stars round up: 3.5 becomes 4 and 0.5 becomes 1, while 0.4 becomes 0, which counts
        // as no rating.
        int rate = Math.round(rateBar.getRating());
        String text = reviewEdit.getText().toString().trim();
        // Nothing to send without stars or text.
        if (rate == 0 && text.length() == 0) {
            // The dialog stays open so the user can add stars or text.
            reviewEdit.setError(getString(R.string.error_field_must_not_be_empty));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        // rate is always sent, as 0 when only text was written.
        params.put("rate", String.valueOf(rate));
        if (text.length() > 0) params.put("text", text);
        // Text present picks code 38, which PATHS maps to api/review; stars alone pick 15, which
        // maps to api/rate. The request shows no progress dialog, is tagged with the activity
        // name, and passes useCache as false.
        new ApiRequest(getActivity(), ProfileHelper.addUserParams(getActivity(), params),
                text.length() > 0 ? REQUEST_REVIEW : REQUEST_RATE, this, false)
                .execute(BetterActivity.getActivityName(), false, 0);
        BetterActivity.showToastById(getActivity(), R.string.review_sending, Toast.LENGTH_SHORT, BetterActivity.ToastType.info);
        dismiss();
    }
}
