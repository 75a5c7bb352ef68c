/*
 * Shows a recommended app's page in a full-screen WebView, built in onStart from the intent extras
 * "adentity" and "appkey". It warns when there is no network, loads the ad URL and shows the ad
 * notification again with auto-cancel. It sets "openweb" so the polling service may push again,
 * and reports a click for ads not marked as from search. Page script reaches LocalMethod as
 * "android" to check installs, close the page, or download an APK. The download's progress updates
 * a notification, and its completion opens the package installer through a Handler.
 */
package com.pelmebex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmebex.model.AdEntity;
import com.pelmebex.model.DownloadEntity;
import com.pelmebex.util.CommonUtil;
import com.pelmebex.util.ad.AdServer;
import com.pelmebex.util.download.DownloadManager;
import com.pelmebex.util.io.RequestManager;
import com.pelmebex.util.logger.Logger;
import com.pelmebex.util.notification.NotificationHelper;
import com.pelmebex.util.phoneinfo.PackageUtil;

/**
 * 点击推荐应用之后用webview来展示页面，利用intent启动起来的。
 */
public class MangoWebViewActivity extends Activity {  
    private WebView webView;  
    private RelativeLayout mainLayout;//当前窗口容器  
    private String appKey;
    private Context context = this;
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {//webview根据历史回退  
        // Back first steps through the page history; when none is left it clears the view and
        // finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
            webView.goBack();  
            return true;  
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(webView != null){
        		webView.clearView();
        	}
        	this.finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);  
    }  
  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏  
        mainLayout = new RelativeLayout(this);  
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));  
        setContentView(mainLayout);
        int networktype = CommonUtil.getNetworkType(this);
        // The dialog only warns or opens wireless settings; the page is still built in onStart,
        // where loading is skipped without a network.
        if(networktype <= 0){
        	new AlertDialog.Builder(this).setTitle("提示")
        		.setMessage("当前无网络，请先连接网络")
        		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        				startActivity(intent);
        				dialog.cancel();
        			}
        		})
        		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.cancel();
        			}
        		})
        		.show();
        }
    }
    

   @Override
   public void onStart() {
	   super.onStart();
	   // onStart runs on every return to the foreground, so a view that already has a URL is kept
	   // rather than rebuilt.
	   if(webView == null || webView.getUrl() == null)		//从后台回来时页面已加载，不再新建
       this.setWebView(this.getIntent());  
   }
   



   
   @SuppressLint("SetJavaScriptEnabled")
   private void setWebView(Intent intent){
	   try{
	  		webView = new WebView(this);
	  	}catch(Exception e){
	  		webView = null;
	  		webView = new WebView(this);
	  	}
	  	webView.getSettings().setUseWideViewPort(true);  
	  	webView.getSettings().setJavaScriptEnabled(true);//可用JS  
	  	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	  	webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);  
	  	// Images are held back until onPageFinished turns them on, so the text appears first.
	  	webView.getSettings().setBlockNetworkImage(true);
	  	webView.getSettings().setSupportZoom(false);  
	  	webView.getSettings().setBuiltInZoomControls(false);  
	  	webView.addJavascriptInterface(new LocalMethod(), "android");
	  	webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	  	webView.setWebViewClient(new WebViewClient(){
	  		@Override
	  		public boolean shouldOverrideUrlLoading(WebView view,String url) {
	  			System.out.println(url);
	  			return super.shouldOverrideUrlLoading(view, url);
	  		}
	  		
	  	});
	  	AdEntity acb = (AdEntity)intent.getSerializableExtra("adentity");
	  	appKey = intent.getStringExtra("appkey");
	  	webView.setWebChromeClient(new WebChromeClient());
	  	// This replaces the client set above; only the latest WebViewClient gets callbacks.
	  	webView.setWebViewClient(new WebViewClient(){
	  		@Override
	  		public void onPageFinished(WebView view,String url) {
	  			webView.getSettings().setBlockNetworkImage(false);
	  			super.onPageFinished(view, url);
	  		}
	  	});
	  	try {
	  		int nettype = CommonUtil.getNetworkType(this);
	  		if(nettype > 0){
	  			// Any exception while loading or showing the notification finishes the activity.
	  			webView.loadUrl(acb.getUrl());		//加载webview
		  		if("3.0A".equals("3.0B")){
		  			NotificationHelper.getInstance(context).showAdVersionB(acb,appKey, android.support.v4.app.NotificationCompat.FLAG_AUTO_CANCEL);
		  		}else{
		  			NotificationHelper.getInstance(context).showAd(acb,appKey, android.support.v4.app.NotificationCompat.FLAG_AUTO_CANCEL);
		  		}
	  		}
		} catch (Exception e) {
			this.finish();
		}
	  	RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		webParams.addRule(RelativeLayout.ABOVE, 100);  //位于id为100的控件之上
	 	mainLayout.addView(webView, webParams);
	 	
	 	// Tells the polling service the page was opened, which canPush needs before the next
	 	// counted push.
	 	CommonUtil.setPreference(context, "mangoe","openweb",true, "12345678");
	 	
	 	
	 	// Clicks are reported only for list-endpoint ads; the service marks search ads with
	 	// setFromSearch(true).
	 	if(!acb.isFromSearch()){
		 	RequestManager manager = RequestManager.getInstance();
		 	RequestManager.Request runable = new RequestManager.Request();
			runable.setParams(context, AdServer.clickUrl(), 
					appKey,
					CommonUtil.getClickParams(context,String.valueOf(acb.getId())).toString());
			runable.setListener(new RequestManager.OnFetchListener() {
				@Override
				public void onFetch(boolean success, String result) {
					if(result != null && success){
						Logger.log();
					}
				}
			});
			manager.execute(runable);
	 	}
    } 
 
   @Override
   public void onDestroy() {  
        super.onDestroy();  
        if (webView != null) {  
            webView.stopLoading();  
            webView.clearView();  
        }  
        webView = null;  
        mainLayout = null;  
    }  
   
   public class LocalMethod {
		
		public Handler handle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 2000 is a progress update: the text shows arg1 + 1 percent, e.g. 49 shows "50%".
				if(msg.what == 2000){
					DownloadEntity adentity = (DownloadEntity)msg.obj;
					Intent intent = new Intent();
					//*执行通知栏联动更新
					NotificationHelper.getInstance(context).show(adentity.getAppId(), android.R.drawable.ic_menu_share, 
							adentity.getAppName(), adentity.getAppName(), "正在下载，已下载 "+(msg.arg1 + 1)+"%", 
							intent,
							android.support.v4.app.NotificationCompat.FLAG_AUTO_CANCEL,
							adentity.getPic());
				}else if(msg.what == 2001){
					DownloadEntity adentity = (DownloadEntity)msg.obj;
					//*调用下载成功之后解析
					final Uri uri = Uri.parse(fileManager.getDirPath(context, "/mangoe/apk/")+CommonUtil.getFileName(adentity.getUrl()));
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Names the system installer activity explicitly instead of letting the system
					// choose.
					intent.setClassName("com.android.packageinstaller",  
			                "com.android.packageinstaller.PackageInstallerActivity");
					startActivity(intent);
				}
			}
		};
	   
	    CommonUtil fileManager = CommonUtil.getInstance();
		
		
		/**
		 * 确定软件是否安装
		 * @param packname
		 * @return
		 */
		@JavascriptInterface
		public boolean isInstall(String packname){
			return PackageUtil.isInstalled(context,packname);
		}
   
		/**
		 * 关闭当前页面
		 */
		@JavascriptInterface
		public void closeWindow() {  
	        // Lets page script end the activity.
	        finish();
		}  
		
	    /**
	     * 下载apk，并通知栏展示
	     * @param appid
	     * @param pic
	     * @param appname
	     * @param url
	     */
	    @JavascriptInterface
	    public void downloadApk(int appid,String pic,String appname,String url){
			Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
			System.out.println(url);
			final DownloadEntity adentity = new DownloadEntity(appid, pic, appname, url);
			DownloadManager downloadManager = DownloadManager.getInstance(context);
			DownloadManager.DownloadTask downloadRunable = new DownloadManager.DownloadTask();
			// The target file sits under "/mangoe/apk/" and is named from the download URL, which
			// the 2001 case rebuilds.
			downloadRunable.setParams(url, CommonUtil.getInstance().getDirPath(context,"/mangoe/apk/") + CommonUtil.getFileName(adentity.getUrl()));
			downloadRunable.setListener(new DownloadManager.DownloadListener() {
				@Override
				public void setProgressBar(int progress) {
					// The progress value goes in both arg1 and arg2; only arg1 is read.
					handle.sendMessage(handle.obtainMessage(2000,progress,progress,adentity));
				}
				
				@Override
				public void callBack() {
					// Completion sends 2001 with the entity so the handler can find the file and
					// start the install.
					handle.sendMessage(handle.obtainMessage(2001,adentity));
				}
			});
			
			downloadManager.execute(downloadRunable);
		}
   }  
}
