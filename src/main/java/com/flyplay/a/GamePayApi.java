/*
 * Declares the callbacks through which payment results, the item list and single items reach game
 * code. PayCallbackEx widens PayCallback, so one object can hear a payment start, receive its
 * transaction id and then get its final result.
 */
package com.flyplay.a;

import java.util.List;

/**
 * The callback types that game code hands to {@link app.pay.PayManager}. Each result arrives on the main looper.
 */
public interface GamePayApi {

	/** Receives the final result of a payment request. */
	interface PayCallback {
		void onResult(int resultCode, String message);
	}

	/** A {@link PayCallback} that also hears when the payment begins and its transaction id. */
	interface PayCallbackEx extends PayCallback {
		void onPaymentBegan();

		void onPaymentTRX(String trx);
	}

	/** Receives the list of purchasable items; an empty list when none could be had. */
	interface ListPayItemsCallback {
		void onResult(List<GamePayItem> items);
	}

	/** Receives one item's details, or null when none could be had. */
	interface GetPayItemCallback {
		void onResult(GamePayItem item);
	}
}
