package dali.networking;

import idebug.DebugConstants;

/**
 * Provides constants used for debugging via idebugs automated debugging
 * system.
 */
public interface DaliNetworkingDebugConstants extends DebugConstants {
	/**
	 * Category for monitoring and displaying variables and their values.
	 */
	public static final String MONITORS_CATEGORY = "MONITORS";
	/**
	 * Level for monitoring and displaying variables and their values.
	 */
	public static final int MONITORS_LEVEL = 1;
	/**
	 * Category for thread startup and shutdown information.
	 */
	public static final String THREADS_CATEGORY = "THREADS";
	/**
	 * Level for thread startup and shutdown information.
	 */
	public static final int THREADS_LEVEL = 1;
	/**
	 * Category for broadcast discovery information.
	 */
	public static final String BD_CATEGORY = "BD";
	/**
	 * Level for broadcast discovery information.
	 */
	public static final int BD_LEVEL = 1;
	/**
	 * Category for peer information.
	 */
	public static final String PEER_CATEGORY = "PEER";
	/**
	 * Level for peer information.
	 */
	public static final int PEER_LEVEL = 1;
}
