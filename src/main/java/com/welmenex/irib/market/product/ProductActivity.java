/*
 * Shows one product's detail screen: it reads the product id from launch extras or from a link
 * query, draws a provisional header, then sends a detail request and a rating request whose
 * answers arrive through the ApiListener callbacks. The detail response fills the shared
 * ProductDetail, redraws the header and price, turns the floating button from a spinner into a
 * play button, builds the tabs and rebuilds the options menu. Play, download, favorite and share
 * actions all read that ProductDetail, so they depend on the detail response having arrived.
 * Favorite changes and some activity results trigger an uncached reload of the same detail
 * request.
 */
package com.welmenex.irib.market.product;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.market.FullImageActivity;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.MediaFile;
import com.welmenex.irib.market.models.ProductDetail;
import com.welmenex.irib.market.models.Rating;
import com.welmenex.irib.market.models.Subject;
import com.welmenex.irib.market.person.PersonListFragment;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.TabbedActivity;

import ir.privavik.BetterActivity;
import ir.privavik.BuildFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the category, provider, play button and thumbnail views, and
 * as the listener for every request it sends, telling the requests apart by the request id passed
 * to ApiRequest.
 */
public class ProductActivity extends TabbedActivity implements View.OnClickListener, ApiRequest.ApiListener {

    /**
     * Taken from the launch extras or from the link's id query; stays 0 when the link id cannot be
     * parsed.
     */
    int productId;
    String productName;
    String thumbImageUrl;
    /**
     * Null until the first detail response finds the toolbar title view, so code that runs before
     * then must check it.
     */
    TextView toolbarTitle;
    ImageView thumbImage;
    FloatingActionButton watchFab;
    /**
     * Kept so the media list's click handler and onStop can dismiss the open media dialog.
     */
    AlertDialog dialog;
    /**
     * Kept so a subject click can dismiss the subject list before showing that subject's files.
     */
    AlertDialog subjectDialog;
    /**
     * Null until the first response of either request arrives; the thumbnail click and the options
     * menu check for this.
     */
    ProductDetail product;
    /**
     * Read from the detail response's "favorit" flag; picks the bookmark icon and decides whether
     * a menu tap adds or removes the favorite.
     */
    boolean favorite;
    /**
     * Passed to the description tab through the productShowAd argument.
     */
    boolean showAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        setTitle("");
        // Defaults give the header non-null text and image values when the activity is started
        // without extras.
        productName = "";
        thumbImageUrl = "";

        Bundle args = getIntent().getExtras();
        if (args != null) {
            productId = args.getInt("productID");
            productName = args.getString("productName");
            thumbImageUrl = args.getString("productThumbImage");
        }

        // If intent was opened by link
        Uri data = getIntent().getData();
        // A link id replaces any id from the extras. Integer.valueOf throws NumberFormatException
        // for both null and non-numeric text, so a link without a usable id loads product 0.
        if (data != null) {
            String productIdLink = data.getQueryParameter("id");
            try {
                productId = Integer.valueOf(productIdLink);
            } catch (NumberFormatException e) {
                productId = 0;
            }

            // Open rate dialog immediately
            String openRate = data.getQueryParameter("review");
            // A link ending in review=1 opens the review dialog before the product has loaded; the
            // dialog only needs the product id.
            if (openRate != null && openRate.equals("1")) {
                showReviewDialog();
            }
        }


        // Draws the header from the extras so the screen shows the name and thumbnail while the
        // detail request runs.
        showHeader(productName, thumbImageUrl);

        loadProduct(true);
    }

    /**
     * The review dialog gets only the product id as an argument; it is used from the link, from a
     * touch on the rating bar, and nowhere that needs the loaded product.
     */
    private void showReviewDialog() {
        ReviewDialog reviewDialog = ReviewDialog.newInstance();
        Bundle args = new Bundle();
        args.putInt("productID", productId);
        reviewDialog.setArguments(args);
        reviewDialog.show(getSupportFragmentManager(), "reviewDialog");
    }

    /**
     * Passes the product's id, title and large image together with the chosen file's URL and
     * duration to the player; isRatingAllowed is evaluated now, so product must already be loaded.
     */
    private void playItem(MediaFile file, String lyricsUrl) {
        AppUtils.openPlayer(this, String.valueOf(product.id), product.title, file.file,
                product.image, file.durationMs, lyricsUrl, isRatingAllowed());
    }

    private void showRating(Rating rating) {
        RatingBar productRate = (RatingBar) findViewById(R.id.product_overall_rating);
        // The rating bar is shown only here, after a rating response, a failed cached rating
        // request, or an empty Rating.
        productRate.setRating(rating.average);
        productRate.setVisibility(View.VISIBLE);
        // The count is turned into local digits before display, e.g. 12 ratings becomes "12"
        // written in the locale's digit set.
        String countString = AppUtils.toLocalDigits(String.valueOf(rating.count));
        AppUtils.setOrHide((TextView) findViewById(R.id.product_rating_count), countString);

        productRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only listen to ACTION_UP event
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showReviewDialog();
                }
                return true;
            }
        });

        // Show showcase on the rating bar when there are no ratings yet
        if (rating.count == 0) {
            // Forces the rating showcase for ids leaving remainder 2, e.g. product 8 (8 % 3 = 2)
            // but not 9; the other showcases use remainders 0 and 1.
            boolean force = productId % 3 == 2;
            showTapTargetOnce(this, productRate, R.string.showcase_product_rate, "product_rate", force);
        }
    }

    /**
     * Called once with the extras and again with the loaded title and thumb. Glide errors are
     * caught and printed, so a bad image URL leaves the placeholder instead of crashing the
     * screen.
     */
    private void showHeader(String title, String imageUrl) {
        // Set title and poster
        AppUtils.setOrHide((TextView) findViewById(R.id.product_name), title);
        // On the first call from onCreate the toolbar title is still null, so only the large name
        // view is set.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        thumbImage = (ImageView) findViewById(R.id.product_image_small);
        // Makes the thumbnail open the full image; the click handler returns early while product
        // is still null.
        thumbImage.setOnClickListener(this);
        try {
            Glide.with(this).load(imageUrl).apply(
                    new RequestOptions()
                            .placeholder(R.color.transparent)
                            .centerCrop())
                    .into(thumbImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show header photo
        if (!BuildFlags.providersEnabled) {
            try {
                ImageView image = (ImageView) findViewById(R.id.product_header_bg);
                Glide.with(this).load(imageUrl).apply(
                        new RequestOptions()
                                .placeholder(R.color.transparent)
                                .fitCenter())
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks how to play by file count: one file plays at once, two or more open a chooser, and
     * zero falls back to the product's subjects when subjects or providers are enabled. A chosen
     * subject re-enters this method with its own files, so a subject with three files opens the
     * chooser and one with a single file plays directly. The product subtitle goes to the player
     * as the lyrics URL.
     */
    private void showPlayChoices(List<MediaFile> mediaFiles) {
        if (mediaFiles.size() == 1) {
            playItem(mediaFiles.get(0), product.subtitle);
        } else if (mediaFiles.size() > 1) {
            showMediaDialog(mediaFiles, R.string.product_play_select, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses the chooser before starting the player so the dialog is not left
                    // over the player screen.
                    dialog.dismiss();
                    MediaFile file = (MediaFile) parent.getItemAtPosition(position);
                    playItem(file, product.subtitle);
                }
            });
        } else {
            // If product has no media links, check if there are subjects
            if (BuildFlags.subjectsEnabled || BuildFlags.providersEnabled) {
                showSubjectDialog(product.subjects, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        subjectDialog.dismiss();
                        Subject selectedSubject = (Subject) parent.getItemAtPosition(position);
                        showPlayChoices(selectedSubject.files);
                    }
                });
            }

        }
    }

    /**
     * Builds a list dialog over the given files with the caller's title and click handler; it is
     * shared by the play chooser and the download chooser. The created dialog replaces the dialog
     * field, so only the most recent one can be dismissed through it.
     */
    private void showMediaDialog(List<MediaFile> mediaFiles, int title, AdapterView.OnItemClickListener clickListener) {
        View dialogView = getLayoutInflater().inflate(R.layout.base_list, null);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.base_list);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.list_title);

        MediaListAdapter adapter = new MediaListAdapter(this, mediaFiles);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(clickListener);
        dialogTitle.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this, R.style.DialogTheme);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same list layout as the media dialog but with a subject adapter and a fixed title; stored in
     * subjectDialog so a pick can close it.
     */
    private void showSubjectDialog(List<Subject> subjects, AdapterView.OnItemClickListener clickListener) {
        View dialogView = getLayoutInflater().inflate(R.layout.base_list, null);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.base_list);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.list_title);

        ProductSubjectsAdapter adapter = new ProductSubjectsAdapter(this, subjects);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(clickListener);
        dialogTitle.setText(R.string.product_subject_select);

        AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this, R.style.DialogTheme);
        builder.setView(dialogView);
        subjectDialog = builder.create();
        subjectDialog.show();
    }

    /**
     * Puts the play button into a spinner with no icon and no click handler, so nothing can be
     * played before product details exist. The detail request uses the caller's allowCache flag
     * and adds the user params; the rating request reuses the same map and always allows cache.
     */
    private void loadProduct(boolean allowCache) {
        // Show loading indicator on the play button while requesting
        watchFab = (FloatingActionButton) findViewById(R.id.product_watch_fab);
        watchFab.setImageDrawable(null);
        watchFab.setOnClickListener(null);
        watchFab.setIndeterminate(true);

        // Request product details
        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        ApiRequest request = new ApiRequest(this, ProfileHelper.addUserParams(this, params),
                2, this, false);
        // Requests are tagged with the activity name, which is what onStop uses to cancel them.
        request.execute(BetterActivity.activityName, allowCache, 10);

        // Load product rate
        request = new ApiRequest(this, params, 14, this, false);
        request.execute(BetterActivity.activityName, true, 360);
    }

    /**
     * Restores the button from its spinner state with a refresh icon whose click repeats the load,
     * allowing cached data.
     */
    private void showRetryButton() {
        watchFab.setIndeterminate(false);
        watchFab.setImageResource(R.drawable.ic_refresh);
        watchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProduct(true);
            }
        });
    }

    /**
     * Rating in the player is allowed only for products longer than 2 that are not full-channel
     * products; a length of 2 gives false, a length of 3 gives true if fullChannel is false.
     */
    private boolean isRatingAllowed() {
        return product.length > 2 && !product.fullChannel;
    }


    @Override
    public final void onResponse(int requestId, JSONObject response) {
        // Either request can answer first, so the shared ProductDetail is created with the known
        // id on whichever response arrives first.
        if (product == null) {
            product = new ProductDetail(productId);
        }

        switch (requestId) {
            case 2:
                // A JSONException stops parsing at the failing key and is only printed, so fields
                // after it keep their previous values and the screen is still drawn.
                try {
                    JSONObject productObj = response.getJSONObject("product");
                    product.fromJson(this, productObj);
                    favorite = response.optBoolean("favorit");
                    showAd = response.optBoolean("showAd");
                    // The purchase type string is stored in description and later compared with
                    // "product" and "channel" to pick the owned status text and to allow
                    // downloads.
                    product.description = response.optString("buy_type");
                    product.fullChannel = response.optBoolean("fullChannel"); // Full channel product
                    // getJSONArray throws when "chPr" is missing, which is caught above; otherwise
                    // any non-empty array sets the flag.
                    product.hasChannelProduct = response.getJSONArray("chPr").length() > 0; // Has channel product
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                View rootView = getWindow().getDecorView().getRootView();
                if (rootView != null) {
                    watchFab.setIndeterminate(false);
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                    if (appBarLayout != null) {
                        toolbarTitle = (TextView) appBarLayout.findViewById(R.id.toolbar_product_name);
                        // The halfway point is measured once when the listener is attached, and
                        // every later offset is compared against that fixed value.
                        final int halfScrollRange = appBarLayout.getTotalScrollRange() / 2;
                        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                                // Past half collapse the play button hides and the toolbar title
                                // fades in. With a scroll range of 400 the half is 200; an offset
                                // of -300 gives |-300 + 200| / 400 = 0.25, doubled to alpha 0.5,
                                // and the full -400 gives 0.5, doubled to 1.0.
                                if (verticalOffset <= -halfScrollRange) {
                                    watchFab.hide(true);
                                    float alpha = (float) Math.abs(verticalOffset + halfScrollRange) /
                                            layout.getTotalScrollRange();
                                    toolbarTitle.setAlpha(alpha * 2); // Make title more opaque
                                } else {
                                    toolbarTitle.setAlpha(0);
                                    watchFab.show(true);
                                }
                            }
                        });
                    }

                    // Redraws the header with the server title and thumb, replacing the values
                    // from the launch extras, now that toolbarTitle exists.
                    showHeader(product.title, product.thumb);
                    AppUtils.setTextById(rootView, R.id.product_category, product.category)
                            .setOnClickListener(this);
                    if (BuildFlags.providersEnabled) {
                        AppUtils.setTextById(rootView, R.id.product_provider,
                                getString(R.string.product_provider) + " " + product.provider)
                                .setOnClickListener(this);
                    }
                    // The visit count is grouped with Locale.US separators before digit
                    // conversion, e.g. 12345 becomes "12,345" and then local digits. It is built
                    // every time but shown only to users allowed to see visits.
                    String s = getString(R.string.product_visits_count) + " " +
                            AppUtils.toLocalDigits(String.format(Locale.US, "%,d", product.visitCount));
                    if (ProfileHelper.canSeeVisits(this)) {
                        AppUtils.setTextById(rootView, R.id.product_visits, s);
                    }

                    TextView priceView = (TextView) rootView.findViewById(R.id.product_price);
                    // Price text has four cases: free, not owned (price with coin icon and a
                    // struck-through old price when oldPrice is above 0), owned with buy type
                    // "product", and owned with buy type "channel". An owned product with any
                    // other buy type keeps the layout's text.
                    if (product.isFree()) {
                        priceView.setText(R.string.product_price_free);
                    } else if (!product.owns) {
                        String oldPriceDigits = product.oldPrice > 0
                                ? AppUtils.toLocalDigits(String.format(Locale.US, "%,d", product.oldPrice))
                                : "";
                        TextView oldPriceTV = AppUtils.setOldPriceText(rootView, oldPriceDigits);
                        // The strike-through flag is added to the price view's paint flags and
                        // applied to the old price view.
                        oldPriceTV.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        priceView.setText(product.priceText);
                        priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coins, 0, 0, 0);
                    } else if (product.description.equals("product")) {
                        priceView.setText(R.string.product_status_purchased);
                    } else if (product.description.equals("channel")) {
                        priceView.setText(R.string.product_status_subscribed);
                    }

                    // Show play button
                    watchFab.setOnClickListener(this);
                    // Forces the play-button showcase for ids divisible by 3, including id 0 from
                    // an unparsable link.
                    showTapTargetOnce(this, watchFab, R.string.showcase_product_play_btn, "watch_fab", productId % 3 == 0);

                    watchFab.setImageResource(R.drawable.ic_play_arrow_white_48dp);

                    // Load tabbed layout
                    setupViewPager(new ProductPagerAdapter(getSupportFragmentManager()));
                    // Pack products open on the third tab, which is the related-products list that
                    // holds the pack's contents.
                    if (product.isPack) {
                        viewPager.setCurrentItem(2);
                    }
                    // Rebuilds the options menu, which stays empty until product is loaded.
                    invalidateOptionsMenu();
                }
                break;

            // A missing or malformed "rates" object is caught, and the Rating built so far is
            // shown regardless.
            case 14:
                Rating definedRating = new Rating();
                try {
                    JSONObject ratersObj = response.getJSONObject("rates");
                    definedRating.fromJson(ratersObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showRating(definedRating);
                break;

            // Favorite add and remove both reload without cache so the bookmark icon follows the
            // server's favorite flag.
            case 28:
            case 29:
                // Reload product after the favorite state changed
                loadProduct(false);
                break;
        }
    }

    @Override
    public final boolean onRequestCached(int requestId, boolean success) {
        // When the detail request reports back as cached, the play button switches to the retry
        // state until onResponse for that request runs.
        if (requestId == 2) {
            showRetryButton();
        }
        // A rating request that was not served successfully still shows an empty Rating, so the
        // bar becomes visible; a zero count also triggers the rating showcase.
        if (requestId == 14 && !success) {
            showRating(new Rating());
        }
        return false;
    }

    @Override
    public final boolean onRequestFailed(int requestId) {
        if (requestId == 2) {
            showRetryButton();
        }
        return false;
    }

    /**
     * Builds the tabs from the loaded product, so it must only be created after the detail
     * response; every page reads product fields or productId.
     */
    public final class ProductPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;

            // Position 1 is people, 2 related products, 3 comments, and 0 or any other position
            // falls to the description page.
            switch (position) {
                case 1:
                    fragment = new PersonListFragment();
                    args.putInt("productID", productId);
                    break;
                case 2:
                    // Related products: pack contents, else same tag, else same category
                    fragment = new ProductListFragment();
                    ListParams params = new ListParams();
                    if (product.isPack) {
                        params.productsInPack = String.valueOf(product.id);
                    } else {
                        try {
                            // Related products use the first genre's slug; any exception, such as
                            // an empty or null genre list, falls back to the product's category.
                            params.tag = product.genres.get(0).slug;
                        } catch (Exception e) {
                            params.category = product.categoryId;
                        }
                    }
                    args.putParcelable("productsParams", params);
                    break;
                case 3:
                    fragment = new ProductCommentsFragment();
                    args.putInt("productID", productId);
                    break;
                default:
                    fragment = new ProductDescriptionFragment();
                    args.putString("productName", product.title);
                    args.putString("productTeaser", product.teaser);
                    // A zero or negative length shows "-", and a year shorter than 4 characters
                    // such as "98" also shows "-".
                    args.putString("productLength", product.length > 0 ? String.valueOf(product.length) : "-");
                    args.putString("productYear", product.year.length() >= 4 ? product.year : "-");
                    args.putString("productDesc", product.text);
                    args.putBoolean("productShowAd", showAd);
                    args.putParcelableArrayList("productGenres", product.genres);
                    args.putParcelableArrayList("productTags", product.tags);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final int getCount() {
            // The tab count always follows productSections, even for packs, so productPackSections
            // must have at least that many entries for getPageTitle to index it.
            return SectionConfig.productSections.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            int titleId = product.isPack
                    ? SectionConfig.productPackSections[position]
                    : SectionConfig.productSections[position];
            return getString(titleId);
        }
    }


    @Override
    public void onClick(View v) {
        Intent i;

        switch (v.getId()) {
            case R.id.product_category:
                i = new Intent(this, CategoryActivity.class);
                i.putExtra("catID", product.categoryId);
                startActivity(i);
                break;

            case R.id.product_provider:
                i = new Intent(this, ProviderActivity.class);
                i.putExtra("providerID", product.providerId);
                i.putExtra("providerRef", "ProductPage");
                startActivity(i);
                break;

            case R.id.product_watch_fab:
                // Logged-out users are sent to login with request code 100; a result code of 1
                // there recreates this activity.
                if (!ProfileHelper.isLoggedIn(this)) {
                    ProfileHelper.requestAuth(this, ProfileHelper.AuthRequestType.LOGIN, 100);
                } else if (product.isFree() || product.owns) {
                    if (product.isPack) {
                        // If product is a pack, show dialog explaining usage
                        showDialogById(0, R.string.product_pack_guide, true);
                    } else {
                        showPlayChoices(product.files);
                    }
                } else {
                    PurchaseLauncher.launchProductPurchase(this, productId);
                }
                break;

            case R.id.product_image_small:
                // The thumbnail is clickable from the first header draw, before the product loads,
                // so taps are ignored until then.
                if (product == null) {
                    return;
                }
                i = new Intent(this, FullImageActivity.class);
                i.putExtra("url", product.image);
                i.putExtra("caption", product.title);
                // The shared-element transition links the thumbnail to the full image screen by
                // the transition name string.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        thumbImage,
                        getString(R.string.transition_product_thumb_image));
                ActivityCompat.startActivity(this, i, options.toBundle());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items keeps an empty menu until invalidateOptionsMenu runs after
        // the detail response.
        if (product == null) {
            return true;
        }

        getMenuInflater().inflate(R.menu.product, menu);
        menu.findItem(R.id.action_favorite_product)
                .setIcon(favorite ? R.drawable.ic_action_bookmark_filled : R.drawable.ic_action_bookmark_empty);

        // Show/hide download link according to product items
        menu.findItem(R.id.action_download_product).setVisible(product.hasDownloadable());

        // If downloadable show tap target on download button
        if (product.hasDownloadable()) {
            // Posting defers the showcase until after this method returns and the menu has been
            // applied, so the download action view can be looked up.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (product.isFree()) {
                        // Both download showcases are forced for ids leaving remainder 1, e.g.
                        // product 7; free and purchased products use separate once-keys.
                        boolean force = productId % 3 == 1;
                        showTapTargetOnce(ProductActivity.this, findViewById(R.id.action_download_product),
                                R.string.showcase_product_download_free, "download_free", force);
                    } else {
                        boolean force = productId % 3 == 1;
                        showTapTargetOnce(ProductActivity.this, findViewById(R.id.action_download_product),
                                R.string.showcase_product_download_purchased, "download_purchased", force);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite_product:
                // The direction is fixed from the current flag: not favorited sends request 28,
                // favorited sends request 29, both without cache.
                final boolean isFavoriting = !favorite;

                // If user is not logged in, ask for authentication
                if (!ProfileHelper.isLoggedIn(this)) {
                    ProfileHelper.requestAuth(this, ProfileHelper.AuthRequestType.FAVORITE, 100);

                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("product", String.valueOf(productId));

                    ApiRequest request = new ApiRequest(this, ProfileHelper.addUserParams(this, params),
                            isFavoriting
                                    ? 28
                                    : 29,
                            this, false);
                    request.execute(BetterActivity.activityName, false, 10);
                }
                return true;

            case R.id.action_download_product:
                if (product.hasDownloadable()) {
                    // Downloads are offered for free products and for products bought
                    // individually; a channel subscription or no purchase leads to the purchase
                    // flow instead.
                    if (product.isFree() || product.description.equals("product")) {
                        showMediaDialog(product.downloadableFiles, R.string.product_dl_select, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                MediaFile file = (MediaFile) parent.getItemAtPosition(position);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Each download opens the file's download URL in whatever app
                                // handles ACTION_VIEW; the dialog stays open so several files can
                                // be picked.
                                intent.setData(Uri.parse(file.downloadUrl));
                                startActivity(intent);
                            }
                        });
                    } else {
                        PurchaseLauncher.launchProductPurchase(this, productId);
                    }
                }
                // Download falls through to the superclass result rather than returning true like
                // the other items.
                break;

            case R.id.action_share_product:
                Resources res = getResources();
                // The share text combines the formatted title and provider string, the product id
                // link, and the description with its HTML converted to plain text.
                String shareText = res.getString(R.string.product_share_text, product.title, product.provider)
                        + "http://shop.example/product/?id=" + product.id;
                AppUtils.shareText(this, shareText + "\n\n" + Html.fromHtml(product.text));

                AnswersLogger.logShare("PRODUCT", product.title, "product" + "/" + product.id);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Cancels requests still pending under this activity's name, so their callbacks do not run
        // on a stopped screen.
        super.onStop();
        // Cancel pending requests of this activity
        RequestCanceller.cancel(this, BetterActivity.activityName);

        // Dismiss the dialog if it was left open
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    // Recreate after successful authentication, reload product details on request code 101
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the one passed to requestAuth from the play button and the favorite item;
        // only result code 1 recreates. Code 101 reloads details without cache whatever the
        // result.
        switch (requestCode) {
            case 100:
                if (resultCode == 1) {
                    recreate();
                }
                break;
            case 101:
                loadProduct(false);
                break;
        }
    }
}
