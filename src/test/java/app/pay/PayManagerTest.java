/*
 * Drives PayManager's catalogue, single-item and payment calls against the stub SDK under
 * Robolectric, then runs the main looper so queued callbacks fire, and checks what a Recorder
 * heard. Strings from NativeBridge are checked as "#" plus their id, because the stub returns that
 * token rather than text. The not-ready cases flip the shared SdkInitializer singleton, and the
 * @After hook restores it so later tests see a ready SDK. Time is moved only by idling the
 * looper's clock, which is how the schedule of readiness checks is measured.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.flyplay.a.GamePayApi;
import com.flyplay.a.GamePayItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kulvgt.fjstk.lnkdvarwlbucf.init.SdkInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	/** Records every callback it hears, in order. */
	static class Recorder implements GamePayApi.PayCallbackEx, GamePayApi.ListPayItemsCallback,
			GamePayApi.GetPayItemCallback {
		/**
		 * Each callback appends one entry, so the list's order and size show exactly which
		 * callbacks ran and how often; a payment result appears as its code, a space and its
		 * message.
		 */
		final List<String> events = new ArrayList<String>();
		List<GamePayItem> items;
		GamePayItem item;

		public void onResult(int resultCode, String message) {
			events.add(resultCode + " " + message);
		}

		public void onPaymentBegan() {
			events.add("began");
		}

		public void onPaymentTRX(String trx) {
			events.add("trx " + trx);
		}

		public void onResult(List<GamePayItem> items) {
			events.add("list");
			this.items = items;
		}

		public void onResult(GamePayItem item) {
			events.add("item");
			this.item = item;
		}
	}

	private final PayManager payManager = PayManager.getInstance();

	@After
	public void sdkReadyAgain() {
		SdkInitializer.getInstance().setReady(true);
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every message that falls due;
		// idle(0) runs only what is already queued, which is how callbacks posted without delay
		// get delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void listsTheCatalogueItemsWithTheirFieldsAsText() {
		Recorder recorder = new Recorder();
		payManager.fetchPayItems(recorder);
		idle(0);

		assertEquals(3, recorder.items.size());
		GamePayItem first = recorder.items.get(0);
		assertEquals("coins_100", first.get("id"));
		assertEquals("100 Coins", first.get("name"));
		assertEquals("99", first.get("price"));
		assertEquals("no_ads", recorder.items.get(2).get("id"));
	}

	@Test
	public void fetchesOneItemBySkuAndNullForAnUnknownOne() {
		Recorder known = new Recorder();
		Recorder unknown = new Recorder();
		payManager.fetchPayItem("coins_500", known);
		payManager.fetchPayItem("gems_1", unknown);
		idle(0);

		assertEquals("500 Coins", known.item.get("name"));
		assertEquals("399", known.item.get("price"));
		// An unknown sku still calls back exactly once, with null, rather than never calling back.
		assertEquals("[item]", unknown.events.toString());
		assertNull(unknown.item);
	}

	/**
	 * PayManager is one instance for the run and its throttle reads the real clock, so the one payment that passes
	 * and the refused one that follows it share this test.
	 */
	@Test
	public void paysForTheGivenItemThenRefusesARequestWithinTenSeconds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder paid = new Recorder();
		// The extra JSON puts gems_1 under the same key the stub reads the item id from, yet the
		// result below names coins_100, so the sku passed to startPay wins over that key.
		payManager.startPay(activity, "coins_100", "{\"#27\": \"gems_1\", \"note\": 1}", paid);
		idle(0);

		assertEquals(3, paid.events.size());
		assertEquals("began", paid.events.get(0));
		// The stub makes the transaction id a random UUID, so only its shape is checked.
		assertTrue(paid.events.get(1).matches("trx \\S+"));
		assertEquals("1 not paid: coins_100", paid.events.get(2));
		assertEquals("#22", ShadowToast.getTextOfLatestToast());

		// The count taken here lets the refusal below prove that it showed no toast of its own.
		int toasts = ShadowToast.shownToastCount();
		Recorder refused = new Recorder();
		payManager.startPay(activity, "coins_500", null, refused);
		idle(0);

		// This request comes well within ten seconds of the first, so it gets a single refusal
		// result with no began or trx events.
		assertEquals("[-1001 #26]", refused.events.toString());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void notReadySdkRefusesAPaymentAtOnce() {
		SdkInitializer.getInstance().setReady(false);
		Recorder recorder = new Recorder();
		payManager.pay(Robolectric.buildActivity(Activity.class).setup().get(), "coins_100", recorder);
		idle(0);

		assertEquals("[-2001 #21]", recorder.events.toString());
	}

	@Test
	public void notReadySdkGivesUpAfterThirtyChecksTwoSecondsApart() {
		SdkInitializer.getInstance().setReady(false);
		Recorder list = new Recorder();
		Recorder item = new Recorder();
		payManager.fetchPayItems(list);
		payManager.fetchPayItem("coins_100", item);
		// Checks run at 0, 2000, and so on up to 58000 ms, which is thirty in all; idling 57999 ms
		// stops one millisecond short of the last, so nothing has been delivered yet.
		idle(29 * 2000 - 1);
		assertTrue(list.events.isEmpty() && item.events.isEmpty());

		idle(1);
		// Once the last check fails, the list callback gets an empty list rather than null, and
		// the item callback fires once with null.
		assertTrue(list.items.isEmpty());
		assertEquals("[item]", item.events.toString());
		assertNull(item.item);
	}

	@Test
	public void sdkTurningReadyDuringTheChecksStillDeliversTheList() {
		SdkInitializer.getInstance().setReady(false);
		Recorder recorder = new Recorder();
		payManager.fetchPayItems(recorder);
		// The checks at 0 through 10000 ms have all found the SDK not ready, so nothing has
		// arrived.
		idle(10000);
		assertTrue(recorder.events.isEmpty());

		SdkInitializer.getInstance().setReady(true);
		// The next check, at 12000 ms, finds the SDK ready and delivers the full catalogue.
		idle(2000);
		assertNotNull(recorder.items);
		assertEquals(3, recorder.items.size());
	}
}
