/*
 * Holds only the name of the session attribute that marks a signed-in session.
 */
package com.fe.client;

/** Sign-in state of a session: the attribute holds "true" once the user has signed in. */
public class AdminMgmt {
	public static final String LOGGED_IN_ATTRIBUTE = "logged_in";
}
