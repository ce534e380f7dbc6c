/*
 * Runs the Cocos2d-x game activity, handles WeChat callbacks, shares a saved score image to the
 * WeChat timeline, shows a banner ad and caches the day's weather. onCreate registers with WeChat,
 * adds the ad view, stores itself in the static mActivityInstance, records a location string and
 * only then starts the weather fetch, because the fetch thread reads both mActivityInstance and
 * mLocation. The weather text is kept in weather.config in the files directory as
 * "date,city,weather temperature". It is refetched only when its date differs from today's.
 */
package com.teldedex.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class WXEntryActivity extends Cocos2dxActivity implements IWXAPIEventHandler{
	 /**
	  * The share thumbnail is stretched to exactly 150 by 225 pixels, whatever the source image's
	  * aspect ratio.
	  */
	 private static final int THUMB_SIZE_WIDTH = 150;
	 private static final int THUMB_SIZE_HEIGHT = 225;
	// IWXAPI 是第三方app和微信通信的openapi接口
    private static IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
     // 通过WXAPIFactory工厂，获得IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        
     // 将应用的appId注册到微信
        api.registerApp(Constants.APP_ID);

        // Handles the launching intent in case WeChat started the activity, sending any request or
        // response to onReq or onResp.
        api.handleIntent(getIntent(), this);
        
        // The ad view sits in an inner layout with an align-parent-bottom rule, inside a wrapper
        // added onto mframelayout.
        RelativeLayout mRlayout = new RelativeLayout(this);
		mframelayout.addView(mRlayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout mAdLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRlayout.addView(mAdLayout, mParams);
		// 创建广告View
		AdView adView = new AdView(this);
		mAdLayout.addView(adView);
		// Must be set before getWeatherInfo, whose thread reaches the files directory through this
		// static field.
		mActivityInstance = this;  
				
		// Computed before the fetch starts, since the thread builds its request from mLocation.
		mLocation = getLocatioin();
		getWeatherInfo();
		
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    public static Activity mActivityInstance;
	public static Object getActivityInstance()
	{
		return mActivityInstance;
	} 
	
	public void shareWeChat()
	{
		// The score image must already exist as 2048.png in the files directory; otherwise the
		// method returns without sharing.
		String mImgStr = getFilesDir().getAbsolutePath() + "/2048.png";
    	 File file = new File(mImgStr);
    	 if(file.exists())
    	 {
    		 Bitmap bitmap = BitmapFactory.decodeFile(mImgStr);
        	 WXImageObject mImgObj = new WXImageObject(bitmap);
        	 WXMediaMessage mMsg = new WXMediaMessage();
        	 mMsg.mediaObject = mImgObj;
        	 
        	 mMsg.title = "2048plus";
        	 mMsg.description = "我的最高分";
        	 
        	 // Scaling happens before the full bitmap is recycled, since a recycled bitmap cannot
        	 // be scaled.
        	 Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
             bitmap.recycle();
             mMsg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        	 
        	 // 构造一个Req
             SendMessageToWX.Req req = new SendMessageToWX.Req();
             req.transaction = buildTransaction("img");
             req.message = mMsg;
             // Posts to the timeline rather than a chat; the transaction tag is "img" followed by
             // the current milliseconds.
             req.scene = SendMessageToWX.Req.WXSceneTimeline;
             
             api.sendReq(req);    		 
    	 }
	}
	
	
	public void shareQQ()
	{
				
	}
	
	private String buildTransaction(final String type) {
        // A null type gives only the millisecond count; two calls in the same millisecond give the
        // same tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
	}
	
	private String mLocation = "";
	/**
	 * Uses the network provider's last cached fix without waiting for a new one, and falls back to
	 * a fixed pair when there is no location service or no cached fix; either way longitude comes
	 * first.
	 */
	public String getLocatioin()
	{
		LocationManager loc = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String locName = "121.4,31.2";
		if(loc == null) return locName;
		
		Location mLastLocation = loc.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(mLastLocation == null) return locName;
		
		double dLat = mLastLocation.getLatitude();
		double dLon = mLastLocation.getLongitude();
		locName = dLon +"," +dLat;
		return locName;
	}
	
	public String getDateString()
	{
		// The month has no leading zero and the day always has two digits; a space and getDay's
		// weekday label follow.
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月dd日",Locale.SIMPLIFIED_CHINESE);
		Date mDate = new Date();
		String dateStr =  dateFormat.format(mDate) + " " + getDay(mDate);
		
		return dateStr.trim(); 
	}
	
	public void getWeatherInfo()
	{
		// Runs off the main thread because Android forbids network access there; the result is
		// only written to the cache file.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				String weaStr = getDateString();
				String weatherPath = mActivityInstance.getFilesDir().getAbsolutePath() + "/weather.config";
				File file = new File(weatherPath);
				
				// new File never gives null, so a missing cache file makes FileReader throw; the
				// exception is printed and the fetch goes ahead.
				if(file != null)
				{
					FileReader fread = null;
					BufferedReader bread = null;
					try {
						fread = new FileReader(file);
						bread = new BufferedReader(fread);
						String line = null;
						StringBuffer lineBuf = new StringBuffer();
						while((line = bread.readLine()) != null)
						{
							lineBuf.append(line);
						}
						// 缓存中已有今天的天气时不再请求
						String dateStr = lineBuf.toString().split(",")[0].trim();
						// When the cache's first comma-separated field equals today's date string,
						// the thread ends without any request.
						if(dateStr.equals(getDateString())) return;
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if(fread != null)
						{
							try {
								fread.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(bread != null)
						{
							try {
								bread.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				URL url = null;
				HttpURLConnection co = null;
				InputStreamReader isr = null;
				FileWriter writerFile = null;
				try {
					url = new URL("http://api.map.baidu.com/telematics/v3/weather?location="+mLocation+"&output=json&ak=YOUR_BAIDU_AK");
					co = (HttpURLConnection) url.openConnection();
					isr = new InputStreamReader(co.getInputStream()); 
					BufferedReader br = new BufferedReader(isr);
					StringBuffer sb = new StringBuffer();
					String line = null;
					while((line = br.readLine()) != null)
					{
						sb.append(line);
					}
					
					JSONObject json = new JSONObject(sb.toString());
					int errorCode = json.getInt("error");
					// A nonzero error field ends the thread and leaves the cache file unchanged.
					if(errorCode != 0) return;
					
					String currCity;
					String currWeather;
					String currTemperature;
					// Only the first result and its first weather_data entry are read; a missing
					// key or empty array throws, is caught below and also leaves the file
					// unchanged.
					JSONArray ja = json.getJSONArray("results");
					json = ja.getJSONObject(0);
					currCity = json.getString("currentCity");
					weaStr += ","+currCity;
					JSONArray jsa = json.getJSONArray("weather_data");
					json = jsa.getJSONObject(0);
					currWeather = json.getString("weather");
					currTemperature = json.getString("temperature");
					weaStr += "," + currWeather + " " + currTemperature;
					// FileWriter replaces the whole file, so it holds a single line and keeps the
					// date as its first field.
					writerFile = new FileWriter(weatherPath);
					writerFile.write(weaStr);
					writerFile.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(co != null)
						co.disconnect();
					
					if(isr != null)
					{
						try {
							isr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(writerFile != null)
					{
						try {
							writerFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				
			}
		}).start(); 
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to a Chinese weekday label
	 * in the default time zone.
	 */
	public static String getDay(Date inputDate) {  
        String rec = "";
        Calendar cl = Calendar.getInstance();  
        cl.setTime(inputDate);  
        switch(cl.get(Calendar.DAY_OF_WEEK))
        {
        case Calendar.SUNDAY:
        	rec = "周日";
        	break;
        case Calendar.MONDAY:
        	rec = "周一";
        	break;
        case Calendar.TUESDAY:
        	rec = "周二";
        	break;
        case Calendar.WEDNESDAY:
        	rec = "周三";
        	break;
        case Calendar.THURSDAY:
        	rec = "周四";
        	break;
        case Calendar.FRIDAY:
        	rec = "周五";
        	break;
        case Calendar.SATURDAY:
        	rec = "周六";
        	break;
        default:
        	rec = "周一";
        	break;
        }
        return rec;
    }

    /**
     * Loads the native library "game" (libgame.so) when the class is first loaded, before any
     * instance is created.
     */
    static 
    {     
        System.loadLibrary("game");
    }
}
