/*
 * Runs a step-by-step in-app purchase screen. The intent's sku, type and package name identify an
 * item, and background tasks fetch that item from ApiClient. The screen then asks for a mobile
 * number, a texted code and a payment choice before it requests the purchase. Each step runs as
 * one AsyncSuccessTask held in currentTask: starting a step cancels the previous task, and each
 * success handler either starts the next task or sets the state string and calls updateState to
 * redraw the panels. The fields content, paymentMethods, account, signUp and paymentMethod carry
 * results from one task to later ones, so the tasks rely on running in the order their handlers
 * chain them. The activity ends through finishWithResult, which returns RESULT_OK with purchase
 * data only when the loaded content reports itself paid.
 */
package net.melsafen.jhub.jstore.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.amaroid.AmaroidTracker;
import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.SdkHelper;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonPaymentMethods;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.service.ApiClient;
import net.melsafen.jhub.util.AccountUtil;
import net.melsafen.jhub.util.AlertDialogHelper;
import net.melsafen.jhub.util.AsyncSuccessTask;
import net.melsafen.jhub.util.DeviceUtil;
import net.melsafen.jhub.util.PrefsUtil;
import net.melsafen.jhub.util.UiHelper;
import net.melsafen.jhub.view.CHSDKHtmlTextView;

/**
 * Implements ActivityCallback, so onReload can restart the content load while the screen is still
 * in the intro step.
 */
public class InAppFacadeActivity extends Activity implements ActivityCallback {

	/**
	 * Gets every pause and resume from onPause and onResume; onCreate builds it before
	 * super.onCreate runs.
	 */
	private ForegroundTracker stateTracker;

	/**
	 * Whether the phone field accepts input. It starts true, and setupViews clears it only when
	 * the intent passes editAble as false together with a non-empty msisdn.
	 */
	private boolean editAble = true;

	/**
	 * Panels that updateState shows or hides: the item details, phone entry, code entry, payment
	 * confirmation and the row that holds the MTN and IPG buttons.
	 */
	private View linearContent, linearTell, linearVerify, linearBuyVerify,
			linearButton;

	private TextView contentTitle, contentType, contentProducer, contentDesc,
			contentAmount, verifyTextView, verifyBuyTextView;

	private EditText tellEditText, verifyEditText;

	/**
	 * okButton drives every state through okClickListener; mtnButton and ipgButton only pick a
	 * payment method and then click okButton.
	 */
	private Button okButton, mtnButton, ipgButton;

	/**
	 * Intent extras read in setupViews and passed on to the content and factor requests; a missing
	 * extra stays null.
	 */
	private String sku, developerPayload, type, packageName;
	/**
	 * Number passed in by the caller; when non-empty it prefills the phone field and lets editAble
	 * lock it.
	 */
	private String msisdn;
	/**
	 * Null unless the intent carries delayPayment; passed unchanged to queryContent and
	 * requestFactor.
	 */
	private Integer delayPayment;

	/**
	 * Result of AccountLookupTask; SignInTask reads its user name, so it must be set before the
	 * code is submitted.
	 */
	private SonAccount account;
	/**
	 * Set by SignUpTask only when the server returns a verified MTN number; the STATE_VERIFY
	 * screen and the bank intent read that number.
	 */
	private SonSignUp signUp;

	/**
	 * The one task the activity tracks. Every step cancels it before assigning the next task, so a
	 * step replaces the running request instead of starting a second one.
	 */
	private net.melsafen.jhub.util.AsyncSuccessTask<Void, Void, ? extends SonSuccess> currentTask;

	/**
	 * Current step. onCreate sets STATE_INTRO, and after that only task handlers move it on, each
	 * followed by updateState. INTRO leads to INSERT_TELL or VERIFY, and INSERT_TELL leads to
	 * INSERT_VERIFY.
	 */
	private String state;
	private static final String STATE_INTRO = "STATE_INTRO";
	private static final String STATE_INSERT_TELL = "STATE_INSERT_TELL";
	private static final String STATE_INSERT_VERIFY = "STATE_INSERT_VERIFY";
	private static final String STATE_VERIFY = "STATE_VERIFY";

	/**
	 * Item from the latest content query. loadContent, SignInTask and the bank return clear it to
	 * null before re-querying, and finishWithResult reads its paid flag.
	 */
	private SonContent content;

	/**
	 * Methods allowed for this item; updatePaymentButtons hides the whole button row while this is
	 * null.
	 */
	private SonPaymentMethods paymentMethods;
	/**
	 * Set to MTN or BANK by the payment buttons before okButton is clicked; FactorRequestTask
	 * sends it and branches on it.
	 */
	private String paymentMethod;

	/**
	 * Kept from InitTask when its error detail is non-empty; that detail text prefills the phone
	 * field when no msisdn was passed.
	 */
	private SonSuccess lastError;

	/**
	 * Acts according to the current state; in STATE_INTRO no case matches, so a click does
	 * nothing.
	 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (state) {
			case STATE_INSERT_TELL: {
				// Clears any earlier message so a stale error does not stay up after a valid
				// submit.
				showError(null);

				List<String> errors = new ArrayList<>();
				if (TextUtils.isEmpty(tellEditText.getText()))
					errors.add(getString(R.string.CH_SDK_mobile_no) + " "
							+ getString(R.string.CH_SDK_is_mandatory));
				else {
					// After trimming, the number must be exactly 11 digits starting with 09:
					// 09123456789 passes, while 9123456789 (10 digits) and +989123456789 fail.
					String tellTxt = tellEditText.getText().toString().trim();
					boolean mob = tellTxt != null
							&& tellTxt.matches("09\\d{9}");
					if (!mob)
						errors.add(getString(R.string.CH_SDK_invalid_mobile_no));
				}
				// Only the first message is shown; each branch above adds at most one.
				if (errors.size() > 0) {
					showErrors(errors);
					return;
				}

				UiHelper.hideKeyboard(getWindow().getDecorView());
				// The host app's callback can refuse the number. A false answer ends the activity
				// as cancelled with RESPONSE_CODE 9 before any lookup starts.
				if (CharkhoneSdkApp.getCallback() != null) {
					boolean res = CharkhoneSdkApp.getCallback().nextStep(
							tellEditText.getText().toString().trim());
					if (!res) {
						Intent intent = new Intent();
						intent.putExtra("RESPONSE_CODE", 9);
						setResult(RESULT_CANCELED, intent);
						finish();
						return;
					}
				}

				// Runtime permissions apply only when both the device and the app's target are at
				// API 23 or higher; otherwise the lookup starts at once.
				boolean permissionPending = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
						&& (getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M);

				// The permission chain reaches startSmsWait through onRequestPermissionsResult
				// once the user's answers allow it.
				if (permissionPending)
					requestPhonePermission();
				else
					startSmsWait();
				return;
			}
			case STATE_INSERT_VERIFY: {
				showError(null);
				List<String> errors = new ArrayList<>();
				// The code must be non-empty and at least 4 characters long: 123 gets the
				// minimum-length message and 1234 passes.
				if (TextUtils.isEmpty(verifyEditText.getText()))
					errors.add(getString(R.string.CH_SDK_mtn_verify_code) + " "
							+ getString(R.string.CH_SDK_is_mandatory));
				else if (verifyEditText.getText().length() < 4)
					errors.add(getString(R.string.CH_SDK_mtn_verify_code) + " "
							+ getString(R.string.CH_SDK_must_be_4_letters_at_least));
				if (errors.size() > 0) {
					showErrors(errors);
					return;
				}

				// Stops listening for the texted code once the user submits. unregisterReceiver
				// throws when the receiver is not registered, so the catch covers a receiver never
				// added or already removed.
				try {
					unregisterReceiver(smsReceiver);
				} catch (Throwable ignored) {
				}
				UiHelper.hideKeyboard(getWindow().getDecorView());
				if (currentTask != null)
					currentTask.cancel(true);

				// The phone number is trimmed here, as it was for the lookup.
				currentTask = new SignInTask(tellEditText.getText().toString().trim(),
						verifyEditText.getText().toString().trim());
				// The phone number serves as the sign-in user name and the typed code as its
				// password; on success the token is stored and the purchase is checked again.
				currentTask.execute();
				return;
			}
			// Reached through the MTN or IPG button, which sets paymentMethod before clicking
			// okButton, since updatePaymentButtons hides okButton in this step.
			case STATE_VERIFY: {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new FactorRequestTask();
				currentTask.execute();
				return;
			}
			}
		}
	};

	/**
	 * Shows a subscription line only for the five Subscription_ types and hides the view for any
	 * other or null type. For Subscription_Month_DayPay with renewable true, the text is the
	 * subscription word, the monthly label, "with" plus the DayPay label, then "and" plus the
	 * renewable word.
	 */
	private void bindSubscriptionType(TextView view) {
		if (content.getType() != null
				&& (content.getType().equals("Subscription_Day")
						|| content.getType().equals("Subscription_Week")
						|| content.getType().equals("Subscription_Month")
						|| content.getType().equals("Subscription_Year") || content
						.getType()
						.equals("Subscription_Month_DayPay"))) {
			view.setVisibility(View.VISIBLE);
			// toPersianDigits is applied only to the subscription string here; the labels joined
			// after it are used as they are.
			view.setText(DeviceUtil.toPersianDigits(getString(R.string.CH_SDK_subscription))
							.concat(" ")
							.concat(subscriptionLabel(content.getType()))
							.concat(content.getType().equals(
									"Subscription_Month_DayPay") ? " "
									.concat(getString(R.string.CH_SDK_with)).concat(" ")
									.concat(getString(R.string.CH_SDK_Subscription_Month_DayPay))
									: "")
							.concat(content.getRenewable() != null
									&& content.getRenewable() ? " ".concat(
									getString(R.string.CH_SDK_and)).concat(" ")
									.concat(getString(R.string.CH_SDK_renewable))
									: ""));
		} else
			view.setVisibility(View.GONE);
	}

	/**
	 * Picks carrier billing and reuses okButton's handling for whatever state is current.
	 */
	private View.OnClickListener mtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			paymentMethod = "MTN";
			okButton.performClick();
		}
	};

	/**
	 * The button shown for the IPG method sends the value BANK, which FactorRequestTask routes to
	 * the bank web screen.
	 */
	private View.OnClickListener ipgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			paymentMethod = "BANK";
			okButton.performClick();
		}
	};

	/**
	 * AccountLookupTask registers this for the action built by getSmsAction. It copies the
	 * verifyCode extra into the code field and puts the cursor at the end, leaving the user only
	 * to submit.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b != null) {
				String code = b.getString("verifyCode");
				verifyEditText.setText(code);
				verifyEditText.setSelection(verifyEditText.getText().length());
			}
		}
	};

	/**
	 * A null message hides the error line and empties it; a non-null one shows it and scrolls the
	 * form to the top so the message is visible.
	 */
	private void showError(String s) {
		TextView errorTextView = (TextView) findViewById(R.id.textError);
		errorTextView.setVisibility(s != null ? View.VISIBLE : View.GONE);
		errorTextView.setText(s != null ? s : "");
		if (s != null)
			((ScrollView) findViewById(R.id.login_scroller)).scrollTo(0, 0);
	}

	private void showErrors(List<String> errors) {
		if (errors.size() > 0)
			showError(errors.get(0));
	}

	/**
	 * updateState calls this with show false for the intro and code entry steps. The method
	 * buttons change only when the list is non-empty; an empty list leaves them as they were while
	 * okButton stays hidden.
	 */
	private void updatePaymentButtons(boolean show, String state) {
		if (!(show && paymentMethods != null)) {
			linearButton.setVisibility(View.GONE);
			return;
		}

		okButton.setVisibility(View.GONE);
		linearButton.setVisibility(View.VISIBLE);

		if (paymentMethods.getMethods() != null
				&& paymentMethods.getMethods().size() > 0) {
			mtnButton
					.setVisibility(paymentMethods.getMethods().contains("MTN")
							? View.VISIBLE
							: View.GONE);
			ipgButton
					.setVisibility(paymentMethods.getMethods().contains("IPG")
							? View.VISIBLE
							: View.GONE);
		}

		// In STATE_VERIFY this runs after updateState has made linearBuyVerify visible. For items
		// that are not subscriptions it hides that panel again, and the MTN button itself names
		// the SIM number.
		if (linearButton.getVisibility() == View.VISIBLE
				&& state.equals(STATE_VERIFY)) {
			if (content.getType() != null
					&& (content.getType().equals("Subscription_Day")
							|| content.getType().equals("Subscription_Week")
							|| content.getType().equals("Subscription_Month")
							|| content.getType().equals("Subscription_Year") || content
							.getType().equals(
									"Subscription_Month_DayPay"))) {
				linearBuyVerify.setVisibility(View.VISIBLE);
				mtnButton.setText(getString(R.string.CH_SDK_complete_payment));
			} else {
				linearBuyVerify.setVisibility(View.GONE);
				mtnButton.setText(getString(R.string.CH_SDK_buy_by_mtn)
						.concat("\n").concat(getString(R.string.CH_SDK_sim))
						.concat(" ").concat(DeviceUtil.toPersianDigits(signUp.getMtnNum())));
			}
		}
	}

	/**
	 * The action is the SDK application's package name plus a fixed suffix; a sender of the code
	 * broadcast must use the same string, or smsReceiver never fires.
	 */
	public static String getSmsAction() {
		return CharkhoneSdkApp.getInstance().getPackageName()
				+ ".set_mtn_verify_code";
	}

	/**
	 * Long label used in the subscription line, where Subscription_Month_DayPay reads as monthly.
	 * Unknown types give an empty string.
	 */
	private String subscriptionLabel(String type) {
		switch (type) {
		case "Subscription_Day":
			return getString(R.string.CH_SDK_Subscription_Day);
		case "Subscription_Week": {
			return getString(R.string.CH_SDK_Subscription_Week);
		}
		case "Subscription_Month":
		case "Subscription_Month_DayPay": {
			return getString(R.string.CH_SDK_Subscription_Month);
		}
		case "Subscription_Year": {
			return getString(R.string.CH_SDK_Subscription_Year);
		}
		}

		return "";
	}

	/**
	 * Short label placed before the price. Unlike subscriptionLabel, it maps
	 * Subscription_Month_DayPay to the daily label.
	 */
	private String subscriptionLabelShort(String type) {
		switch (type) {
		case "Subscription_Day":
		case "Subscription_Month_DayPay": {
			return getString(R.string.CH_SDK_Subscription_Day);
		}
		case "Subscription_Week": {
			return getString(R.string.CH_SDK_Subscription_Week);
		}
		case "Subscription_Month": {
			return getString(R.string.CH_SDK_Subscription_Month);
		}
		case "Subscription_Year": {
			return getString(R.string.CH_SDK_Subscription_Year);
		}
		}

		return "";
	}

	/**
	 * Inflates the layout and rebinds every view, so it runs both from onCreate and after each
	 * configuration change; it ends with updateState, which redraws the current step.
	 */
	private void setupViews() {
		setContentView(R.layout.ch_sdk_inapp_activity);

		// sizing
		sizeLayout();

		if (getIntent().hasExtra("sku"))
			sku = getIntent().getExtras().getString("sku");
		if (getIntent().hasExtra("developerPayload"))
			developerPayload = getIntent().getExtras().getString(
					"developerPayload");
		if (getIntent().hasExtra("type"))
			type = getIntent().getExtras().getString("type");
		if (getIntent().hasExtra("packageName"))
			packageName = getIntent().getExtras().getString("packageName");
		if (getIntent().hasExtra("msisdn"))
			msisdn = getIntent().getExtras().getString("msisdn");
		// msisdn has to be read before this line, because the result falls back to true whenever
		// msisdn is null or empty. editAble false with msisdn 09123456789 locks the field;
		// editAble false with no msisdn leaves it editable.
		if (getIntent().hasExtra("editAble")) {
			editAble = getIntent().getExtras().getBoolean("editAble", true)
					|| msisdn == null || msisdn.isEmpty();
		}
		if (getIntent().hasExtra("delayPayment"))
			delayPayment = getIntent().getExtras().getInt("delayPayment");

		okButton = (Button) findViewById(R.id.buttonOk);
		okButton.setOnClickListener(okClickListener);
		mtnButton = (Button) findViewById(R.id.buttonMTN);
		mtnButton.setOnClickListener(mtnClickListener);
		ipgButton = (Button) findViewById(R.id.buttonIPG);
		ipgButton.setOnClickListener(ipgClickListener);

		linearContent = findViewById(R.id.linearContent);
		linearTell = findViewById(R.id.linearTell);
		linearVerify = findViewById(R.id.linearVerify);
		linearBuyVerify = findViewById(R.id.linearBuyVerify);
		linearButton = findViewById(R.id.linearButton);

		contentTitle = (TextView) findViewById(R.id.contentTitle);
		contentType = (TextView) findViewById(R.id.contentType);
		contentProducer = (TextView) findViewById(R.id.contentProducer);
		contentDesc = (TextView) findViewById(R.id.contentDesc);
		contentAmount = (TextView) findViewById(R.id.contentAmount);
		verifyTextView = (TextView) findViewById(R.id.verifyTextView);
		verifyBuyTextView = (TextView) findViewById(R.id.verifyBuyTextView);

		tellEditText = (EditText) findViewById(R.id.tellEditText);
		tellEditText.setEnabled(editAble);
		// A locked field gets the label for a fixed number and a background matching the screen,
		// taken from the bg.color config when present.
		if (!editAble) {
			((TextView) findViewById(R.id.in_tell))
					.setText(getString(R.string.CH_SDK_label_irancell_number));
			if (CharkhoneSdkApp.getConfig("bg.color") != null)
				tellEditText
						.setBackgroundColor(Color.parseColor(CharkhoneSdkApp
								.getConfig("bg.color")));
			else
				tellEditText.setBackgroundColor(ContextCompat.getColor(this,
						R.color.CH_SDK_bg_color));
		}
		verifyEditText = (EditText) findViewById(R.id.verifyEditText);

		TextView versionTextView = (TextView) findViewById(R.id.dialogpal_version);
		versionTextView.setText("v.".concat(String
				.valueOf("4.2")));
		// Colors are applied before updateState, so the first step drawn already uses them.
		applyColors();
		updateState();
	}

	/**
	 * Every config key is optional and parsed by Color.parseColor. One bad value throws, and the
	 * catch then skips all the keys after it. text.color is applied after gray.text.color, so it
	 * wins for the description and producer text when both are set.
	 */
	private void applyColors() {
		try {
			if (CharkhoneSdkApp.getConfig("bg.color") != null)
				findViewById(R.id.root)
						.setBackgroundColor(
								Color.parseColor(CharkhoneSdkApp
										.getConfig("bg.color")));

			if (CharkhoneSdkApp.getConfig("title.color") != null) {
				int color = Color.parseColor(CharkhoneSdkApp
						.getConfig("title.color"));
				((TextView) findViewById(R.id.contentTitle)).setTextColor(color);
				((TextView) findViewById(R.id.in_tell)).setTextColor(color);
				((EditText) findViewById(R.id.tellEditText)).setTextColor(color);
				((TextView) findViewById(R.id.in_code)).setTextColor(color);
				((TextView) findViewById(R.id.in_enter_code))
						.setTextColor(color);
				((EditText) findViewById(R.id.verifyEditText))
						.setTextColor(color);
				((TextView) findViewById(R.id.verifyBuyTextView))
						.setTextColor(color);
			}

			if (CharkhoneSdkApp.getConfig("gray.text.color") != null) {
				int color = Color.parseColor(CharkhoneSdkApp
						.getConfig("gray.text.color"));
				((TextView) findViewById(R.id.contentDesc)).setTextColor(color);
				((TextView) findViewById(R.id.contentProducer))
						.setTextColor(color);
				((EditText) findViewById(R.id.tellEditText))
						.setHintTextColor(color);
				((EditText) findViewById(R.id.verifyEditText))
						.setHintTextColor(color);
			}

			if (CharkhoneSdkApp.getConfig("first.color") != null) {
				int color = Color.parseColor(CharkhoneSdkApp
						.getConfig("first.color"));
				((TextView) findViewById(R.id.verifyTextView))
						.setTextColor(color);
				((TextView) findViewById(R.id.contentAmount))
						.setTextColor(color);
			}

			if (CharkhoneSdkApp.getConfig("text.color") != null) {
				int color = Color.parseColor(CharkhoneSdkApp
						.getConfig("text.color"));
				((TextView) findViewById(R.id.contentDesc)).setTextColor(color);
				((TextView) findViewById(R.id.contentProducer))
						.setTextColor(color);
				((TextView) findViewById(R.id.contentType)).setTextColor(color);
			}
		} catch (Exception ex) {
			// invalid color values are ignored
		}
	}

	/**
	 * Sets the width of the root panel. Tablets use a fixed dimension; phones take 70% of the
	 * screen width in landscape and 80% in portrait. For example, 1080 px in portrait gives 864
	 * px, and 1920 px in landscape gives 1344 px.
	 */
	private void sizeLayout() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		boolean isLandscape = display.getWidth() > display.getHeight();

		RelativeLayout linearRoot = (RelativeLayout) findViewById(R.id.linearRoot);
		ViewGroup.LayoutParams param = linearRoot.getLayoutParams();
		if (UiHelper.isTablet(this))
			param.width = (int) getResources().getDimension(
					R.dimen.CH_SDK_activity_dialog_width);
		else
			param.width = (int) ((isLandscape ? getResources().getDisplayMetrics().widthPixels * 0.7
					: getResources().getDisplayMetrics().widthPixels * 0.8));
		linearRoot.setLayoutParams(param);
	}

	/**
	 * Redraws the panels for the state field. Each case only sets the views it names, so panels
	 * from earlier steps are hidden explicitly. Each case after the intro reports a screen name to
	 * AmaroidTracker.
	 */
	private void updateState() {
		switch (state) {
		// The item panel and the buttons stay invisible while the first tasks load.
		case STATE_INTRO: {
			okButton.setVisibility(View.INVISIBLE);
			linearContent.setVisibility(View.INVISIBLE);
			updatePaymentButtons(false, state);

			break;
		}
		case STATE_INSERT_TELL: {
			AmaroidTracker.getInstance().trackScreen(this, "PhoneNumber");

			okButton.setVisibility(View.VISIBLE);
			okButton.setText(getString(R.string.CH_SDK_ok));

			showContent();
			linearTell.setVisibility(View.VISIBLE);

			// Prefill order is the caller's msisdn first, then the number held in lastError, and
			// otherwise an empty field with the keyboard raised.
			if (this.msisdn != null && !this.msisdn.isEmpty()) {
				tellEditText.setText(this.msisdn);
				tellEditText.requestFocus();
				tellEditText.setSelection(tellEditText.getText().length());
			} else if (lastError != null && lastError.getErrorDetail() != null
					&& !lastError.getErrorDetail().isEmpty()) {
				tellEditText.setText(lastError.getErrorDetail());
				tellEditText.requestFocus();
				tellEditText.setSelection(tellEditText.getText().length());
			} else {
				tellEditText.requestFocus();
				tellEditText.setSelection(tellEditText.getText().length());

				// A failure to raise the keyboard is ignored; the field keeps focus either way.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tellEditText,
							InputMethodManager.SHOW_IMPLICIT);
				} catch (Exception ignored) {
				}
			}

			updatePaymentButtons(true, state);
			break;
		}
		case STATE_INSERT_VERIFY: {
			AmaroidTracker.getInstance().trackScreen(this, "OTP");

			okButton.setVisibility(View.VISIBLE);
			// Subscription items label the code submit as completing the payment; after sign-in an
			// unpaid item goes straight on to the factor request.
			okButton.setText((content.getType() != null
					&& (content.getType().equals("Subscription_Day")
							|| content.getType().equals("Subscription_Week")
							|| content.getType().equals("Subscription_Month")
							|| content.getType().equals("Subscription_Year") || content
							.getType().equals("Subscription_Month_DayPay")) ? getString(R.string.CH_SDK_complete_payment)
					: getString(R.string.CH_SDK_ok)));

			showContent();
			linearTell.setVisibility(View.GONE);

			// The untrimmed field text is what is shown as the number being verified.
			String phone = tellEditText.getText().toString();
			verifyTextView.setText(DeviceUtil.toPersianDigits(phone));
			linearVerify.setVisibility(View.VISIBLE);
			verifyEditText.requestFocus();

			updatePaymentButtons(false, state);
			break;
		}
		case STATE_VERIFY: {
			AmaroidTracker.getInstance().trackScreen(this, "Payment");

			okButton.setVisibility(View.VISIBLE);
			okButton.setText(getString(R.string.CH_SDK_ok));

			linearTell.setVisibility(View.GONE);
			linearVerify.setVisibility(View.GONE);
			showContent();
			// Names the MTN number from signUp, so this state is entered only after SignUpTask has
			// stored it.
			verifyBuyTextView.setText(String.format(
					getString(R.string.CH_SDK_will_be_pay_by_mtn),
					DeviceUtil.toPersianDigits(signUp.getMtnNum())));
			linearBuyVerify.setVisibility(View.VISIBLE);

			updatePaymentButtons(true, state);
			break;
		}
		}
	}

	/**
	 * Fills the item panel from content. A missing description hides its view, and no later call
	 * here shows it again. The amount text is the subscription suffix followed by the price text
	 * from UiHelper.
	 */
	private void showContent() {
		contentTitle.setText(content.getTitle());
		bindSubscriptionType(contentType);
		contentProducer.setText(content.getProducerTitle());
		if (content.getDescription() != null
				&& !content.getDescription().isEmpty())
			contentDesc.setText(content.getDescription());
		else
			contentDesc.setVisibility(View.GONE);
		contentAmount.setText(TextUtils.concat(
				subscriptionSuffix(),
				UiHelper.getPriceText(this, content)));
		linearContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns a single space for a null or non-subscription type; otherwise returns the short
	 * label with a space on each side.
	 */
	private String subscriptionSuffix() {
		return (content.getType() == null || !(content.getType().equals(
				"Subscription_Day")
				|| content.getType().equals("Subscription_Week")
				|| content.getType().equals("Subscription_Month")
				|| content.getType().equals("Subscription_Year") || content
					.getType().equals("Subscription_Month_DayPay")))
				? " "
				: " ".concat(subscriptionLabelShort(content.getType())).concat(
						" ");
	}

	/**
	 * First link of the permission chain. Without READ_PHONE_STATE it asks for it and waits for
	 * onRequestPermissionsResult; with it, it moves on to the SMS permission.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPhonePermission() {
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			UiHelper.hideKeyboard(getWindow().getDecorView());
			requestPermissions(
					new String[]{Manifest.permission.READ_PHONE_STATE},
					0x00003c5e);
		} else {
			requestSmsPermission();
		}
	}

	/**
	 * Second link. It asks for RECEIVE_SMS or, when that is already granted, starts the lookup
	 * that registers smsReceiver.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestSmsPermission() {
		if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
			UiHelper.hideKeyboard(getWindow().getDecorView());
			requestPermissions(
					new String[]{Manifest.permission.RECEIVE_SMS},
					0x0000fc34);
		} else {
			startSmsWait();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// The request codes match those sent by the two request methods, and any other code is
		// ignored. A phone-state grant refreshes SdkHelper before the chain moves on to SMS.
		switch (requestCode) {
		case 0x00003c5e: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted, yay!
				SdkHelper.refresh();
				requestSmsPermission();
			} else if (grantResults.length > 0) {
				// A denial marked "never ask again" moves on to the SMS step without the
				// permission. Any other denial asks for phone state again. A cancelled request
				// asks nothing, and the next tap starts the chain again.
				if (grantResults[0] == PackageManager.PERMISSION_DENIED
						&& !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
					// never ask again clicked
					requestSmsPermission();
				} else
					requestPhonePermission();
			}
			return;
		}
		case 0x0000fc34: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted, yay!
				startSmsWait();
			} else if (grantResults.length > 0) {
				// A permanent SMS denial still starts the lookup. Any other denial restarts the
				// chain from the phone-state request, and that request moves on to SMS again once
				// granted. A cancelled request asks nothing, as for phone state.
				if (grantResults[0] == PackageManager.PERMISSION_DENIED
						&& !shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
					// never ask again clicked
					startSmsWait();
				} else
					requestPhonePermission();
			}
			return;
		}
		}
	}

	/**
	 * Only the intro step reloads; later steps keep their data when the screen resumes or onReload
	 * fires.
	 */
	private void reloadIfIntro() {
		showError(null);

		switch (state) {
		case STATE_INTRO: {
			loadContent();
			break;
		}
		}
	}

	/**
	 * Restarts the flow from the content query; content is cleared first.
	 */
	private void loadContent() {
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		content = null;
		currentTask = new ContentLoadTask();
		currentTask.execute();
	}

	/**
	 * Looks up the trimmed number from the phone field, the same value okClickListener validated.
	 */
	private void startSmsWait() {
		if (currentTask != null)
			currentTask.cancel(true);
		currentTask = new AccountLookupTask(tellEditText.getText().toString()
				.trim());
		currentTask.execute();
	}

	/**
	 * Paid content returns RESPONSE_CODE 0, with getShortDesc as the purchase data and getAuthor
	 * as the signature. Anything else, including null content, returns RESULT_CANCELED with code
	 * 1.
	 */
	private void finishWithResult() {
		Intent i = new Intent();
		if ((content != null) && (content.getPaid() != null)
				&& (content.getPaid())) {
			i.putExtra("RESPONSE_CODE", 0);
			i.putExtra("INAPP_PURCHASE_DATA", content.getShortDesc());
			i.putExtra("INAPP_DATA_SIGNATURE", content.getAuthor());
			setResult(RESULT_OK, i);
		} else {
			i.putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, i);
		}
		finish();
	}

	@Override
	public void onReload() {
		reloadIfIntro();
	}

	/**
	 * Code 72 only refreshes SdkHelper. Code 21 is the bank screen started by FactorRequestTask:
	 * the item is queried again, and the activity finishes with whatever paid state comes back,
	 * whatever resultCode the bank screen gave.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 72) {
			SdkHelper.refresh();
		} else if (requestCode == 21) {
			showError(null);
			if (currentTask != null)
				currentTask.cancel(true);

			content = null;
			currentTask = new SkuContentTask();
			currentTask.execute();
		}
	}

	/**
	 * Back cancels the running task and stops listening for the code, then reports the current
	 * content, so a purchase already marked paid still returns RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		if (currentTask != null)
			currentTask.cancel(true);
		try {
			unregisterReceiver(smsReceiver);
		} catch (Throwable ignored) {
		}
		finishWithResult();
	}

	/**
	 * setupViews re-inflates the layout, so the typed number and code are saved first and put back
	 * afterwards. Because they are restored after updateState, the typed number wins over any
	 * msisdn prefill.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		String tell = tellEditText.getText().toString();
		String verify = verifyEditText.getText().toString();

		setupViews();

		verifyEditText.setText(verify);
		verifyEditText.setSelection(verifyEditText.getText().length());
		tellEditText.setText(tell);
		tellEditText.setSelection(tellEditText.getText().length());
		verifyTextView.setText(DeviceUtil.toPersianDigits(tell));
	}

	/**
	 * The tracker is built before super.onCreate. state must be STATE_INTRO before setupViews,
	 * since updateState switches on it and a switch on a null String throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.stateTracker = new ForegroundTracker(this);
		super.onCreate(savedInstanceState);
		state = STATE_INTRO;
		setupViews();
	}

	@Override
	protected void onDestroy() {
		// A lookup may leave the receiver registered when the activity goes without back or
		// submit.
		try {
			unregisterReceiver(smsReceiver);
		} catch (Throwable ignored) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stateTracker.onPaused(this);
	}

	/**
	 * Each resume in the intro step restarts the content load; this is also what starts the first
	 * load after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		stateTracker.onResumed(this);
		reloadIfIntro();
	}

	/**
	 * First request of the flow. A paid item ends the activity at once; otherwise the flow chains
	 * to PaymentMethodsTask and leaves the controls disabled for that task.
	 */
	class ContentLoadTask extends AsyncSuccessTask<Void, Void, SonContent> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonContent doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.queryContent(AccountUtil.getAuthToken(), sku, type,
					packageName, delayPayment);
		}

		@Override
		public void onSuccess(SonContent result) {
			if (isFinishing())
				return;

			content = result;
			if (content.getPaid())
				finishWithResult();
			else {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new PaymentMethodsTask();
				currentTask.execute();
			}

		}

		@Override
		public void onError(SonContent result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			// Error codes are checked as offsets from 250: 254 shows the invalid buy id message,
			// 255 the developer error, and 253 billing unavailable. Any other code uses UiHelper's
			// message.
			if (result.getErrorCode() - 250 == 4) {
				showError(getString(R.string.CH_SDK_invalid_buy_id));
				return;
			} else if (result.getErrorCode() - 250 == 5) {
				showError(getString(R.string.CH_SDK_developer_error));
				return;
			} else if (result.getErrorCode() - 250 == 3) {
				showError(getString(R.string.CH_SDK_billing_unavailable));
				return;
			}

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * The re-query after the bank screen. Unlike ContentLoadTask it never chains; it always ends
	 * the activity and leaves the paid check to finishWithResult.
	 */
	class SkuContentTask extends AsyncSuccessTask<Void, Void, SonContent> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonContent doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.queryContent(AccountUtil.getAuthToken(), sku, type,
					packageName, delayPayment);
		}

		@Override
		public void onSuccess(SonContent result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			content = result;
			finishWithResult();
		}

		@Override
		public void onError(SonContent result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Runs after sign-in. A paid item ends the activity, and an unpaid one goes straight to
	 * FactorRequestTask with the paymentMethod chosen before sign-in.
	 */
	class PurchaseStatusTask extends AsyncSuccessTask<Void, Void, SonContent> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonContent doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.queryContent(AccountUtil.getAuthToken(), sku, type,
					packageName, delayPayment);
		}

		@Override
		public void onSuccess(SonContent result) {
			if (isFinishing())
				return;

			content = result;
			if (content.getPaid())
				finishWithResult();
			else {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new FactorRequestTask();
				currentTask.execute();
			}

		}

		@Override
		public void onError(SonContent result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Needs content from ContentLoadTask for its article id. After storing the methods, it
	 * branches on the saved token: no token goes to InitTask and phone entry, and a token goes to
	 * SignUpTask.
	 */
	class PaymentMethodsTask extends
			AsyncSuccessTask<Void, Void, SonPaymentMethods> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonPaymentMethods doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.getPaymentMethods(content.getArticleId());
		}

		@Override
		public void onSuccess(SonPaymentMethods result) {
			if (isFinishing())
				return;
			paymentMethods = result;
			if (AccountUtil.getAuthToken() == null) {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new InitTask();
				currentTask.execute();
			} else {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new SignUpTask();
				currentTask.execute();
			}
		}

		@Override
		public void onError(SonPaymentMethods result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Both outcomes lead to phone entry; success only decides whether lastError keeps a detail
	 * that prefills the field.
	 */
	class InitTask extends AsyncSuccessTask<Void, Void, SonSuccess> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonSuccess doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.init();
		}

		@Override
		public void onSuccess(SonSuccess result) {
			if (isFinishing())
				return;
			// A non-empty detail is kept so the phone step can prefill it; an empty detail clears
			// any older one.
			if ((result.getErrorDetail() != null)
					&& (!result.getErrorDetail().isEmpty()))
				lastError = result;
			else
				lastError = null;
			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			state = STATE_INSERT_TELL;
			updateState();
		}

		@Override
		public void onError(SonSuccess result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			state = STATE_INSERT_TELL;
			updateState();
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Starts listening for the texted code in onPreExecute, before the lookup request runs, so a
	 * code broadcast during the request still reaches smsReceiver.
	 */
	class AccountLookupTask extends AsyncSuccessTask<Void, Void, SonAccount> {

		private String msisdn;

		public AccountLookupTask(String msisdn) {
			this.msisdn = msisdn;
		}

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
			// Records when the wait for the code began, under PREFS_WAITING_FOR_SMS_TIMESTAMP.
			PrefsUtil.putLong2("PREFS_WAITING_FOR_SMS_TIMESTAMP",
					System.currentTimeMillis());
			// Removing the receiver first keeps a repeated lookup from registering the same
			// receiver twice; removing one that is not registered throws, hence the catch.
			try {
				unregisterReceiver(smsReceiver);
			} catch (Throwable ignored) {
			}
			registerReceiver(smsReceiver, new IntentFilter(getSmsAction()));
		}

		@Override
		protected SonAccount doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.lookupAccount(msisdn);
		}

		@Override
		public void onSuccess(SonAccount result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			// SignInTask needs this account's user name.
			account = result;
			state = STATE_INSERT_VERIFY;
			updateState();
		}

		@Override
		public void onError(SonAccount result) {
			if (isFinishing())
				return;

			// On failure the receiver is removed, so a later submit has to run a new lookup to
			// listen again.
			try {
				unregisterReceiver(smsReceiver);
			} catch (Throwable ignored) {
			}
			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Signs in with three values: the typed phone number, the looked-up account's user name and
	 * the code.
	 */
	class SignInTask extends AsyncSuccessTask<Void, Void, SonSignIn> {

		private String username;
		private String password;

		public SignInTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonSignIn doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.signIn(username, account.getUserName(), password);
		}

		@Override
		public void onSuccess(SonSignIn result) {
			if (isFinishing())
				return;

			// The new ticket becomes the auth token for every later request, and content is then
			// queried again to see whether the item is already paid.
			AccountUtil.setAuthToken(result.getTicket());
			showError(null);
			if (currentTask != null)
				currentTask.cancel(true);

			content = null;
			currentTask = new PurchaseStatusTask();
			currentTask.execute();
		}

		@Override
		public void onError(SonSignIn result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Runs when a token already exists. A verified MTN number skips phone and code entry and goes
	 * to STATE_VERIFY; otherwise the flow falls back to InitTask and phone entry.
	 */
	class SignUpTask extends AsyncSuccessTask<Void, Void, SonSignUp> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonSignUp doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.signUp(AccountUtil.getAuthToken());
		}

		@Override
		public void onSuccess(SonSignUp result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			// A missing number and an unverified one both send the user to phone entry.
			if ((result.getMtnNum() == null) || !result.getMtnVerify()) {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new InitTask();
				currentTask.execute();
			} else {
				// signUp is stored only here, right before the only switch to STATE_VERIFY.
				signUp = result;
				state = STATE_VERIFY;
				updateState();
			}
		}

		@Override
		public void onError(SonSignUp result) {
			if (isFinishing())
				return;
			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Requests a factor for the item's article id with type CONTENT, the chosen method,
	 * developerPayload and delayPayment.
	 */
	class FactorRequestTask extends AsyncSuccessTask<Void, Void, SonFactor> {

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonFactor doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.requestFactor(AccountUtil.getAuthToken(),
					content.getArticleId(), "CONTENT",
					paymentMethod, developerPayload, delayPayment);
		}

		@Override
		public void onSuccess(SonFactor result) {
			if (isFinishing())
				return;

			// MTN factors are settled by fetching the content for the factor id here. BANK factors
			// open BuyBankWebActivity, whose return is handled in onActivityResult under code 21.
			if (paymentMethod.equals("MTN")) {
				showError(null);
				if (currentTask != null)
					currentTask.cancel(true);

				currentTask = new ContentFetchTask(result.getFactorId());
				currentTask.execute();
			} else if (paymentMethod.equals("BANK")) {
				okButton.setEnabled(true);
				mtnButton.setEnabled(true);
				ipgButton.setEnabled(true);
				tellEditText.setEnabled(true && editAble);
				verifyEditText.setEnabled(true);
				findViewById(R.id.progressOnscreen).setVisibility(
						true ? View.GONE : View.VISIBLE);

				Intent intent = new Intent(InAppFacadeActivity.this,
						BuyBankWebActivity.class);
				intent.putExtra("PARAM_FACTOR_ID",
						result.getFactorId());
				// The cell number is the verified MTN number when SignUpTask stored one; otherwise
				// it is the text of the phone field.
				intent.putExtra(
						"PARAM_CELL_NUMBER",
						(signUp != null) && (signUp.getMtnNum() != null) ? signUp
								.getMtnNum() : tellEditText.getText().toString());
				startActivityForResult(intent, 21);
			}
		}

		@Override
		public void onError(SonFactor result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);

			showError(UiHelper.getErrorMessage(InAppFacadeActivity.this, result));
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}

	/**
	 * Receives the factor id from FactorRequestTask as contentId and asks for the content under
	 * it. Both outcomes show an alert and act when it is dismissed.
	 */
	class ContentFetchTask extends AsyncSuccessTask<Void, Void, SonSuccess> {

		private Long contentId;

		public ContentFetchTask(Long contentId) {
			this.contentId = contentId;
		}

		@Override
		protected void onPreExecute() {
			okButton.setEnabled(false);
			mtnButton.setEnabled(false);
			ipgButton.setEnabled(false);
			tellEditText.setEnabled(false && editAble);
			verifyEditText.setEnabled(false);
			findViewById(R.id.progressOnscreen).setVisibility(
					false ? View.GONE : View.VISIBLE);
		}

		@Override
		protected SonSuccess doInBackground(Void... arg0) {
			ApiClient api = ApiClient.getInstance();
			return api.getContent(AccountUtil.getAuthToken(), contentId,
					"CONTENT");
		}

		@Override
		public void onSuccess(SonSuccess result) {
			if (isFinishing())
				return;

			okButton.setEnabled(true);
			mtnButton.setEnabled(true);
			ipgButton.setEnabled(true);
			tellEditText.setEnabled(true && editAble);
			verifyEditText.setEnabled(true);
			findViewById(R.id.progressOnscreen).setVisibility(
					true ? View.GONE : View.VISIBLE);
			// The server's detail text takes precedence over the default done message. Dismissing
			// the alert reloads from the content query, which ends the activity if the item now
			// reads as paid.
			AlertDialogHelper
					.showAlert(
							InAppFacadeActivity.this,
							((result.getErrorDetail() != null) && (result
									.getErrorDetail().length() > 0)) ? result
									.getErrorDetail() : getString(R.string.CH_SDK_buy_done),
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									loadContent();
								}
							});
		}

		@Override
		public void onError(SonSuccess result) {
			// Dismissing the error alert ends the activity, which returns OK only if the last
			// loaded content was already paid.
			AlertDialogHelper
					.showAlert(
							InAppFacadeActivity.this,
							((result.getErrorDetail() != null) && (result
									.getErrorDetail().length() > 0)) ? result
									.getErrorDetail() : UiHelper.getErrorMessage(
									InAppFacadeActivity.this, result),
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									finishWithResult();
								}
							});
		}

		@Override
		public void onWarnings(List<String> errors) {
			LinearLayout warningsLinear = (LinearLayout) findViewById(R.id.warningLine);
			if (errors == null) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.GONE);
			} else if (errors.size() > 0) {
				warningsLinear.removeAllViews();
				warningsLinear.setVisibility(View.VISIBLE);
				for (String e : errors) {
					CHSDKHtmlTextView tw = (CHSDKHtmlTextView) getLayoutInflater().inflate(
							R.layout.ch_sdk_merge_warning_message, null);
					tw.setText(e);
					warningsLinear.addView(tw);
				}
				if (errors.size() > 0)
					((ScrollView) findViewById(R.id.login_scroller))
							.scrollTo(0, 0);
			}
		}

	}
}
