/*
 * Operations that the profile fragments call on their host to switch pages and send profile
 * requests; ProfileActivity implements them.
 */
package com.welmenex.irib.profile;

import com.welmenex.irib.profile.ProfileHelper.ProfilePage;

interface ProfileNavigator {
    void navigateTo(ProfilePage profilePage);

    void saveProfile(String name, int birthyear, boolean isMaleSelected);

    void loadProfile();

    void showProfileFragment();

    void showEditFragment();

    void refreshProfile();
}
