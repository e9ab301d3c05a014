/*
 * Connects native game code to Google Play Billing for one-time (INAPP) products. Native calls
 * come in through the static Invoke methods, which hand each request to the activity's UI thread.
 * There, one shared BillingClient is built and connected when first needed. If the client is not
 * ready, buy, finishTransaction and requestPrices start a connection and then call themselves
 * again after a fixed delay. A price query fills skuDetailsBySku, which buy needs before it can
 * open a purchase flow, and then loads owned purchases into unfinishedTransactions. Results go
 * back to native code on the GL thread, and a purchase stays in the map until native code passes
 * its JSON to finishTransaction and the consume succeeds.
 */
package com.ralvovex.experiment.ie3.billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvovex.experiment.ie3.IEGameActivity;
import com.ralvovex.experiment.ie3.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance by the static entry points and the result
 * forwarders.
 */
public class InApp {
  private static final String TAG = "IabHelper_InApp";

  /**
   * Set by createInstanceWithContext and cleared by onDestroy. Every Invoke method checks it for
   * null, so after onDestroy the calls from native code are logged and dropped.
   */
  private static InApp instance = null;
  private IEGameActivity mActivity = null;
  /**
   * Purchases not yet consumed, keyed by purchase token, so adding the same purchase again
   * replaces it rather than duplicating it. An entry leaves the map after a successful consume, or
   * when a newer token for the same sku arrives in onPurchasesUpdated.
   */
  private HashMap<String, Purchase> unfinishedTransactions = new HashMap<>();
  /**
   * Replaced in full by each successful price query; buy can only launch a flow for a sku found
   * here.
   */
  private HashMap<String, SkuDetails> skuDetailsBySku = new HashMap<>();
  /**
   * Bound to the main looper, so the delayed retries run on the same thread as the UI-thread entry
   * points.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Null until initService runs, and null again after onDestroy.
   */
  private volatile BillingClient mBillingClient = null;
  /**
   * Set while a startConnection is pending and cleared in onBillingSetupFinished, so the repeated
   * retries do not stack connection attempts.
   */
  private boolean mTryingToConnect = false;
  /**
   * Sku of the flow whose launch returned OK, or empty when there is none. Cancel, failure and
   * onResumeHandler report against it and then clear it.
   */
  private String mPurchasingItemSku = "";

  /**
   * A repeat call keeps the existing instance; it only swaps in the new activity and tries the
   * connection again.
   */
  public static void createInstanceWithContext(IEGameActivity context) {
    if (null == instance) {
      instance = new InApp();
    }
    instance.init(context);
  }

  public static InApp getInstance() {
    return instance;
  }

  private void init(IEGameActivity activity) {
    mActivity = activity;
    initService();
  }

  private void initService() {
    // The client is built once and kept; later calls only reconnect it. The library needs
    // enablePendingPurchases before build.
    if (mBillingClient == null) {
      mBillingClient = BillingClient.newBuilder(mActivity).setListener(mPurchasesUpdatedListener)
                                                          .enablePendingPurchases()
                                                          .build();
    }

    if (mBillingClient != null && !mBillingClient.isReady() && !mTryingToConnect) {
      Utils.logCL(Log.INFO, TAG, "InApp starting setup service.");

      mTryingToConnect = true;
      mBillingClient.startConnection(new BillingClientStateListener() {
        @Override public void onBillingSetupFinished(BillingResult billingResult) {
          mTryingToConnect = false;
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Utils.logCL(Log.INFO, TAG, "Setup successful. Querying inventory.");
          } else {
            // A failed setup is shown to the user with the library's debug message and is not
            // retried here. The next buy, finishTransaction or requestPrices call starts another
            // attempt.
            Utils.showMessageBox("error", "Problem setting up In-app Billing, Please update Play Market application. \n\n" + billingResult.getDebugMessage());
          }
        }
        @Override public void onBillingServiceDisconnected() {}
      });
    }
  }

  /**
   * While the client is not ready, buy starts a connection and calls itself again every 1000 ms
   * until isReady is true. For example, a tap one second after launch, while setup is still
   * pending, is retried once a second until setup finishes.
   */
  private void buy(final String productId, final boolean isSubscription) {
    Utils.logCL(Log.DEBUG, TAG, "InApp.Buy: " + productId + ", subscription: " + isSubscription);

    if (mBillingClient == null || !mBillingClient.isReady()) {
      Utils.logCL(Log.INFO, TAG, "InApp.Buy: Init Service " + productId + ", subscription: " + isSubscription);
      initService();
      if (mBillingClient != null) {
        Utils.logCL(Log.DEBUG, TAG, "InApp.BuyPostStart(1 sec): " + productId + ", subscription: " + isSubscription);
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
              Utils.logCL(Log.DEBUG, TAG, "InApp.BuyPostEnd(1 sec): " + productId + ", subscription: " + isSubscription);
              buy(productId, isSubscription);
            }
        }, 1000);//delay 1 sec
      } else {
        Utils.logCL(Log.ERROR, TAG, "InApp.Buy: Error (billing is not available) " + productId + ", subscription: " + isSubscription);
        Utils.showMessageBox("error", "billing is not available on this version of android market");
        onGotTransactionInvoke(false, productId, "", "");
      }
    }
    else {
      Utils.logCL(Log.INFO, TAG, "InApp.Buy: READY " + productId + ", subscription: " + isSubscription);
      // A subscription request is only logged; native code gets no transaction callback for it.
      if (isSubscription) {
        Utils.logCL(Log.DEBUG, TAG, "Subscriptions are unsupported: " + productId);
      } else {
        // A sku missing from this map gets only a log line and no callback, so requestPrices must
        // have returned this sku first.
        SkuDetails skuDetails = skuDetailsBySku.get(productId);
        if (skuDetails != null) {
          BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
          BillingResult result = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
          int r = result.getResponseCode();
          if (r != BillingClient.BillingResponseCode.OK) {
            // The sku already has an unconsumed purchase. If the map holds it, it is reported as a
            // success, so native code can finish it instead of seeing a failure.
            if (r == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
              boolean found = false;

              for (Map.Entry<String, Purchase> entry : unfinishedTransactions.entrySet()) {
                Purchase purchase = entry.getValue();
                if (purchase != null && productId.equals(purchase.getSku())) {
                  Utils.logCL(Log.DEBUG, TAG, "Found the transaction for buy: " + purchase.getSku());
                  onGotTransactionInvoke(true, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                  found = true;
                  break;
                }
              }

              if (!found) {
                Utils.logCL(Log.DEBUG, TAG, "Something went wrong while trying to launchBillingFlow for: " + productId + " result code: " + r);
                onGotTransactionInvoke(false, productId, "", "");
              }
            } else {
              Utils.logCL(Log.DEBUG, TAG, "Something went wrong while trying to launchBillingFlow for: " + productId + " result code: " + r);
              onGotTransactionInvoke(false, productId, "", "");
            }
          } else {
            // OK means only that the flow opened. The real outcome arrives later in
            // mPurchasesUpdatedListener.
            mPurchasingItemSku = productId;
          }
        } else {
          Utils.logCL(Log.DEBUG, TAG, "Failed to find SkuDetails for: " + productId);
        }
      }
    }
  }

  /**
   * Takes the purchase's original JSON, as sent to native code with the transaction, and reads its
   * purchaseToken to find the stored Purchase. A token not in the map is ignored without a log
   * line. While the client is not ready, the call is retried every 1500 ms.
   */
  private void finishTransaction(final String transactionId) {
    Utils.logCL(Log.DEBUG, TAG, "FinishTransaction: " + transactionId);

    String purchaseToken = null;
    JSONObject obj = null;

    try {
      obj = new JSONObject(transactionId);
      purchaseToken = obj.getString("purchaseToken");
    } catch (JSONException e) {
      purchaseToken = null;
    }

    if (obj != null && purchaseToken != null) {
      Purchase purchase = unfinishedTransactions.get(purchaseToken);
      if (purchase != null)
      {
        if (mBillingClient == null || !mBillingClient.isReady()) {
          Utils.logCL(Log.INFO, TAG, "FinishTransaction: Init Service" + purchase.getSku());
          initService();
          if (mBillingClient != null) {
            Utils.logCL(Log.DEBUG, TAG, "FinishTransactionPostStart(1.5 sec): " + transactionId);
            mHandler.postDelayed(new Runnable() {
              @Override public void run() {
                Utils.logCL(Log.DEBUG, TAG, "FinishTransactionPostEnd(1.5 sec): " + transactionId);
                finishTransaction(transactionId);
              }
            }, 1500);//delay 1.5 sec
          }
        } else {
          Utils.logCL(Log.INFO, TAG, "Consume purchase: " + purchase.getSku());

          ConsumeParams consumeParams =
              ConsumeParams.newBuilder()
                  .setPurchaseToken(purchase.getPurchaseToken())
                  .build();
          // Removing the entry from the map happens only when mConsumeFinishedListener sees an OK
          // result.
          mBillingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
        }
      }
    } else {
      Utils.logCL(Log.DEBUG, TAG, "FinishTransaction failed to parse json or get purchaseToken: " + transactionId);
    }
  }

  /**
   * Retries every 2000 ms until the client is ready, then asks for details of the given ids as
   * INAPP products only.
   */
  private void requestPrices(final String[] vec) {
    Utils.logCL(Log.DEBUG, TAG, "RequestPrices");

    if (mBillingClient == null || !mBillingClient.isReady() ) {
      Utils.logCL(Log.INFO, TAG, "RequestPrices: Init Service");
      initService();
      if (mBillingClient != null) {
        Utils.logCL(Log.DEBUG, TAG, "RequestPricesPostStart(2 sec)");
        mHandler.postDelayed(new Runnable() {
          @Override public void run() {
            Utils.logCL(Log.DEBUG, TAG, "RequestPricesPostEnd(2 sec)");
            requestPrices(vec);
          }
        }, 2000); //delay 2 sec
      }
    } else {
      List<String> vecArray = new ArrayList<>();
      // setSkusList takes a List, so the array is copied into one.
      Collections.addAll(vecArray, vec);

      Utils.logCL(Log.DEBUG, TAG, "RequestPrices: READY " + vecArray.size());
      SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
      params.setSkusList(vecArray).setType(BillingClient.SkuType.INAPP);

      mBillingClient.querySkuDetailsAsync(params.build(), mOnGotSkuDetails);
    }
  }

  /**
   * Handles a flow that opened but has not yet delivered a result. It reports a failure only when
   * the remembered sku is not among the unconsumed purchases. Afterwards it always re-sends every
   * unconsumed purchase as a success.
   */
  public void onResumeHandler() {
    // A purchase flow was left without a result: refresh purchases and report what is known
    if (!mPurchasingItemSku.isEmpty()) {
      Utils.logCL(Log.DEBUG, TAG, "InApp onResumeHandler purchasing sku is not empty: " + mPurchasingItemSku);
      // Runs synchronously and only while the client is ready. If it is not ready, the map is
      // checked as it already stands.
      queryUnfinishedTransactions(false);

      boolean found = false;
      for (Map.Entry<String, Purchase> entry : unfinishedTransactions.entrySet()) {
        Purchase purchase = entry.getValue();
        if (purchase != null) {
          if (mPurchasingItemSku.equals(purchase.getSku())) {
            found = true;
            break;
          }
        }
      }
      // Cleared before reporting, so a later cancel or failure callback reports an empty sku
      // instead of repeating this one.
      mPurchasingItemSku = "";

      if (!found) {
        // The failure carries an empty sku, because the flow's own sku cannot be tied to any
        // result here.
        onGotTransactionInvoke(false, "", "", "");
      }

      checkUnfinishedTransactionsInvoke();
    }
  }

  /**
   * Only adds entries and never removes them. With fire set, every stored purchase is re-sent to
   * native code, including purchases reported before.
   */
  private void queryUnfinishedTransactions(boolean fire) {
    if (mBillingClient != null && mBillingClient.isReady()) {

      Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

      if (result != null) {
        List<Purchase> purchases = result.getPurchasesList();
        if (purchases != null) {
          for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (purchase != null) {
              unfinishedTransactions.put(purchase.getPurchaseToken(), purchase);
              Log.i(TAG, "Purchase: mGotInventoryListener inapp " + purchase.getSku());
            }
          }
        }
      }

      if (fire) {
        checkUnfinishedTransactionsInvoke();
      }
    }
  }

  /**
   * Reports each map entry as a successful transaction, so the same purchase can reach native code
   * several times until finishTransaction consumes it.
   */
  private void checkUnfinishedTransactions() {
    Utils.logCL(Log.INFO, TAG, "checkUnfinishedTransactions: " + unfinishedTransactions.size());

    for (Map.Entry<String, Purchase> entry : unfinishedTransactions.entrySet()) {
      Purchase purchase = entry.getValue();
      if (purchase != null) {
        onGotTransactionInvoke(true, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
      }
    }
  }

  /**
   * On OK, the listener rebuilds the sku cache and sends parallel arrays of skus and prices to
   * native code, followed by the owned purchases. For example, items at 0.99 and 4.99 USD give
   * costs {990000.0, 4990000.0} and currency "USD". On any other code it returns early, leaving
   * the old cache and sending nothing.
   */
  private SkuDetailsResponseListener mOnGotSkuDetails = new SkuDetailsResponseListener() {
      @Override public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> inventory) {
        Utils.logCL(Log.DEBUG, TAG, "Query inventory finished: " + result.getResponseCode());
        // Is it a failure?

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
          Utils.logCL(Log.ERROR, TAG, "Failed to query inventory: " + result.getDebugMessage());
          return;
        }

        try {
          int count = inventory.size();

          // The cache is cleared even when the result is empty, so buy then finds no details for
          // any sku.
          skuDetailsBySku.clear();

          if (count > 0) {
            String currency = null;
            String[] skus = new String[count];
            double[] costs = new double[count];
            for (int i = 0; i < count; ++i) {
              SkuDetails detail = inventory.get(i);
              skuDetailsBySku.put(detail.getSku(), detail);
              skus[i] = detail.getSku();
              // Prices are in micros, one million per currency unit, stored as doubles.
              costs[i] = detail.getPriceAmountMicros();
              // Only the first item's currency is sent, and it applies to the whole array.
              if (currency == null) {
                currency = detail.getPriceCurrencyCode();
              }
            }
            onGotGodsDataInvoke(skus, costs, currency == null ? "" : currency);
          }

          // Runs even when no details came back, so owned purchases are still loaded and re-sent.
          queryUnfinishedTransactions(true);

          Log.i(TAG, "Initial inventory query finished; enabling main UI.");
        }
        catch (Exception e) {
          // Any exception here, for example from a null list, is recorded to Crashlytics and
          // swallowed; native code then gets no price data.
          FirebaseCrashlytics.getInstance().recordException(e);
          e.printStackTrace();
        }
      }
    };

  /**
   * On success, each purchase is stored, an older entry for the same sku is dropped, and success
   * is reported. mPurchasingItemSku is not cleared here, so a later onResumeHandler finds the sku
   * in the map and reports no failure.
   */
  private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
    @Override public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
      if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        for (Purchase purchase : purchases) {
          Utils.logCL(Log.INFO, TAG, "Purchase successful: " + purchase.getSku());
          unfinishedTransactions.put(purchase.getPurchaseToken(), purchase);

          // remove one that bought previously
          for (Iterator<HashMap.Entry<String, Purchase>> it = unfinishedTransactions.entrySet().iterator(); it.hasNext();) {
            HashMap.Entry<String, Purchase> entry = it.next();
            Purchase purch = entry.getValue();
            if (purch != null && purch.getSku().equals(purchase.getSku()) && !purch.getPurchaseToken().equals(purchase.getPurchaseToken())) {
              unfinishedTransactions.remove(purch.getPurchaseToken());
              break;
            }
          }

          onGotTransactionInvoke(true, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
        }
      }
      else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        Utils.logCL(Log.DEBUG, TAG, "User cancelled purchase");
        // Reports against the remembered sku, which is empty if onResumeHandler already handled
        // this flow.
        onGotTransactionInvoke(false, mPurchasingItemSku, "", "");
        mPurchasingItemSku = "";
      }
      else {
        Utils.logCL(Log.INFO, TAG, "Failed purchase: " + result.getDebugMessage());
        onGotTransactionInvoke(false, mPurchasingItemSku, "", "");
        mPurchasingItemSku = "";
      }
    }
  };

  /**
   * A failed consume leaves the entry in place, so the purchase is reported again later and can be
   * consumed on a further finishTransaction.
   */
  private ConsumeResponseListener mConsumeFinishedListener = new ConsumeResponseListener() {
      @Override public void onConsumeResponse(BillingResult result, String purchaseToken) {

        Purchase purchase = unfinishedTransactions.get(purchaseToken);

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          Utils.logCL(Log.INFO, TAG, "Consume successful: " + (purchase != null ? purchase.getSku() : "(SKU is empty)") + " "+ result.getDebugMessage());
          if (purchase != null) {
            unfinishedTransactions.remove(purchase.getPurchaseToken());
          }
        } else {
          Utils.logCL(Log.INFO, TAG, "Consume failed: " + (purchase != null ?  purchase.getSku() : "(SKU is empty)") + " " + result.getDebugMessage());
        }
      }
    };

  /**
   * Ends the connection and drops the singleton. A later createInstanceWithContext builds a fresh
   * instance and client.
   */
  public void onDestroy() {
    if (mBillingClient != null) {
      mBillingClient.endConnection();
    }
    mBillingClient = null;
    instance = null;
  }

  private static native void nativeOnGotTransaction(boolean isSuccess, String sku, String json, String signature);
  private static native String nativeGetKey();
  private static native void nativeOnGotGodsData(String[] vec, double[] detailsPrice, String currency);

  /**
   * Goes through getInstance rather than this, so billing callbacks that arrive after onDestroy
   * are dropped. signedData is the purchase's original JSON, which holds the purchaseToken that
   * finishTransaction reads back.
   */
  private void onGotTransactionInvoke(final boolean success, final String productId, final String signedData, final String signature) {
    InApp inappInstance = InApp.getInstance();
    if( inappInstance != null )
    {
      inappInstance.mActivity.runOnGLThread(new Runnable() {
        @Override public void run() {
          nativeOnGotTransaction(success, productId, signedData, signature);
        }
      });
    }
  }

  private void onGotGodsDataInvoke(final String[] skuArray, final double[] priceArray, final String currencyCode) {
    InApp inappInstance = InApp.getInstance();
    if( inappInstance != null )
    {
      inappInstance.mActivity.runOnGLThread(new Runnable() {
        @Override public void run() {
          nativeOnGotGodsData(skuArray, priceArray, currencyCode);
        }
      });
    }
  }

  /**
   * Returns true once the request is queued on the UI thread, not when the purchase succeeds. The
   * outcome comes later through nativeOnGotTransaction.
   */
  static public boolean buyInvoke(final String productId, final boolean isSubscription) {
    final InApp inappInstance = InApp.getInstance();
    if (inappInstance != null) {
      inappInstance.mActivity.runOnUiThread(new Runnable() {
        @Override public void run() {
          inappInstance.buy(productId, isSubscription);
        }
      });
      return true;
    } else {
      Utils.logCL(Log.ERROR, TAG, "buyInvoke(" + productId + ", " + isSubscription + "): InApp::getInstance() == null");
      return false;
    }
  }

  /**
   * Defers the consume to the UI thread, where the map and the client are used by the other entry
   * points.
   */
  static public void finishTransactionInvoke(final String transactionId) {
    final InApp inappInstance = InApp.getInstance();
    if (inappInstance != null) {
      inappInstance.mActivity.runOnUiThread(new Runnable() {
        @Override public void run() {
          inappInstance.finishTransaction(transactionId);
        }
      });
    } else {
      Utils.logCL(Log.ERROR, TAG, "requestCostsInvoke: InApp::getInstance() == null");
    }
  }

  static public void requestPricesInvoke(final String[] vec) {
    final InApp inappInstance = InApp.getInstance();
    if (inappInstance != null) {
      inappInstance.mActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            inappInstance.requestPrices(vec);
          }
        });
    } else {
      Utils.logCL(Log.ERROR, TAG, "requestCostsInvoke: InApp::getInstance() == null");
    }
  }

  /**
   * Posts the re-send to the UI thread, so that even when it is reached from the price listener it
   * runs after the current callback returns.
   */
  static private void checkUnfinishedTransactionsInvoke() {
    final InApp inappInstance = InApp.getInstance();
    if (inappInstance != null) {
      inappInstance.mActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            inappInstance.checkUnfinishedTransactions();
          }
        });
    } else {
      Utils.logCL(Log.ERROR, TAG, "checkUnfinishedTransactionsInvoke: InApp::getInstance() == null");
    }
  }
};
