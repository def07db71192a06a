/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): the device id, a random UUID kept in the app's preferences. */
package cn.wildfirechat.client;

import android.content.Context;
import android.content.SharedPreferences;

public class UUID {
	public static String getDeviceUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("wildfirechat_device", Context.MODE_PRIVATE);
		String id = sp.getString("uuid", null);
		if (id == null) {
			id = java.util.UUID.randomUUID().toString();
			sp.edit().putString("uuid", id).apply();
		}
		return id;
	}
}
