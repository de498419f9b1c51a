/*
 * Stand-in for the Ralnevan platform SDK's error (a sign-in and payment service's SDK), on this
 * machine only: a code and a message.
 */
package com.ralnevan.android;

public class Error {
	private final int code;
	private final String message;

	public Error(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "Ralnevan error " + code + ": " + message;
	}
}
