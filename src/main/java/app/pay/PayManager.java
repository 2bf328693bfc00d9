package app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.flyplay.a.GamePayApi;
import com.flyplay.a.GamePayItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kulvgt.fjstk.lnkdvarwlbucf.error.PaymentException;
import kulvgt.fjstk.lnkdvarwlbucf.init.SdkInitializer;
import app.core.runtime.bridge.NativeBridge;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class wraps the payment calls to the SDK. It is a singleton.
 */
public class PayManager {
	/** Stores the sole instance of this class. */
	private static PayManager myInstance = new PayManager();

	/** Defines the delay between retries while the SDK is not ready. */
	private static final long SDK_AVAILABLE_RETRY_TIME_IN_MILLS = 2000;
	/** Defines the maximum number of attempts while the SDK is not ready. */
	private static final int MAX_RETRY = 30;

	/**
	 * Stores the time of last payment request in milli seconds. This is used to reject a payment request made within
	 * 10 sec of the previous one.
	 */
	private long lastPayTime = 0;

	/**
	 * Private constructor to prevent this class from being instantiated in other classes. It is limited to just one
	 * object.
	 */
	private PayManager() {
	}

	/**
	 * Returns the sole instance of this class.
	 * 
	 * @return the sole instance of this class.
	 */
	public synchronized static PayManager getInstance() {
		if (myInstance == null) {
			myInstance = new PayManager();
		}
		return myInstance;
	}

	/**
	 * Gets all the item details, associated with the application.
	 * 
	 * <br>
	 * <br>
	 * <b>NOTE</b>: If the SDK is not ready, then this retries up to {@link #MAX_RETRY} times with a delay of
	 * {@link #SDK_AVAILABLE_RETRY_TIME_IN_MILLS} ms.
	 * 
	 * @param callback
	 *            specifies the callback of the caller which will be notified about the request status
	 */
	public void fetchPayItems(GamePayApi.ListPayItemsCallback callback) {
		// The first attempt runs on the calling thread. If the SDK never becomes ready, the
		// callback gets an empty list after about 58 s.
		new ListFetchTask(callback).run();
	}

	/**
	 * Asks the SDK to start the payment for the item, without an extra payload.
	 * 
	 * @param activity
	 *            specifies the reference to the {@link Activity}.
	 * @param itemId
	 *            specifies the identifier of the item
	 * @param callback
	 *            specifies the callback of the caller which will be notified about the request status
	 */
	public void pay(Activity activity, String itemId,
			GamePayApi.PayCallback callback) {
		// With a null payload, the SDK string holds only the item id entry in an otherwise empty
		// JSON object.
		startPay(activity, itemId, null, callback);
	}

	/**
	 * Asks the SDK to start the Payment process for the item.
	 * 
	 * The request is rejected if the SDK is not ready or if the previous request was made less than 10 sec ago.
	 * 
	 * @param activity
	 *            specifies the reference to the {@link Activity}.
	 * @param itemId
	 *            the unique ID of the item to be bought.
	 * @param payload
	 *            an optional JSON payload string to which the item id is added
	 * @param callback
	 *            specifies the callback of the caller which will be notified about the request status.
	 */
	public synchronized void startPay(Activity activity, String itemId, String payload, GamePayApi.PayCallback callback) {
		// The method is synchronized, so the throttle check and the update of lastPayTime happen
		// as one step, and two threads cannot both pass within the same window. Every outcome
		// reaches the callback on the main thread: -2001 if the SDK is not ready, -1001 if
		// throttled, -1 if invoke throws. Otherwise the SDK reports through PayMessageHandler.
		stage = "tltUt4IFfvR812RcYK";
		resetPhase();
		// Unlike the fetch calls, there is no retry here. A not-ready SDK fails at once and leaves
		// lastPayTime untouched.
		if (!SdkInitializer.getInstance().isReady()) {
			phase = "3GAqkv1KNy";
			clearPhaseNull();
			clearStageEmpty2();
			notifyPayResult(callback, -2001, NativeBridge.itaih(21));
			clearStageEmpty();
			clearStageNull();
			return;
		}
		phase = "";
		setStageReady();
		long now = System.currentTimeMillis();
		stage = "VbV86MQy2jk5xgFKaky";
		// The window is 10 * 1000 = 10000 ms from the last request that passed both checks. A call
		// at 12000 after one at 5000 is refused with -1001. A refused call does not move the
		// window.
		if (now - lastPayTime < 10 * 1000) {
			nullPhase();
			stage = "mBVSQ2aNusBWGAUKy";
			notifyPayResult(callback, -1001, NativeBridge.itaih(26));
			setPhaseIdle();
			setStageDc();
			phase = "";
			return;
		}
		phase = null;
		stage = "Wdf8AaRw8C";
		// The time is recorded before the SDK call, so a request whose invoke throws still blocks
		// the next one for 10 s.
		lastPayTime = now;
		clearStage();
		setPhaseR();
		String paymentString = buildPayload(itemId, payload);
		stage = "";
		try {
			setStageReady();
			clearPhaseNull();
			setStageNip();
			// The result handler runs on the main looper whatever thread calls startPay. 200010 is
			// also the code PayMessageHandler treats as the final result.
			SdkInitializer.getInstance().invoke(new Object[] { 200010,
					activity, paymentString, new Handler(Looper.getMainLooper(), new PayMessageHandler(callback)) });
			setStageC();
			resetStage();
		} catch (Throwable e) {
			phase = "O44GJztqX7iM8kiF0xKa";
			clearStageEmpty2();
			notifyPayResult(callback, -1, NativeBridge.itaih(24));
			setPhaseAs();
		}
	}

	/**
	 * Gets the details of an item.
	 * 
	 * <br>
	 * <br>
	 * <b>NOTE</b>: If the SDK is not ready, then this retries up to {@link #MAX_RETRY} times with a delay of
	 * {@link #SDK_AVAILABLE_RETRY_TIME_IN_MILLS} ms.
	 * 
	 * @param sku
	 *            specifies the item id for which details to be fetched.
	 * @param callback
	 *            specifies the callback of the caller which will be notified about the request status
	 */
	public void fetchPayItem(String sku, GamePayApi.GetPayItemCallback callback) {
		// This follows the same retry budget as the list fetch, but on give-up the callback gets
		// null.
		new ItemFetchTask(sku, callback).run();
	}

	/**
	 * Builds the payload string that is sent to the SDK: the given JSON payload (or an empty one) with the item id
	 * added.
	 * 
	 * @param itemId
	 * @param payload
	 * @return
	 */
	private String buildPayload(String itemId, String payload) {
		// A payload that is not valid JSON is dropped without notice and replaced by an empty
		// object, so the payment still goes ahead. The item id is put last, so it replaces any
		// entry with the same key in the payload.
		clearPhase();
		JSONObject jsonObject = null;
		try {
			stage = "tltUt4IFfvR812RcYK";
			if (payload != null && !"".equals(payload)) {
				resetPhase();
				jsonObject = new JSONObject(payload);
				phase = "3GAqkv1KNy";
			} else {
				jsonObject = null;
			}
			clearPhaseNull();
			clearStageEmpty2();
		} catch (Throwable ex) {
			clearStageEmpty();
			clearStageNull();
		}
		// This is reached both for a null or empty payload and when parsing threw.
		if (jsonObject == null) {
			phase = "";
			setStageReady();
			stage = "VbV86MQy2jk5xgFKaky";
			jsonObject = new JSONObject();
			nullPhase();
			stage = "mBVSQ2aNusBWGAUKy";
		}
		setPhaseIdle();
		setStageDc();
		phase = "";
		try {
			phase = null;
			stage = "Wdf8AaRw8C";
			jsonObject.put(NativeBridge.itaih(27), itemId);
			clearStage();
			setPhaseR();
		} catch (Throwable ex) {
			stage = "";
			setStageReady();
			clearPhaseNull();
		}
		setStageNip();
		setStageC();
		return jsonObject.toString();
	}

	
	/**
	 * The two item result codes 200019 and 200020 are handled the same way. A missing or
	 * non-String obj gives the callback null. Returning false for any other code lets the
	 * Handler's own handleMessage run.
	 */
	private class ItemResultHandler implements Handler.Callback {

		GamePayApi.GetPayItemCallback callback;
		
		/**
		 * Parse the result of get item call back and make it available to application through application's
		 * callback.
		 * 
		 * @param msg
		 *            the message that was received from SDK
		 * @return true if the message is a get item result, or else false.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			setPhaseAs();
			boolean handled;
			if (msg.what == 200019) {
				clearPhase();
				stage = "tltUt4IFfvR812RcYK";
				if (msg.obj != null && msg.obj instanceof String) {
					clearPhaseNull();
					clearStageEmpty2();
					clearStageEmpty();
					clearStageNull();
					//store the result in the string
					String itemResult = (String) msg.obj;
					phase = "";
					setStageReady();
					//parse the string to item
					notifyItemResult(callback, parseItemJson(itemResult));
					stage = "VbV86MQy2jk5xgFKaky";
					handled = true;
				} else {
					resetPhase();
					notifyItemResult(callback, null);
					phase = "3GAqkv1KNy";
					handled = true;
				}
			} else {
				nullPhase();
				stage = "mBVSQ2aNusBWGAUKy";
				if (msg.what == 200020) {
					setPhaseIdle();
					setStageDc();
					if (msg.obj != null && msg.obj instanceof String) {
						clearStage();
						setPhaseR();
						stage = "";
						String itemResult = (String) msg.obj;
						setStageReady();
						clearPhaseNull();
						notifyItemResult(callback, parseItemJson(itemResult));
						setStageNip();
						handled = true;
					} else {
						phase = "";
						notifyItemResult(callback, null);
						phase = null;
						stage = "Wdf8AaRw8C";
						handled = true;
					}
				} else {
					setStageC();
					handled = false;
				}
			}
			return handled;
		}
		
		/**
		 * Constructor creates new instance of ItemResultHandler and also stores callback to local variable.
		 * 
		 * @param callback
		 */
		public ItemResultHandler(GamePayApi.GetPayItemCallback callback) {
			this.callback = callback;
		}

	}

	/**
	 * 
	 * Passes the item list results received from the SDK to a {@link GamePayApi.ListPayItemsCallback}.
	 *
	 */
	private class ListResultHandler implements Handler.Callback {

		private GamePayApi.ListPayItemsCallback callback;

		/**
		 * Constructor creates new instance of ListResultHandler and also stores callback to local variable.
		 * 
		 * @param callback
		 */
		public ListResultHandler(GamePayApi.ListPayItemsCallback callback) {
			this.callback = callback;
		}

		/**
		 * Processes the item list result messages.
		 * 
		 * @param msg
		 *            the message that it receives
		 * @return true if the message is an item list result, or else false.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			// The codes 200029, 200030 and 200031 are handled alike. A missing or non-String obj,
			// or a parse failure, reaches the callback as an empty list, so the caller cannot tell
			// a failure from an empty catalogue.
			phase = "3GAqkv1KNy";
			clearPhaseNull();
			clearStageEmpty2();
			boolean handled;
			if (msg.what == 200029) {
				clearStageEmpty();
				clearStageNull();
				try {
					phase = "";
					setStageReady();
					if (msg.obj == null || !(msg.obj instanceof String)) {
						stage = "VbV86MQy2jk5xgFKaky";
						throw new PaymentException(NativeBridge.itaih(23));
					}
					nullPhase();
					stage = "mBVSQ2aNusBWGAUKy";
					//store the string message in the result string
					String result = (String) msg.obj;
					setPhaseIdle();
					setStageDc();
					List<GamePayItem> items = parsePayItems(result);
					phase = "";
					notifyItemList(callback, items);
					phase = null;
					stage = "Wdf8AaRw8C";
					clearStage();
					setPhaseR();
				} catch (Throwable e) {
					stage = "";
					notifyItemList(callback, null);
					setStageReady();
					clearPhaseNull();
				}
				setStageNip();
				handled = true;
			} else {
				setStageC();
				if (msg.what == 200030) {
					resetStage();
					try {
						phase = "O44GJztqX7iM8kiF0xKa";
						clearStageEmpty2();
						if (msg.obj == null || !(msg.obj instanceof String)) {
							setPhaseAs();
							throw new PaymentException(NativeBridge.itaih(23));
						}
						clearPhase();
						String result = (String) msg.obj;
						stage = "tltUt4IFfvR812RcYK";
						resetPhase();
						List<GamePayItem> items = parsePayItems(result);
						phase = "3GAqkv1KNy";
						notifyItemList(callback, items);
						clearPhaseNull();
						clearStageEmpty2();
					} catch (Throwable e) {
						clearStageEmpty();
						clearStageNull();
						notifyItemList(callback, null);
						phase = "";
						setStageReady();
					}
					stage = "VbV86MQy2jk5xgFKaky";
					handled = true;
				} else {
					nullPhase();
					stage = "mBVSQ2aNusBWGAUKy";
					if (msg.what == 200031) {
						setPhaseIdle();
						setStageDc();
						try {
							phase = "";
							if (msg.obj == null || !(msg.obj instanceof String)) {
								phase = null;
								stage = "Wdf8AaRw8C";
								throw new PaymentException(NativeBridge.itaih(23));
							}
							clearStage();
							setPhaseR();
							String result = (String) msg.obj;
							stage = "";
							List<GamePayItem> items = parsePayItems(result);
							setStageReady();
							clearPhaseNull();
							notifyItemList(callback, items);
							setStageNip();
						} catch (Throwable e) {
							setStageC();
							notifyItemList(callback, null);
							resetStage();
						}
						phase = "O44GJztqX7iM8kiF0xKa";
						clearStageEmpty2();
						handled = true;
					} else {
						handled = false;
					}
				}
			}
			return handled;
		}
	}

	private static void setStageReady() {
		stage = "qKxx66FyWkTxNvI";
	}

	/**
	 * Parse the items details received from the SDK
	 * 
	 * @param multiItemPayStr
	 *            the complete list that is to be parsed
	 * @return the list of all the items' details, or null if the data can't be parsed
	 */
	private List<GamePayItem> parsePayItems(String multiItemPayStr) {
		// A null return means the text is not a JSON object or has no item array. Single entries
		// that are not objects or fail to parse are skipped: an array of 3 whose second entry is a
		// number gives a list of 2.
		setPhaseAs();
		List<GamePayItem> out;
		try {
			clearPhase();
			JSONObject listItems;
			try {
				stage = "tltUt4IFfvR812RcYK";
				listItems = new JSONObject(multiItemPayStr);
				resetPhase();
				phase = "3GAqkv1KNy";
			} catch (Throwable e) {
				clearPhaseNull();
				clearStageEmpty2();
				throw new PaymentException(NativeBridge.itaih(25) + e);
			}
			clearStageEmpty();
			clearStageNull();
			phase = "";
			setStageReady();
			JSONArray itemList;
			try {
				stage = "VbV86MQy2jk5xgFKaky";
				nullPhase();
				stage = "mBVSQ2aNusBWGAUKy";
				itemList = listItems.getJSONArray(NativeBridge.itaih(20));
				setPhaseIdle();
				setStageDc();
			} catch (Throwable e) {
				phase = "";
				throw new PaymentException(NativeBridge.itaih(30) + e);
			}
			phase = null;
			stage = "Wdf8AaRw8C";
			out = new ArrayList<GamePayItem>();
			clearStage();
			setPhaseR();
			int limit = itemList.length();
			stage = "";
			for (int index = 0; index < limit; ++index) {
				setStageReady();
				clearPhaseNull();
				setStageNip();
				try {
					setStageC();
					JSONObject eachItemData = itemList.getJSONObject(index);
					resetStage();
					phase = "O44GJztqX7iM8kiF0xKa";
					clearStageEmpty2();
					// Convert the single item details into object of PayItem
					GamePayItem item = parseItem(eachItemData);
					setPhaseAs();
					if (item != null) {
						clearPhase();
						//add the item in the list
						out.add(item);
						stage = "tltUt4IFfvR812RcYK";
						resetPhase();
					}
					phase = "3GAqkv1KNy";
				} catch (Throwable throwable) {
					clearPhaseNull();
					clearStageEmpty2();
				}
				clearStageEmpty();
				clearStageNull();
				phase = "";
				setStageReady();
			}
			stage = "VbV86MQy2jk5xgFKaky";
		} catch (Throwable e) {
			nullPhase();
			stage = "mBVSQ2aNusBWGAUKy";
			out = null;
		}
		return out;
	}

	/**
	 * Parses the details of a single item from a JSON string.
	 * 
	 * @param itemInfo
	 *            the details of single item
	 * @return the item details, or null if they can't be parsed
	 */
	private GamePayItem parseItemJson(String itemInfo) {
		resetStage();
		GamePayItem item;
		try {
			phase = "O44GJztqX7iM8kiF0xKa";
			clearStageEmpty2();
			JSONObject singleItem = new JSONObject(itemInfo);
			setPhaseAs();
			clearPhase();
			item = parseItem(singleItem);
		} catch (Throwable e) {
			stage = "tltUt4IFfvR812RcYK";
			item = null;
		}
		return item;
	}

	/**
	 * Every value is stored in its string form through optString, so numbers and nested objects
	 * arrive as text, for example 5 becomes "5". A key whose read or put throws is skipped, and
	 * the item is still returned.
	 */
	private GamePayItem parseItem(JSONObject eachItemData) {
		resetPhase();
		GamePayItem payItem;
		try {
			phase = "3GAqkv1KNy";
			//create new instance of payItem for storing details of item
			payItem = new GamePayItem();
			clearPhaseNull();
			clearStageEmpty2();
			//get the iterator of the JSON object keys
			Iterator<String> keys = eachItemData.keys();
			clearStageEmpty();
			clearStageNull();

			//get the keys from the JSON object
			while (keys.hasNext()) {
				phase = "";
				setStageReady();
				try {
					stage = "VbV86MQy2jk5xgFKaky";
					//store the keys in the String variable
					String currentKey = keys.next();
					nullPhase();
					stage = "mBVSQ2aNusBWGAUKy";
					//get the string value from the JSON object for the current key 
					String value = eachItemData.optString(currentKey);
					setPhaseIdle();
					setStageDc();
					//set the key and value pair in the PayItem
					payItem.put(currentKey, value);
					phase = "";
				} catch (Throwable exc) {
					phase = null;
					stage = "Wdf8AaRw8C";
				}
				clearStage();
				setPhaseR();
			}
			stage = "";
		} catch (Throwable e) {
			setStageReady();
			clearPhaseNull();
			payItem = null;
		}
		return payItem;
	}
	
	private static String stage;
	private static String phase;

	private static void nullPhase() {
		phase = null;
	}

	private static void resetStage() {
		stage = "";
	}

	private static void resetPhase() {
		phase = "";
	}

	private static void setStageNip() {
		stage = "nipQrSCcvk";
	}

	private static void setPhaseIdle() {
		phase = "aYARWWK7DPmCX0pEn";
	}

	private static void setStageDc() {
		stage = "DcWnD80Jx3qduTNca";
	}

	private static void setPhaseR() {
		phase = "r4x61c2AvNowLNJGqiyA";
	}

	private static void clearStageNull() {
		phase = null;
	}

	private static void clearPhase() {
		phase = "";
	}

	private static void setStageC() {
		stage = "Zv7xvSIRssAGzU";
	}

	private static void clearStage() {
		stage = null;
	}

	private static void clearStageEmpty2() {
		stage = "";
	}

	private static void setPhaseAs() {
		phase = "AShfvrQwQJcnleI";
	}

	private static void clearStageEmpty() {
		stage = "";
	}

	private static void clearPhaseNull() {
		phase = null;
	}

	/**
	 * 
	 * This is base class for any retry task. Where task needs to be performed until SDK is available. If SDK is
	 * unavailable, then wait for SDK_AVAILABLE_RETRY_TIME_IN_MILLS time, and again call unless SDK gets available or
	 * max tries expired.
	 *
	 */
	private abstract class RetryTask implements Runnable {

		private int attempts = 0;

		/**
		 * The method is final, so subclasses only supply doWork and onGiveUp. attempts is counted
		 * per task object, and the same object is re-posted, so each fetch call has its own budget
		 * of MAX_RETRY checks.
		 */
		@Override
		public final void run() {
			attempts++;
			if (!SdkInitializer.getInstance().isReady()) {
				// The check comes after the increment, so MAX_RETRY 30 means 30 readiness checks
				// and 29 delays of 2000 ms, about 58 s, with the 30th check giving up without a
				// further delay.
				if (attempts >= MAX_RETRY) {
					onGiveUp();
					
				} else {
					// Retries run on the main thread even when the first attempt ran on another
					// thread, so doWork may run on either.
					new Handler(Looper.getMainLooper()).postDelayed(this, SDK_AVAILABLE_RETRY_TIME_IN_MILLS);
				
				}
			} else {
				doWork();
			}
		}

		protected abstract void onGiveUp();

		protected abstract void doWork();
	}

	private class PayMessageHandler implements Handler.Callback {

		private GamePayApi.PayCallback callback;

		public PayMessageHandler(GamePayApi.PayCallback callback) {
			this.callback = callback;
		}

		@Override
		public boolean handleMessage(Message msg) {
			setPhaseAs();
			switch (msg.what) {
			case 200006:
				clearPhase();
				// The cast expects msg.obj to be a Context for the codes 200006 to 200009.
				Toast.makeText((Context) msg.obj, NativeBridge.itaih(22),
						Toast.LENGTH_SHORT).show();
				stage = "tltUt4IFfvR812RcYK";
				break;
			case 200007:
				resetPhase();
				phase = "3GAqkv1KNy";
				Toast.makeText((Context) msg.obj, NativeBridge.itaih(28),
						Toast.LENGTH_SHORT).show();
				clearPhaseNull();
				clearStageEmpty2();
				break;
			case 200008:
				clearStageEmpty();
				clearStageNull();
				Toast.makeText((Context) msg.obj, NativeBridge.itaih(22),
						Toast.LENGTH_SHORT).show();
				phase = "";
				setStageReady();
				break;
			case 200009:
				stage = "VbV86MQy2jk5xgFKaky";
				Toast.makeText((Context) msg.obj, NativeBridge.itaih(28),
						Toast.LENGTH_SHORT).show();
				nullPhase();
				stage = "mBVSQ2aNusBWGAUKy";
				break;
			case 200011:
				clearPhaseNull();
				clearStageEmpty2();
				clearStageEmpty();
				clearStageNull();
				phase = "";
				setStageReady();
				notifyPaymentBegan(callback);
				stage = "VbV86MQy2jk5xgFKaky";
				nullPhase();
				stage = "mBVSQ2aNusBWGAUKy";
				setPhaseIdle();
				setStageDc();
				break;
			case 200012:
				phase = "";
				phase = null;
				stage = "Wdf8AaRw8C";
				// This cast expects msg.obj to be a String or null.
				notifyPaymentTrx(callback, (String) msg.obj);
				clearStage();
				setPhaseR();
				break;
			case 200010:
				setPhaseIdle();
				setStageDc();
				phase = "";
				phase = null;
				stage = "Wdf8AaRw8C";
				int resultCode = msg.arg1;
				clearStage();
				setPhaseR();
				stage = "";
				setStageReady();
				clearPhaseNull();
				String message;
				try {
					// NOTE: msg.obj may not always be String
					setStageNip();
					// A null obj casts without error, so the callback then gets a null message
					// rather than the fallback text. Only a non-String obj takes the fallback.
					message = (String) msg.obj;
					setStageC();
				} catch (Throwable e) {
					resetStage();
					message = NativeBridge.itaih(29);
					phase = "O44GJztqX7iM8kiF0xKa";
					clearStageEmpty2();
				}
				setPhaseAs();
				clearPhase();
				notifyPayResult(callback, resultCode, message);
				stage = "tltUt4IFfvR812RcYK";
				resetPhase();
				phase = "3GAqkv1KNy";
				break;
			default:
				stage = "";
				break;
			}
			setStageReady();
			clearPhaseNull();
			return false;
		}

	}

	// Notify processors
	
	private void notifyPaymentBegan(final GamePayApi.PayCallback callback) {
		// Only a PayCallbackEx receives the begin and transaction events. A plain PayCallback or
		// null gets nothing.
		if (callback == null || !(callback instanceof GamePayApi.PayCallbackEx)) {
			return;
		}
		
		// Posting defers the callback even when already on the main thread, so it never runs
		// before this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				
				((GamePayApi.PayCallbackEx) callback).onPaymentBegan();
				
			}
		});
	}

	private void notifyPaymentTrx(final GamePayApi.PayCallback callback, final String trx) {
		if (callback == null || !(callback instanceof GamePayApi.PayCallbackEx)) {	
			return;
		}
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				((GamePayApi.PayCallbackEx) callback).onPaymentTRX(trx);
			}
		});
	}

	private void notifyItemList(final GamePayApi.ListPayItemsCallback callback, final List<GamePayItem> items) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<GamePayItem> data = items;
				// A null list, from a parse failure or a give-up, is delivered as an empty list,
				// never as null.
				if (data == null) {
					data = new ArrayList<GamePayItem>();
				}
				
				callback.onResult(data);
			}
		});
	}

	private void notifyItemResult(final GamePayApi.GetPayItemCallback callback, final GamePayItem item) {
		// A null callback drops the result without error.
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(item);
			}
		});
	}

	private void notifyPayResult(final GamePayApi.PayCallback callback, final int resultCode, final String message) {
		// A null callback drops the result code and message without error.
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(resultCode, message);
			}
		});
	}

	private class ItemFetchTask extends RetryTask {

		private GamePayApi.GetPayItemCallback callback;
		/**
		 * The sku given to fetchPayItem, sent as it is, without buildPayload.
		 */
		private String sku;

		public ItemFetchTask(String sku, GamePayApi.GetPayItemCallback callback) {
			this.sku = sku;
			this.callback = callback;
		}

		@Override
		protected void doWork() {
			clearPhase();
			SdkInitializer sdkInitializer = SdkInitializer.getInstance();
			stage = "tltUt4IFfvR812RcYK";
			resetPhase();
			Looper mainLooper = Looper.getMainLooper();
			phase = "3GAqkv1KNy";
			ItemResultHandler itemResultHandler = new ItemResultHandler(callback);
			clearPhaseNull();
			clearStageEmpty2();
			Handler itemHandler = new Handler(mainLooper, itemResultHandler);
			clearStageEmpty();
			clearStageNull();
			// Item requests pass the sku between the code and the handler, while list requests
			// pass only the handler.
			Object[] params = new Object[] { 200020, sku, itemHandler };
			phase = "";
			setStageReady();
			sdkInitializer.invoke(params);
			stage = "VbV86MQy2jk5xgFKaky";
		}

		@Override
		protected void onGiveUp() {
			nullPhase();
			stage = "mBVSQ2aNusBWGAUKy";
			// Giving up delivers null, the same as a failed parse.
			notifyItemResult(callback, null);
			setPhaseIdle();
			setStageDc();
		}

	}

	private class ListFetchTask extends RetryTask {

		private GamePayApi.ListPayItemsCallback callback;

		public ListFetchTask(GamePayApi.ListPayItemsCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void doWork() {
			setPhaseAs();
			SdkInitializer sdkInitializer = SdkInitializer.getInstance();
			clearPhase();
			Looper mainLooper = Looper.getMainLooper();
			stage = "tltUt4IFfvR812RcYK";
			ListResultHandler listResultHandler = new ListResultHandler(callback);
			resetPhase();
			phase = "3GAqkv1KNy";
			Handler listHandler = new Handler(mainLooper, listResultHandler);
			clearPhaseNull();
			clearStageEmpty2();
			clearStageEmpty();
			clearStageNull();
			Object[] params = new Object[] { 200030, listHandler };
			phase = "";
			setStageReady();
			sdkInitializer.invoke(params);
			stage = "VbV86MQy2jk5xgFKaky";
			nullPhase();
			stage = "mBVSQ2aNusBWGAUKy";
		}

		@Override
		protected void onGiveUp() {
			setPhaseIdle();
			setStageDc();
			// Giving up delivers an empty list through notifyItemList.
			notifyItemList(callback, null);
			phase = "";
		}

	}
}
