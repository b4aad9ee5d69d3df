// Stand-in for the Google Play in-app billing helper (a billing service): an owned item, read from its purchase JSON.
package th.garvilio.petplus.payment.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps purchase JSON, reading only productId and developerPayload, unlike Google's sample, which
 * also reads token and state.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.sku = json.getString("productId");
		this.developerPayload = json.optString("developerPayload");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
