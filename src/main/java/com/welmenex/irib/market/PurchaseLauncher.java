/*
 * Static helpers that start PurchaseActivity for each purchase kind by setting its extras, plus
 * one that opens the add-credit screen through a deep link limited to this app's package.
 */
package com.welmenex.irib.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PurchaseLauncher
{
  /**
   * Credit purchase (type 2) with request code 100; PurchaseActivity then fetches payment methods.
   */
  public static void launchPurchase(Activity activity)
  {
    Intent intent = new Intent(activity, PurchaseActivity.class);
    intent.putExtra("purchaseType", 2);
    activity.startActivityForResult(intent, 100);
  }

  /**
   * Product purchase (type 1) with request code 101; canGift is false, so the web URL never gets
   * the gift flag.
   */
  public static void launchProductPurchase(Activity activity, int productId)
  {
    Intent intent = new Intent(activity, PurchaseActivity.class);
    intent.putExtra("purchaseType", 1);
    intent.putExtra("productID", productId);
    intent.putExtra("canGift", false);
    activity.startActivityForResult(intent, 101);
  }

  /**
   * Type 4 with the caller's request code; no productID is put, so PurchaseActivity reads 0 for
   * it.
   */
  public static void launchProviderPurchase(Activity activity, int providerId, int requestCode)
  {
    Intent intent = new Intent(activity, PurchaseActivity.class);
    intent.putExtra("purchaseType", 4);
    intent.putExtra("providerID", providerId);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * setPackage limits resolution to this app; if nothing handles the link, the exception is
   * printed and the method returns.
   */
  public static void openAddCredit(Context context)
  {
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setPackage(context.getPackageName());
    intent.setData(Uri.parse("examplestore://profile/addcredit"));
    try
    {
      context.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
