/*
 * Holds string status-code constants, and the private constructor blocks instantiation.
 */
package kr.co.zenvitec.sharkmarket.net;

public class StatusCode {
    public final static String OK = "200";

    private StatusCode() {
        //Prevent external instantiation
    }
}
