/*
 * Listener base with empty login, register and Facebook-login hooks for subclasses to override.
 */
package com.soldanix.winnerSDK;

public class WinnerActionListerner {
	
	public void FCLogin(String username, String password){
		
	}
	
	public void FCRegister(String username, String password){
		
	}
	
	public void FCFacebookLogin(String userid, String token){
		
	}
}
