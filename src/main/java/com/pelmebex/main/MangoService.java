/*
 * Keeps a repeating poll on a single-thread scheduler that decides when to fetch recommended apps
 * and show one as a notification. Each run resets the daily counters, subtracts the minutes since
 * the last push from the stored interval, and, when the push is due, asks the search endpoint (at
 * most once per day) or else the list endpoint. The list endpoint's reply also stores the push
 * window, interval and daily limit in the "mangoe" preferences. A random ad whose app is not
 * installed is handed to a main-thread Handler to be shown, and resetPushTime reschedules the poll
 * on every path. The isM flag carries whether the shown ad came from search.
 */
package com.pelmebex.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelmebex.model.AdEntity;
import com.pelmebex.util.CommonUtil;
import com.pelmebex.util.ad.AdServer;
import com.pelmebex.util.io.RequestManager;
import com.pelmebex.util.logger.Logger;
import com.pelmebex.util.notification.NotificationHelper;
import com.pelmebex.util.phoneinfo.PackageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *      轮询有关服务
 *      每隔一大段时间轮询进行一个应用程序的请求包来获取推荐的应用程序信息用于推送展示
 *		并且保留
 *		推送之前会检查应用是否安装，如果已安装则不推送
 */
public class MangoService extends Service implements Runnable{
	
	/**
	 * es runs the polls on one thread; sf is the only pending poll, replaced each time
	 * resetPushTime runs.
	 */
	private ScheduledExecutorService es = null;	
	private ScheduledFuture<?> sf = null;
	
	/**
	 * Built in onCreate, so it is bound to the main thread; push posts to it from executor or
	 * request threads so the notification is shown there.
	 */
	private Handler handler;							//推送方式handler
	private String appKey = null;
	
	private boolean isnotification = true;		//是否显示通知
	/**
	 * True after search ads were loaded, false after list ads; sendNotifi reads it to decide
	 * whether the shown ad counts toward the daily limit.
	 */
	private boolean isM = false;		//中间变量，用于判断app请缓存和真实获取的
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		es = Executors.newSingleThreadScheduledExecutor();			
		handler = new Handler(){			//线程handler
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				sendNotifi((AdEntity)msg.obj,msg.arg1);
			}
		};
		appKey = CommonUtil.getPreference(this,"mangoe",
				"appkey", "", "12345678");
		startService();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		appKey = CommonUtil.getPreference(this,"mangoe",
				"appkey", "", "12345678");
		if(CommonUtil.isEmpty(appKey)){
			this.stopSelf();
		}else{
			// An extra "changenet" of 0 forces a reschedule even while a poll is pending;
			// otherwise a new schedule is made only when none exists or the last one ended.
			if(intent != null && intent.getIntExtra("changenet",-1) == 0){
				startService();
			}else if(sf == null || sf.isDone()){
				startService();
			}
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log();
		// Stops further scheduled polls; a run already in progress may still finish.
		es.shutdown();
	}

	
	/**
	 * 检查时间是否已经到才去请求信息
	 */
	@Override
	public void run() {
		Logger.log();
		Logger.log();
		// Runs first so that a new day clears the push count and flags before the checks below
		// read them.
		compareCurrentData();
		// Minutes left of the interval, e.g. interval 60 with the last push 45 minutes ago gives
		// 15, so the next poll is set 900 seconds ahead.
		int minu = checkLastPush(CommonUtil.getPreference(this,"mangoe",
				"interal", 60, "12345678"));
		if(minu > 0){		//如果不是当前时间轮询执行的 给下次轮询结果设置时间
			resetPushTime(minu*60);
		}else if(canPush()){		//满足推送条件时请求应用信息
			getAppInfo(this, appKey);
		}else{			//如果上述都未生效进入这个if块内，重新设置时间
			resetPushTime(CommonUtil.getPreference(this, "mangoe","interal", 60, "12345678")*60);
		}
	}
	/**
	 * 启动服务
	 */
	private void startService(){
		int minu = checkLastPush(CommonUtil.getPreference(this,"mangoe",
				"interal", 60, "12345678"));
		Logger.log();
		if(minu > 0 ){//如果有剩余时间轮廓继续到下一机制
			resetPushTime(minu*60);
		}else{		//没有剩余时间则两分钟后执行
			// With no time left the first poll comes after 120 seconds.
			resetPushTime(120);
		}
	}
	/**
	 * 检查上次推送时间是否结束 在开始执行之前
	 * @param minutes   判断利用间隔时间是否还有效果
	 */
	private int checkLastPush(int minutes){
		// With no stored push time, now is stored and the full interval is returned, so the first
		// push waits one interval. Example: interval 60, last push 90 minutes ago, 60 − 90 = −30,
		// and a result ≤ 0 means due.
		long before = System.currentTimeMillis();
		long tuidate = CommonUtil.getPreference(this,"mangoe","tuitime",0L,"12345678");		//上个推送时间
		if(tuidate == 0){
			CommonUtil.setPreference(this,"mangoe","tuitime",before,"12345678");
		}else{
			minutes -= (int)((before - tuidate)/60000);
		}
		return minutes;
	}
	/**
	 * 获取应用信息
	 */
	private void getAppInfo(Context context,String appkey){
		try {
			if(CommonUtil.isEmpty(appkey)){
				this.stopSelf();			//如果appkey为空
			}else{
				// "m" is set true when a new day starts and cleared by the first search reply, so
				// the search endpoint is asked about once per day before falling back to getapp.
				if(CommonUtil.getPreference(context,"mangoe","m",true,"12345678")){
					RequestManager manager = RequestManager.getInstance();
					runable = new RequestManager.Request();
					runable.setParams(context, AdServer.searchUrl(), 
							appkey,
							CommonUtil.getRequestParams(context).toString());
					runable.setListener(new RequestManager.OnFetchListener() {
						@Override
						public void onFetch(boolean success, String result) {
							CommonUtil.setPreference(context,"mangoe","m",false,"12345678");
							Logger.log();
							if(result != null && success)
							try{
								JSONObject json = new JSONObject(result);
								// Search ads are pushed only when "istui" is 0; otherwise, or with
								// no ads, control falls through to the list request.
								if(json.has("ads") && json.optJSONArray("ads").length() > 0){
									int tuiflag = CommonUtil.getPreference(context,"mangoe",
											"istui", 0, "12345678");
									//判断推送能够都进行
									if(tuiflag == 0){
										isM = true;
										Logger.log();
										ArrayList<AdEntity> list = new ArrayList<AdEntity>();
										JSONArray data = json.optJSONArray("ads");
										for(int i=0,size=data.length();i<size;i++){
											AdEntity acb = new AdEntity(data.optJSONObject(i));
											acb.setFromSearch(true);
											list.add(acb);
										}
										//搜索广告插入缓存
										CommonUtil.putCache(context,"list",list);
										AdEntity ads = list.get(CommonUtil.randomIndex(list.size()));	//随机一个应用
										push(ads);
										// Returning here skips the getapp fallback below.
										return ;		//不能执行后续
									}
								}
								getapp(context,appkey);
							}catch(JSONException e){
								getapp(context,appkey);		//应答无法解析时同请求失败
							}catch(Exception e){
							}
							else{
								getapp(context,appkey);
							}
						}
					});
					manager.execute(runable);
				}else{
					getapp(context,appkey);
				}
			}
		} catch (JSONException e) {
		}
	}
	//获取webapp信息
	private void getapp(Context context,String s){
		try{
			RequestManager manager = RequestManager.getInstance();
			runable = new RequestManager.Request();
			runable.setParams(context, AdServer.listUrl(), appKey, CommonUtil.getRequestParams(context).toString());
			runable.setListener(new RequestManager.OnFetchListener() {
				@Override
				public void onFetch(boolean success, String result) {
					Logger.log();
					if(result != null && success){
						try{
							// Marks the ads as list ads, so showing one raises the daily count and
							// clears "openweb".
							isM = false;	//网页请求过来的
							JSONObject json = new JSONObject(result);
							// Stores the server's push settings first, so push and canPush below
							// use the new interval, window and limit.
							saveInfo(context,json);
							//放置到全局缓存供给下次展示
							ArrayList<AdEntity> list = new ArrayList<AdEntity>();
							JSONArray data = json.optJSONArray("ads");
							// A reply without an "ads" array gives an empty list.
							for(int i=0,size=data == null ? 0 : data.length();i<size;i++){
								AdEntity acb = new AdEntity(data.optJSONObject(i));
								list.add(acb);
							}
							CommonUtil.putCache(context,"list",list);
							if(list.size() > 0 && CommonUtil.getPreference(context,"mangoe",
									"istui", 0, "12345678") == 0){
								//获取随机一个dui象，准备进入推送机制环节
								AdEntity ads = list.get(CommonUtil.randomIndex(list.size()));	//随机一个应用
								push(ads);		//推送页面就进入了
								return ;
							}else{			//无可推送应用或不允许后台推送
								// Even with nothing to show, push reschedules the next poll at the
								// interval.
								push(null);
							}
						}catch(JSONException e){
						}catch(Exception e){
						}
					}else{
						// With a network the request is retried in 10 minutes. Without one,
						// nothing is rescheduled here, and the existing fixed-delay schedule runs
						// again after 7200 seconds.
						if(CommonUtil.getNetworkType(MangoService.this) > 0){
							resetPushTime(600);
						}
					}
				}
			});
			manager.execute(runable);
		}catch(JSONException e){
		}
	}
	
	
	
	/**
	 * 保存推送相关信息参数
	 * @param json
	 */
	private synchronized void saveInfo(Context context,JSONObject json){
		// pushsectiondate is read as a two-element array of "HH:mm" strings. Everything is in one
		// try, so if that array is missing none of the settings are stored.
		try{
			CommonUtil.setPreference(context, "mangoe", "starthour",
					json.optJSONArray("pushsectiondate").get(0).toString(), "12345678");
			CommonUtil.setPreference(context, "mangoe", "endhour", 
					json.optJSONArray("pushsectiondate").get(1).toString(), "12345678");
			CommonUtil.setPreference(context, "mangoe", "tuinum",
					json.optInt("pushnum",2), "12345678");
			CommonUtil.setPreference(context, "mangoe", "fristtime",
					json.optInt("firsttime",60), "12345678");
			CommonUtil.setPreference(context, "mangoe", "interal",
					json.optInt("pushinterval",60), "12345678");
			CommonUtil.setPreference(context, "mangoe", "istui",
					json.optInt("pushbackground",0), "12345678");
			CommonUtil.setPreference(context, "mangoe", "isfristopen",
					json.optInt("pushfront",0), "12345678");
		}catch(Exception e){
		}
	}
	
	

	
	/* *
	 * 到了时间确定可以进行轮询之后直接将信息推送展示
	 * @param ad			推送信息
	 */
	private synchronized void push(AdEntity ad){
		Logger.log();
		// Checked again because the reply can arrive late; if the interval has not passed, the
		// poll is only rescheduled.
		int minu = checkLastPush(CommonUtil.getPreference(this,"mangoe",
				"interal", 60, "12345678"));
		if(minu > 0){		//如果不是当前可以进入
			resetPushTime(minu*60);
		}else{
			if(ad != null && !CommonUtil.isEmpty(ad.getPackageName())){
				if(PackageUtil.isInstalled(this,ad.getPackageName()))
					ad = null;	//已安装了依旧赋空值
			}
			if(canPush() && ad != null){
				// what 1, arg1 0: arg1 becomes the delay in milliseconds used by sendNotifi.
				handler.sendMessage(handler.obtainMessage(1,0,0,ad));
				// The push time is stored here on the calling thread, before the main thread shows
				// the notification.
				updateLastPushTime();	//最新更新推送时间
				resetPushTime(CommonUtil.getPreference(this,"mangoe",
						"interal", 60, "12345678")*60);
			}else{
				resetPushTime(CommonUtil.getPreference(this,"mangoe",
						"interal", 60, "12345678")*60);
			}
		}
	}
	/**
	 * 比较当前时间，重置推送相关参数
	 */
	private void compareCurrentData(){
		// Today's 07:00 local time in seconds serves as the day key; it differs from the stored
		// one only once the calendar date changes.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY,7);		//早上7点开始。
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.SECOND,0);
		long todaycalendar = now.getTimeInMillis()/1000;
		long lastinitdata = CommonUtil.getPreference(this,"mangoe","currentdata",0L,"12345678");  			//上次记录缓存日期
		Logger.log();
		if(todaycalendar != lastinitdata ){
			CommonUtil.setPreference(this,"mangoe","currentdata",todaycalendar,"12345678");
			CommonUtil.setPreference(this, "mangoe","already_tui_num",0,"12345678");		//推送次数赋值为0次
		    CommonUtil.setPreference(this,"mangoe", "openweb", true, "12345678");
		    CommonUtil.setPreference(this,"mangoe", "m", true, "12345678");
		    Logger.log();
		}
		now.clear();
	}
	
	
	
	/**
	 * 检查推送是否满足相关条件、
	 * 能推送1，能打开2，在时间段中且日期中，3小于能推送的数量   上述条件全部满足
	 * canpush =true
	 */
	private boolean canPush(){
		boolean canpush = false;
		long starttime = getTimeByString(CommonUtil.getPreference(this, "mangoe", "starthour",
				"07:00", "12345678"));
		long endtime = getTimeByString(CommonUtil.getPreference(this, "mangoe", "endhour",
				"24:00", "12345678"));
		long tuidate = CommonUtil.getPreference(this,"mangoe","tuitime",0L,"12345678");		//上个推送时间
		int interal = CommonUtil.getPreference(this, "mangoe", "interal",
				60, "12345678");
		Logger.log();
		// The last push time is truncated to whole minutes and one minute of slack is allowed. For
		// an interval of 60 and a push at 10:00:30, pushing is blocked until 10:59:00.
		if((tuidate/60000 +(interal-1))*60000 > System.currentTimeMillis()){
			//仍在推送间隔内
		}else if(!CommonUtil.getPreference(this, "mangoe","openweb" , true, "12345678")){
			//页面未打开过，暂不推送
		}else if(System.currentTimeMillis() < starttime  || System.currentTimeMillis() > endtime){
			//不在推送时间段内
		}else{
			// Reached only outside the interval, with "openweb" true and the time inside the
			// window; the daily count must be below "tuinum", which defaults to 2.
			int already_push = CommonUtil.getPreference(this, "mangoe","already_tui_num",0,"12345678");
			int push_num = CommonUtil.getPreference(this, "mangoe","tuinum",2,"12345678");
			Logger.log();
			canpush = already_push < push_num ? true : false;
		}
		return canpush;
	}
	
	/**
	 * 服务的作用就是用于启动一个时间轮询策略使其完成多个轮胎的应用推荐
	 * 利用重新设置时间点来控制轮询
	 */
	private synchronized void resetPushTime(int s){
		Logger.log();
		Logger.log();
		Logger.log();
		if(es == null){
			es = Executors.newSingleThreadScheduledExecutor();
		}
		if(sf != null && !sf.isDone())
			sf.cancel(true);
		sf = es.scheduleWithFixedDelay(MangoService.this, s, 7200L, TimeUnit.SECONDS);
	}
	
	/** 信息被推送
	 * @param ad
	 */
	private synchronized void sendNotifi(final AdEntity ad,long starttime){
		// starttime is the delay in milliseconds; the count is read again on the main thread just
		// before showing.
		Logger.log();
		handler.postDelayed(new Runnable() {			//延迟几秒保存时间可设置为0
			@Override
			public void run() {
				final int already_push_num = CommonUtil.getPreference(MangoService.this, "mangoe","already_tui_num",0,"12345678");
				int push_num = CommonUtil.getPreference(MangoService.this, "mangoe","tuinum",2,"12345678");
				if(already_push_num < push_num && ad != null){
					NotificationHelper.getInstance(MangoService.this).showAd(ad,appKey);
					// Search ads neither add to the daily count nor clear "openweb".
					if(!isM){
						CommonUtil.setPreference(MangoService.this,"mangoe", "openweb", 
								false, "12345678");
						CommonUtil.setPreference(MangoService.this,"mangoe","already_tui_num", already_push_num+1,"12345678");
					}
					if(!isnotification) MangoService.this.stopSelf();
				}
			}
		}, starttime);
		
	}
	
	/***
	 * 表示推送时间更新为最新时间
	 */
	private void updateLastPushTime(){
		// Stored in milliseconds, rounded down to a whole second.
		CommonUtil.setPreference(this,"mangoe","tuitime",(System.currentTimeMillis()/1000)*1000,"12345678");
	}
	
	
	/**
	 * @param time "HH:mm"
	 */
	private static long getTimeByString(String time){
		// Joins today's date with an "HH:mm" string and returns epoch milliseconds, e.g. "07:00"
		// becomes today's 07:00 local time.
		Date nowdate = null;
		try{
			Date  nowattime = new Date(System.currentTimeMillis());
			String datastr = new SimpleDateFormat("yyyy-MM-dd").format(nowattime);
			nowdate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datastr+" "+time);
		}catch(ParseException e){
		}
		return nowdate.getTime();
	}
	

	/**
	 * Static and overwritten by each getAppInfo and getapp call.
	 */
	static RequestManager.Request runable;		//全局唯一
	
}
