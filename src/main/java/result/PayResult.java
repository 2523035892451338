/*
 * Payment result that extends ResultBase with response fields and maps them to numeric status
 * codes.
 */
package result;

import util.ErrorUtils;

public class PayResult extends ResultBase {
	
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String ERROR_APPKEY = "APPKEY_ERROR";
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_APPKEY_ERROR = 3;
	
	public String resultCode;
	public String result;
	public String appId;
	public String extra;
    public String memo;
	public String authInfo = "";
	public String sign;
	public String userId;
	/***
	 * 为 "1" 时表示成功
	 */
	public String successFlag;

	/**
	 * A missing result code reads as "0", so callers never get null.
	 */
	public String getResultCode() {
		return resultCode == null ? "0" : resultCode;
	}

	public boolean isSuccessFlag() {
		return "1".equals(successFlag);
	}

	/**
	 * Success gives 1 unless ErrorUtils rejects appId, which gives 2; failure gives 3 only when
	 * message equals "APPKEY_ERROR", and 2 otherwise.
	 */
	public int getStatusCode() {
		if (success) {
			if (ErrorUtils.isInvalidAppId(appId)) {
				return STATUS_FAILED;
			} else {
				return STATUS_SUCCESS;
			}
		} else {
			if (ERROR_APPKEY.equals(message)) {
				return STATUS_APPKEY_ERROR;
			}
			return STATUS_FAILED;
		}
	}
	
}
