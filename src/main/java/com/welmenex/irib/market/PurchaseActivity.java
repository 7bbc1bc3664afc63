/*
 * Runs a purchase whose kind is set by purchaseType: a product (1), account credit (2) or a
 * subscription (4). When the extras carry type 1 or 4, or when there are neither extras nor a
 * usable subscription link, a web purchase page opens in WebActivity. Otherwise the activity
 * fetches payment methods and then, for the chosen method, opens the credit page, fetches product
 * SKUs or sets up in-app billing. Every gateway has one request code that starts a purchase and
 * one that verifies it with the server, and these steps share paymentMethod, purchaseType and
 * pendingPurchase.
 */
package com.welmenex.irib.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.welmenex.account.UserInfo;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.billing.GatewayAdapter;
import com.welmenex.irib.billing.IabActivity;
import com.welmenex.irib.billing.SkuAdapter;
import com.welmenex.irib.billing.util.GatewayInfo;
import com.welmenex.irib.billing.util.IabHelper;
import com.welmenex.irib.billing.util.IabResult;
import com.welmenex.irib.billing.util.Purchase;
import com.welmenex.irib.billing.util.SkuDetails;
import com.welmenex.irib.market.models.PurchaseStatus;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.web.WebActivity;

import ir.privavik.BetterActivity;
import ir.privavik.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseActivity
    extends IabActivity
    implements ApiRequest.ApiListener, IabHelper.PurchaseListener
{
  /**
   * 1 buys a product, 2 adds credit (the default set in onCreate) and 4 is a subscription; 4 also
   * makes purchase and verification requests send isSubs=1.
   */
  int purchaseType;
  /**
   * Read from the "id" query parameter of a "/subs/" link; onSetupComplete prefixes it with "x" to
   * form the SKU.
   */
  String subscriptionId;
  /**
   * Set by startPaymentMethod and read afterwards to pick each gateway's request codes and to
   * decide whether onRequestSuccess launches the billing flow.
   */
  private GatewayInfo.GatewayType paymentMethod;
  /**
   * The purchase returned by the billing flow. It is kept so it can be consumed when the server
   * answers the verification request, and it is cleared when a purchase-start reply arrives.
   */
  private Purchase pendingPurchase;

  /**
   * Builds the web purchase URL from the user's name and token and opens it in WebActivity under
   * request 1362, whose result onActivityResult turns into RESULT_OK. The iab and gift flags
   * follow Config, and gift is added only when canGift is also true.
   */
  private void openPurchaseUrl(int type, int productId, int providerId, boolean canGift)
  {
    UserInfo userInfo = ProfileHelper.getUser(this);
    String url = String.format("https://panel.examplestore.example/api/buy/?user=%s&token=%s&flavor=%s", new Object[] { userInfo.user, userInfo.token, "examplevendor" });
    StringBuilder builder;
    String urlSzug;
    if (type == 1)
    {
      builder = new StringBuilder();
      builder.append(url);
      builder.append("&product=");
      // Only type 1 adds a product, so productId 57 appends "&product=57"; type 2 adds the
      // add-credit flag instead, and other types add neither.
      urlSzug = String.valueOf(productId);
      builder.append(urlSzug);
      url = builder.toString();
    }
    else if (type == 2)
    {
      builder = new StringBuilder();
      builder.append(url);
      urlSzug = "&addcredit=1";
      builder.append(urlSzug);
      url = builder.toString();
    }
    if (Config.iabEnabled) {
      url = url + "&iab=1";
    }
    if (Config.giftEnabled & canGift) {
      url = url + "&gift=true";
    }
    // The provider code, provider id and version code are appended for every type, so provider 0
    // still sends "&provider=0".
    urlSzug = url + "&providercode=Examplestore";
    urlSzug = urlSzug + "&provider=" + providerId;
    urlSzug = urlSzug + "&versioncode=822";
    Intent intent = new Intent(this, WebActivity.class);
    intent.putExtra("url", urlSzug);
    startActivityForResult(intent, 1362);
  }

  /**
   * paymentMethod is stored before branching because the later request-code switches and
   * onRequestSuccess read it. BANK goes straight to the credit web page, one gateway type fetches
   * its product list by request 30, and every other type sets up in-app billing, whose callbacks
   * arrive in onSetupFinished and onSetupComplete.
   */
  private void startPaymentMethod(GatewayInfo gatewayInfo)
  {
    paymentMethod = gatewayInfo.type;
    switch (paymentMethod)
    {
      case BANK:
        openPurchaseUrl(2, 0, 0, false);
        return;
      case TCI:
        requestPaymentInfo(paymentMethod);
        return;
      default:
        setupBilling(paymentMethod);
        return;
    }
  }

  /**
   * Asks the server to start buying the SKU. The request code records the gateway, and the six
   * codes chosen here are exactly the purchase-start cases of onRequestSuccess, which reads the
   * sku and payload from the reply.
   */
  private void startIabPurchase(String sku)
  {
    Map<String, String> params = new HashMap<>();
    params.put("sku", sku);
    params.put("isSubs", purchaseType == 4 ? "1" : "0");
    int requestCode;
    switch (paymentMethod)
    {
      case TCI:
        requestCode = 33;
        break;
      case GOOGLE:
        requestCode = 19;
        break;
      case JHUB:
      case IRANCELL:
        requestCode = 23;
        break;
      case IRANAPPS:
        requestCode = 36;
        break;
      case MYKET:
        requestCode = 31;
        break;
      default:
        requestCode = 21;
        break;
    }
    // The tag "PurchaseActivity" is the one onStop passes to RequestCanceller.cancel.
    new ApiRequest(this, ProfileHelper.addUserParams(this, params), requestCode, this, true).execute("PurchaseActivity", false, 0);
  }

  /**
   * The listener opens url in a viewer when it is non-empty, then dismisses and finishes; a null
   * url, as passed by onSetupFinished, only finishes the activity.
   */
  private void showNoPaymentDialog(String message, final String url)
  {
    showTextDialog(getString(R.string.iab_no_payment_method), message, new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        if ((url != null) && (url.length() > 0))
        {
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.setData(Uri.parse(url));
          startActivity(intent);
        }
        dialog.dismiss();
        finish();
      }
    });
  }

  /**
   * Turns the "methods" array of the request-18 reply into GatewayInfo items; a type string that
   * is not a GatewayType constant makes valueOf throw IllegalArgumentException.
   */
  private void handlePaymentMethods(JSONObject object)
  {
    JSONArray methods = object.optJSONArray("methods");
    final List<GatewayInfo> list = new ArrayList<>();
    for (int i = 0; i < methods.length(); i++)
    {
      JSONObject item = methods.optJSONObject(i);
      GatewayInfo info = new GatewayInfo();
      info.title = item.optString("title");
      info.desc = item.optString("desc");
      info.type = GatewayInfo.GatewayType.valueOf(item.optString("type"));
      list.add(info);
    }
    // No methods shows the reply's "info" text with its "url" link; exactly one method is started
    // without asking.
    if (list.size() == 0)
    {
      showNoPaymentDialog(object.optString("info"), object.optString("url"));
      return;
    }
    if (list.size() == 1)
    {
      startPaymentMethod(list.get(0));
      return;
    }
    GatewayAdapter adapter = new GatewayAdapter(this, list);
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
    builder.setTitle(R.string.dialog_choose_payment_method_title);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        startPaymentMethod(list.get(which));
      }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        finish();
      }
    });
    // The dialog is not cancelable, so it closes only when a method is picked or Cancel is
    // pressed, and Cancel finishes the activity.
    builder.setCancelable(false);
    builder.create().show();
  }

  /**
   * Accepts only a data URI whose path is exactly "/subs/" and that carries a non-empty "id"; any
   * exception, such as from a null path, is swallowed and yields false.
   */
  private boolean parseSubscriptionIntent()
  {
    Uri data = getIntent().getData();
    if (data != null)
    {
      try
      {
        new StringBuilder("data: ").append(data.toString());
        if (data.getPath().equals("/subs/"))
        {
          // purchaseType becomes 4 before the id check, so a "/subs/" link without an id makes
          // onCreate open the web page with type 4.
          purchaseType = 4;
          subscriptionId = data.getQueryParameter("id");
          if ((subscriptionId != null) && (subscriptionId.length() > 0)) {
            return true;
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    return false;
  }

  /**
   * Request 18 carries no user parameters; its reply goes to handlePaymentMethods.
   */
  private void loadPurchaseInfo()
  {
    HashMap<String, String> params = new HashMap<>();
    new ApiRequest(this, params, 18, this, true).execute("PurchaseActivity", true, 30);
  }

  /**
   * Request 30 sends the gateway's enum name as "type"; the reply's products go to handleProducts.
   */
  private void requestPaymentInfo(GatewayInfo.GatewayType gatewayType)
  {
    Map<String, String> params = new HashMap<>();
    params.put("type", gatewayType.name());
    new ApiRequest(this, params, 30, this, true).execute("PurchaseActivity", true, 30);
  }

  /**
   * Builds SkuDetails from the "products" array. An empty list returns with no dialog and without
   * finishing, one product is bought at once, and several are offered in a non-cancelable chooser.
   */
  private void handleProducts(JSONObject object)
  {
    JSONArray products = object.optJSONArray("products");
    final List<SkuDetails> list = new ArrayList<>();
    for (int i = 0; i < products.length(); i++)
    {
      JSONObject item = products.optJSONObject(i);
      SkuDetails skuDetails = new SkuDetails();
      skuDetails.sku = item.optString("sku");
      skuDetails.title = item.optString("title");
      skuDetails.titleEn = item.optString("title_en");
      skuDetails.desc = item.optString("desc");
      skuDetails.descEn = item.optString("desc_en");
      skuDetails.price = item.optString("price");
      skuDetails.priceEn = item.optString("price_en");
      skuDetails.priceUsd = item.optString("price_$");
      list.add(skuDetails);
    }
    if (list.size() <= 0) {
      return;
    }
    if (list.size() < 2)
    {
      startIabPurchase(list.get(0).sku);
      return;
    }
    SkuAdapter adapter = new SkuAdapter(this, list);
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
    builder.setTitle(R.string.profile_credit_dialog_title);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        startIabPurchase(list.get(which).sku);
      }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        finish();
      }
    });
    builder.setCancelable(false);
    builder.create().show();
  }

  @Override
  public final void onRequestSuccess(int requestCode, JSONObject object)
  {
    PurchaseStatus status = new PurchaseStatus();
    switch (requestCode)
    {
      case 18:
        handlePaymentMethods(object);
        break;
      case 19:
      case 21:
      case 23:
      case 31:
      case 33:
      case 36:
        // The reply names the sku and payload to buy. pendingPurchase is cleared because the next
        // one comes from onPurchaseFinished, and for the gateway whose start code is 33 the
        // billing flow is not launched here.
        status.fromJson(object);
        pendingPurchase = null;
        if (paymentMethod != GatewayInfo.GatewayType.TCI) {
          launchPurchaseFlow(this, status.sku, String.valueOf(status.payload));
        }
        return;
      case 20:
      case 22:
      case 24:
      case 32:
      case 37:
        {
          status.fromJson(object);
          try
          {
            // The purchase is consumed only when the server's sku matches the one the billing flow
            // returned; an exception here is printed and does not stop the steps below.
            if ((pendingPurchase != null) && status.sku.equals(pendingPurchase.sku)) {
              consumePurchase(pendingPurchase);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // WebActivity is started with "activityKill" set before this activity finishes with
          // RESULT_OK in the shared case below.
          Intent intent = new Intent(this, WebActivity.class);
          intent.putExtra("activityKill", true);
          startActivity(intent);
        }
        // falls through to finish with a successful result
      case 34:
        // Request 34 comes from onActivityResult and from one gateway's verification; it skips
        // consumption and only finishes with RESULT_OK (-1).
        setResult(-1);
        finish();
        return;
      case 30:
        handleProducts(object);
        break;
      default:
        break;
    }
  }

  /**
   * After super.onSetupFinished, an available billing helper runs an inventory query on a new
   * thread, given inventoryListener and a Handler created on this thread. Otherwise the no-payment
   * dialog shows the market-problem text, and confirming it only finishes the activity.
   */
  @Override
  public final void onSetupFinished(IabResult result, GatewayInfo.GatewayType gatewayType)
  {
    super.onSetupFinished(result, gatewayType);
    int started;
    if (billingAvailable)
    {
      IabHelper helper = billingHelper;
      IabHelper.QueryInventoryFinishedListener listener = inventoryListener;
      Handler handler = new Handler();
      helper.ensureNotDisposed();
      helper.ensureSetup("queryInventory");
      helper.beginAsync("refresh inventory");
      new Thread(helper.queryInventoryTask(listener, handler, gatewayType)).start();
      started = 1;
    }
    else
    {
      new StringBuilder("Problem setting up In-app Billing: ").append(result);
      started = 0;
    }
    if (started == 0) {
      showNoPaymentDialog(getString(R.string.iab_market_problem), null);
    }
  }

  /**
   * A successful result with a purchase is stored in pendingPurchase and sent for verification,
   * with result.value as finalStatus plus the payload and receipt; anything else shows the failure
   * message and finishes. Each verification code is that gateway's start code from
   * startIabPurchase plus one, for example 19 then 20.
   */
  @Override
  public final void onPurchaseFinished(IabResult result, Purchase purchase)
  {
    boolean success = result.isSuccess();
    int value = result.value;
    if (success & (purchase != null))
    {
      showMessage(R.string.iab_was_success, BetterActivity.MessageType.SUCCESS);
      pendingPurchase = purchase;
      Map<String, String> params = new HashMap<>();
      params.put("finalStatus", String.valueOf(value));
      params.put("payload", purchase.payload);
      params.put("receipt", purchase.receipt);
      params.put("isSubs", purchaseType == 4 ? "1" : "0");
      int requestCode;
      switch (paymentMethod)
      {
        case TCI:
          requestCode = 34;
          break;
        case GOOGLE:
          requestCode = 20;
          break;
        case JHUB:
        case IRANCELL:
          requestCode = 24;
          break;
        case IRANAPPS:
          requestCode = 37;
          break;
        case MYKET:
          requestCode = 32;
          break;
        default:
          requestCode = 22;
          break;
      }
      new ApiRequest(this, ProfileHelper.addUserParams(this, params), requestCode, this, true).execute("PurchaseActivity", false, 0);
      return;
    }
    showMessage(R.string.iab_failed, BetterActivity.MessageType.ERROR);
    finish();
  }

  /**
   * Credit purchases (type 2) continue by fetching the gateway's products. Subscriptions (type 4)
   * skip the product list and buy "x" plus subscriptionId, so id "12" buys "x12", and other types
   * stop here.
   */
  @Override
  public final void onSetupComplete(boolean available, GatewayInfo.GatewayType gatewayType)
  {
    super.onSetupComplete(available, gatewayType);
    int type = purchaseType;
    if (type != 2)
    {
      if (type == 4) {
        startIabPurchase("x" + subscriptionId);
      }
      return;
    }
    requestPaymentInfo(gatewayType);
  }

  /**
   * Unless it was cancelled, a failed verification request (20, 22, 24, 32 or 37) still consumes
   * pendingPurchase, and any exception from that is ignored. Code 34 is not in the list, and every
   * failure ends by finishing the activity.
   */
  @Override
  public final boolean onRequestFailure(int requestCode, boolean cancelled)
  {
    if (!cancelled && ((requestCode == 22) || (requestCode == 32) || (requestCode == 20) || (requestCode == 37) || (requestCode == 24)))
    {
      try
      {
        consumePurchase(pendingPurchase);
      }
      catch (Exception e)
      {
      }
    }
    finish();
    return false;
  }

  /**
   * Any cancelled request ends the activity.
   */
  @Override
  public final boolean onRequestCancelled(int requestCode)
  {
    finish();
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The web purchase page's result code is ignored: returning from it always finishes with
    // RESULT_OK.
    if (requestCode == 1362)
    {
      setResult(-1);
      finish();
      return;
    }
    // request codes from 1993 up carry the payload as an offset
    if (requestCode >= 1993)
    {
      int ok = resultCode == -1 ? 1 : 0;
      String reference = data != null ? data.getStringExtra("RRN") : null;
      String token = data != null ? data.getStringExtra("token") : null;
      // For example, request code 2000 gives payload 7.
      int payload = requestCode - 1993;
      // Success needs both RESULT_OK (-1) and a "token" extra. The token becomes the receipt and
      // "RRN" the reference of verification request 34.
      if ((ok & (token == null ? 0 : 1)) != 0)
      {
        showMessage(R.string.iab_was_success, BetterActivity.MessageType.SUCCESS);
        Map<String, String> params = new HashMap<>();
        params.put("finalStatus", "0");
        params.put("payload", String.valueOf(payload));
        params.put("receipt", token);
        params.put("reference", reference);
        new ApiRequest(this, ProfileHelper.addUserParams(this, params), 34, this, true).execute("PurchaseActivity", false, 0);
        return;
      }
      showMessage(R.string.iab_failed, BetterActivity.MessageType.ERROR);
      finish();
      return;
    }
    // Lower request codes go to the superclass.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Extras with purchaseType 1 or 4 open the web page with the product and provider ids from the
   * extras. Any other value, including a missing one read as 0, fetches payment methods. Without
   * extras, a valid subscription link fetches payment methods and anything else opens the web page
   * with the current purchaseType, normally 2.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    purchaseType = 2;
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      purchaseType = extras.getInt("purchaseType");
      if ((purchaseType != 1) && (purchaseType != 4))
      {
        loadPurchaseInfo();
        return;
      }
      openPurchaseUrl(purchaseType, extras.getInt("productID", 0), extras.getInt("providerID", 0), extras.getBoolean("canGift", false));
      return;
    }
    if (parseSubscriptionIntent())
    {
      loadPurchaseInfo();
      return;
    }
    openPurchaseUrl(purchaseType, 0, 0, false);
  }

  /**
   * Every request this class sends uses the "PurchaseActivity" tag, so all of them are passed for
   * cancellation whenever the activity stops.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    RequestCanceller.cancel(this, "PurchaseActivity");
  }
}
