/*
 * Implements the launcher payment on Google Play in-app billing through IabHelper. Construction
 * starts helper setup, and buyItemReq opens a purchase flow. A finished purchase is stored and
 * consumed, and the consume listener then reports it to the game payment registered in
 * LauncherPaymentCreator. cancelBuyItem, for confirm or restore requests, queries owned items and
 * consumes each one listed in THEVOITEMS_SKU, which feeds the same consume listener. mHelper is
 * static and shared by all instances; exitPayment disposes it and sets it to null, and every
 * listener returns early when it finds null.
 */
package th.garvilio.petplus.payment.google;

import android.app.AlertDialog;
import android.util.Log;

import com.Galtalix.payment.ILauncherPayment;

import java.util.ArrayList;
import java.util.HashMap;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.LauncherGameLog;
import th.garvilio.petplus.payment.LauncherPaymentCreator;
import th.garvilio.petplus.payment.util.IabHelper;
import th.garvilio.petplus.payment.util.IabResult;
import th.garvilio.petplus.payment.util.Inventory;
import th.garvilio.petplus.payment.util.Purchase;

public class GoogleLauncherPayment implements ILauncherPayment 
{
	public static final String ERROR_UNKNOW_ERROR = "unknow error";
	public static final String ERROR_ITEM_BUY_FAIL = "Item buy fail";	
	public static final String ERROR_ITEM_USER_CANCEL = "User cancel debts";
	public static final String ERROR_ITEM_BAD_DEBTS = "Item buy bad debts";
	public static final String ERROR_NOTSUPPORT_GOOGLEPLAY = "The purchase is not supported by google play.";

    // Debug tag, for logging
    static final String TAG = "TrivialDrive";
    
    /**
     * Static, so a later instance's initPayment replaces the helper for every instance, and
     * exitPayment on any instance clears it for all of them.
     */
    public static IabHelper mHelper = null;
    
    /* 游戏方自定义信息用于交易平台回调时原样返回 */
    private String mPayload;
    /**
     * Keyed by developer payload and filled just before consumption starts, so a later purchase
     * that carries the same payload overwrites the earlier entry.
     */
    private HashMap<String, Purchase> m_Purchases = new HashMap<String, Purchase>();  //验证过的数据
    
	/**
	 * Setup begins as soon as the object is built, but the helper may not be ready until the setup
	 * listener has run.
	 */
	public GoogleLauncherPayment()
	{
		initPayment();
	}

	/**
	 * 商品列表
	 */
	private final  String THEVOITEMS_SKU[] = 
		{

			"petplus.en.64.thb","petplus.en.160.thb","petplus.en.320.thb",

			"petplus.en.480.thb", "petplus.en.800.thb", "petplus.en.1600.thb",
			"petplus.en.3200.thb",
		};

	@Override
	public void buyItemReq(String _key) 
	{
		// The key must look like "sku@@payload". For example, "petplus.en.64.thb@@abc" gives sku
		// petplus.en.64.thb and payload abc. A key without "@@" throws
		// ArrayIndexOutOfBoundsException, and any text after a second "@@" is dropped.
		String strBuffer[] = _key.split("@@");
		mPayload = strBuffer[1];  //自定义参数
		// 10001 is the request code handed to the helper along with the chosen sku and payload;
		// the result arrives in mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(FC_Launcher.MyActivity, strBuffer[0], 10001,  mPurchaseFinishedListener, mPayload);
	}

	@Override
	public void cancelBuyItem(String _key) 
	{
		String values[] = _key.split("@@");
		// The key must split into exactly two parts, such as "RestoreTransaction@@x"; any other
		// shape is only logged.
		if ( values.length != 2 )
		{
			LauncherGameLog.getGameLog().d(TAG, "GoogleLauncherPayment::cancelBuyItem: _key error...");
			return;
		}
		
		// Both recognised commands end in the same inventory query. ConfirmNotification also
		// requires the launcher payment held by LauncherPaymentCreator to be a
		// GoogleLauncherPayment, and instanceof already rejects null.
		if(values[0].equals("ConfirmNotification"))
		{
			ILauncherPayment launchPayment = LauncherPaymentCreator.getCurPayment();
			if (launchPayment != null && launchPayment instanceof GoogleLauncherPayment)
			{
				if ( mHelper != null )
				{
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
				else
				{
					LauncherGameLog.getGameLog().d(TAG, "GoogleLauncherPayment::cancelBuyItem: service is null");
				}
			
			}
		}
		else if(values[0].equals("RestoreTransaction"))
		{
			LauncherGameLog.getGameLog().d(TAG, "GoogleLauncherPayment::cancelBuyItem: RestoreTransaction");
			if ( mHelper != null )
			{
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
			else
			{
				LauncherGameLog.getGameLog().d(TAG, "GoogleLauncherPayment::cancelBuyItem: RestoreTransaction error service is null");
			}
		}
		else
		{
			LauncherGameLog.getGameLog().d(TAG, "GoogleLauncherPayment::cancelBuyItem values[0]:" + values[0]);
		}
	}

	@Override
	public void initPayment() 
	{
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtCA/321DTHYzNYezVhzNBNWsI+BFywfOm2AcIadtAPqfmbrcC8rPohV6DMHFOzy/9I+0BMGb2KEQRo0COfczfelW9g2pZ7ct3LF76yb+UlNquDsQ5aF1clE8sI4jPtdGfCZW13DsneRb1yzVst4+bZ2Lt+3k5isHM89LcIoss/xc6K2mnH6TXMXB042cNOYHUQDRAYJgL/AJkc7o0uOfSrfNCrSrkOKw4c/+yv/wrIf4ATJMhlO7Ikh9Ib7uENe5cSGt40+ycSzMjJaojkidYKUEYokK8myxPFMiBVDZeEVB30fcCuO12xT2Rro1EoKUATak5JkY6wsUI9+A2c8f2wIDAQAB";
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(FC_Launcher.MyActivity, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                // A failed setup is only logged; the helper is kept, so later calls still go
                // through it.
                if (!result.isSuccess()) 
                {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
            }
        });
	}

	@Override
	public void exitPayment() 
	{	
        // Nulling the shared helper makes any listener that is still pending return at its first
        // check.
        if (mHelper != null)
        {
        	mHelper.dispose();
        }
        
        mHelper = null;
	}
	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) 
            {
                complain("Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            /*
             * Check for items we own. Notice that for each purchase, we check the developer payload to see if it's correct!
             * See verifyDeveloperPayload().
             */
        	ArrayList<String> skuItems = new ArrayList<String>();
        	// Owned in-app skus are collected here, but the consume loop below walks
        	// THEVOITEMS_SKU. An owned sku that is not in that array is therefore not consumed by
        	// this listener.
        	skuItems.addAll(inventory.getAllOwnedSkus("inapp"));
        	for (int i = 0; i < THEVOITEMS_SKU.length; i++ )
        	{
        		String strTitle = THEVOITEMS_SKU[i];
        		// Consume any owned item from the list
                Purchase theVOPurchase = inventory.getPurchase(strTitle);
                // getPurchase gives null for a sku that is not owned, so that sku is skipped; each
                // owned listed sku gets its own consumeAsync call.
                if (theVOPurchase != null && verifyDeveloperPayload(theVOPurchase)) 
                {
                    Log.d(TAG, "Consuming it.");
                    mHelper.consumeAsync(theVOPurchase, mConsumeFinishedListener);
                }
        		
        	}

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
 // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
            {
            	return;
            }
            
            if (result.isSuccess()) 
            {
                // successfully consumed, so report the item to the game as sku@@payload@@json+signature
                String strItemTitle = purchase.getSku();
                // The leading "" forces string concatenation. JSON and signature are joined with
                // no separator, so with sku petplus.en.160.thb and payload p1 the game receives
                // "petplus.en.160.thb@@p1@@" followed by the JSON and then the signature.
                String strVerifyString = "" + purchase.getOriginalJson() + purchase.getSignature();
                String strLBBuf = purchase.getDeveloperPayload();
                // A game payment must already be registered in LauncherPaymentCreator, or this
                // line throws NullPointerException.
                LauncherPaymentCreator.getGamePayment().onBuyItemSuccess(strItemTitle+"@@"+strLBBuf+"@@"+strVerifyString);
                
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else 
            {
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if ( mHelper == null )
            {
            	return;
            }
            
            if (result.isFailure())
            {
                complain("Error purchasing: " + result);
                return;
            }
            
            // Each failure path shows an alert and returns, so only a purchase that passes both
            // checks is stored and consumed.
            if (!verifyDeveloperPayload(purchase)) 
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }
            
            Log.d(TAG, "Purchase successful.");
              
            Log.d(TAG, "Purchase is gas. Starting gas consumption.");
            m_Purchases.put(purchase.getDeveloperPayload(), purchase);
            // Consumption finishes in mConsumeFinishedListener, which reports the item to the game
            // only if consuming succeeds.
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };
    
    // The payload is not compared; every purchase is accepted.
    boolean verifyDeveloperPayload(Purchase p) 
    {
        p.getDeveloperPayload();
        return true;
    }
    
    /**
     * Sends the message to the error log, then shows it in a dialog with the prefix "Error: ".
     */
    void complain(String message)
    {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Builds the dialog on FC_Launcher.MyActivity. The OK button has a null listener, so pressing
     * it just dismisses the dialog.
     */
    void alert(String message) 
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(FC_Launcher.MyActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
}
