/*
 * Google Analytics bridge for the game. A single instance, created once through
 * EXGoogleAnalytics_, holds a tracker built from the ga_trackingId resource. onStart sends a
 * screen-view hit carrying campaign or referral data from the activity's intent URI.
 * trackFlurryEvent forwards named events with their parameters. postTransaction reports a purchase
 * as a transaction hit followed by an item hit that share one ID. These methods use the tracker
 * directly, so the instance must be initialised first.
 */
package com.ralvovex.experiment.ie3;

import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvovex.experiment.R;

import java.util.HashMap;
import java.util.Map;

public class EXGoogleAnalytics {
  
  private IEGameActivity mParent = null;
  private Tracker gaTracker = null;

  // Singleton API facility
  private static EXGoogleAnalytics sInstance = null;
  /**
   * Order matters: index 0 is utm_source and index 1 is utm_medium, the only two entries that
   * getReferrerMapFromUri reads.
   */
  private final static String [] EXPECTED_PARAMETERS = {
      "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"
  };

  /**
   * Only the first call creates and binds the instance. Later calls with another activity keep the
   * first one as the parent.
   */
  static void createInstanceWithContext(IEGameActivity game) {
     if (sInstance == null) {
        sInstance = EXGoogleAnalytics_.getInstance_(game);
        sInstance.init(game);
    }
  }
  
  public static EXGoogleAnalytics Instance() {
    return sInstance;
  }
  
  private void init(IEGameActivity parent) {
    mParent = parent;
    // Get tracker.
    gaTracker = GoogleAnalytics.getInstance(mParent).newTracker(mParent.getResources().getString(R.string.ga_trackingId));
  }
  
  public void onStart() {
    final Uri uri = mParent.getIntent().getData();
    gaTracker.send(getReferrerMapFromUri(uri));
  }
  
  void onStop() {
  }
  
  /**
   * The event id is set on the tracker itself, so it stays on every later hit as well. The
   * parameters are copied into a new map that is sent as the hit.
   */
  void trackFlurryEvent(String eventId, Map<String, String> parameters) {
    gaTracker.set("Flurry Event", eventId);
    
    Map<String, String> logParams = new HashMap<String, String>();
    for (Map.Entry<String, String> entry: parameters.entrySet()) {
      logParams.put(entry.getKey(), entry.getValue());
    }
    
    gaTracker.send(logParams);
  }
  
  /**
   * Returns a screen-view hit map. A null URI, or one with neither utm_source nor an authority,
   * gives a hit with no campaign data. A URI with authority promo and no utm_source yields
   * utm_medium referral and utm_source promo.
   */
  private Map<String, String> getReferrerMapFromUri(Uri uri) {
    HitBuilders.ScreenViewBuilder map = new HitBuilders.ScreenViewBuilder();

    if (uri != null) {
      // Campaign parameters present: take them from the URL, otherwise record the host as referral source.
      String campaign = uri.getQueryParameter(EXPECTED_PARAMETERS[0]);
      if (campaign != null) {
        map.setCampaignParamsFromUrl(uri.toString());
      } else if (uri.getAuthority() != null) {
        map.set(EXPECTED_PARAMETERS[1], "referral");
        map.set(EXPECTED_PARAMETERS[0], uri.getAuthority());
      }
    }
    return map.build();
  }
  
  public void postTransaction(String sku, double purchasePrice) {
    // The ID joins the Android ID with Utils.time() formatted by %f, which gives six decimals.
    // Both hits below share this ID.
    String transactionId = DeviceData.getAndroidID() + String.format("%f", Utils.time());
    
    // Generate a transaction and send it to GA.
    gaTracker.send(new HitBuilders.TransactionBuilder()
                       .setTransactionId(transactionId)
                       .setAffiliation("In-app Store")
                       .setRevenue(purchasePrice)
                       .setCurrencyCode("USD")
                       .build());
    
    // The item hit reuses the transaction ID and the price, with quantity 1. The currency is fixed
    // to USD in both hits.
    gaTracker.send(new HitBuilders.ItemBuilder()
                       .setTransactionId(transactionId)
                       .setName("Transaction")
                       .setSku(sku)
                       .setCategory("Transaction")
                       .setPrice(purchasePrice)
                       .setQuantity(1)
                       .setCurrencyCode("USD")
                       .build());
    
  }

}
