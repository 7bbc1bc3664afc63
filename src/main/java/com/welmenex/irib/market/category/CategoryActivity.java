/*
 * Shows the products of one category, taking its id from the "catID" extra or, when opened from a
 * link, from the URI's "id" query parameter. onCreate sends one request for the category's caption
 * and description, and the response sets the action bar title and subtitle. It also installs a
 * ProductListFragment filtered by category and optional provider. The same BetterActivity.TAG tags
 * both the request, which onStop cancels, and the fragment, which is looked up again after
 * recreation. The menu opens a product search within the category or shares it.
 */
package com.welmenex.irib.market.category;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Category;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductListFragment;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.profile.ProfileHelper;

import ir.privavik.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BetterActivity implements ApiRequest.ApiListener {
    ProductListFragment productsFragment;
    Category category;
    String catId;
    int providerId;

    @Override
    public final void onResponse(int requestType, JSONObject resp) {
        try {
            // Only the first entry of "cats" is used; a JSONException is logged, and the title is
            // still set from whatever the category then holds.
            JSONArray itemsArr = resp.getJSONArray("cats");
            category.parse(this, itemsArr.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getSupportActionBar().setTitle(category.caption);
        // A blank description leaves the subtitle unset.
        if (category.description.length() > 0)
            getSupportActionBar().setSubtitle(category.description);
    }

    @Override
    public final boolean onFinished(int requestType, boolean hasError) {
        // Both callbacks do nothing and return false, unlike the list fragments, which show error
        // views here.
        return false;
    }

    @Override
    public final boolean onPageSelected(int requestType) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        String catCaption = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            catId = extras.getString("catID");
            providerId = extras.getInt("providerID");
            catCaption = extras.getString("caption");
            // The caption extra gives an immediate title, which the server response later
            // replaces.
            if (catCaption != null)
                getSupportActionBar().setTitle(catCaption);
        }

        // If this intent is opened from URI (app link)
        Uri data = getIntent().getData();
        if (data != null)
            catId = data.getQueryParameter("id");

        // category is only assigned here, so each new instance sends this request once from
        // onCreate.
        if (category == null) {
            category = new Category();

            // Fetch caption and description from server
            Map<String, String> map = new HashMap<>();
            map.put("cat", catId);
            // Sends the "cat" parameter plus the user parameters from ProfileHelper, tagged
            // BetterActivity.TAG so onStop can cancel it.
            new ApiRequest(this, ProfileHelper.addUserParams(this, map),
                    0, this, false)
                    .execute(BetterActivity.TAG, true, 360);
        }

        // After recreation the fragment manager restores the fragment under this tag; reusing it
        // keeps its state instead of building new arguments.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BetterActivity.TAG);
        if (fragment != null)
            productsFragment = (ProductListFragment) fragment;
        else {
            // Load new product Fragment if needed
            productsFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            ListParams productsParams = new ListParams();
            productsParams.category = catId;
            // Provider 0 means no provider filter; e.g. providerID 7 becomes the string "7".
            if (providerId != 0)
                productsParams.provider = String.valueOf(providerId);
            bundle.putParcelable("productsParams", productsParams);
            bundle.putBoolean("productsSortable", true);
            productsFragment.setArguments(bundle);
        }

        // Replacing with the same tag keeps findFragmentByTag working on the next recreation.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, productsFragment, BetterActivity.TAG)
                .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            Intent i = new Intent(this, ProductsListActivity.class);
            ListParams productsParams = new ListParams();
            productsParams.category = catId;

            i.putExtra("productsParams", productsParams);
            i.putExtra("expandSearch", true);
            i.putExtra("caption", category.caption);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_share_category) {
            // Share category
            String shareMessage = getString(R.string.category_share_text, category.caption)
                    + "http://market.example/cat/?id=" + category.id;
            // The shared text is the caption inserted into a string resource, followed by a link
            // ending in the category id.
            AppUtils.shareText(this, shareMessage);

            AnswersLogger.logShare("CATEGORY",
                    category.caption,
                    "cat/" + category.id);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels by the tag that the category request from onCreate was started with.
        RequestCanceller.cancel(this, BetterActivity.TAG);
    }
}
