/*
 * Bridges a Unity game to a native pay and login SDK, a web-view activity and the push service.
 * Unity calls the public methods. Those that need UI work post a Runnable to the UI thread, and
 * results go back through UnityPlayer.UnitySendMessage. Each callback reads only the GameObject
 * and method names stored in static fields by the last Login, Billing or InitWebView call, so
 * those calls must come first. Lifecycle events are forwarded to the EvmeNexPay singleton, and
 * onResume/onPause toggle SysService.isopen so the service knows whether the game is in front.
 */
package com.EvmeNex.YeHuo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.EvmeNex.BigHeadBattle.R;
import com.EvmeNex.Log.PushRelaxUtils;
import com.EvmeNex.Pay.ILoginListener;
import com.EvmeNex.Pay.IPayListener;
import com.EvmeNex.Pay.EvmeNexPay;
import com.EvmeNex.Pay.PayBean;
import com.EvmeNex.Pay.PaySDKHX;
import com.EvmeNex.Plugins.Common;
import com.EvmeNex.Plugins.PGWebView;
import com.EvmeNex.Plugins.Utils;
import com.EvmeNex.Utils.EvmeNexUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.ref.WeakReference;

public class Agent extends UnityPlayerNativeActivity implements ILoginListener, IPayListener
{

	protected static final String TAG = "Agent";
	
	/**
	 * Static so the values outlive each Unity call; each GameObject/method pair is overwritten by
	 * the next matching setup call and read by the matching callback.
	 */
	public static String payID;
	public static String gameObjectForPay;
	public static String methodForPay;
	public static String gameObjectForLogin;
	public static String methodForLogin;
	public static String gameObjectForWebView;
	public static String methodForWebView;
	public static String urlForWebView;
	
	Window _window;
	/**
	 * Splash image laid over the Unity view until SplashOver is called.
	 */
	private ImageView splashImageView;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread whichever thread calls SplashOver.
	 */
	private MyHandler splashHandler = new MyHandler(this);
	/**
	 * Static, and holding only a WeakReference, so queued splash messages do not keep a finished
	 * activity strongly reachable.
	 */
	public static class MyHandler extends Handler 
	{
	    WeakReference<Agent> referenceObj;  
	    
	    public MyHandler(Agent agent) {  
	        referenceObj = new WeakReference<Agent>(agent);  
	    }  
	    
		@Override
		public void handleMessage(Message msg) 
		{
			Agent a = referenceObj.get();
            EvmeNexUtils.Debug_e(TAG, "------------splashImageView.handleMessage:" + msg.what);
			// what 1, sent from onCreate, swaps in the logo drawable; what 0 detaches the splash
			// from the Unity view and drops the reference, so later 0 or 1 messages change
			// nothing.
			switch (msg.what) {
			case 1:
				if (a.splashImageView != null) 
					a.splashImageView.setImageResource(R.drawable.logo1);			
				break;
			case 0:
				if (a.splashImageView != null) {
					a.mUnityPlayer.removeView(a.splashImageView);
					a.splashImageView = null;
				}
				break;
			}
		}
		
	}
	
    @Override
    public void loginSuccess() {
    	// Login results are the plain strings "SUCCESS;" or "FAILED;", sent to the names saved by
    	// Login.
    	UnityPlayer.UnitySendMessage(gameObjectForLogin, methodForLogin, "SUCCESS;");
    }

	@Override
	public void loginError() {
		UnityPlayer.UnitySendMessage(gameObjectForLogin, methodForLogin, "FAILED;");
		
	}

	public void Login(String gameobject, String method)
	{

		// Names are stored before the SDK call so the listener callbacks, which may arrive later,
		// know where to reply.
		gameObjectForLogin = gameobject;
		methodForLogin = method;
		runOnUiThread(new Runnable() {
			public void run() {
				EvmeNexPay.getInstance(Agent.this).login(Agent.this);
			}
		});
	}
	
	public void Billing(String _payID,String gameobject, String method)
	{
		payID = _payID;
		gameObjectForPay = gameobject;
		methodForPay = method;
		runOnUiThread(new Runnable() 
         {
             public void run() 
             {
					// Reads the static payID when the Runnable runs, not the argument, so if
					// Billing is called again first the newer id is used.
					EvmeNexPay.getInstance(Agent.this).Pay(payID, Agent.this);
             }
         });
	}
	
	/**
	 * Only records where OnOpenURL_Result replies; must run before OpenURL for a page result to
	 * reach Unity.
	 */
	public void InitWebView(String gameobject, String method)
	{
		gameObjectForWebView = gameobject;
		methodForWebView = method;
	}
	
	public void OnOpenURL_Result(final String _content)
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				UnityPlayer.UnitySendMessage(gameObjectForWebView, methodForWebView, _content);
			}
		});
	}
	
	public void OpenURL(String url)
	{
		// Stored statically; the posted Runnable reads it when it runs.
		urlForWebView = url;
		// Without a network only a notice is shown; otherwise the page opens in PGWebView
		runOnUiThread(new Runnable() 
        {
            public void run() 
            {
		        if(!Utils.isNetAvailable(Agent.this))
		        	Utils.ShowDialog(Agent.this, "\u63d0\u793a", "\u672a\u53d1\u73b0\u53ef\u7528\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u5f00\u542f\u540e\uff0c\u518d\u91cd\u8bd5\u64cd\u4f5c\uff01", "\u786e\u5b9a", "",new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					},null);
		        else
		        {
		        	Intent intent=new Intent(Agent.this,PGWebView.class);
			        intent.putExtra("url",urlForWebView);
					// The request code is matched in onActivityResult to route the page's result
					// back to Unity.
					startActivityForResult(intent, Common.RequestCode);
		        }
       		                	        
            }
        });		
	}
	
	public int GetPhoneUseMobileType()
	{
		// Returns the int value() of the mobile type enum reported by EvmeNexUtils.
		return EvmeNexUtils.getInstance(this).GetMobileType().value();
	}
	
	public String getVersionName()
	{
		return PushRelaxUtils.getInstance(Agent.this).getPhoneAppVersion();
	}
	
	public void ShowDebugLog(String tag,String str)
	{
		EvmeNexUtils.Debug_e(tag, "------------ShowDebugLog:" + str);
	}
	

	
	/* Returns the pay configuration as a JSON string, fetching it first if still empty */
	public String GetGetConfigNew()
	{
		if(PaySDKHX.funcJsonStr == "")
			EvmeNexPay.getInstance(this).get_payscreen_a();
		return PaySDKHX.funcJsonStr;
	}
	
	public boolean GetPayScreenIsB()
	{
		return PaySDKHX.isSupportBpay;
	}
	
	public String HasChannelShop()
	{
	  // Fixed answer: an empty string for every caller.
	  return "";
	}
	
	public void ShowBaiduPause()
	{
		EvmeNexPay.getInstance(Agent.this).ShowBaiduPause();
	}
	
	public void joinQQGroup() 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				   // Any exception from startActivity is caught, so a link no installed app can
				   // handle ends in a toast instead of a crash.
				   Intent intent = new Intent(Intent.ACTION_VIEW);  
				   intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DGROUP_KEY_PLACEHOLDER"));  
				   try {
					   startActivity(intent);  
				   } catch (Exception e) {  
					   // QQ missing or too old to handle the link
					   Toast.makeText(Agent.this,"\u672a\u5b89\u88c5\u624bQ\u6216\u5b89\u88c5\u7684\u7248\u672c\u4e0d\u652f\u6301",Toast.LENGTH_SHORT).show();  
				   }
			}
		});

	}
    
  public void Exit()
  {
	  runOnUiThread(new Runnable() 
	  {
          public void run() 
          {
          	  // Posted to the UI thread because the SDK's exit flow may show UI; More below
          	  // follows the same pattern.
          	  EvmeNexPay.getInstance(Agent.this).Exit();       
          }
      });
  }
  
  public boolean ShowDefaultExit()
  {
	  // Fixed answer: always true.
	  return true;
  }
  
  public void More()
  {
	  runOnUiThread(new Runnable() 
	  {
          public void run() 
          {
          	  EvmeNexPay.getInstance(Agent.this).More();       
          }
      });
  }
  
  public int isMusicOn()
  {
	  // Fixed answer: always -1.
	  return -1;
  }
  
  /**
   * Looks up the program name of an installed package.
   * @param packageName package name
   * @return
   */
  public String GetAppName(String packageName)
  {
      return PushRelaxUtils.getInstance(Agent.this).getProgramNameByPackageName(packageName);
  }
  
  /**
   * Checks whether an apk is installed.
   * @param packageName package name
   * @return
   */
  public boolean HasApk(String packageName)
  {
      return PushRelaxUtils.getInstance(Agent.this).checkApkExist(packageName);
  }
  
  /**
   * @return configured channel
   */
  public String GetTDAppChannel()
  {
	  return PushRelaxUtils.getInstance(Agent.this).getConfigChannel();
  }
	
  
  /**
   * Removes the splash image.
   */
  public void SplashOver()
  {
       // Only queues message 0; the view is removed later on the UI thread by MyHandler.
       splashHandler.sendEmptyMessage(0);
  }
  
  	@Override
  	protected void onCreate(Bundle savedInstanceState) 
  	{
  		super.onCreate(savedInstanceState);        
    	// The splash fills the Unity view, cropped to cover it, and stays until SplashOver runs.
    	splashImageView = new ImageView(Agent.this);
    	FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams (
    			FrameLayout.LayoutParams.FILL_PARENT,
    			FrameLayout.LayoutParams.FILL_PARENT
    			);
		splashImageView.setLayoutParams(layout);
		splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mUnityPlayer.addView(splashImageView);
        // Message 1 replaces the image with the logo drawable once the handler runs.
        splashHandler.sendEmptyMessage(1);
        
        // Return value discarded; the call only obtains the pay singleton with this activity
        // before any Unity request.
        EvmeNexPay.getInstance(Agent.this);
        // Starts SysService without extras; its onCreate registers the screen and minute-tick
        // receivers.
        Intent it = new Intent(this, SysService.class);
        startService(it);

  	}
     
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the pay SDK first, including the web view's request.
        EvmeNexPay.getInstance(Agent.this).onActivityResult(requestCode,resultCode,data);
        switch(requestCode)
        {
        case Common.RequestCode:
            if(resultCode==Common.RESULT_CODE)
            {
            	try 
            	{
					// The payload is read from the static Common.tempDataString, not from the
					// returned Intent, and sent as "Info|" plus that text.
					String str = "Info" + "|" + Common.tempDataString;
					EvmeNexUtils.Debug_e(TAG, "onActivityResult Result :" + str);
					OnOpenURL_Result(str);
				} 
            	catch (Exception e) 
				{
            		EvmeNexUtils.Debug_e(TAG, "onActivityResult requestCode exception:"	+ e.getMessage());
				}
            }
            break;
		default:
			break;
        }
    }
	
	   @Override
	   protected void onDestroy()
		{
	 		super.onDestroy();
	 		EvmeNexPay.getInstance(Agent.this).onDestroy();
		}
		
		@Override
		protected void onResume() 
		{
			super.onResume();
			EvmeNexPay.getInstance(Agent.this).onResume();
			// While true, SysService's minute tick sends no notifications; onPause sets it back to
			// false.
			SysService.isopen = true;
		}
		
		@Override
		protected void onPause() 
		{
			super.onPause();
			EvmeNexPay.getInstance(Agent.this).onPause();
			SysService.isopen = false;
		}
		@Override
		protected void onNewIntent(Intent intent)
		{
			super.onNewIntent(intent);
			EvmeNexPay.getInstance(Agent.this).onNewIntent(intent);
		}
		
		@Override 
		public void payError(PayBean payBean, String msg) 
		{
			// Format "FAILED;<msg>;<payID>"; the id part is empty when payBean is null, giving
			// e.g. "FAILED;cancel;".
			String error = "FAILED;" + msg +";"+ (payBean != null?payBean.getPayID():"");
			UnityPlayer.UnitySendMessage(gameObjectForPay, methodForPay, error);			
		}

		@Override
		public void paySuccess(PayBean payBean) 
		{
			// Format "SUCCESS;0;<payID>", e.g. pay id 5 gives "SUCCESS;0;5".
			String result = "SUCCESS;0;" + payBean.getPayID();
			UnityPlayer.UnitySendMessage(gameObjectForPay, methodForPay, result);	
		}
		
		
		public void SetPushSwitch(int i)
		{
			// SysService stores 0 as off and 1 as on; any other value leaves the stored switch
			// unchanged.
			Intent service = new Intent(Agent.this, SysService.class);
			service.putExtra("PushSwitch", i);
			startService(service);
			
		}
		
		/* Hands a push entry ("id;minutes;title;text") to SysService for scheduling */
		public void SetPushTime(String str)
		{
			// E.g. "3;30;T;B" becomes due 30 minutes after the service receives it.
			Intent service = new Intent(Agent.this, SysService.class);
			service.putExtra("Push", str);
			startService(service);
			
		}

	
		

}
