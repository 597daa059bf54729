package es.fentavex.hydra.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the billing service lists them (one JSON object of DETAILS_LIST).
 */
public class SkuDetails {
	String mSku;
	String mTitle;
	String mPrice;
	long mPriceMicros;
	
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mPriceMicros = o.optLong("price_amount_micros");
	}
	
	public String getSku() { return mSku; }
	public String getTitle() { return mTitle; }
	public String getPrice() { return mPrice; }
	
	/**
	 * The price in hundredths of its currency: 4.99 gives 499.
	 */
	public int getVPrice() { return (int) (mPriceMicros / 10000); }
}
