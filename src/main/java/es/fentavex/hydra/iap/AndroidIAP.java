/*
 * Bridges native code to an in-app billing helper. Setup, inventory and purchase results come back
 * through native callbacks. startSetup either queries the inventory synchronously, once setup has
 * succeeded, or runs the helper's async setup, which then chains to an async inventory query.
 * Purchases go through launchPurchaseFlow, whose result arrives through onActivityResult, then the
 * purchase listener, consumeAsync and the consume listener. Every callback reports to the
 * cppPointer stored by the most recent startSetup or startPurchase call.
 */
package es.fentavex.hydra.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum AndroidIAP {
	instance;
	
	Context mContext;
	
	/**
	 * Shared by all listeners. Each startSetup or startPurchase call overwrites it, so async
	 * callbacks report to whichever pointer was set last.
	 */
	private long cppPointer;
	IabHelper mIabHelper;
	IInAppBillingService mService;
	ServiceConnection[] mServiceConn;
	
	int mRequestCode;
	String[] skus;
	String mPurchasingItemType;
	
	// True once the billing setup has finished successfully.
	boolean mSetupDone = false;
	
	public void init(Context c) {
		mContext = c;
		mIabHelper = new IabHelper(c);
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Stores a copy of the SKU list so the async setup listener can read it later. In the
	 * synchronous branch, owned purchases are not consumed; only the async inventory path consumes
	 * them.
	 */
	public void startSetup(String serverURL, String[] id, long cpp) {
		cppPointer = cpp;
		skus = id.clone(); // IDs of the items
		
		if (mSetupDone) {
			// Setup already done: query the inventory synchronously
			List<String> moreSkus = new ArrayList<String>();
			
			for (int i = 0; i < skus.length; ++i) {
				moreSkus.add(skus[i]);
			}
		
			try {
				
				// synchronous version
				Inventory inv = mIabHelper.queryInventory(true, moreSkus);
				
				// A null inventory is reported as a setup failure, but mSetupDone stays true here,
				// unlike in the exception path.
				if (inv == null) {
					onStartSetupFail(cppPointer);
				} else {

					// This local list hides the skus field for the rest of this block.
					List<SkuDetails> skus = inv.getAllSkuDetails();
					Iterator<SkuDetails> it = skus.iterator();
					while (it.hasNext()) {
						SkuDetails d = it.next();
						onUpdateID(d.getSku(), d.getTitle(), d.getPrice(), d.getVPrice(), cppPointer);
						
					}
					
					onGetItemsSuccess(cppPointer);
				}
			} catch (IabException ibException) {
				// something went wrong at this point. let's reset the
				// boolean to "false" so the setup is done again next time
				mSetupDone = false;
				onStartSetupFail(cppPointer);
			}
			
		} else {
			
			// launches first time setup, then
			// it will send the request to query the inventory
			mIabHelper.startSetup(serverURL, mSetupFinished);
		}
	}
	public void startPurchase(String sku, long cpp) {
		cppPointer = cpp;
		
		// The stored Context must be an Activity here. Request code 123 is what
		// handleActivityResult receives later through onActivityResult.
		mIabHelper.launchPurchaseFlow((Activity) mContext, sku, 123, mPurchaseFinishedListener);
	}
	
	
	/**
	 * Runs after the helper's first-time setup. Only on success does it set mSetupDone, so a
	 * failed setup is retried on the next startSetup call.
	 */
	IabHelper.OnIabSetupFinishedListener mSetupFinished = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			List<String> moreSkus = new ArrayList<String>();
			
			for (int i = 0; i < skus.length; ++i) {
				moreSkus.add(skus[i]);
			}
			
			if (!result.isSuccess()) {
				onStartSetupFail(cppPointer);
			}
			else {
				mSetupDone = true;
				mIabHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
			}
		}
	};
	
	
	// asynchronous mode
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(	IabResult result,
												Inventory inventory) {
			
			if (result.isFailure() || inventory == null) {
				onGetItemsFail(cppPointer);
			} else {
				
				List<SkuDetails> skus = inventory.getAllSkuDetails();
				Iterator<SkuDetails> it = skus.iterator();
				while (it.hasNext()) {
					SkuDetails d = it.next();
					onUpdateID(	d.getSku(),
								d.getTitle(),
								d.getPrice(),
								d.getVPrice(),
								cppPointer);
				}
				
				// Owned purchases are consumed before reporting. onGetItemsSuccess is then not
				// sent from here; the consume listener reports instead.
				if (inventory.getAllPurchases().isEmpty() == false) {
					// consume the purchases that are still owned
					
					Log.i("IAP", "lets consume");
					
					mIabHelper.consumeAsync(inventory.getAllPurchases(), mConsumeMultiFinishedListener);
				} else {
					onGetItemsSuccess(cppPointer);
					Log.i("IAP", "lets not consume");
				}
			}
			
		}
	};
	
	/**
	 * The single purchase is wrapped in a list so it can share the multi-consume listener with the
	 * inventory path.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			List<Purchase> purchases = new ArrayList<Purchase>();
			purchases.add(purchase);
			if (result.isFailure()) {
				onPurchaseItemsFail(cppPointer);
				
			} else {
				// consume the purchased item
				mIabHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
			}
		}
	};
	
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			
			// Iterates results and purchases in parallel, relying on matching order. The array
			// keeps its full length, so with purchases a, b, c where b fails, native code receives
			// [a, c, null].
			String[] skus = new String[purchases.size()];
			int j = 0;
			Iterator<IabResult> itr = results.iterator();
			Iterator<Purchase> itp = purchases.iterator();
			
			// check if items have been consumed, if not then we
			// don't add them to the array.
			
			while (itr.hasNext()) {
				IabResult result = itr.next();
				Purchase purchase = itp.next();
				
				if (result.isSuccess()) {
					skus[j] = purchase.getSku();
					++j;
				}
				
			}
			// Failure is reported only when no item at all was consumed; one success out of
			// several counts as success.
			if (j == 0) {
				onConsumeMultiItemsFail(cppPointer);
			} else {
				onConsumeMultiItemsSuccess(skus, cppPointer);
			}
		}
	};
	
	private native void onStartSetupFail				(	long cppPointer);
	private native void onUpdateID						(	String ID,
															String name,
															String price,
															int	   multiplier,
															long cppPointer);
	private native void onGetItemsSuccess				(	long cppPointer);
	private native void onGetItemsFail					(	long cppPointer);
	private native void onInitConsumeMultiItemsSuccess	(	List<String> purchases,
															long cppPointer);
	private native void onPurchaseItemsFail				(	long cppPointer);
	private native void onConsumeMultiItemsSuccess		(	String[] purchases,
															long cppPointer);
	private native void onConsumeMultiItemsFail			(	long cppPointer);
	
}
