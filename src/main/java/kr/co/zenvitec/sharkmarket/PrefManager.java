/*
 * Stores the server URL and the push token in one private SharedPreferences file named "urldata",
 * under two separate keys. Each setter writes with apply(), so the value is written to disk in the
 * background. The getters read the value back and return an empty string when nothing has been
 * stored.
 */
package kr.co.zenvitec.sharkmarket;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

	Context context;

	private static String URL_DATA = "urldata";
	private static String SAVED_URL = "saved_url";
	private static String PUSH_ID = "push_id";
	 
	public PrefManager(Context context) {
		this.context = context;
	}

	public void setServerUrlData(String savedUrl) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(URL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(SAVED_URL, savedUrl);

		editor.apply();
	}

	/**
	 * Returns "" rather than null when no URL was ever saved.
	 */
	public String getServerUrlData() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(URL_DATA, Context.MODE_PRIVATE);
		return sharedPreferences.getString(SAVED_URL, "");
	}

	public void setPushUUID(String uuid){
		SharedPreferences sharedPreferences = context.getSharedPreferences(URL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(PUSH_ID, uuid);

		editor.apply();
	}
	public String getPushUUID(){
		SharedPreferences sharedPreferences = context.getSharedPreferences(URL_DATA, Context.MODE_PRIVATE);
		return sharedPreferences.getString(PUSH_ID, "");
	}
}
