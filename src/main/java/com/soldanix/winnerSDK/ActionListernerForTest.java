/*
 * Empty callback type; FacebookShare.hideCameraBtn passes an anonymous subclass that overrides
 * doYourWork.
 */
package com.soldanix.winnerSDK;

public class ActionListernerForTest {

	public void doYourWork() {
	}

}
