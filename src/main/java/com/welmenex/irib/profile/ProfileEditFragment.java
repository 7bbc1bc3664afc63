/*
 * Form for changing the user's name, birth year and gender, prefilled from the stored user. Submit
 * hands the values to the navigator's saveProfile, but only once a gender is checked, and cancel
 * returns to the profile page.
 */
package com.welmenex.irib.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.welmenex.account.UserInfo;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import ir.privavik.BetterActivity;

import net.soulwolf.widget.materialradio.MaterialRadioButton;

public final class ProfileEditFragment extends BaseProfileFragment implements View.OnClickListener {

    EditText nameEdit;
    NumberPicker birthYearPicker;
    MaterialRadioButton maleRadio;
    MaterialRadioButton femaleRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        view.findViewById(R.id.profile_edit_submit_btn).setOnClickListener(this);
        view.findViewById(R.id.profile_edit_cancel_btn).setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.profile_edit_name);
        birthYearPicker = (NumberPicker) view.findViewById(R.id.profile_birthyear_picker);
        // NumberPicker.setValue clamps to the picker's range, and setupYearPicker sets that range
        // before the stored year is applied.
        AppUtils.setupYearPicker(getActivity(), birthYearPicker);
        maleRadio = (MaterialRadioButton) view.findViewById(R.id.profile_gender_male);
        femaleRadio = (MaterialRadioButton) view.findViewById(R.id.profile_gender_female);
        UserInfo info = ProfileHelper.getUser(getActivity());
        nameEdit.setText(info.name);
        birthYearPicker.setValue(info.birthYear);
        // Both radios can stay unchecked, and submit rejects that case.
        maleRadio.setChecked(info.isMale());
        femaleRadio.setChecked(info.isFemale());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_edit_cancel_btn:
                if (this.navigator != null) {
                    this.navigator.showProfileFragment();
                }
                return;
            case R.id.profile_edit_submit_btn:
                // With no gender checked, an error message shows and nothing is sent; male is
                // passed as true only when its radio is checked.
                if (this.maleRadio.isChecked() || this.femaleRadio.isChecked()) {
                    this.navigator.saveProfile(this.nameEdit.getText().toString(), this.birthYearPicker.getValue(), this.maleRadio.isChecked());
                    return;
                } else {
                    ((BetterActivity) getActivity()).showMessage(R.string.profile_reg_gender_error, BetterActivity.MessageType.ERROR);
                    return;
                }
            default:
                return;
        }
    }
}
