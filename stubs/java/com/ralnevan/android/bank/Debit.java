/*
 * Stand-in for the Ralnevan platform SDK's payment (a payment service), on this machine only: the
 * payment dialog always ends unpaid (the player cancels), and a cancel succeeds.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.Error;

public final class Debit {
	public static final class Transaction {
		private final String id;

		Transaction(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public interface OnProcessTransactionWithDialogComplete {
		void onSuccess(Transaction transaction);

		void onError(Error error);

		void onCancel();
	}

	public interface OnProcessTransactionComplete {
		void onSuccess(Transaction transaction);

		void onError(Error error);
	}

	private Debit() {
	}

	public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete callback) {
		System.out.println("Ralnevan: payment dialog for transaction " + transactionId + ": cancelled");
		callback.onCancel();
	}

	public static void cancelTransaction(String transactionId, OnProcessTransactionComplete callback) {
		callback.onSuccess(new Transaction(transactionId));
	}
}
