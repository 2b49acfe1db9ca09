/*
 * Wraps a billing product as a JSON object, built either by parsing a saved JSON string or from a
 * Play Billing ProductDetails, and keeps the matching string in originalJson. Both construction
 * paths feed the same getters, each of which reads one named key from that object.
 */
package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class UJBillingProduct {

	private String originalJson = "";
	private JSONObject productJsonObj = new JSONObject();

	/**
	 * A malformed string rethrows the JSONException out of the constructor through sneakyThrow,
	 * even though the signature declares none.
	 */
	public UJBillingProduct(String originalJson) {
		try {
			this.productJsonObj = new JSONObject(originalJson);
			this.originalJson = originalJson;
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public UJBillingProduct(ProductDetails productDetails) {
		this.productJsonObj = new JSONObject();

		try {
			productJsonObj.put("type", productDetails.getProductType());
			productJsonObj.put("productId", productDetails.getProductId());
			productJsonObj.put("title", productDetails.getTitle());
			productJsonObj.put("description", productDetails.getDescription());

			// Price keys are written only for one-time products; without them getPrice,
			// getFormattedPrice and getCurrencyCode return an empty string through optString.
			if (productDetails.getOneTimePurchaseOfferDetails() != null) {
				// Micros become whole units as a float, e.g. 1990000 micros gives 1.99 and is
				// stored as the string "1.99".
				productJsonObj.put("price_amount", String.valueOf((float) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (1000 * 1000)));
				productJsonObj.put("format_price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
				productJsonObj.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
			}

			// The string is taken after all puts so that originalJson matches the object.
			originalJson = productJsonObj.toString();
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public JSONObject getProductJsonObj() {
		return productJsonObj;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getDescription() {
		return this.productJsonObj.optString("description");
	}

	public String getProductId() {
		return this.productJsonObj.optString("productId");
	}

	public String getPrice() {
		return this.productJsonObj.optString("price_amount");
	}

	public String getFormattedPrice() {
		return this.productJsonObj.optString("format_price");
	}

	public String getCurrencyCode() {
		return this.productJsonObj.optString("price_currency_code");
	}

	public String getTitle() {
		return this.productJsonObj.optString("title");
	}

	@Override
	public String toString() {
		return "UJBillingProduct => " + getOriginalJson();
	}

	// Rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
