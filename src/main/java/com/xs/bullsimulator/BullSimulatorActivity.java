/*
 * Hosts the Unity game as an Android activity and gives the game methods for ads, billing, rating,
 * analytics and local notifications. onCreate measures the display once and stores landscape scale
 * factors in static fields, which getRect later uses to place a banner area in 800x480 design
 * coordinates. Ad, rating and more-games requests are not run directly: each public method posts a
 * code to a private Handler, whose handleMessage turns that code into an intent or a numbered
 * message for the Platform class's handler. Notifications are scheduled through AlarmManager as
 * broadcasts to MyReceiver, keyed by id, so a later call with the same id replaces or cancels
 * them. Analytics calls map numeric codes to Flurry category and key names.
 */
package com.xs.bullsimulator;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class BullSimulatorActivity extends DoodleActivity {
	/**
	 * Design resolution in landscape; screen_scaleX and screen_scaleY are the real size divided by
	 * these, and getRect returns coordinates in this space.
	 */
	final public static float fullScreenWidth = 800;
	final public static float fullScreenHeight = 480;
	
	/**
	 * Static, so shared by every instance; stays 1.0 until initSizeParameter runs.
	 */
	public static float screen_scaleX = 1.0f;
	public static float screen_scaleY = 1.0f;
	public static String ActivityName = "com.xs.bullsimulator.BullSimulatorActivity";
	/**
	 * Event codes for flurryLogEvent(int, int); its switch uses the same numbers as literals, so a
	 * value changed here must be changed there too. The hundreds digit groups them by category.
	 */
	public static int LEVEL_PLAY = 0;
	public static int LEVEL_VICTORY = 1;
	public static int LEVEL_FAILURE = 2;
	public static int LEVEL_UNLOCK = 3;
	public static int LEVEL_FIRSTPLAY = 4;
	public static int LEVEL_FIRSTVICTORY = 5;
	public static int LEVEL_FIRSTFAILURE = 6;
	public static int LEVEL_ENDLESS_PLAY_LV = 7;
	public static int LEVEL_ENDLESS_SURVIVEDAY = 8;

	public static int FIRSTPAY_PLAYMAXLEVEL = 101;
	public static int FIRSTPAY_ROLELV = 102;
	
	public static int SHOP_GEM = 201;
	public static int SHOP_COIN = 202;
	public static int SHOP_HAMBURG = 203;
	public static int SHOP_LIMITEDTIME = 204;
	public static int SHOP_HAMBURGUSEINLV = 205;
	public static int SHOP_HAMBURGUSEINENDLESS = 206;
	public static int SHOP_GEMBUYWEAPON = 207;
	
	public static int WEAPON_0_UPGRADE = 301;
	public static int WEAPON_1_UPGRADE = 302;
	public static int WEAPON_2_UPGRADE = 303;
	public static int WEAPON_3_UPGRADE = 304;
	public static int WEAPON_4_UPGRADE = 305;
	public static int WEAPON_5_UPGRADE = 306;
	public static int WEAPON_6_UPGRADE = 307;
	
	public static int SLOT_FREETIMES = 401;
	public static int SLOT_PLAYTIMES = 402;
	public static int SLOT_PLAYTIMES_USECOINS = 403;

	public static int NEWBIE_STEP = 501;

	public static int PAYMOTIVATION_BUYGEMFROM = 601;
	public static int PAYMOTIVATION_BUYGEMFROMWEAPON = 602;
	public static int PAYMOTIVATION_SUCCESS_BUYGEMFROM = 603;
	public static int PAYMOTIVATION_SUCCESS_BUYGEMFROMWEAPON = 604;
	
    public static int DAILYBONUS_DAY = 701;
    
	private static final Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(0, 705,
			480, 800);

	Rect rect;
	public final int maxWidth = 550;
	/**
	 * Upper limit on the rect height in design units; getRect uses minHeight only when it is not
	 * larger.
	 */
	public final int maxHeight = 80;
	public int minWidth = 0;
	public int minHeight = 0;
	/**
	 * Banner size in dp, turned into design units by getRect.
	 */
	public final int minWidth_dp = 350;
	public final int minHeight_dp = 50;
	public float density = 1.0f;
	
	/**
	 * Landscape pixel size after initSizeParameter; the longer side is always stored as the width.
	 */
	public int real_DeviceWidth = 800;
	public int real_DeviceHeight = 480;
	// Handler
	private final int HANDLER_RATING = 0;
	/**
	 * Message codes for MyHandler, counting up from 0, each the previous plus one.
	 */
	private final int HANDLER_FEATURE_VIEW_SHOW = HANDLER_RATING + 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = HANDLER_FEATURE_VIEW_SHOW + 1;
	@SuppressWarnings("unused")
	private final int HANDLER_FAKE_LOADING_HIDE = HANDLER_FEATURE_VIEW_HIDE + 1;
	private final int HANDLER_MOREGAMES = HANDLER_FAKE_LOADING_HIDE + 1;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = HANDLER_MOREGAMES + 1;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = HANDLER_FULL_SCREEN_SMALL_SHOW + 1;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = HANDLER_FULL_SCREEN_SMALLEXIT_SHOW + 1;
	private MyHandler myHandler;

	public BullSimulatorActivity() {
		super();
		// Handler() binds to the looper of the thread running the constructor, which for an
		// activity is the main thread, so messages posted later from any thread are handled there.
		myHandler = new MyHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getRect is used, or getRect works with the default scale 1.0 and density
		// 1.0.
		initSizeParameter();
	}

	/**
	 * Recomputes one reused Rect on each call, so a caller holding an earlier result sees it
	 * change.
	 */
	public Rect getRect() {
		if (rect == null)
			rect = new Rect();
		
		// Converts dp to pixels with density, then to design units by dividing by the scale, plus
		// a 2-unit margin. Example: density 2.0 on 1600x960 gives scale 2.0 both ways, so minWidth
		// = 350*2/2+2 = 352 and minHeight = 50*2/2+2 = 52.
		minWidth = (int)(minWidth_dp * density / BullSimulatorActivity.screen_scaleX) + 2;
		minHeight = (int)(minHeight_dp * density / BullSimulatorActivity.screen_scaleY) + 2;
		
		// Centers horizontally: a width of 352 gives left 224 and right 576.
		int left = (int) ((BullSimulatorActivity.fullScreenWidth - minWidth) / 2);
		int right = (int) ((BullSimulatorActivity.fullScreenWidth + minWidth) / 2);
		// Aligned to the bottom edge with height min(minHeight, maxHeight): 52 gives top 428,
		// while a computed 90 would be capped to 80, giving top 400.
		int top = (int) BullSimulatorActivity.fullScreenHeight - ((minHeight > maxHeight) ? maxHeight : minHeight);
		int bottom = (int) BullSimulatorActivity.fullScreenHeight;
		
		
		rect.set(left, top, right, bottom);
		
		LogUtils.out("rect minWidth=" + minWidth + " minHeight=" + minHeight + " top=" + top + " height=" + ((minHeight > maxHeight) ? maxHeight : minHeight));
		
		return rect;
	}

	public void initSizeParameter(){
		//determine device screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		real_DeviceWidth = dm.widthPixels;
		real_DeviceHeight = dm.heightPixels;
		// Swaps so the stored size is landscape even if the metrics were read while the display
		// was portrait.
		if (real_DeviceWidth < real_DeviceHeight) {

			int temp = real_DeviceWidth;
			real_DeviceWidth = real_DeviceHeight;
			real_DeviceHeight = temp;
		}
		
		// Float division because fullScreenWidth is a float; 1280x720 gives 1.6 and 1.5.
		screen_scaleX = (real_DeviceWidth/fullScreenWidth);
		screen_scaleY = (real_DeviceHeight/fullScreenHeight);
		
		density = dm.density;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it closes the small full-screen ad if one is showing,
		// otherwise sends OnBack with an empty argument to the Unity object "Platform"; the
		// default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (internalIsFullScreenSmallShowing()) {
				 internalHideFullScreenSmall();
			 } else {
				 UnityPlayer.UnitySendMessage("Platform","OnBack","");
			 }
			 return true;
		 } else {
			 return super.onKeyDown(keyCode, event);
		 }
	}
	
	public void internalCancelNotification(int id)
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);  
		Intent intent = new Intent(currentActivity, MyReceiver.class).setAction(MyReceiver.class.getName());
        // The cancel matches by request code id and by the intent's component and action, while
        // extras play no part in the match, so this removes whatever SetNotification scheduled
        // with the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, id, intent, 0);  
        am.cancel(pendingIntent);  
        Log.i("Notification", "cancel Notification");
	}
	
	public void internalSetNotification(int id, int hasGetReward,
			long delay, String title, String message) {
		// Always passes ActivityName as unityClass and the literal "type" as the type.
		SetNotification(id, hasGetReward, ActivityName, delay, title, message, "type");
	}
	
	public void SetNotification(int id, int hasGetReward,
			String unityClass, long delay, String title, String message, String type) {
		Activity currentActivity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);  
		// Same component and action as in internalCancelNotification, so both refer to the same
		// PendingIntent for a given id.
		Intent intent = new Intent(currentActivity, MyReceiver.class).setAction(MyReceiver.class.getName());
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("unityClass", unityClass);
        intent.putExtra("Type", type);
        // The id selects the schedule: 1 repeats daily at 8:00 local time, 2 every three days, any
        // other id fires once after delay seconds; delay is read only in that last case.
        if (id == 1) {
			// notification 
			Time t =new Time();
			t.setToNow();

			// get soure current time;
			int currentHour = t.hour;
			int currentMinute = t.minute;
			int currentSecond = t.second;
			int standardHour = 8;
			// Targets 8:00 today before that hour. From 8:00 on, or once the reward is taken, the
			// target is 8:00 tomorrow, since 32 = 24 + 8 hours.
			if (currentHour >= 8 || hasGetReward == 1) {
				standardHour = 32;
			}

			// Milliseconds until the target hour. At 10:30:00 with standardHour 32: (115200 -
			// 37800) * 1000 = 77,400,000 ms, or 21.5 hours, which lands on the next 8:00. At
			// 6:15:00 with no reward taken: (28800 - 22500) * 1000 = 6,300,000 ms.
			long tempDelay = (standardHour*3600 - (currentHour*3600 + currentMinute * 60 + currentSecond)) * 1000;
			long startTime = tempDelay + System.currentTimeMillis();
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with this id,
			// and the new alarm replaces the one already set for it.
			am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else if (id == 2) {
			// Every three days, the first three days from now.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY, 3 * AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			// The delay is in seconds, hence the factor 1000.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * delay, PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));  
		}
		Log.i("Notification", "SetNotification");
	}
	
	public void internalRating() {
		Log.i("tag", " rating game");
		// Only posts the code; the store intent is started later in MyHandler.
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	public void internalShowFeatureView() {
		Log.i("tag", " show FeatureView adsFree=" + doodlePref.isAdsFree());
		// Show requests are dropped when the inherited preferences report ads-free; the hide
		// requests below are always posted.
		boolean shouldShow = !doodlePref.isAdsFree();
		if (shouldShow)
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}
	
	public void internalHideFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	public void internalBilling(int id) {
		// Hands the same id to the inherited purchase method.
		purchase(id);
	}
	
	public void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	public void internalShowFullScreenSmall() {
		if (!doodlePref.isAdsFree())
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
	}
	
	public void internalShowFullScreenExitSmall() {
		if (!doodlePref.isAdsFree())
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
	}
	
	public void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public boolean internalIsAdsFree() {
		return doodlePref.isAdsFree();
	}
	
	public boolean internalIsFullScreenSmallShowing() {
		return Platform.isFullScreenSmallShowing();
	}
	
	/**
	 * Returns false when ads-free without asking Platform.
	 */
	public boolean internalIsFulScreenSmallReady() {
		// ads free
		if (doodlePref.isAdsFree())
			return false;
		// small ads whether prepared
		return Platform.isFullScreenSmallIsReady();
	}
	
	public boolean internalIsOnline() {
		// Reports the inherited isOnline field as it stands.
		Log.w("on line:", "" + isOnline);
		return isOnline;
	}
	
	public long internalOnlineTime() {
		Log.w("online time:", "" + onlineTime);
		return onlineTime;
	}
	
	public void flurryLogEvent(String Category, String type, String value) {
        // Each event carries a single key/value pair, with type as the key.
        Map<String, String> map = new HashMap<String, String>();  
        map.put(type, value);
		FlurryAgent.logEvent(Category, map);
	}
	
	public void flurryLogEvent(String Category, String type, int value) {
		// Sends the int as its decimal string.
		flurryLogEvent(Category, type, "" + value);
	}
	
	public void flurryLogEvent(int type, int value) {
		// A type code with no case here logs nothing.
		switch(type) {
			case 0:
		        flurryLogEvent("Level", "Play", value); 
		        break;
			case 1:
		        flurryLogEvent("Level", "Victory", value);
		        break;
			case 2:
		        flurryLogEvent("Level", "Failure", value);
		        break;
			case 3:
		        flurryLogEvent("Level", "Unlock", value);
		        break;
			case 4:
		        flurryLogEvent("Level", "First Play", value);
		        break;
			case 5:
		        flurryLogEvent("Level", "First Victory", value);
		        break;
			case 6:
		        flurryLogEvent("Level", "First Failure", value);
		        break;
			case 7:
		        flurryLogEvent("Level", "Endless Play Lv", value);
		        break;
			case 8:
		        flurryLogEvent("Level", "Endless Survive Day", value);
		        break;
			case 101:
		        flurryLogEvent("FirstPay", "PlayMaxLevel", value);
		        break;
			case 102:
		        flurryLogEvent("FirstPay", "RoleLv", value);
		        break;
			case 201:
		        flurryLogEvent("Shop", "Gem", value);
		        break;
			case 202:
		        flurryLogEvent("Shop", "Coin", value);
		        break;
			case 203:
		        flurryLogEvent("Shop", "Hamburg", value);
		        break;
			case 204:
		        flurryLogEvent("Shop", "LimitedTime", value);
		        break;
			case 205:
		        flurryLogEvent("Shop", "HamburgUseInLv", value);
		        break;
			case 206:
		        flurryLogEvent("Shop", "HamburgUseInEndless", value);
		        break;
			case 207:
		        flurryLogEvent("Shop", "GemBuyWeapon", value);
		        break;
			case 301:
		        flurryLogEvent("Weapon", "0_Upgrade", value);
		        break;
			case 302:
		        flurryLogEvent("Weapon", "1_Upgrade", value);
		        break;
			case 303:
		        flurryLogEvent("Weapon", "2_Upgrade", value);
		        break;
			case 304:
		        flurryLogEvent("Weapon", "3_Upgrade", value);
		        break;
			case 305:
		        flurryLogEvent("Weapon", "4_Upgrade", value);
		        break;
			case 306:
		        flurryLogEvent("Weapon", "5_Upgrade", value);
		        break;
			case 307:
		        flurryLogEvent("Weapon", "6_Upgrade", value);
		        break;
			case 401:
		        flurryLogEvent("Slot", "FreeTimes", value);
		        break;
			case 402:
		        flurryLogEvent("Slot", "PlayTimes", value);
		        break;
			case 403:
		        flurryLogEvent("Slot", "PlayTimes_Coin", value);
		        break;
			case 501:
		        flurryLogEvent("Newbie", "Step", value);
		        break;
			case 601:
				// The value is an index turned into a name by GetPayMotivation, so 3 is logged as
				// "UnlockLevel"; cases 602 and 604 log the raw number instead.
				flurryLogEvent("PayMotivation", "BuyGemFrom", GetPayMotivation(value));
				break;
			case 602:
				flurryLogEvent("PayMotivation", "BuyGemFromWeapon", value);
				break;
			case 603:
				flurryLogEvent("PayMotivation", "Success_BuyGemFrom", GetPayMotivation(value));
				break;
			case 604:
				flurryLogEvent("PayMotivation", "Success_BuyGemFromWeapon", value);
				break;
			case 701:
				flurryLogEvent("DailyBonus", "Day", value);
				break;
		}
	}
	
	public String GetPayMotivation(int value) {
		// Stays the result for any value outside 0 to 6, negatives included.
		String s = "Other";
		
		switch(value) {
			case 0:
				s = "BuyBull";
				break;
			case 1:
				s = "BuyHamburg";
				break;
			case 2:
				s = "PlaySlot";
				break;
			case 3:
				s = "UnlockLevel";
				break;
			case 4:
				s = "LimitedTime";
				break;
			case 5:
				s = "BuyWeapon";
				break;
			case 6:
		        s = "PlaySlot_UseCoin";
		        break;
		}
		
		return s;
	}

	/**
	 * Runs on the main thread. Every case except rating first checks Platform.getActivity() and
	 * then forwards a numeric code to Platform's handler, where the meaning of each code is
	 * defined. Exceptions are printed and swallowed, so a failed ad request does not end the
	 * activity.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_RATING:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String marketUri = "market://details?id=" + getPackageName();
				intent.setData(Uri.parse(marketUri));
				// startActivity throws when no installed app handles the market scheme; the toast
				// is shown instead of a crash.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(BullSimulatorActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
				}
				break;

			case HANDLER_FEATURE_VIEW_SHOW:
				try {
					if (Platform.getActivity() != null) {
						// platform message 5: show the feature view inside the given rect
						Platform.getHandler(BullSimulatorActivity.this)
								.sendMessage(
										Message.obtain(Platform
												.getHandler(BullSimulatorActivity.this),
												5,
												getRect()));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HANDLER_FULL_SCREEN_SMALL_SHOW:
				try {
					LogUtils.out("show full screen small!");
					if (Platform.getActivity() != null) {
						Platform.getHandler(BullSimulatorActivity.this)
								.sendEmptyMessage(9);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				try {
					LogUtils.out("show full screen small exit!");
					if (Platform.getActivity() != null) {
						// The Boolean true travels as the message's obj, unlike the empty messages
						// sent in the other cases.
						Message xmsg = Platform.getHandler(BullSimulatorActivity.this).obtainMessage(17, true);
						Platform.getHandler(BullSimulatorActivity.this)
								.sendMessage(xmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HANDLER_FULL_SCREEN_SMALL_HIDE:
				LogUtils.out("hide full screen small");
				try {
					if (Platform.getActivity() != null) {
						Platform.getHandler(BullSimulatorActivity.this)
						.sendEmptyMessage(16);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case HANDLER_FEATURE_VIEW_HIDE:
				try {
					if (Platform.getActivity() != null) {
						Platform.getHandler(BullSimulatorActivity.this)
								.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case HANDLER_MOREGAMES:
				try{
					if (Platform.getActivity()!= null){
						Platform.getHandler(BullSimulatorActivity.this).sendEmptyMessage(2);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
