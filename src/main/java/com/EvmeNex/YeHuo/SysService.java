/*
 * Runs a foreground service that shows local notifications. Entries arrive from Agent as intent
 * extras and are stored through PushRelaxUtils under numbered keys with a due time. A receiver
 * checks them every minute. A tick sends nothing while the game is in front (isopen) or when
 * canPush refuses. Otherwise it sends a fixed daily message at 07:00, 12:00 or 20:00, or else the
 * first stored entry whose due time has passed. Chosen entries go through a Handler to push, which
 * splits the "id;minutes;title;text" string and posts a notification that opens Agent.
 */
package com.EvmeNex.YeHuo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;

import com.EvmeNex.BigHeadBattle.R;
import com.EvmeNex.Log.PushRelaxUtils;
import com.EvmeNex.Utils.EvmeNexUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class SysService extends Service {

	private static final String TAG = "SysService";
	public static boolean isopen = false;
	
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Guards register and unregister, so onStartCommand can call register on every start without
     * adding duplicate receivers.
     */
    private boolean registerReceiver = false;
    
    @Override
    public void onCreate() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----onCreate");
        super.onCreate();
        // Foreground state is set first, then receivers; onDestroy undoes them in reverse order.
        setForeground();
        register();
    }

    @Override
    public void onDestroy() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----onDestroy");
        super.onDestroy();
        unregister();
        stopForeground(true);
    }

    protected void onScreenSleep() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----onScreenSleep");
    }
    
    private BroadcastReceiver receive_Screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only SCREEN_ON and SCREEN_OFF, so anything other than SCREEN_ON is
            // treated as sleep.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                onScreenWakeup();
            } else {
                onScreenSleep();
            }
        }
    };
    
    /**
     * ACTION_TIME_TICK arrives once a minute and only to receivers registered in code, which is
     * why it is registered dynamically.
     */
    private BroadcastReceiver receive_Time_tick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };
    
    protected void onTimeTick() 
    {
    	EvmeNexUtils.Debug_e(TAG,"SysService----onTimeTick1\uff1aisopen\uff1a" + isopen);
    	if(isopen == false && canPush()){
        // At 07:00 the formatted string is "0700", so a fixed message goes out on the tick that
        // falls in that minute.
        SimpleDateFormat data_format = new SimpleDateFormat("HHmm");
        String str = data_format.format(new Date()); 
        EvmeNexUtils.Debug_e(TAG,"SysService----onTimeTick2\uff1a" + str);
        if(str != null) {
		        	  // Fixed messages use ids 100 to 102 and return early, so no stored entry is
		        	  // sent on the same tick.
		        	  if( str.equals("0700") ) {
		        		  	Message msg = new Message();
					        msg.what = 0;
					        msg.obj = "100;0;\u5927\u5934\u513f\u5b50\u53eb\u4f60\u8d77\u5e8a\uff01;\u70b9\u51fb\u9886\u53d6\u7b7e\u5230\u5956\u52b1>>>"; 
					        handler.sendMessage(msg);
					        return;
					  }
					  else if( str.equals("1200") ){
						    Message msg = new Message();
						    msg.what = 0;
					        msg.obj = "101;0;\u5c0f\u4f19\u4f34\u5f00\u9ed1\u4e86\uff01;\u6709\u4e00\u4e2a\u597d\u53cb@\u4f60"; 
					        handler.sendMessage(msg);
					        return;
					  }
					  else if( str.equals("2000")){
						    Message msg = new Message();
						    msg.what = 0;
						    msg.obj = "102;0;\u5f00\u670d\u6709\u597d\u793c\uff01;\u70b9\u51fb\u8fdb\u884c\u95ef\u5173>>>"; 
						    handler.sendMessage(msg);
						    return;
					  }
        }
		        
			long currTime = System.currentTimeMillis();
			// Only slots Push1 to Push9 are polled; an entry stored under any other id is never
			// sent by this loop.
			for (int i = 1; i < 10; i++) 
			{
				String spKeyString = "Push" + String.valueOf(i);
				String pushString = PushRelaxUtils.getInstance(SysService.this).getStringValueFromSp(spKeyString, "");
				// A missing due time defaults to currTime, giving sinceDue 0, which is not above
				// 0, so that entry waits.
				long pushTime = PushRelaxUtils.getInstance(SysService.this).getLongValueFromSp(spKeyString + "Time", currTime);
				EvmeNexUtils.Debug_e(TAG, "SysService------onTimeTick3:" + pushString + " currTime:" + currTime + " pushTime:" + pushTime + " spKeyString:" + spKeyString);
				if (!"".equals(pushString)) 
				{
					// E.g. due at 1,000,000 ms with now at 1,060,000 ms gives 60,000 > 0, so the
					// entry is sent.
					long sinceDue = currTime - pushTime;
					if (sinceDue > 0) 
					{
						EvmeNexUtils.Debug_e(TAG, "SysService------\u53ef\u4ee5\u63a8\u9001  onTimeTick4" + pushString.split(";"));
						// Clear the slot so the entry is pushed only once
						PushRelaxUtils.getInstance(SysService.this).commit(spKeyString, "");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = pushString;
						handler.sendMessage(msg);
						// At most one stored entry per tick; the next due slot goes out on a later
						// tick.
						break;
					}
				}
			}
				
    	}   
    }
    
    private boolean canPush(){
    	boolean bReturn = true;
		// Defaults to false, so nothing is pushed until SetPushSwitch(1) has stored true.
		if(!PushRelaxUtils.getInstance(this).getBooleanValueFromSp("PushSwitch", false)){
			EvmeNexUtils.Debug_e(TAG, "Push\u5f00\u5173\u5173\u95ed");
			bReturn = false;
		}
		else {
			//get now time
			Time t=new Time();
			t.setToNow();
			int hour=t.hour;   //0-23
			
			// No pushes between 00:00 and 06:59
			if(hour >= 0 && hour <= 6){
				bReturn = false;
			}
		}
		return bReturn;
    }
    
    protected void onScreenWakeup() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----onScreenWakeup");
    }

    private void setForeground() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----setForeground");
        // A notification with icon 0 and no text, made non-clearable, is used only to satisfy
        // startForeground with id 42.
        Notification notification = new Notification(0, null,
                System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(42, notification);
    }

    private void register() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----register");
        if (registerReceiver == false) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            IntentFilter time_tick = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(receive_Screen, filter);
            registerReceiver(receive_Time_tick, time_tick);
            registerReceiver = true;
        }
    }

    private void unregister() {
    	EvmeNexUtils.Debug_e(TAG,"SysService----unregister");
        if (registerReceiver == true) {
            unregisterReceiver(receive_Screen);
            unregisterReceiver(receive_Time_tick);
            registerReceiver = false;
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    // A START_STICKY restart can deliver a null intent, so extras are read only when one is
    // present.
    if (intent != null) 
    {
        int pushSwitch = intent.getIntExtra("PushSwitch", -1);
        // -1, meaning the extra is absent, and any value other than 0 or 1 leave the stored switch
        // as it is.
        if (pushSwitch == 0) 
        	PushRelaxUtils.getInstance(SysService.this).commit("PushSwitch", false);
        else if (pushSwitch == 1) 
        	PushRelaxUtils.getInstance(SysService.this).commit("PushSwitch", true);
        
		String pushString = intent.getStringExtra("Push");
		if (pushString == null || pushString.equals("") ) {
		} else {
			String[] s = pushString.split(";");
			// Entries with fewer than four fields are dropped; s[1] must parse as a long or
			// parseLong throws.
			if (s.length >= 4) {
				PushRelaxUtils.getInstance(SysService.this).commit("Push"+ s[0], pushString);
				// E.g. "3;30;T;B" stores the string under Push3 and now + 30*60*1000 = now +
				// 1,800,000 ms under Push3Time; a later entry with id 3 overwrites both.
				PushRelaxUtils.getInstance(SysService.this).commit(
						"Push" + s[0] + "Time",
						(System.currentTimeMillis() + Long.parseLong(s[1])* 60L * 1000)); // s[1] is min
				EvmeNexUtils.Debug_e(TAG, "------onStartCommand Push:" + s[0] + " pushString:" + pushString);
			}
		}
    }
    // A no-op when onCreate has already registered, thanks to the registerReceiver flag.
    register();
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
}
    
    protected void notifi(int nNotificationID,int nIconID, final String tickerText , final String sTitle,final String sBody) 
	{
		// Fetched on the first notification and reused afterwards.
		if (notificationManager == null) 
		{
	        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// Tapping the notification brings the game to the front
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(SysService.this, Agent.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and flags 0, so every notification uses the same PendingIntent target.
		PendingIntent appIntent = PendingIntent.getActivity(SysService.this, 0, notificationIntent, 0);
		
		Notification notification = new Notification();
		notification.icon =  nIconID;
		notification.tickerText = tickerText;
		notification.defaults = 0;
		// Auto-cancel removes it when tapped; defaults 0 means no default sound, vibration or
		// lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(SysService.this, sTitle, sBody, appIntent);
		
		// Notifying with an id that is already shown replaces that notification, so each entry id
		// has at most one visible.
		notificationManager.notify(nNotificationID, notification);
	}
    
    NotificationManager notificationManager = null;
    /**
     * Created on the service's main thread; what 0 carries the entry string for push.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                	push((String) msg.obj);
                    break;
            }
        }
    };
	
    // Entry format: "id;minutes;title;text"
    private void push(String str)
    {
        String[] s = str.split(";");
        if( s.length < 4 ) { 
        	EvmeNexUtils.Debug_e(TAG, "str length less than 4!!!!  :" + str);
        	return;
        }
        
        EvmeNexUtils.Debug_e(TAG, "SysService----push");
        String contentTitle = s[2];
        String contentText = s[3];
        EvmeNexUtils.Debug_e(TAG,"contentTitle:" + contentTitle);
        EvmeNexUtils.Debug_e(TAG,"contentText:" + contentText);
        int nID = 0;
        // A non-numeric id falls back to 0 as the notification id.
        try{ nID = Integer.valueOf(s[0]); }catch(Exception e){}
        // The title is used as both the ticker text and the title.
        notifi(nID,
        		R.drawable.app_icon, contentTitle, contentTitle, contentText);
    }
	
}
