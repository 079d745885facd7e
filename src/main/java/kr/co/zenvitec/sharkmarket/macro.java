/*
 * Global static settings: server base hosts, full endpoint URLs built from them, and the shared
 * log tag.
 */
package kr.co.zenvitec.sharkmarket;

public class macro {
	public static boolean isRealMode = true;

	/**
	 * isRealMode selects between the two host strings.
	 */
	public static String serverIP = isRealMode ? "http://www.store.example" : "http://www.store.example";
	public static String serverIP_API = isRealMode ? "http://www.store.example" : "http://www.store.example";

	/**
	 * Endpoint URLs are fixed once, when the class initialises; changing serverIP later does not
	 * rebuild them.
	 */
	public static String serverUrl = serverIP + "/";
	public static String testServerUrl = serverIP + "/LoginTest.do";
	public static String loginServerUrl = serverIP + "/Login.do";
	public static String getProductFromBarcodeUrl = serverIP_API + "/getProductFromBarcode.do";

	public static String TAG = "sharkmarket_log";


}
