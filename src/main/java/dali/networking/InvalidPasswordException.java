package dali.networking;

/**
 * Indicates a failed user login attempt as the password supplied was
 * incorrect.
 */
public class InvalidPasswordException extends Exception {

	/**
	 * Creates an InvalidPasswordException with no specified message.
	 */
	public InvalidPasswordException() {
		super();
	}

	/**
	 * Creates an InvalidPasswordException with a specified message.
	 */
	public InvalidPasswordException( String message ) {
		super( message );
	}
}
