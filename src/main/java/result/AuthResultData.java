/*
 * Plain holder of public string fields for an authorization result, plus a map of extra key-value
 * pairs and the raw result text.
 */
package result;

import java.util.Map;

public class AuthResultData {
    public String callerId;
    public String pid;
    public String timestamp;
    public String authCode;
    public String nonce;
    public String tokenId;
    public String bizContent;
    public String sign;
    public Map<String, String> extras;
    public String rawResult;
}
