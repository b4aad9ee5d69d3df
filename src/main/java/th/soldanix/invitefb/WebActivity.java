package th.soldanix.invitefb;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		
		// The Facebook page the server gave, or the default one
		String strLink = new AppPreferences(this).getFacebookLink();
		webView.loadUrl(strLink.equals("") ? Consts.LINK_FACEBOOK : strLink);
	}
}
