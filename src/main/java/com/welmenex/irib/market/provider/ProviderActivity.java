/*
 * Shows one provider's page. onCreate takes the provider id from the intent extras, or from the
 * "id" query parameter when the activity is opened by a link, then starts API request 5 and builds
 * fragment tabs scoped to that id. onDataLoaded fills the shared Provider object, the toolbar
 * title, the images and the floating button, whose icon and click action depend on the
 * subscription state. Load and connection errors turn the button into a refresh control that
 * repeats the request. The button's purchase path opens login or purchase screens whose results
 * return to onActivityResult, which reloads the provider or recreates the activity.
 */
package com.welmenex.irib.market.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welmenex.account.UserInfo;
import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.market.category.CategoriesFragment;
import com.welmenex.irib.market.category.ReloadListener;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.Provider;
import com.welmenex.irib.market.product.ProductListFragment;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.TabbedActivity;

import ir.privavik.BetterActivity;
import ir.privavik.BuildFlags;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderActivity extends TabbedActivity implements View.OnClickListener, ApiRequest.ApiListener,
        ReloadListener {

    /**
     * Stays 0 when there are no extras, and is set to 0 when a link's id is missing or not
     * numeric; that value is still sent in the request and passed to the fragments.
     */
    int providerId;
    /**
     * Created empty in onCreate before the request starts, so the menu actions and onClick read
     * whatever a fresh Provider holds until onDataLoaded parses the response into it.
     */
    Provider provider;
    FloatingActionButton infoButton;
    /**
     * Sent as the "ViewType" analytics attribute. It defaults to "ProviderApp" but is replaced by
     * the extras' "providerRef", which is null when the extras lack that key.
     */
    String providerRef;

    private NavigationView navigationView;
    DrawerLayout drawerLayout;

    /**
     * The page count and titles come from SectionConfig.providerSections, while the fragments come
     * from getItem, so the order of that array must match the switch below.
     */
    public final class ProviderPagerAdapter extends FragmentPagerAdapter {
        public ProviderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return SectionConfig.providerSections.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return getString(SectionConfig.providerSections[position]);
        }

        @Override
        public final Fragment getItem(int position) {
            // Position 0 gives categories filtered by providerID and position 1 gives products
            // filtered through ListParams.provider. Any later position gets a product list with an
            // empty argument bundle, so it is not limited to this provider.
            Fragment fr;
            Bundle args = new Bundle();

            switch (position) {
                case 0:
                    fr = new CategoriesFragment();
                    args.putInt("providerID", providerId);
                    break;
                case 1:
                    fr = new ProductListFragment();
                    ListParams params = new ListParams();
                    params.provider = String.valueOf(providerId);
                    args.putParcelable("productsParams", params);
                    break;
                default:
                    fr = new ProductListFragment();
            }

            fr.setArguments(args);
            return fr;
        }
    }

    /**
     * Used after any failed load: stops the spinner, shows a refresh icon and makes a tap repeat
     * the request with the cache flag set to true.
     */
    private void showRefreshButton() {
        infoButton.setIndeterminate(false);
        infoButton.setImageResource(R.drawable.ic_refresh);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProvider(providerId, true);
            }
        });

    }

    /**
     * Clears the icon and the listener before starting the spinner, so taps during loading do
     * nothing and onClick never sees a half-filled provider. The user's params are added to the
     * id, and the request is tagged with BetterActivity.TAG so onStop can cancel it.
     */
    private void loadProvider(int pid, boolean cache) {
        infoButton.setImageDrawable(null);
        infoButton.setOnClickListener(null);
        infoButton.setIndeterminate(true);

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(pid));
        Map<String, String> requestParams = ProfileHelper.addUserParams(ProviderActivity.this, params);

        new ApiRequest(ProviderActivity.this, requestParams, 5, ProviderActivity.this, false)
                .execute(BetterActivity.TAG, cache, 240);
    }

    /**
     * Index 1 is the product list tab, as built by getItem.
     */
    @Override
    public final void onReload() {
        viewPager.setCurrentItem(1);
    }

    /**
     * requestID is not checked because this activity issues only request 5. A JSONException is
     * printed and execution continues, so the views are filled from whatever provider already
     * held.
     */
    @Override
    public final void onDataLoaded(final int requestID, JSONObject response) {
        infoButton.setIndeterminate(false);

        JSONObject data_jobject;
        try {
            data_jobject = response.getJSONObject("provider");
            provider.parseJson(data_jobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CollapsingToolbarLayout ct_layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if(ct_layout != null) {
            ct_layout.setCollapsedTitleTypeface(AppUtils.getAppFont(this));
            ct_layout.setExpandedTitleTypeface(AppUtils.getAppFont(this));
            ct_layout.setTitleEnabled(true);
            ct_layout.setTitle(provider.name);
        }

        ImageView provider_avatar = (ImageView) findViewById(R.id.provider_avatar_image);
        ImageView provider_header = (ImageView) findViewById(R.id.provider_header_image);

        Glide.with(this)
                .load(provider.avatar)
                .apply(AppUtils.noPlaceholderOptions)
                .into(provider_avatar);

        Glide.with(this)
                .load(provider.header)
                .into(provider_header);

        // The activity's own onClick handles this button by its id, replacing the refresh listener
        // or the null listener set during loading.
        infoButton.setOnClickListener(this);

        // Subscribed takes precedence over unavailable: a subscribed provider gets the check icon
        // even if the unavailable flag is also set. Only the check and buy states show a one-time
        // tap target, each under its own key.
        if (provider.subscribed) {
            infoButton.setImageResource(R.drawable.ic_checked);
            showTapTargetOnce(this, infoButton, R.string.showcase_provider_sub_check, "provider_check", true);
        } else if (provider.subscriptionUnavailable) {
            infoButton.setImageResource(R.drawable.ic_info_white_24dp);
        } else {
            infoButton.setImageResource(R.drawable.ic_buy);
            showTapTargetOnce(this, infoButton, R.string.showcase_provider_sub_buy, "provider_buy", true);
        }

        Answers.getInstance().logCustom(new CustomEvent("ProviderViews")
                .putCustomAttribute("ProviderName", provider.name)
                .putCustomAttribute("ViewType", providerRef));
    }

    /**
     * Both error callbacks switch the button to refresh mode and return false.
     */
    @Override
    public final boolean onLoadError(int requestID, boolean hasError) {
        showRefreshButton();
        return false;
    }

    @Override
    public final boolean onConnectionError(int requestID) {
        showRefreshButton();
        return false;
    }

    /**
     * Fills the drawer header. A registered user gets a credit line and an avatar chosen by
     * gender, and the button opens add-credit. A guest gets a login prompt, and the button starts
     * login with request code 0 and closes the drawer.
     */
    public void initProfile(View header) {
        UserInfo ui = ProfileHelper.getUser(this);

        AppUtils.setTextById(header, R.id.navigation_profile_name, ui.name);

        if (ui.isRegistered()) {
            // With hideCredit the text is null. Otherwise it is the credit label, then " " plus
            // the credit converted by toLocalDigits, then " " and the currency label; for a credit
            // of 500 that is label + " 500" in local digits + " " + currency.
            AppUtils.setTextById(header, R.id.navigation_profile_extra, BuildFlags.hideCredit ? null :
                            getString(R.string.profile_credit_amount)
                            + AppUtils.toLocalDigits(" " + ui.getCredit()) + " " + AppUtils.getCurrencyLabel(this)
            );


            ((ImageView) header.findViewById(R.id.navigation_profile_avatar))
                    .setImageResource(ui.isMale() ? R.drawable.perfect_male :
                                    (ui.isFemale() ? R.drawable.perfect_female : R.drawable.profile));

            header.findViewById(R.id.navigation_profile_addcredit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PurchaseLauncher.openAddCredit(ProviderActivity.this);
                        }
                    });

            showTapTarget(this, header.findViewById(R.id.navigation_profile_avatar), R.string.showcase_drawer_profile_info, "profile_info");

        } else {
            AppUtils.setTextById(header, R.id.navigation_profile_extra,
                    getString(R.string.profile_navigation_reg_login));

            header.findViewById(R.id.navigation_profile_addcredit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileHelper.requestAuth(ProviderActivity.this, ProfileHelper.AuthRequestType.LOGIN, 0);
                    drawerLayout.closeDrawers(false);
                }
            });

            showTapTarget(this, header.findViewById(R.id.navigation_profile_avatar), R.string.showcase_drawer_profile_login, "profile_login");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from the login started before a purchase, and 101 from the purchase
        // screen. Other codes, including 0 from the drawer login, are ignored here.
        switch (requestCode) {
            case 100:
                if (resultCode == 1) {
                    // A result code of 1 recreates the activity so the page and profile are
                    // rebuilt for the newly logged-in user.
                    recreate();
                }
                break;
            case 101:
                // Runs whatever the purchase result is, and bypasses the cache so the new
                // subscription state reaches the button.
                loadProvider(providerId, false);
                break;
            case 102:
                if (resultCode == 1) {
                    recreate();
                }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.provider_info_btn) {

            // Subscribed or unavailable providers only get an information dialog. Subscribed users
            // see the expiry date, others see that a subscription is not offered.
            if (provider.subscriptionUnavailable || provider.subscribed) {

                String msg = provider.subscribed ?
                        getString(R.string.dialog_subscription_expire_date_info, provider.expireDate) :
                        getString(R.string.dialog_subscription_not_available);

                String title = getString(R.string.dialog_subscription_info_title);

                // The platform's single-text list item is used as a simple view for the message
                // inside the dialog.
                View content = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
                AppUtils.setTextById(content, android.R.id.text1, msg);
                showViewDialog(title, content, null);

            } else {
                // Guests must log in first, with code 100, before the purchase screen can open;
                // logged-in users go straight to the purchase with code 101.
                if (!ProfileHelper.isLoggedIn(this)) {
                    ProfileHelper.requestAuth(this, ProfileHelper.AuthRequestType.PURCHASE, 100);
                } else {
                    PurchaseLauncher.launchProviderPurchase(this, providerId, 101);
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);

        infoButton = (FloatingActionButton) findViewById(R.id.provider_info_btn);

        providerRef = "ProviderApp";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            providerId = extras.getInt("providerID");
            providerRef = extras.getString("providerRef");
        }

        // Handle deep-linking
        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();

        // Link data overrides the id from the extras. Integer.valueOf throws NumberFormatException
        // for both a missing and a non-numeric "id", so either case gives 0.
        if (appLinkData != null) {
            String provider_id = appLinkData.getQueryParameter("id");

            try {
                providerId = Integer.valueOf(provider_id);
            } catch (NumberFormatException e) {
                providerId = 0;
            }
        }

        // The first load may use cached data; the forced reloads come later, from
        // onActivityResult.
        if (provider == null) {
            provider = new Provider();
            loadProvider(providerId, true);
        }

        // Built after providerId is final, because getItem copies the id into each fragment's
        // arguments.
        setupViewPager(new ProviderPagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.provider, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {

            case R.id.action_clear_cache:
                RequestCanceller.clearCache(this);
                showDialogById(0, R.string.dialog_cache_cleared, true);
                return true;

            case R.id.action_share_provider:
                // The share text is the provider_share_text string with the name, followed by a
                // link that carries providerId; the share is then logged under the provider's
                // parsed id.
                AppUtils.shareText(this, getString(R.string.provider_share_text, provider.name)
                + "http://shop.example/provider/?id=" + providerId);
                AnswersLogger.logShare("PROVIDER", provider.name, "provider/" + provider.id);
                return true;

            case R.id.action_search:
                // Opens the product list filtered to this provider with its search field expanded
                // and the provider name as caption.
                Intent i = new Intent(this, ProductsListActivity.class);

                ListParams params = new ListParams();

                params.provider = String.valueOf(providerId);
                i.putExtra("productsParams", params);
                i.putExtra("expandSearch", true);
                i.putExtra("caption", provider.name);

                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests with this tag so no callbacks reach the stopped activity;
        // nothing restarts the load when the activity returns to the foreground.
        RequestCanceller.cancel(this, BetterActivity.TAG);
    }

}
