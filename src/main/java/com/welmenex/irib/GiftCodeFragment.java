/*
 * Runs the gift-code dialog: the user types a code and submits it. The code is checked for
 * emptiness, then sent with the device's user id in a redeem request. The fragment is also the
 * request's response listener, so it closes itself on success and shows an error toast on failure.
 * A second link opens an info page in the app's web view.
 */
package com.welmenex.irib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welmenex.account.OtpSender;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.ServiceRequest;

import ir.privavik.BetterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @package com.welmenex.irib
 */
final public class GiftCodeFragment extends DialogFragment
    implements View.OnClickListener, ServiceRequest.ResponseListener
{
    /**
     * The factory sets the gray dialog theme before the fragment is shown; building one with the
     * constructor skips that style.
     */
    public static GiftCodeFragment newInstance()
    {
        GiftCodeFragment fragment = new GiftCodeFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme_Gray);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gift_code, container, false);
        view.findViewById(R.id.giftcode_submit).setOnClickListener(this);
        view.findViewById(R.id.giftcode_about_link).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.giftcode_submit:
                // getView() is safe here because clicks can only come from views inflated in
                // onCreateView.
                EditText code = (EditText) getView().findViewById(R.id.giftcode);
                String codeText;
                // If the text cannot be read, the click is dropped after printing the stack trace,
                // and no request is made.
                try
                {
                    codeText = code.getText().toString();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }

                // Check if field was empty
                if (codeText.isEmpty())
                {
                    // An empty field shows an inline error and stops here. A code of spaces only
                    // is not empty and is still sent.
                    code.setError(getString(R.string.error_field_must_not_be_empty));
                    return;
                }

                // Prepare API request based on parameters
                Map<String, String> params = new HashMap<>();
                // The user id comes from OtpSender, not from AppUtils.getUserId.
                params.put("user_id", OtpSender.getUserId(getContext()));
                params.put("code", codeText);
                // service_id is sent as this fixed value on every redemption.
                params.put("service_id", "20");

                // Open API connection
                ServiceRequest request = new ServiceRequest(
                        getContext(), params, ServiceRequest.REDEEM_GIFT_CODE, this);
                // The request is tagged with this fragment's tag, the same tag under which the
                // dialog was shown.
                request.send(getTag());
                break;

            case R.id.giftcode_about_link:
                // Open link to gift-code info
                WebActivity.open(
                        getContext(),
                        "http://mediaapp.example/web/giftcode.html");
                break;
        }
    }

    @Override
    public void onSubmitSuccess()
    {
        // Success only closes the dialog; any confirmation to the user is left to the request
        // code.
        this.dismiss();
    }

    @Override
    public boolean onRequestFailed(int requestCode)
    {
        // Every failure, whatever the request code, shows the no-internet toast, and true is
        // returned for all codes.
        BetterActivity.showToastById(getContext(), R.string.toast_no_internet, Toast.LENGTH_LONG, BetterActivity.ToastType.error);
        return true;
    }

    @Override
    public boolean shouldRetry()
    {
        // Returning false asks the request not to retry, so a failed redemption waits for the user
        // to submit again.
        return false;
    }
}
