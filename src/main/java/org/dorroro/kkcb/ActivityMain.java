/*
 * Start screen that registers two push-message receivers on creation and, when its button is
 * pressed, shows a progress dialog while a background thread searches the installed packages for
 * the flash player package. If that package is installed, the thread opens FlashActivity;
 * otherwise it shows a toast and opens the market page for the package. In both cases it sends
 * message 0 to mHandler, which dismisses the dialog on the UI thread. The back key and the exit
 * menu item both end the activity, the back key only after a confirming dialog.
 */
package org.dorroro.kkcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pelmebex.main.MangoManager;
import com.pa.a.PAM;

import java.util.List;

public class ActivityMain extends Activity{

	/**
	 * Set only in the button's click handler before LoadingThread starts, so it is non-null by the
	 * time mHandler gets message 0.
	 */
	ProgressDialog m_pDialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery);
		PAM.getInstance(this).receivePushMessage(this,true);
		String appkey = "YOUR_MANGO_APP_KEY";
		MangoManager.getInit().receiveMessage(this, appkey, null, null);
		
		Button but1 = findViewById(R.id.umeng_xp_back);
		but1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Each click opens a new dialog and starts a new thread, and m_pDialog then refers
				// only to the latest dialog.
				m_pDialog = ProgressDialog.show(ActivityMain.this, "waiting", "Strating game......");
				LoadingThread lThread = new LoadingThread(ActivityMain.this);
				lThread.start();
			}
		});
		
	}	
	
	/**
	 * A first back press (repeat count 0) is consumed by showing a confirm dialog whose positive
	 * button finishes the activity and whose negative button only closes the dialog; held-key
	 * repeats and other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			new AlertDialog.Builder(this)
					.setTitle("退出程序")
					.setMessage("你确定退出吗 ?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							})
					.show();

			flag=true;
		}else {
			flag=super.onKeyDown(keyCode, event);
		}
		
			return flag;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order values 3 and 2 put item 4 ahead of item 3, so the exit entry with id 3 is listed
		// last; onOptionsItemSelected matches on these ids.
		menu.add(Menu.NONE,3, 3, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);

		menu.add(Menu.NONE, 4, 2,
				"推荐应用:全智汇率换算,生活大转盘").setIcon(
				android.R.drawable.btn_star_big_on);
		return true;
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only id 3 acts; id 4 falls to default, and false is returned even after finishing.
		switch (item.getItemId()) {
		case 3: {
			this.finish();
		}
			break;

		default:
			break;
		}
		return false;
	}	
	/**
	 * Keeps the activity it is given only to reach mHandler; every other call goes through the
	 * enclosing ActivityMain.this.
	 */
	private class LoadingThread extends Thread {
		private ActivityMain activity = null;

		public LoadingThread(ActivityMain act) {
			this.activity = act;
		}

		@Override
		public void run() {

			// GET_SERVICES also asks for service details, although only packageName is read below.
			List<PackageInfo> pakInfoList = getPackageManager()
					.getInstalledPackages(PackageManager.GET_SERVICES);

			PackageInfo base = null;
			// Scanning continues after a match, which sets base and starts FlashActivity once for
			// each matching entry.
			for (PackageInfo info : pakInfoList) {
				if ("com.adobe.flashplayer".equals(info.packageName)) {
					base = info;
					Intent intent=new Intent();
					intent.setClass(ActivityMain.this,FlashActivity.class);
					ActivityMain.this.startActivity(intent);
				}
			}

			// Both branches send message 0, so the progress dialog is dismissed whether or not the
			// package was found.
			if (base == null) {
				activity.mHandler.sendEmptyMessage(0);
				// Toasts need a Looper, so show it on the UI thread
				ActivityMain.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivityMain.this, "游戏运行需要FLASH插件,请下载安装运行", Toast.LENGTH_SHORT)
								.show();
					}
				});
				// The market URI is built from the same package id that the loop searched for.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ "com.adobe.flashplayer"));
				ActivityMain.this.startActivity(intent);

			} else {
				activity.mHandler.sendEmptyMessage(0);

			}
		}

	}
	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch the dialog; the isShowing check skips a dialog that is already closed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (m_pDialog.isShowing()) {
				m_pDialog.dismiss();
				
			}

		}

	};

}
