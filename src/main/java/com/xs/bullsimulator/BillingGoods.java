/*
 * A purchasable item for the billing library; a successful purchase may switch on ads-free mode,
 * then notifies Unity's Platform object and logs a Flurry event with the SKU.
 */
package com.xs.bullsimulator;

import com.doodlemobile.gamecenter.billing.Goods;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

public class BillingGoods extends Goods {
	int id;
	DoodleActivity activity;
	public BillingGoods(String sku) {
		super(sku);
	}

	public BillingGoods(int id, String sku, int increment, DoodleActivity activity) {
		super(sku);
		this.id = id;
		this.activity = activity;
	}
	
	@Override
	public final void onPurchaseSuccess() {
		// The sku-only constructor leaves id 0 and activity null, so this check also keeps such
		// goods from touching activity.
		if(id != 0 && id != 6) {
			activity.doodlePref.SetAdsFree(true);
		}
		
		UnityPlayer.UnitySendMessage("Platform","OnPurchaseSuccess",sku);
		
		FlurryAgent.onEvent("In-App Billing Event.: " + sku);
	}
	
}
