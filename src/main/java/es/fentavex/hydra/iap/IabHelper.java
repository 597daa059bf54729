/*
 * Connects to the store's in-app billing service and turns its bundle-based binder calls into
 * results and typed objects. startSetup binds and, once connected, checks in-app support;
 * queryInventory, launchPurchaseFlow and consumeAsync then use the bound mService. A purchase
 * spans two calls that share mRequestCode and mPurchaseListener: launchPurchaseFlow stores them
 * and starts the store's screen, and handleActivityResult, fed from the activity's
 * onActivityResult, reads them and reports once. Negative response codes are made by this helper
 * for local failures; other codes are passed through from the service.
 */
package es.fentavex.hydra.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3. Calls that block run on a worker
 * thread and report to their listener on the main thread.
 */
public class IabHelper {
	/**
	 * 0 and 3 are codes the billing service returns; the negative values are set here when a call
	 * threw, a reply could not be used, the user cancelled or the buy intent could not be sent.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";
	
	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper whatever thread builds the helper, so every listener posted through
	 * it runs on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by launchPurchaseFlow and read by handleActivityResult; only one purchase is tracked,
	 * and a second launch overwrites the first.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}
	
	public IabHelper(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Binds the billing service and checks that it supports in-app items. serverURL is not
	 * used: the billing protocol has no server of the app's.
	 */
	public void startSetup(String serverURL, final OnIabSetupFinishedListener listener) {
		// A repeated setup unbinds the earlier connection first, so at most one connection stays
		// bound.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
			mService = null;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				final String packageName = mContext.getPackageName();
				// isBillingSupported is a blocking binder call, so it runs on a worker thread, and
				// report posts the result back.
				background(new Runnable() {
					public void run() {
						IabResult result;
						try {
							int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
							result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported.");
						} catch (Exception e) {
							result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
						}
						report(listener, result);
					}
				});
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// If no service answers the intent, bindService is not tried. In either failure the
		// listener is called directly on the caller's thread before startSetup returns, unlike the
		// posted success path.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	private void report(final OnIabSetupFinishedListener listener, final IabResult result) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}
	
	/**
	 * Each call gets a new thread named after TAG, with no pool or queue, so calls may overlap.
	 */
	private void background(Runnable r) {
		new Thread(r, TAG).start();
	}
	
	/**
	 * Reads the owned purchases and, when querySkuDetails is set, the details of moreSkus. Blocks.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (mService == null) {
			throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected."));
		}
		Inventory inv = new Inventory();
		String packageName = mContext.getPackageName();
		try {
			String continueToken = null;
			// The service returns owned purchases a page at a time: a page with a token followed
			// by one without makes two getPurchases calls, each passing the token from the
			// previous page.
			do {
				Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
				checkResponse(owned, "getPurchases");
				for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
					inv.mPurchases.add(new Purchase(data));
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && !continueToken.isEmpty());
			
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
				checkResponse(details, "getSkuDetails");
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					inv.mSkuDetails.add(new SkuDetails(json));
				}
			}
		} catch (IabException e) {
			// Rethrown as is so that a service error code from checkResponse is not replaced by
			// -1001 in the catch below; that catch also takes JSON parse errors from Purchase and
			// SkuDetails.
			throw e;
		} catch (Exception e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e));
		}
		return inv;
	}
	
	private void checkResponse(Bundle b, String call) throws IabException {
		// Bundle.getInt gives 0 when the key is absent, so a reply without RESPONSE_CODE counts as
		// OK.
		int response = b.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(new IabResult(response, call + " failed."));
		}
	}
	
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		background(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					// The service's code is replaced by -1002 and only its text survives in the
					// message; the listener then gets a null inventory.
					result = new IabResult(IABHELPER_BAD_RESPONSE, e.getMessage());
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		});
	}
	
	/**
	 * Asks the service for a buy intent and starts it for result from act. The result must reach
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener) {
		// Stored before the worker starts so the later activity result can find them.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final String packageName = mContext.getPackageName();
		background(new Runnable() {
			public void run() {
				IabResult failure = null;
				PendingIntent buyIntent = null;
				try {
					Bundle b = mService.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, "");
					int response = b.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						buyIntent = b.getParcelable("BUY_INTENT");
					} else {
						failure = new IabResult(response, "Unable to buy item");
					}
				} catch (Exception e) {
					failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to get buy intent: " + e);
				}
				final IabResult finalFailure = failure;
				final PendingIntent finalIntent = buyIntent;
				mHandler.post(new Runnable() {
					public void run() {
						// No failure means a buy intent was obtained; once it starts, the listener
						// is not called here, and the outcome comes later through
						// handleActivityResult.
						if (finalFailure == null) {
							try {
								act.startIntentSenderForResult(finalIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
								return;
							} catch (IntentSender.SendIntentException e) {
								listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
								return;
							}
						}
						listener.onIabPurchaseFinished(finalFailure, null);
					}
				});
			}
		});
	}
	
	/**
	 * Finishes the purchase flow started with requestCode; other results are left to their owners.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the caller the result belongs to someone else or no purchase is
		// pending.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second result with the same request code returns
		// false and the listener hears at most once per launch.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK; a missing Intent counts as -1002.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// Example: RESULT_OK with code 0 but no purchase data fails this test and, not being a
		// cancel, ends in the last branch as -1002.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			try {
				listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// A service error code is passed on, so 7 stays 7; a code of 0 becomes -1002, so a
			// failed purchase never reports success.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Purchase failed."), null);
		}
		return true;
	}
	
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final String packageName = mContext.getPackageName();
		background(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed in order and a failure doesn't stop the rest; results[i]
				// belongs to purchases[i].
				for (Purchase p : purchases) {
					try {
						int response = mService.consumePurchase(API_VERSION, packageName, p.getToken());
						results.add(new IabResult(response, "Consume " + p.getSku()));
					} catch (Exception e) {
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + p.getSku()));
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		});
	}
}
