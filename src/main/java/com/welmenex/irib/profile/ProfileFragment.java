/*
 * Shows the signed-in user's profile with a credit line and a row of tabs. onCreateView inflates
 * the layout, wires the credit button and starts a profile request with request code 2, naming
 * this fragment as its listener. onResponse stores the JSON through ProfileHelper, copies the
 * "user" object into userInfo and calls bindProfile. bindProfile sets the title and credit text
 * and builds the tab pager. handleResultCode with code 2 binds the user already stored by
 * ProfileHelper instead. The pager's info tab reads userInfo, so bindProfile runs only after
 * userInfo is filled. An "add credit" request in the arguments opens the purchase flow once, right
 * after binding.
 */
package com.welmenex.irib.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welmenex.account.UserInfo;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.network.ApiRequest2;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductListFragment;
import com.welmenex.irib.market.subscription.SubscriptionsFragment;
import com.welmenex.irib.ui.ViewPagerUtils;

import ir.privavik.BetterActivity;
import ir.privavik.FeatureFlags;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileFragment extends BaseProfileFragment
        implements View.OnClickListener, ApiRequest2.ApiListener {

    /**
     * Filled by onResponse or handleResultCode just before bindProfile. The info tab reads its
     * email, mobile and birth year, so it must be set before the pager asks for pages.
     */
    UserInfo userInfo;
    ProfilePagerAdapter pagerAdapter;
    View rootView;
    View creditButton;
    /**
     * Read from the "initialProfileAddCredit" argument in onCreateView and cleared by
     * requestCredit.
     */
    boolean openCreditOnResume;

    /**
     * With onlyIfPending true this launches only when openCreditOnResume was set from the
     * arguments. The flag is cleared first, so one request opens the purchase flow once.
     */
    private void requestCredit(boolean onlyIfPending) {
        if (onlyIfPending && !openCreditOnResume) {
            return;
        }
        openCreditOnResume = false;
        PurchaseLauncher.launchPurchase(getActivity());
    }

    private void bindProfile() {

        // Until onCreateView has inflated rootView there is nowhere to bind, so the call does
        // nothing.
        if (rootView == null) {
            return;
        }

        getActivity().setTitle(userInfo.name);

        // The text is the label, then " " plus the formatted credit passed through toLocalDigits,
        // then a space and the currency label. The leading space sits inside the converted part.
        AppUtils.setTextById(
                rootView,
                R.id.profile_credit,
                getString(R.string.profile_credit_amount) +
                        AppUtils.toLocalDigits(" " + userInfo.formatCredit()) + " " +
                        AppUtils.getCurrencyLabel(getActivity())
        );

        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
        // Built on the child fragment manager, so the tab fragments are nested in this fragment.
        ViewPagerUtils.setup(
                rootView,
                new ProfilePagerAdapter(getChildFragmentManager()),
                false,
                0
        );

        // Placed after binding, so a pending credit request opens the purchase flow only once the
        // profile is shown. Without a pending flag this call does nothing.
        requestCredit(true);

    }

    @Override
    public void onResponse(int resultCode, JSONObject json) {

        try {

            // The response is stored before parsing, so ProfileHelper keeps it even when the
            // "user" object is missing.
            ProfileHelper.saveProfile(getActivity(), json);

            userInfo = new UserInfo();
            // getJSONObject throws when "user" is absent, which skips binding and shows the
            // bad-response toast. The opt getters below give an empty string or 0 for missing
            // fields; the birth year key is lower-case "birthyear".
            JSONObject userJson = json.getJSONObject("user");
            userInfo.id = userJson.optString("id");
            userInfo.name = userJson.optString("name");
            userInfo.email = userJson.optString("email");
            userInfo.mobile = userJson.optString("mobile");
            userInfo.level = userJson.optInt("level");
            userInfo.credit = userJson.optInt("credit");
            userInfo.gender = userJson.optString("gender");
            userInfo.birthYear = userJson.optInt("birthyear");

            bindProfile();

        } catch (JSONException e) {
            e.printStackTrace();
            BetterActivity.makeToast(
                    getActivity(),
                    getString(R.string.profile_network_bad_response),
                    Toast.LENGTH_LONG,
                    BetterActivity.MessageType.ERROR
            );
        }

    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean handleResultCode(int resultCode) {

        // Code 2 matches the request code used in onCreateView. With it, the user saved earlier by
        // ProfileHelper is bound without a fresh response.
        if (resultCode == 2) {
            userInfo = ProfileHelper.getUser(getActivity());
            bindProfile();
        }

        return false;

    }

    @Override
    public void onLoginRequired(int resultCode) {
        navigator.navigateTo(ProfileHelper.ProfilePage.PAGE_LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_credit_btn:
                // A tap always launches the purchase flow and also clears any pending request from
                // the arguments.
                requestCredit(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the logout item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        creditButton = rootView.findViewById(R.id.profile_credit_btn);
        creditButton.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        // A new request is sent each time the view is created, and this fragment receives its
        // callbacks.
        new ApiRequest2(
                activity,
                ProfileHelper.addUserParams(activity, null),
                2,
                this
        )
                .execute("ProfileUtils");

        Bundle bundle = getArguments();
        if (bundle != null) {
            openCreditOnResume = bundle.getBoolean("initialProfileAddCredit", false);
            // Writing false back into the arguments keeps a recreated view from reopening the
            // purchase flow.
            bundle.putBoolean("initialProfileAddCredit", false);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_logout:
                // A yes/no prompt. Only "yes" has a listener, which asks the navigator to refresh
                // the profile; "no" just closes the dialog.
                BetterActivity.showDialog(getActivity(),
                        0,
                        R.string.profile_logout_prompt,
                        0,
                        R.string.dialog_yes,
                        R.string.dialog_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                navigator.refreshProfile();
                            }
                        },
                        null,
                        true);

                // The logout item is consumed here, and every other item goes to the superclass.
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * An inner class, so getItem can read the outer fragment's userInfo and navigator.
     */
    public final class ProfilePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // getCount and getPageTitle both read PROFILE_TAB_TITLES, so the tab count and titles
            // stay in step. getItem builds positions 0 to 3 and returns null for any other
            // position.
            return SectionConfig.PROFILE_TAB_TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0: {

                    // The email, mobile and birth year travel as arguments, which
                    // ProfileInfoFragment reads in onCreate. The navigator is handed over
                    // directly.
                    ProfileInfoFragment fragment = new ProfileInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("userEmail", userInfo.email);
                    bundle.putString("userPhone", userInfo.mobile);
                    bundle.putInt("userBirthyear", userInfo.birthYear);
                    fragment.setArguments(bundle);
                    fragment.navigator = navigator;

                    return fragment;

                }

                case 1: {

                    // With the flag on, tab 1 lists transactions. Otherwise it lists products
                    // filtered by owned = "1", sortable and without cache.
                    if (FeatureFlags.useTransactionsTab) {
                        return new TransactionsFragment();
                    }

                    ProductListFragment fragment = new ProductListFragment();
                    ListParams productsParams = new ListParams();
                    productsParams.owned = "1";

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("productsParams", productsParams);
                    bundle.putBoolean("productsSortable", true);
                    bundle.putBoolean("productsUseCache", false);
                    fragment.setArguments(bundle);

                    return fragment;

                }

                case 2:
                    return new SubscriptionsFragment();

                case 3:
                    // The same product list as tab 1, but filtered by favorite = "1".
                    ProductListFragment fragment = new ProductListFragment();
                    ListParams productsParams = new ListParams();
                    productsParams.favorite = "1";

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("productsParams", productsParams);
                    bundle.putBoolean("productsSortable", true);
                    bundle.putBoolean("productsUseCache", false);
                    fragment.setArguments(bundle);

                    return fragment;


            }

            return null;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end of the array throws ArrayIndexOutOfBoundsException.
            return getString(SectionConfig.PROFILE_TAB_TITLES[position]);
        }
    }

}
