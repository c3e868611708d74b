/*
 * Wraps a Google Play BillingClient for a single ad-removal subscription: buying it, checking
 * whether it is owned and acknowledging completed purchases. The constructor only builds the
 * client, and start() must open the connection before onCreate, onResume, isSubscriptionBought or
 * buySubscription do any work, since each first checks isReady(). Purchases arrive either from the
 * purchase flow through onPurchasesUpdated or from the cached query in onCreate, and both routes
 * feed handlePurchases, which acknowledges them.
 */
package org.telegram;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AdsRemover implements PurchasesUpdatedListener {

    /**
     * Product id shared by the details query in buySubscription and the ownership check in
     * isSubscriptionBought; both compare SKUs against it exactly.
     */
    private String REMOVE_ADS_FOR_MONTH = "remove_ads_for_one_month";
    private List<String> skus = Arrays.asList(REMOVE_ADS_FOR_MONTH);

    private BillingClient client;
    private Activity activity;

    public AdsRemover(Activity activity) {
        this.activity = activity;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // build() rejects a client without pending purchases enabled; registering this object as
        // listener routes every purchase result to onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(this);

        client = builder.build();
    }


    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> list) {
        // Only an OK result carries purchases worth processing; cancellation and errors are just
        // logged, leaving nothing to acknowledge.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("AdsRemover: purchase ok");

            handlePurchases(list);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            log("AdsRemover: purchase canceled");
        } else {
            log("AdsRemover: purchase error");
        }
    }

    public void start() {
        // The connection is asynchronous: isReady() stays false until setup finishes with OK, and
        // after a disconnect the methods below take their not-ready branches until start() is
        // called again.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log("AdsRemover: billing client setup");
                } else {
                    log("AdsRemover: billing client setup error");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("AdsRemover: billing client disconnected");
            }
        });
    }


    /**
     * Reads the cached subscription purchases synchronously and acknowledges any that are still
     * unacknowledged, so a purchase whose acknowledgment failed earlier is retried on each call.
     */
    public void onCreate() {
        if (client.isReady()) {
            Purchase.PurchasesResult queryPurchases = client.queryPurchases(BillingClient.SkuType.SUBS);
            if (queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchases = queryPurchases.getPurchasesList();

                handlePurchases(purchases);
            }
        }
    }

    public void onResume() {
        onCreate();
    }

    /**
     * Returns false whenever the client is not ready or the query fails, so AdsHelper shows ads
     * until billing is connected. Otherwise it scans every returned purchase and answers true if
     * any is the ad-removal SKU in PURCHASED state; a pending purchase does not count.
     */
    public boolean isSubscriptionBought() {
        boolean result = false;

        if (client.isReady()) {
            log("AdsRemover: isSubscriptionBought client is ready");
            Purchase.PurchasesResult queryPurchases = client.queryPurchases(BillingClient.SkuType.SUBS);
            if (queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                log("AdsRemover: isSubscriptionBought response ok");

                List<Purchase> purchases = queryPurchases.getPurchasesList();

                if (purchases != null && !purchases.isEmpty()) {
                    log("AdsRemover: isSubscriptionBought purchases not empty");
                    Iterator<Purchase> iterator = purchases.iterator();
                    Purchase purchase = null;

                    while (iterator.hasNext()) {
                        purchase = iterator.next();

                        if (purchase.getSku().equals(REMOVE_ADS_FOR_MONTH) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            log("AdsRemover: isSubscriptionBought PURCHASED");
                            result = true;
                        }
                    }
                } else {
                    log("AdsRemover: isSubscriptionBought null or empty");
                }
            } else {
                log("AdsRemover: isSubscriptionBought code not ok");
            }
        } else {
            log("AdsRemover: isSubscriptionBought client not ready");
        }

        log("AdsRemover: isSubscriptionBought " + result);

        return result;
    }


    public void buySubscription() {
        if (client.isReady()) {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skus);
            builder.setType(BillingClient.SkuType.SUBS);
            SkuDetailsParams params = builder.build();


            // Product details must be fetched before a billing flow can launch; the callback
            // starts the flow only for the entry matching REMOVE_ADS_FOR_MONTH.
            client.querySkuDetailsAsync(params, (result, skuDetails) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log("AdsRemover: sku request ok");
                    if (skuDetails != null && !skuDetails.isEmpty()) {
                        log("AdsRemover: skus not empty");

                        for (SkuDetails detail : skuDetails) {
                            log("AdsRemover: sku detail " + detail.getSku());
                            if (detail.getSku().equals(REMOVE_ADS_FOR_MONTH)) {
                                buySubscriptionInternal(detail);
                            }
                        }
                    } else {
                        log("AdsRemover: skus is empty or null");
                    }
                } else {
                    log("AdsRemover: sku request error");
                }
            });
        } else {
            log("AdsRemover: billing client doesn't ready");
        }
    }

    private void buySubscriptionInternal(SkuDetails details) {
        log("AdsRemover: buySubscriptionInternal " + details);
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(details);
        BillingFlowParams params = builder.build();

        // Opens the purchase screen over the stored activity; the outcome comes back
        // asynchronously through onPurchasesUpdated, not as a return value here.
        client.launchBillingFlow(activity, params);
    }

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            Iterator<Purchase> iterator = purchases.iterator();
            Purchase purchase = null;

            while (iterator.hasNext()) {
                purchase = iterator.next();
                // Pending purchases are skipped here and acknowledged once a later update or query
                // reports them PURCHASED; already acknowledged ones are left alone, so repeated
                // calls do not acknowledge twice.
                final boolean isPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                if (isPurchased && !purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase.getPurchaseToken());
                }
            }
        }
    }

    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams params = builder.build();

        // Google Play refunds subscriptions left unacknowledged for a few days. The callback only
        // logs the result; a failed acknowledgment stays unacknowledged and is picked up again by
        // the next onCreate or onResume.
        client.acknowledgePurchase(params, response -> {
            log("AdsRemover: acknowledgePurchase response " + response.getResponseCode());
            log("AdsRemover: acknowledgePurchase message " + response.getDebugMessage());
        });
    }



    private void log(String message) {
    }
}
