// Stand-in for the billing platform's goods, which is not rebuilt here: an item by its sku, told
// when Platform.purchase finds it paid.
package com.doodlemobile.gamecenter.billing;

public abstract class Goods {
	public final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess();
}
