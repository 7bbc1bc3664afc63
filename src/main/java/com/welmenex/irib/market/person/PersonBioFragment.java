/*
 * Inflates the person biography layout and fills its rows from the fragment's arguments.
 * personAge, personNat and personBP get a label prefix, while personBio goes in as given.
 */
package com.welmenex.irib.market.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import ir.privavik.BetterFragment;

/**
 * The biography tab of a person: age, nationality, birthplace and biography; empty ones are hidden.
 */
public final class PersonBioFragment extends BetterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_bio, container, false);
        Bundle args = getArguments();
        // Without arguments an empty Bundle is used, so every getString returns null and each row
        // gets null text.
        if (args == null) args = new Bundle();

        setLabelled(view, R.id.person_bio_age, R.string.person_bio_age, args.getString("personAge"));
        setLabelled(view, R.id.person_bio_nationality, R.string.person_bio_nationality, args.getString("personNat"));
        setLabelled(view, R.id.person_bio_birthplace, R.string.person_bio_birthplace, args.getString("personBP"));
        AppUtils.setTextById(view, R.id.person_bio_text, args.getString("personBio"));
        return view;
    }

    private void setLabelled(View root, int id, int label, String value) {
        // A missing or empty value passes null instead of a bare label. Otherwise, e.g., age "42"
        // becomes the age label, a space, then "42" through AppUtils.toLocalDigits.
        AppUtils.setTextById(root, id, value == null || value.length() == 0 ? null
                : getString(label) + " " + AppUtils.toLocalDigits(value));
    }
}
