/*
 * Stand-in for the payment SDK, a billing service that is not part of this library. It answers from its catalogue,
 * pay-items.json on the class path, and always answers unpaid: nothing in it makes a payment pass.
 */
package kulvgt.fjstk.lnkdvarwlbucf.init;

import android.os.Handler;
import android.os.Message;

import app.core.runtime.bridge.NativeBridge;

import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitializer {
	private static final SdkInitializer instance = new SdkInitializer();

	private volatile boolean ready = true;
	private JSONArray catalogue;

	public static SdkInitializer getInstance() {
		return instance;
	}

	public boolean isReady() {
		return ready;
	}

	/** Only tests call this, to play an SDK that is not ready yet. */
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Answers a request: params[0] is the request code, the last entry the Handler that gets the answers.
	 */
	public void invoke(Object[] params) {
		int code = (Integer) params[0];
		try {
			switch (code) {
			case 200030:
				send((Handler) params[1], code, 0,
						new JSONObject().put(NativeBridge.itaih(20), catalogue()).toString());
				break;
			case 200020:
				JSONObject item = find((String) params[1]);
				send((Handler) params[2], code, 0, item == null ? null : item.toString());
				break;
			case 200010:
				pay(params[1], (String) params[2], (Handler) params[3]);
				break;
			default:
				throw new IllegalArgumentException("unknown request " + code);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void pay(Object activity, String paymentString, Handler handler) throws JSONException {
		String itemId = new JSONObject(paymentString).optString(NativeBridge.itaih(27));
		if (find(itemId) == null) {
			send(handler, 200007, 0, activity);
			send(handler, 200010, 2, "unknown item " + itemId);
			return;
		}
		send(handler, 200006, 0, activity);
		send(handler, 200011, 0, null);
		send(handler, 200012, 0, UUID.randomUUID().toString());
		send(handler, 200010, 1, "not paid: " + itemId);
	}

	private JSONObject find(String id) throws JSONException {
		JSONArray items = catalogue();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private synchronized JSONArray catalogue() throws JSONException {
		if (catalogue == null) {
			Scanner scanner = new Scanner(SdkInitializer.class.getResourceAsStream("/pay-items.json"), "UTF-8");
			catalogue = new JSONArray(scanner.useDelimiter("\\A").next());
			scanner.close();
		}
		return catalogue;
	}

	private static void send(Handler handler, int what, int arg1, Object obj) {
		Message.obtain(handler, what, arg1, 0, obj).sendToTarget();
	}
}
