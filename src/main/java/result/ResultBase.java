/*
 * Base result holding a success flag that defaults to false and a message that starts empty rather
 * than null.
 */
package result;

public class ResultBase {
	/***
	 * 是否成功
	 */
	public boolean success = false;
	/***
	 * 额外信息，一般表示错误的原因
	 */
	public String message = "";
}
