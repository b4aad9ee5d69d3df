package com.Galtalix.payment;

/**
 * The game side of a payment: told the payment type, then each bought item.
 */
public interface IGamePayment {
	public void onPaymentInit(String paymentType);

	public void onBuyItemSuccess(String result);
}
