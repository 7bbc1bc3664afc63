/*
 * Runs a login flow in which the user enters a phone number or an email, receives a one-time code
 * and types it to sign in, across four pages of one ViewFlipper. showStep switches pages and saves
 * the page index in the "loginOtp" preferences. The same preferences hold the last identifier, the
 * chosen mode and the request time, and onCreateView reads them back to prefill the fields and
 * reopen the page. A submit calls OtpSender.requestOtp, and its reply opens the code page. Typing
 * four characters there calls OtpSender.verifyOtp. A verified reply saves the login and asks the
 * navigator to load the profile, while an error shows a page again.
 */
package com.welmenex.irib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.welmenex.account.AccountRequest;
import com.welmenex.account.OtpSender;
import com.welmenex.account.UserInfo;
import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.web.WebActivity;

import org.json.JSONObject;

public final class LoginOtpFragment extends BaseProfileFragment implements View.OnClickListener, AccountRequest.OtpCallback {
    /**
     * Holds the code from the arguments; onCreateView may replace it with "phone" or "email", and
     * selectInitialStep treats any other value as a code.
     */
    String initialOtp;
    CircularProgressButton phoneSubmitButton;
    CircularProgressButton emailSubmitButton;
    TextView guestButton;
    TextView loginByEmailText;
    TextView loginByPhoneText;
    ViewFlipper layoutFlipper;
    ProgressWheel progressWheel;
    EditText pincodeEdit;
    AppCompatButton resendButton;
    EditText phoneEdit;
    EditText emailEdit;
    /**
     * Only one timer runs at a time, because startResendCountdown cancels the previous one before
     * replacing it.
     */
    CountDownTimer countDownTimer;
    /**
     * Set by showStep and by the code watcher; it labels the analytics calls and decides which
     * page the resend button returns to.
     */
    LoginMode loginMode = LoginMode.LOGIN_MODE_PHONE;
    /**
     * Holds the current page as a LoginStep value; showStep stores it, and the error callbacks
     * show it again.
     */
    int loginStep = 1;

    // Pages of the layout flipper, numbered from 1
    static final class LoginStep {
        /**
         * Each value minus one is both the flipper child index and the number saved as
         * "loginPage".
         */
        public static final int STEP_PHONE = 1;
        public static final int STEP_EMAIL = 2;
        public static final int STEP_OTP = 3;
        public static final int STEP_GUEST = 4;
        private static final int[] ALL_STEPS = {STEP_PHONE, STEP_EMAIL, STEP_OTP, STEP_GUEST};

        /**
         * Returns a copy so callers cannot alter the table; indexing it with a saved "loginPage"
         * value gives the step back, e.g. 2 gives STEP_OTP.
         */
        public static int[] allSteps() {
            return LoginStep.ALL_STEPS.clone();
        }

        protected LoginStep() {
        }
    }

    enum LoginMode {
        LOGIN_MODE_PHONE,
        LOGIN_MODE_EMAIL,
        LOGIN_MODE_GUEST
    }

    /**
     * Sends the code for verification when the pincode field holds exactly four characters; the
     * other two callbacks do nothing.
     */
    private final class OtpTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a length of exactly 4 triggers a send, so a fifth character sends nothing,
            // while deleting back down to four characters sends again.
            if (editable.length() == 4) {
                progressWheel.setVisibility(View.VISIBLE);
                SharedPreferences sp = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
                String mOtpMobile = "";
                String mOtpEmail = "";
                // Once the saved page is removed, a later onCreateView picks its first page afresh
                // instead of restoring one.
                sp.edit().remove("loginPage").apply();
                // The mode saved by requestOtp decides which identifier is sent, and the other
                // stays empty; a missing mode counts as mobile.
                if (sp.getString("loginMode", "mobile").equals("mobile")) {
                    loginMode = LoginMode.LOGIN_MODE_PHONE;
                    mOtpMobile = sp.getString("mobile", "");
                } else {
                    loginMode = LoginMode.LOGIN_MODE_EMAIL;
                    mOtpEmail = sp.getString("email", "");
                }
                // The result comes back in onResponse or onErrorResponse with OtpSender.OP_VERIFY.
                OtpSender.verifyOtp(getContext(), "portal.example", "نمونه", LoginOtpFragment.this, mOtpMobile, mOtpEmail, pincodeEdit.getText().toString(), AppUtils.getUserId(getContext()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_otp, container, false);
        // Required for onCreateOptionsMenu to add the help item.
        setHasOptionsMenu(true);
        phoneSubmitButton = (CircularProgressButton) view.findViewById(R.id.login_submit_phone_btn);
        emailSubmitButton = (CircularProgressButton) view.findViewById(R.id.login_submit_email_btn);
        guestButton = (TextView) view.findViewById(R.id.login_as_guest);
        loginByEmailText = (TextView) view.findViewById(R.id.login_by_email);
        loginByPhoneText = (TextView) view.findViewById(R.id.login_by_phone);
        phoneSubmitButton.setOnClickListener(this);
        emailSubmitButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        loginByEmailText.setOnClickListener(this);
        loginByPhoneText.setOnClickListener(this);
        layoutFlipper = (ViewFlipper) view.findViewById(R.id.login_otp_layout_flipper);
        layoutFlipper.setInAnimation(getContext(), R.anim.slide_from_left);
        layoutFlipper.setOutAnimation(getContext(), R.anim.push_to_right);
        pincodeEdit = (EditText) view.findViewById(R.id.login_pincode_edit);
        pincodeEdit.addTextChangedListener(new OtpTextWatcher());
        progressWheel = (ProgressWheel) view.findViewById(R.id.login_pincode_progress);
        phoneEdit = (EditText) view.findViewById(R.id.login_phonenumber_edit);
        emailEdit = (EditText) view.findViewById(R.id.login_email_edit);
        // Phone and email fields are forced left-to-right; setLayoutDirection only exists from
        // API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            phoneEdit.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            emailEdit.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        resendButton = (AppCompatButton) view.findViewById(R.id.login_pincode_resend_countdown);
        resendButton.setOnClickListener(this);
        // A code of four or more characters goes straight to the code page after 500 ms.
        // selectInitialStep then fills the field, which makes the watcher verify it if it is
        // exactly four characters long.
        if (this.initialOtp.length() >= 4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectInitialStep();
                }
            }, 500);
        } else {
            // Without a code, the fields are prefilled from what the last request saved, and
            // otherwise from the stored user.
            final SharedPreferences sp = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
            String emailInSp = sp.getString("email", "");
            String mobileInSp = sp.getString("mobile", "");
            UserInfo info = OtpSender.loadUser(getContext());
            if (emailInSp.length() > 4) {
                emailEdit.setText(emailInSp);
            } else if (info.email.length() > 4) {
                emailEdit.setText(info.email);
            }
            // A phone number is used only at exactly 11 characters; otherwise the field starts
            // with "09", the prefix that onPhoneSubmitBtnClick requires.
            if (mobileInSp.length() == 11) {
                phoneEdit.setText(mobileInSp);
            } else if (info.mobile.length() == 11) {
                phoneEdit.setText(info.mobile);
            } else {
                phoneEdit.setText("09");
            }
            // Puts the cursor at the end, so typing continues after the prefilled text.
            phoneEdit.setSelection(phoneEdit.length());
            if (sp.contains("loginPage")) {
                // The saved value is the step minus one, e.g. 2 reopens STEP_OTP, whose countdown
                // then resumes from lastRequestTime.
                showStep(LoginStep.allSteps()[sp.getInt("loginPage", 0)]);
            } else {
                // With no saved page, a SIM country of IR opens the phone page, and any other
                // country, including the "US" default, opens the email page.
                this.initialOtp = AppUtils.getSimCountry(getContext(), "US").equals("IR") ? "phone" : "email";
                selectInitialStep();
            }
        }
        return view;
    }

    /**
     * Maps initialOtp to a page: "phone" and "email" name pages, and anything else is a code put
     * into the field once the code page is open.
     */
    private void selectInitialStep() {
        if (initialOtp.equals("phone")) {
            showStep(LoginStep.STEP_PHONE);
        } else if (initialOtp.equals("email")) {
            showStep(LoginStep.STEP_EMAIL);
        } else {
            showStep(LoginStep.STEP_OTP);
            // Must come after showStep, which clears the field on the code page.
            pincodeEdit.setText(initialOtp);
        }
    }

    /**
     * Counts down whatever is left of 60 seconds since the last request. With no saved time the
     * default is now, which gives the full 60000 ms. A request 15 s ago leaves 45000 ms, and one
     * more than a minute ago gives 0, so onFinish enables resend at once.
     */
    private void startResendCountdown() {
        SharedPreferences sp = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE);
        long remainingMillis = 60000 - (System.currentTimeMillis() - sp.getLong("lastRequestTime", System.currentTimeMillis()));
        if (remainingMillis < 0) {
            remainingMillis = 0;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stops the ticks once the fragment has no activity, because getString needs an
                // attached fragment.
                if (isDetached() || getActivity() == null) {
                    cancel();
                    return;
                }
                // Converts milliseconds to whole seconds, e.g. 44999 shows 44; the format string
                // receives 0 and these seconds.
                millisUntilFinished /= 1000;
                resendButton.setText(getString(R.string.profile_login_pincode_resend_countdown, 0, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                resendButton.setText(R.string.profile_login_pincode_resend);
                resendButton.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Shows a page and sets loginMode for every page except the code page. It also toggles the
     * links to the other way of logging in, and revertAnimation takes a submit button out of its
     * spinner state. The step is saved as step minus one so onCreateView can reopen it.
     */
    private void showStep(int step) {
        this.loginStep = step;
        switch (step) {
            case LoginStep.STEP_PHONE:
                loginMode = LoginMode.LOGIN_MODE_PHONE;
                layoutFlipper.setDisplayedChild(0);
                phoneSubmitButton.revertAnimation();
                loginByPhoneText.setVisibility(View.GONE);
                loginByEmailText.setVisibility(View.VISIBLE);
                break;
            case LoginStep.STEP_EMAIL:
                layoutFlipper.setDisplayedChild(1);
                loginMode = LoginMode.LOGIN_MODE_EMAIL;
                emailSubmitButton.revertAnimation();
                loginByPhoneText.setVisibility(View.VISIBLE);
                loginByEmailText.setVisibility(View.GONE);
                break;
            case LoginStep.STEP_OTP:
                layoutFlipper.setDisplayedChild(2);
                progressWheel.setVisibility(View.INVISIBLE);
                loginByPhoneText.setVisibility(View.GONE);
                loginByEmailText.setVisibility(View.GONE);
                // Resend stays disabled until the countdown reaches onFinish.
                resendButton.setEnabled(false);
                // Clearing the field here does not trigger the watcher, because the length is 0.
                pincodeEdit.setText("");
                startResendCountdown();
                pincodeEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(pincodeEdit, InputMethodManager.SHOW_IMPLICIT);
                    break;
                }
                break;
            case LoginStep.STEP_GUEST:
                loginMode = LoginMode.LOGIN_MODE_GUEST;
                layoutFlipper.setDisplayedChild(3);
                loginByPhoneText.setVisibility(View.VISIBLE);
                loginByEmailText.setVisibility(View.VISIBLE);
                break;
        }
        getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE).edit().putInt("loginPage", this.loginStep - 1).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Never null after this point, because a missing key or a null value gives the empty
        // default.
        this.initialOtp = "";
        if (bundle != null) {
            this.initialOtp = bundle.getString("initialOtp", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens an FAQ page in WebActivity.
        if (item.getItemId() == R.id.action_login_help) {
            WebActivity.open(getContext(), "http://portal.example/account_faq.html");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * OP_REQUEST means a code was sent, so the code page opens. OP_VERIFY means the code was
     * accepted: the login is saved and the profile is loaded through the navigator.
     */
    @Override
    public void onResponse(int opCode, JSONObject jsonObject) {
        // Replies that arrive after the fragment has left its activity are ignored, since the
        // views and the context are gone.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (opCode == OtpSender.OP_REQUEST) {
            showStep(LoginStep.STEP_OTP);
            AnswersLogger.logRequestOtp(loginMode.name(), true);
        } else if (opCode == OtpSender.OP_VERIFY) {
            // Stops the countdown before this page is left for the profile.
            countDownTimer.cancel();
            OtpSender.saveLogin(getContext(), jsonObject);
            AnswersLogger.logLoginOtp(loginMode.name(), true);
            navigator.loadProfile();
        }
    }

    /**
     * Shows the current page again, which takes the submit button out of its spinner state, and
     * always declines a retry.
     */
    @Override
    public boolean shouldRetry() {
        if (getActivity() == null || !isAdded()) {
            return false;
        }
        showStep(this.loginStep);
        return false;
    }

    /**
     * A failed request shows its own page again so the button stops spinning. A failed verify
     * reopens the code page, which clears the field and restarts the countdown. Returns false for
     * every code.
     */
    @Override
    public boolean onErrorResponse(int opCode) {
        if (getActivity() == null || !isAdded()) {
            return false;
        }
        if (opCode == OtpSender.OP_REQUEST) {
            showStep(this.loginStep);
            AnswersLogger.logRequestOtp(loginMode.name(), false);
        } else if (opCode == OtpSender.OP_VERIFY) {
            showStep(LoginStep.STEP_OTP);
            AnswersLogger.logLoginOtp(loginMode.name(), false);
        }
        return false;
    }

    private void onPhoneSubmitBtnClick() {
        String phoneNo = this.phoneEdit.getText().toString();
        // Accepts only 11 characters that start with "09", i.e. "09" followed by nine more;
        // anything else puts an error on the field.
        if (phoneNo.startsWith("09") && phoneNo.length() == 11) {
            phoneSubmitButton.startAnimation();
            // The number is both the saved identifier and the mobile argument, and the email
            // argument stays empty.
            requestOtp("mobile", phoneNo, phoneNo, "");
            return;
        }
        this.phoneEdit.setError(getText(R.string.error_phone_not_valid));
    }

    private void onEmailSubmitBtnClick() {
        // Spaces are removed and written back, so the field shows the exact address that is sent.
        this.emailEdit.setText(this.emailEdit.getText().toString().replace(" ", ""));
        String email = this.emailEdit.getText().toString();
        if (AppUtils.isValidEmail(email)) {
            this.emailSubmitButton.startAnimation();
            requestOtp("email", email, "", email);
            return;
        }
        this.emailEdit.setError(getString(R.string.error_email_address_not_valid));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_as_guest:
                showStep(LoginStep.STEP_GUEST);
                return;
            case R.id.login_by_email:
                showStep(LoginStep.STEP_EMAIL);
                return;
            case R.id.login_by_phone:
                showStep(LoginStep.STEP_PHONE);
                return;
            // Resend does not send a request itself; it returns to the phone or email page for a
            // new submit, and in guest mode it does nothing.
            case R.id.login_pincode_resend_countdown:
                if (this.loginMode == LoginMode.LOGIN_MODE_PHONE) {
                    showStep(LoginStep.STEP_PHONE);
                    return;
                } else if (this.loginMode == LoginMode.LOGIN_MODE_EMAIL) {
                    showStep(LoginStep.STEP_EMAIL);
                    return;
                } else {
                    return;
                }
            case R.id.login_submit_email_btn:
                onEmailSubmitBtnClick();
                return;
            case R.id.login_submit_phone_btn:
                onPhoneSubmitBtnClick();
                return;
            default:
                return;
        }
    }

    /**
     * Saves the identifier under its mode key ("mobile" or "email"), which onCreateView and the
     * watcher read back, then saves the mode itself and sends the request. The request time is
     * saved after the call, and startResendCountdown measures from it.
     */
    private void requestOtp(String mode, String username, String mobile, String email) {
        SharedPreferences.Editor edit = getContext().getSharedPreferences("loginOtp", Context.MODE_PRIVATE).edit();
        edit.putString(mode, username).apply();
        edit.putString("loginMode", mode).apply();
        OtpSender.requestOtp(getContext(), "portal.example", "نمونه", "Sample", this, mobile, email);
        edit.putLong("lastRequestTime", System.currentTimeMillis()).apply();
    }

    /**
     * Releases the progress buttons and stops the countdown, so no tick runs after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        phoneSubmitButton.dispose();
        emailSubmitButton.dispose();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }
}
