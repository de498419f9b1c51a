/*
 * Part of the Ralnevan platform SDK stand-in, on this machine only: who is signed in, for the
 * stand-in's other packages.
 */
package com.ralnevan.android;

public final class RalnevanUser {
	private RalnevanUser() {
	}

	public static String signedIn() {
		return Ralnevan.signedInUser();
	}
}
