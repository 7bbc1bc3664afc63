/*
 * Shows a grid of person cards for one product, loaded page by page from the API. onCreate reads
 * the product, search text and full-list flag from the arguments, and onViewCreated starts the
 * first page request. The EndlessRecyclerView then calls shouldLoad and loadNextPage as the user
 * scrolls. Each response's items are appended to the persons list, which the adapter shares, and
 * the adapter is then notified. The loading, endReached and errorShown flags tie the request
 * callbacks to paging, to error display and to the empty state.
 */
package com.welmenex.irib.market.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.market.models.Person;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.BaseFragment;
import com.welmenex.irib.ui.EmptyStateUtils;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonListFragment extends BaseFragment implements EndlessRecyclerView.Pager, EndlessPager, ApiRequest.ApiListener, PersonCardAdapter.OnPersonClickListener
{
	private EndlessRecyclerView recyclerView;

	private int productId;
	private String search;
	private boolean fullList;
	List<Person> persons;

	private int page;
	/**
	 * loading stops overlapping page requests, and endReached stops paging for good. errorShown
	 * makes loadContent show the empty state instead of requesting again.
	 */
	private boolean loading = false, endReached = false, errorShown;
	/**
	 * Sent as "perpage" and also used to detect the last page: a page with fewer than 24 items
	 * ends paging.
	 */
	private int perPage = 24;

	public PersonListFragment()
	{
	}

	/**
	 * Clearing loading lets shouldLoad allow the pager to ask again once the error is gone.
	 */
	@Override public final boolean onConnectionError(int requestCode)
	{
		FragmentNavigator.showError(getFragmentManager(), this, R.id.list_container, true);
		loading = false;
		hideLoading();
		return true;
	}

	@Override public final boolean shouldLoad()
	{
		return !loading && !endReached;
	}

	/**
	 * page is raised before the request, so it always holds the number last requested, which is
	 * the page onRetry asks for again.
	 */
	@Override public final void loadNextPage()
	{
		loading = true;
		page++;
		loadPage(page);
	}

	private void loadPage(int pageNumber)
	{
		Map<String, String> params = new HashMap<>();

		params.put("product", String.valueOf(productId));
		params.put("page", String.valueOf(pageNumber));
		params.put("perpage", String.valueOf(perPage));
		// A non-empty search wins, and "today" is sent only for a full list with no search.
		if(search != null && search.length() > 0)
			params.put("search", search);
		else if(fullList)
			params.put("today", "true");

		showLoading();
		new ApiRequest(getActivity(), params, 9, this, false).execute(BetterActivity.getActivityName(), true, 30);
	}

	@Override public final boolean onRequestFailed(int requestCode, boolean hasError)
	{
		loading = false;
		hideLoading();
		// A page that came back full may have been the last one
		if(!hasError && persons.size() % perPage == 0)
		{
			if(persons.size() == 0)
				showEmptyState();
			else
				endReached = true;
		}
		if(hasError)
		{
			FragmentNavigator.showError(getFragmentManager(), this, R.id.list_container, false);
			return true;
		}

		return false;
	}

	@Override public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if(args != null)
		{
			productId = args.getInt("productID", 0);
			search = args.getString("search", null);
			fullList = args.getBoolean("personFullList", false);
		}

		page = 1;
	}

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

		recyclerView = (EndlessRecyclerView) view.findViewById(R.id.base_list);
		recyclerView.setHasFixedSize(true);

		// Integer division halves the span resource, so a value of 5 gives 2 columns.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.cards_span_count) / 2));
		initViews(view);

		if(!ProfileHelper.isLoggedIn(getContext()))
			showLoginNotice();

		recyclerView.setPager(this);

		return view;
	}

	@Override public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		loadContent();
	}

	private void loadContent()
	{
		if(persons == null) persons = new ArrayList<>();
		// A list that already holds pages is shown again without a new request; scrolling to its
		// end asks for the next page.
		if(persons.size() > 0)
			bindAdapter();
		else if(errorShown)
			showEmptyState();
		else
		{
			// The adapter wraps the same persons list that onResponse appends to, so binding right
			// after the request is started still shows the rows once notifyDataSetChanged runs.
			loadPage(page);
			bindAdapter();
		}
	}

	private void bindAdapter()
	{
		PersonCardAdapter adapter = new PersonCardAdapter(getActivity(), persons, fullList, this);
		recyclerView.setAdapter(adapter);
	}

	private boolean showEmptyState()
	{
		EmptyStateUtils.show(getView(), 0, null,
				null == search ? EmptyStateUtils.EmptyStateType.NO_ITEMS : EmptyStateUtils.EmptyStateType.NO_SEARCH_RESULTS);
		errorShown = true;
		return true;
	}

	//PersonCardAdapter
	@Override public final void onPersonClick(View view, int personId, String personName, String personImage)
	{
		Intent intent = new Intent(getActivity(), PersonActivity.class);
		intent.putExtra("personID", personId);
		intent.putExtra("personName", personName);
		intent.putExtra("personImage", personImage);

		// The clicked view becomes the shared element under the transition name, so its thumbnail
		// animates into PersonActivity.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_person_thumb_image));
		ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
	}

	@Override public final void refresh()
	{
		page = 1;
		// Dropping the list makes loadContent create a new one, request page 1 and bind a new
		// adapter.
		persons = null;
		errorShown = false;
		loadContent();
	}

	@Override public final void onRetry()
	{
		FragmentNavigator.hideError(getFragmentManager());
		// Reloads the same page number without advancing it.
		loadPage(page);
	}

	@Override public final void onResponse(int requestCode, JSONObject jsonObject)
	{
		// Returning here avoids using getActivity() after the fragment is detached.
		if(isDetached()) return;

		try
		{
			JSONArray list = jsonObject.getJSONArray("list");

			for(int i = 0; i < list.length(); i++)
			{
				JSONObject object = list.getJSONObject(i);
				Person person = new Person();
				person.fromJson(getActivity().getApplicationContext(), object);
				persons.add(person);
			}

			// For example, 24 items leave paging open, while 10 items mark the end. If parsing
			// throws, items already added stay and endReached keeps its old value.
			endReached = list.length() < perPage;

			// Load any slides data we have...
			if(fullList && page == 1)
				MainActivity.deliverSlides(getActivity(), jsonObject.optJSONArray("slides"), jsonObject.optInt("slidetime", 4000));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Runs after a parse failure too, so loading is always cleared once a response arrives.
		recyclerView.getAdapter().notifyDataSetChanged();
		loading = false;
		hideLoading();
	}
}
