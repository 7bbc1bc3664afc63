/*
 * Shows the email, phone and birth year handed in by the profile pager, with an edit button.
 * onCreate copies the "userEmail", "userPhone" and "userBirthyear" arguments into fields.
 * onCreateView writes them into the layout with localised digits and takes the hosting activity as
 * navigator. The edit button asks that navigator for the edit screen. Result code 3 or a
 * login-required callback sends the user to the login page.
 */
package com.welmenex.irib.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest2;

import org.json.JSONObject;

public final class ProfileInfoFragment extends BaseProfileFragment implements View.OnClickListener, ApiRequest2.ApiListener {

    private String email;
    private String phone;
    private int birthYear;

    @Override
    public void onResponse(int resultCode, JSONObject json) {
        // Other result codes are ignored. Exceptions from navigation are caught and printed, so
        // the callback does not throw.
        if (resultCode == 3) {
            try {
                navigator.navigateTo(ProfileHelper.ProfilePage.PAGE_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean handleResultCode(int resultCode) {
        return false;
    }

    @Override
    public void onLoginRequired(int resultCode) {
        navigator.navigateTo(ProfileHelper.ProfilePage.PAGE_LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_edit_btn:
                // The navigator is set by the pager or in onCreateView, so the check covers a
                // click before either has set it.
                if (navigator != null) {
                    navigator.showEditFragment();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("userEmail");
            phone = bundle.getString("userPhone");
            // Without arguments, email and phone stay null and birthYear stays 0. The same holds
            // for each missing key, since getInt returns 0 for an absent key.
            birthYear = bundle.getInt("userBirthyear");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_info, container, false);

        view.findViewById(R.id.profile_edit_btn).setOnClickListener(this);
        AppUtils.setTextById(view, R.id.profile_phonenumber, AppUtils.toLocalDigits(phone));
        AppUtils.setTextById(view, R.id.profile_email, email);
        // Shows the label, a space, then the year as local digits; a missing year shows as 0.
        AppUtils.setTextById(view, R.id.profile_birthyear, getString(R.string.profile_reg_birthyear) + " " + AppUtils.toLocalDigits(String.valueOf(birthYear)));
        ((ImageView) view.findViewById(R.id.profile_avatar)).setImageResource(R.drawable.profile);

        // Replaces any navigator the pager set with the hosting activity. The cast throws
        // ClassCastException if the activity does not implement ProfileNavigator.
        navigator = (ProfileNavigator) getActivity();

        return view;
    }

}
