/*
 * Base of the profile pages; it adds only the package-visible navigator field.
 */
package com.welmenex.irib.profile;

import ir.privavik.BetterFragment;

/**
 * A page of ProfileActivity; navigator is the host that switches the pages.
 */
public abstract class BaseProfileFragment extends BetterFragment {
    ProfileNavigator navigator;
}
