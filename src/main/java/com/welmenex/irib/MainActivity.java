/*
 * Hosts the app's main screen: a bottom bar and a side drawer pick which content fragment fills
 * the container, and a slide carousel above it shows featured links. Tab taps and deep links go
 * through selectSection, which picks a title and hands off to showSection; showSection records
 * currentSection, swaps the fragment and saves the section name to preferences. Slides come in
 * from outside through deliverSlides into onSlidesLoaded, which rebuilds the shared slides list
 * and the pager adapter. currentSection also decides the search target, the options menu and
 * slide-click logging.
 */
package com.welmenex.irib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.welmenex.account.UserInfo;
import com.welmenex.irib.channel.ChannelActivity;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.market.category.CategoriesFragment;
import com.welmenex.irib.market.home.BaseListFragment;
import com.welmenex.irib.market.home.GenresListFragment;
import com.welmenex.irib.market.home.HomeFragment;
import com.welmenex.irib.market.home.SlidesListener;
import com.welmenex.irib.market.home.SlidesPagerAdapter;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.Slide;
import com.welmenex.irib.market.person.PersonListFragment;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;
import com.welmenex.update.UpdateManager;
import com.welmenex.utils.StoreInfo;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.tmall.ultraviewpager.UltraViewPager;

import ir.privavik.BetterActivity;
import ir.privavik.BuildFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BetterActivity implements SlidesListener, SlidesPagerAdapter.SlideClickListener {

    public enum Section {
        SECTION_MOVIES,
        SECTION_CLIPS,
        SECTION_WEBCAM,
        SECTION_TV,
        SECTION_RADIO,
        SECTION_LEARNING,
        SECTION_GENRES,
        SECTION_CATS,
        SECTION_PERSONS,
        SECTION_MAIN,
    }

    private NavigationView navigationView;

    private BottomBar bottomBar;

    /**
     * Carousel of featured slides; it is hidden when no slides are loaded and shown and configured
     * otherwise.
     */
    UltraViewPager slidesPager;

    /**
     * The same list object is handed to each SlidesPagerAdapter, so clearing or refilling it
     * changes what the current adapter shows.
     */
    private List<Slide> slides;

    DrawerLayout drawerLayout;

    AppBarLayout appBarLayout;

    /**
     * Auto-scroll delay for the carousel, taken from the latest onSlidesLoaded call and passed to
     * setAutoScroll.
     */
    private int autoScrollInterval;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first back press on the root screen never exits.
     */
    private long lastBackPressTime;

    /**
     * Forwards loaded slides only when the given activity implements SlidesListener; any other
     * activity gets nothing and no error.
     */
    public static void deliverSlides(Activity activity, JSONArray slides, int autoScrollInterval) {
        if(activity instanceof SlidesListener) {
            ((SlidesListener) activity).onSlidesLoaded(slides, autoScrollInterval);
        }
    }

    /**
     * Stays null until a section is first shown; the null-safe == checks in openSearch,
     * onCreateOptionsMenu and onSlideClick then take their non-matching branch.
     */
    private MainActivity.Section currentSection;

    /**
     * Replaces the container's content with a slide animation and sets the toolbar title with a
     * leading space; a null title leaves the old title in place.
     */
    private void showFragment(@NonNull Fragment fragment, @Nullable String title) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_from_left, R.anim.push_to_right);
        // replace drops the previous section's fragment, and the transaction is not added to the
        // back stack, so switching sections adds no entries.
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        if(title != null) {
            toolbar.setTitle(" " + title);
        }
    }

    /**
     * Maps each section to its title string and falls through to the app name for any value
     * without a case; the actual fragment swap happens in showSection.
     */
    private void selectSection(MainActivity.Section section) {
        int title_id;
        switch (section) {
            case SECTION_MAIN:
                title_id = R.string.main_featured;
                break;
            case SECTION_MOVIES:
                title_id = R.string.main_film;
                break;
            case SECTION_CLIPS:
                title_id = R.string.main_clip;
                break;
            case SECTION_TV:
                title_id = R.string.main_tv;
                break;
            case SECTION_RADIO:
                title_id = R.string.main_radio;
                break;
            case SECTION_WEBCAM:
                title_id = R.string.main_webcam;
                break;
            case SECTION_LEARNING:
                title_id = R.string.main_learning;
                break;
            case SECTION_GENRES:
                title_id = R.string.main_genres;
                break;
            case SECTION_CATS:
                title_id = R.string.main_cats;
                break;
            case SECTION_PERSONS:
                title_id = R.string.main_persons;
                break;
            default:
                title_id = R.string.app_name;
        }

        showSection(section, getString(title_id));
    }

    /**
     * Sets currentSection before choosing a fragment, so saveLastSection and later menu or search
     * logic see the new section.
     */
    private void showSection(MainActivity.Section section, String title) {

        Fragment selectedFragment;
        Bundle args = new Bundle();

        currentSection = section;

        switch (currentSection) {
            // MAIN and MOVIES both build a BaseListFragment with empty arguments, so they show the
            // same kind of list and differ only in title.
            case SECTION_MAIN:
            case SECTION_MOVIES:
                selectedFragment = new BaseListFragment();
                break;
            case SECTION_CLIPS:
                selectedFragment = new HomeFragment();
                break;
            case SECTION_TV:
                selectedFragment = new ChannelActivity();
                // TV, RADIO and WEBCAM share ChannelActivity and differ only in the "chType"
                // argument: 0, 1 and 2.
                args.putInt("chType", 0);
                break;
            case SECTION_RADIO:
                selectedFragment = new ChannelActivity();
                args.putInt("chType", 1);
                break;
            case SECTION_WEBCAM:
                selectedFragment = new ChannelActivity();
                args.putInt("chType", 2);
                break;
            case SECTION_GENRES:
                selectedFragment = new GenresListFragment();
                break;
            case SECTION_CATS:
                selectedFragment = new CategoriesFragment();
                break;
            case SECTION_PERSONS:
                selectedFragment = new PersonListFragment();
                args.putBoolean("personFullList", true);
                break;
            default:
                selectedFragment = new BaseListFragment();
        }

        // Every section gets an arguments Bundle, even an empty one, before it is shown.
        selectedFragment.setArguments(args);
        showFragment(selectedFragment, title);

        // Points a tap-target hint at the second bottom-bar tab. The last argument is true only
        // when the current millisecond count modulo 3 is 1, so 1000 ms gives true (1000 % 3 = 1)
        // and 1001 ms gives false.
        if(BuildFlags.hasCatsTab) {
            //noinspection ConstantConditions
            showTapTargetOnce(this, bottomBar.getTabAtPosition(1), R.string.showcase_bottom_bar_cats, "bottom_bar_cats",
                    System.currentTimeMillis() % 3 == 1);
        }

        saveLastSection();
    }

    /**
     * Starts IntroActivity only on builds with one of the two flags set. With checkDone true it
     * returns early once "introShown" is set; with false, as from the menu, it always starts. The
     * flag is written before the activity starts.
     */
    private void maybeShowIntro(boolean checkDone) {
        if(BuildFlags.isFilmaa | BuildFlags.isCinamakhaneh) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            if(checkDone && preferences.getBoolean("introShown", false)) {
                return;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("introShown", true);
            editor.apply();

            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so on the first launch the intro activity starts on top of
        // the main screen that is being built.
        maybeShowIntro(true);

        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        slidesPager = findViewById(R.id.slidespager);
        slides = new ArrayList<>();
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        navigationView = (NavigationView) findViewById(R.id.navigation_drawer);

        // Header view 0 is looked up once here and captured by the header click listener and the
        // drawer toggle below.
        View header = navigationView.getHeaderView(0);
        // Local builds get a different drawer menu and no header click handler or profile refresh.
        if (BuildFlags.isLocal) {
            navigationView.inflateMenu(R.menu.drawer_local);
        } else {
            navigationView.inflateMenu(R.menu.drawer);
            if (header != null) {
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCreditPage();
                    }
                });
            }
        }

        navigationView.setNavigationItemSelectedListener(
            new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Every drawer choice closes the drawer first, including the cases that return
                    // without starting an activity.
                    drawerLayout.closeDrawers();

                    Intent intent;

                    switch (item.getItemId()) {
                        case R.id.news:
                            intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://news.example"));
                            break;
                        // Opens the product list filtered to favorites, sortable and without the
                        // cache; setPackage keeps the intent inside this app.
                        case R.id.bookmarks:
                            intent = new Intent(MainActivity.this, ProductsListActivity.class);
                            ListParams params = new ListParams();
                            params.favorite = "1";
                            intent.putExtra("productsParams", params);
                            intent.putExtra("productsSortable", true);
                            intent.putExtra("productsUseCache", false);
                            intent.setPackage(getPackageName());
                            break;
                        case R.id.persons:
                            intent = new Intent(MainActivity.this, PersonsListActivity.class);
                            break;
                        // Dialog-style cases return right away and skip the shared startActivity
                        // at the end of the switch.
                        case R.id.aboutus:
                            //noinspection ConstantConditions
                            FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
                            AboutFragment aboutFragment = new AboutFragment();
                            aboutFragment.show(fragmentManager, "AboutFragment");
                            return true;
                        case R.id.messages:
                            intent = new Intent(MainActivity.this, MessagesDbActivity.class);
                            break;
                        case R.id.other_apps:
                            // If the store helper cannot show the developer's other apps for the
                            // detected store, a fixed web page opens instead.
                            StoreInfo.StoreType store = AppUtils.getStore();
                            if (!StoreInfo.showOtherApps(MainActivity.this, store, getPackageName()))
                                AppUtils.openUrl(MainActivity.this, "http://apps.example/apps/dl.php?flavor=main");
                            return true;
                        case R.id.giftcode:
                            // Users who are not logged in are sent to authentication with a
                            // GIFT_CODE request rather than seeing the dialog.
                            if (!ProfileHelper.isLoggedIn(MainActivity.this)) {
                                ProfileHelper.requestAuth(MainActivity.this, ProfileHelper.AuthRequestType.GIFT_CODE, 0);
                                return true;
                            }
                            GiftCodeFragment giftCodeFragment = GiftCodeFragment.newInstance();
                            //noinspection ConstantConditions
                            giftCodeFragment.show(MainActivity.this.getSupportFragmentManager(), "GiftCodeDialog");
                            return true;
                        case R.id.help:
                            // The FAQ address gets the device's language code appended to its end.
                            String language = getResources().getConfiguration().locale.getLanguage();
                            WebActivity.open(MainActivity.this, AppUtils.getFaqUrl(MainActivity.this) + language);
                            return true;
                        default:
                            return true;
                    }
                    // Reached only from the cases that break out of the switch with intent
                    // assigned.
                    startActivity(intent);
                    return true;
                }
            }
        );

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // initProfile on each open to refresh user credit amount
                if (!BuildFlags.isLocal) {
                    initProfile(header);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        bottomBar = (BottomBar) findViewById(R.id.bottom_navigation);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelected(int id) {
                switch (id) {
                    case R.id.tab_main:
                        selectSection(MainActivity.Section.SECTION_MAIN);
                        break;
                    case R.id.tab_clips:
                        selectSection(MainActivity.Section.SECTION_CLIPS);
                        break;
                    case R.id.tab_movies:
                        selectSection(MainActivity.Section.SECTION_MOVIES);
                        break;
                    case R.id.tab_ziarat:
                        selectSection(Section.SECTION_WEBCAM);
                        break;
                    case R.id.tab_genres:
                        selectSection(MainActivity.Section.SECTION_GENRES);
                        break;
                    case R.id.tab_persons:
                        selectSection(MainActivity.Section.SECTION_PERSONS);
                        break;
                    case R.id.tab_cats:
                        selectSection(MainActivity.Section.SECTION_CATS);
                        break;
                    // Search opens a separate activity and returns without calling selectSection,
                    // so currentSection and the shown fragment stay as they were.
                    case R.id.tab_search:
                        openSearch();
                        return;
                }
            }
        });
        bottomBar.setTabTitleTypeface(getTypeface());
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                if (tabId == R.id.tab_search) {
                    openSearch();
                }
            }
        });

        // Deep links are handled only on a fresh start, not when the activity is being restored.
        if(savedInstanceState == null) {
            Uri deepLinkUri = getIntent().getData();
            if(deepLinkUri != null) {
                // With the custom scheme the host is the first path part
                String path;
                if (deepLinkUri.getScheme().equals("boushraa")) {
                    path = "/" + deepLinkUri.getHost() + deepLinkUri.getPath();
                } else {
                    path = deepLinkUri.getPath();
                }

                // Matching is by prefix and suffix: "/videos/movies" picks MOVIES, and
                // "/channels/radio" picks RADIO. Paths that match no branch leave the section as
                // the bottom bar set it.
                if (path.startsWith("/videos")) {
                    if (path.endsWith("movies")) {
                        selectSection(MainActivity.Section.SECTION_MOVIES);
                    } else if (path.endsWith("clips")) {
                        selectSection(MainActivity.Section.SECTION_CLIPS);
                    }
                } else if (path.startsWith("/channels")) {
                    if (path.endsWith("tv")) {
                        selectSection(MainActivity.Section.SECTION_TV);
                    } else if (path.endsWith("radio")) {
                        selectSection(Section.SECTION_RADIO);
                    } else if (path.endsWith("webcam")) {
                        selectSection(Section.SECTION_WEBCAM);
                    }
                }
            }
        }

        // The update dialog shows at most once per day of the year: the stored day defaults to -1,
        // so the first check always shows it, and after that it shows only when today's number
        // differs.
        if (App.getApplication().updateAvailable) {
            UpdateManager.VersionInfo updateInfo = App.getApplication().updateInfo;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int lastDayShown = prefs.getInt("LastUpdateDay", -1);
            int today = AppUtils.getDayOfYear();
            if (today != lastDayShown) {
                showDialog(MainActivity.this, R.string.dialog_update_title,
                        R.string.dialog_update_notify, 0,
                        R.string.dialog_yes, R.string.dialog_no,
                        (dialog, which) -> AppUtils.openUrl(this, updateInfo.updateLink),
                        null, true);
                prefs.edit().putInt("LastUpdateDay", today).apply();
            }
        }
    }

    /**
     * In the persons section search opens the persons list; in every other section, and before any
     * section is set, it opens the product list with its search field expanded.
     */
    final void openSearch() {
        Intent intent = new Intent(this, currentSection == MainActivity.Section.SECTION_PERSONS
                ? PersonsListActivity.class : ProductsListActivity.class);
        intent.putExtra("expandSearch", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global, menu);
        // The search item is added only for the movies, clips and main sections, or on one build
        // flavor in any section, and only on builds with one of three flags set.
        if (currentSection == MainActivity.Section.SECTION_MOVIES
                || currentSection == MainActivity.Section.SECTION_CLIPS
                || currentSection == MainActivity.Section.SECTION_MAIN
                || BuildFlags.isFilmaa) {
            if (BuildFlags.isSimaa || BuildFlags.isFilmaa || BuildFlags.isVisor) {
                inflater.inflate(R.menu.search, menu);
            }
        }
        return true;
    }

    /**
     * Back first closes an open drawer, then pops any fragment back stack entry, and only then
     * counts toward exit.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else { // exit after double press
            // A second press within 2000 ms exits. For example, a press at 10,000 ms stores that
            // time, and a press at 11,500 ms passes because 12,000 > 11,500; a press at 12,500 ms
            // shows the hint again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                showToastById(R.string.main_double_back_exit_hint, ToastType.error);
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearch();
                return true;
            case R.id.action_share_app:
                Intent intentShare = new Intent(this, ShareActivity.class);
                startActivity(intentShare);
                return true;
            case R.id.action_feedback:
                Intent intentFeedback = new Intent(this, FeedbackActivity.class);
                startActivity(intentFeedback);
                return true;
            case R.id.action_latest_changes:
                showDialogById(R.string.dialog_lastchanges_title, R.string.last_changes, false);
                return true;
            case R.id.action_display_intro:
                // Passing false skips the "introShown" check, so the intro always reopens from
                // this menu.
                maybeShowIntro(false);
                return true;
            case R.id.action_clear_cache:
                // Clears the request cache and then confirms it with a dialog.
                RequestCanceller.clearCache(this);
                showDialogById(0, R.string.dialog_cache_cleared, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the section as its enum constant name, such as "SECTION_MOVIES", under
     * "last_section"; it is called only after currentSection has been set.
     */
    private void saveLastSection() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("last_section", currentSection.name())
                .apply();
    }

    @Override
    public void onStop() {
        // Cancels requests tied to this activity's name before the superclass stop runs.
        RequestCanceller.cancel(this, activityName);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 101 recreates the activity only when the result code is 1; request 100 refreshes
        // the drawer header profile.
        if (requestCode == 101) {
            if (resultCode == 1) {
                this.recreate();
            }
        } else if(requestCode == 100) {
            initProfile(navigationView.getHeaderView(0));
        }
    }

    /**
     * Fills the drawer header from the stored user. Registered users see their credit in local
     * digits with the currency label, an avatar chosen by gender, and an add-credit button that
     * opens purchase. Other users see a register or login prompt, and the same button opens
     * authentication. Both paths aim a tap-target hint at the avatar with a prompt and label that
     * match the state.
     */
    public void initProfile(final View headerView) {
        UserInfo userInfo = ProfileHelper.getUser(this);

        AppUtils.setTextById(navigationView, R.id.navigation_profile_name,
                userInfo.name);

        View tapTarget;
        int tapTargetPrompt;
        String tapTargetLabel;

        if(userInfo.isRegistered()) {
            AppUtils.setTextById(navigationView, R.id.navigation_profile_extra,
                    getString(R.string.profile_credit_amount) +
                            AppUtils.toLocalDigits(" " + userInfo.getCredit()) + " " +
                            AppUtils.getCurrencyLabel(this));
            ImageView avatarImg = (ImageView) navigationView.findViewById(R.id.navigation_profile_avatar);
            avatarImg.setImageResource(userInfo.isMale() ? R.drawable.perfect_male :
                    userInfo.isFemale() ? R.drawable.perfect_female : R.drawable.profile);
            View headerAddCredit = headerView.findViewById(R.id.navigation_profile_addcredit);

            // A new listener is set on each call, replacing the one from the previous drawer open.
            headerAddCredit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PurchaseLauncher.openAddCredit(MainActivity.this);
                    drawerLayout.closeDrawers();
                }
            });

            tapTarget = headerView.findViewById(R.id.navigation_profile_avatar);
            tapTargetPrompt = R.string.showcase_drawer_profile_info;
            tapTargetLabel = "profile_info";
        }
        else {
            String ctaMessage = getString(R.string.profile_navigation_reg_login);
            AppUtils.setTextById(navigationView, R.id.navigation_profile_extra, ctaMessage);
            View headerAddCredit = headerView.findViewById(R.id.navigation_profile_addcredit);

            headerAddCredit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openCreditPage();
                }
            });

            tapTarget = headerView.findViewById(R.id.navigation_profile_avatar);
            tapTargetPrompt = R.string.showcase_drawer_profile_login;
            tapTargetLabel = "profile_login";
        }

        showTapTarget(this, tapTarget, tapTargetPrompt, tapTargetLabel);
    }

    /**
     * Asks for authentication with a PROFILE request and closes the drawer.
     */
    public final void openCreditPage() {
        ProfileHelper.requestAuth(this,
                ProfileHelper.AuthRequestType.PROFILE, 0);
        drawerLayout.closeDrawers();
    }

    @Override
    public final void onSlideClick(String link) {
        AppUtils.openLink(this, link, null);
        // The click is logged as coming from home only in the clips section, which is the one
        // showing HomeFragment.
        boolean fromHome = currentSection == MainActivity.Section.SECTION_CLIPS;
        AnswersLogger.logFeaturedClick("Slide", fromHome);
    }

    @Override
    public final void onSlidesLoaded(JSONArray newSlides, int autoScrollInterval) {

        // Clearing first means a null or empty array leaves no slides, and the carousel is then
        // hidden below.
        slides.clear();

        if(newSlides != null) {
            try {
                for (int i = 0; i< newSlides.length(); i++) {
                    JSONObject slide = newSlides.getJSONObject(i);
                    Slide newSlide = new Slide();
                    newSlide.link = slide.optString("link");
                    try {
                        // A missing or unparsable "bgcolor" leaves the slide's background
                        // transparent instead of failing the whole load.
                        newSlide.color = Color.parseColor(slide.optString("bgcolor"));
                    } catch (Exception e) {
                        newSlide.color = Color.TRANSPARENT;
                    }
                    newSlide.image = slide.optString("bg");
                    slides.add(newSlide);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Slide order is randomized on every load.
        Collections.shuffle(slides);
        this.autoScrollInterval = autoScrollInterval;

        // The old adapter, if any, is notified first because it shares the list that was just
        // changed; then a fresh adapter replaces it.
        if (slidesPager.getViewPager().getAdapter() != null) {
            slidesPager.getViewPager().getAdapter().notifyDataSetChanged();
        }
        slidesPager.setAdapter(new SlidesPagerAdapter(this, slides, this));

        if(slides.size() <= 0) {
            slidesPager.setVisibility(View.GONE);
        } else {
            slidesPager.setVisibility(View.VISIBLE);
            slidesPager.initIndicator();
            slidesPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .a()
                    .b()
                    .f()
                    .c()
                    .d()
                    .g()
                    .e()
                    .build();
            slidesPager.setAutoScroll(this.autoScrollInterval);

            // On configurations that set this flag the pager shows side-by-side items: ratio 3 to
            // item ratio 2, each page about two thirds of the width, looping without end and
            // measuring its own height.
            boolean multiscreen = getResources().getBoolean(R.bool.slides_multiscreen);
            if(multiscreen) {
                slidesPager.setItemRatio(2d);
                slidesPager.setRatio(3f);
                slidesPager.setMultiScreen(0.6666667f);
                slidesPager.setInfiniteLoop(true);
                slidesPager.setAutoMeasureHeight(true);
            }

            // Expands the app bar with animation so the newly filled carousel is visible.
            appBarLayout.setExpanded(true, true);
        }
    }
}
