package com.galmera.google.pay;

/**
 * One product as sent to the game: GHome serialises a list of these with Gson, so the field names
 * are the JSON keys.
 */
public class SkuDetail {
	private String productId;
	private String type;
	private String price;
	private long price_amount_micros;
	private String price_currency_code;
	private String title;
	private String description;

	public void setProductId(String productId) { this.productId = productId; }
	public void setType(String type) { this.type = type; }
	public void setPrice(String price) { this.price = price; }
	public void setPrice_amount_micros(long price_amount_micros) { this.price_amount_micros = price_amount_micros; }
	public void setPrice_currency_code(String price_currency_code) { this.price_currency_code = price_currency_code; }
	public void setTitle(String title) { this.title = title; }
	public void setDescription(String description) { this.description = description; }
}
