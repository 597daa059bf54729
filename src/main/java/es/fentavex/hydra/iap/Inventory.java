package es.fentavex.hydra.iap;

import java.util.ArrayList;
import java.util.List;

/**
 * The item details and owned purchases read by one inventory query.
 */
public class Inventory {
	List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
	List<Purchase> mPurchases = new ArrayList<Purchase>();
	
	public List<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>(mSkuDetails);
	}
	
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
