/*
 * Carries a TokenErrorCode alongside the message and optional cause of a DocumentSignException, so
 * callers can tell why a token failed to load.
 */
package digitalSign.exceptions;

public class TokenLoadException extends DocumentSignException {
	private TokenErrorCode errorCode;
	
	public TokenLoadException(String message, TokenErrorCode errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public TokenLoadException(String message, TokenErrorCode errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}
	
	public TokenErrorCode getErrorCode() {
		return errorCode;
	}
}
