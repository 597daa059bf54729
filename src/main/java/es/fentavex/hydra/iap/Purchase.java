package es.fentavex.hydra.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the billing service describes it (INAPP_PURCHASE_DATA).
 */
public class Purchase {
	String mSku;
	String mToken;
	
	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}
	
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
}
