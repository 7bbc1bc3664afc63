/*
 * Section list that asks the API for the "clips" type; BaseListFragment also checks for this class
 * to turn ads off and to mark its click logs.
 */
package com.welmenex.irib.market.home;

import android.os.Bundle;

import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.profile.ProfileHelper;

import java.util.HashMap;

public final class ClipsFragment extends BaseListFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void loadData(boolean useCache) {
        showLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("scheme", "demoshop");
        // The extra "type" parameter is the only change from the parent request, so onResponse
        // parses the answer the same way.
        hashMap.put("type", "clips");
        new ApiRequest(
                getActivity(),
                ProfileHelper.addUserParams(getActivity(), hashMap),
                3,
                this,
                false
        ).execute(getActivity().getClass().getName(), useCache, 10);
    }
}
