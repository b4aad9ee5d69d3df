package com.Galtalix.payment;

/**
 * The payment the launcher hands to the game.
 */
public interface ILauncherPayment {
	public void initPayment();

	public void buyItemReq(String _key);

	public void cancelBuyItem(String _key);

	public void exitPayment();
}
