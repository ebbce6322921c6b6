package dali.networking;

/**
 * Indicates that a login attempt failed as the UID did not exist on the
 * server.
 */
public class InvalidUIDException extends Exception {

	/**
	 * Creates a InvalidUIDException with no specified message.
	 */
	public InvalidUIDException() {
		super();
	}

	/**
	 * Creates a InvalidUIDException with a specified message.
	 */
	public InvalidUIDException( String message ) {
		super( message );
	}
}
