package com.pelmebex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.pelmebex.model.AdEntity;
import com.pelmebex.util.CommonUtil;
import com.pelmebex.util.download.DownloadManager;
import com.pelmebex.util.io.RequestManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.MangoAdServer;

@RunWith(RobolectricTestRunner.class)
public class MangoTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	MangoAdServer server;
	NotificationManager notifications;
	/**
	 * Only ad 2's package is left uninstalled, so it is the one the push test expects. The push
	 * section of 00:00 to 24:00 spans the whole day.
	 */
	static final String ADS = "{\"ads\":[{\"id\":1,\"name\":\"One\",\"packagename\":\"com.example.installed\",\"url\":\"http://127.0.0.1:9/1.html\"},"
			+ "{\"id\":2,\"name\":\"Two\",\"packagename\":\"com.example.other\",\"url\":\"http://127.0.0.1:9/2.html\"}],"
			+ "\"pushsectiondate\":[\"00:00\",\"24:00\"],\"pushnum\":2,\"pushinterval\":60}";

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Mounted external storage makes CommonUtil.getDirPath place downloads under the external
		// storage directory, where the download test reads them back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(folder.getRoot(), "ad").mkdir();
		Files.writeString(new File(folder.getRoot(), "ad/search").toPath(), ADS);
		Files.writeString(new File(folder.getRoot(), "ad/list").toPath(), ADS);
		server = new MangoAdServer(folder.getRoot(), 0);
		// AdServer reads this property on every call, so every SDK request made during a test goes
		// to this server.
		System.setProperty("mangoe.server", server.url());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// The stored key k is what the push test later expects to find in the request body.
		CommonUtil.setPreference(app, "mangoe", "appkey", "k", "12345678");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits until the requests queued before it have run, with their callbacks, then runs the main looper. */
	private void drain() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		RequestManager.Request barrier = new RequestManager.Request();
		// The barrier's path is not among the written files. Only its callback matters, and that
		// runs whether or not the request succeeds.
		barrier.setParams(app, server.url() + "/barrier", "k", "{}");
		barrier.setListener(new RequestManager.OnFetchListener() {
			public void onFetch(boolean success, String result) {
				done.countDown();
			}
		});
		RequestManager.getInstance().execute(barrier);
		// The ten-second bound makes a stuck queue fail the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Idling runs anything the finished background work posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int requests(String path) {
		int n = 0;
		for (String request : server.requests())
			if (request.startsWith("POST " + path + " "))
				n++;
		return n;
	}

	private MangoService service() {
		// The preferences are written after the service is created. 7200000 ms puts the last push
		// time two hours back.
		MangoService service = Robolectric.buildService(MangoService.class).create().get();
		CommonUtil.setPreference(app, "mangoe", "starthour", "00:00", "12345678");
		CommonUtil.setPreference(app, "mangoe", "endhour", "24:00", "12345678");
		CommonUtil.setPreference(app, "mangoe", "tuitime", System.currentTimeMillis() - 7200000L, "12345678");
		return service;
	}

	@Test
	public void receiveMessageStoresTheKeyAndStartsTheService() {
		MangoManager.getInit().receiveMessage(app, "key-1", null, null);
		assertEquals("key-1", CommonUtil.getPreference(app, "mangoe", "appkey", "", "12345678"));
		assertEquals(new ComponentName(app, MangoService.class), shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void runPushesANotificationForTheAdThatIsNotInstalled() throws Exception {
		MangoService service = service();
		// The ad chosen may vary between runs, so run is repeated up to 20 times, with tuitime
		// reset each round, until a notification appears.
		for (int i = 0; i < 20 && shadowOf(notifications).size() == 0; i++) {
			CommonUtil.setPreference(app, "mangoe", "tuitime", System.currentTimeMillis() - 7200000L, "12345678");
			service.run();
			drain();
		}
		assertTrue(server.requests().get(0).contains("appkey=k"));
		// Exactly one notification, for com.example.other as checked below, shows that the
		// installed ad 1 was not pushed.
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// getSavedIntent returns the intent inside the PendingIntent, so the extras set by
		// NotificationHelper.showAd can be checked.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(app, MangoWebViewActivity.class), tap.getComponent());
		assertEquals("com.example.other", ((AdEntity) tap.getSerializableExtra("adentity")).getPackageName());
		assertEquals("k", tap.getStringExtra("appkey"));
	}

	@Test
	public void runKeepsToTheIntervalTheHoursAndTheDailyCount() throws Exception {
		MangoService service = service();
		// 600000 ms back is ten minutes before now.
		CommonUtil.setPreference(app, "mangoe", "tuitime", System.currentTimeMillis() - 600000L, "12345678");
		service.run();		//在间隔内，同时记下今天
		CommonUtil.setPreference(app, "mangoe", "tuitime", System.currentTimeMillis() - 7200000L, "12345678");
		// An end hour of 00:00 leaves an empty window.
		CommonUtil.setPreference(app, "mangoe", "endhour", "00:00", "12345678");
		service.run();		//不在时间段内
		CommonUtil.setPreference(app, "mangoe", "endhour", "24:00", "12345678");
		// 2 matches the pushnum of 2 in ADS.
		CommonUtil.setPreference(app, "mangoe", "already_tui_num", 2, "12345678");
		service.run();		//已到今天的次数
		drain();
		// No request to either path shows that all three runs stopped before contacting the
		// server.
		assertEquals(0, requests("/ad/search") + requests("/ad/list"));
		assertEquals(0, shadowOf(notifications).size());

		// A currentdata of 0 makes the stored day differ from today.
		CommonUtil.setPreference(app, "mangoe", "currentdata", 0L, "12345678");
		service.run();		//新的一天：次数归零
		drain();
		// The daily count goes back to 0, and exactly one search request follows.
		assertEquals(0, CommonUtil.getPreference(app, "mangoe", "already_tui_num", -1, "12345678"));
		assertEquals(1, requests("/ad/search"));
	}

	@Test
	public void anEmptyAppKeyStopsTheService() {
		CommonUtil.setPreference(app, "mangoe", "appkey", "", "12345678");
		// startCommand delivers the start to the service, and the test expects the empty key to
		// make it stop itself.
		MangoService service = Robolectric.buildService(MangoService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private ActivityController<MangoWebViewActivity> open(boolean fromSearch) throws Exception {
		AdEntity ad = new AdEntity(new JSONObject(
				"{\"id\":5,\"name\":\"Five\",\"url\":\"" + server.url() + "/5.html\",\"packagename\":\"com.example.other\"}"));
		ad.setFromSearch(fromSearch);
		// openweb starts false so the test can see the activity set it to true.
		CommonUtil.setPreference(app, "mangoe", "openweb", false, "12345678");
		Intent intent = new Intent(app, MangoWebViewActivity.class).putExtra("adentity", ad).putExtra("appkey", "k");
		return Robolectric.buildActivity(MangoWebViewActivity.class, intent).setup();
	}

	private static WebView webView(MangoWebViewActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Relies on the content's first child being a RelativeLayout whose first child is the
		// WebView.
		return (WebView) ((RelativeLayout) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void aListWithoutAdsStillSetsTheNextRun() throws Exception {
		// Search returns no ads. The list returns only a section and an interval of 30, with no
		// ads and no pushnum.
		Files.writeString(new File(folder.getRoot(), "ad/search").toPath(), "{}");
		Files.writeString(new File(folder.getRoot(), "ad/list").toPath(), "{\"pushsectiondate\":[\"00:00\",\"24:00\"],\"pushinterval\":30}");
		MangoService service = service();
		service.run();
		drain();
		// The second drain also waits for any request queued from callbacks of the first.
		drain();
		assertEquals(1, requests("/ad/list"));
		// sf is read by reflection as the ScheduledFuture of the next run. The test expects it due
		// within 30 minutes, matching pushinterval, even though no ads came back.
		Field next = MangoService.class.getDeclaredField("sf");
		next.setAccessible(true);
		assertTrue(((ScheduledFuture<?>) next.get(service)).getDelay(TimeUnit.MINUTES) < 30);
	}

	@Test
	public void adPageLoadsAndReportsTheClickOfALaterAd() throws Exception {
		ActivityController<MangoWebViewActivity> controller = open(false);
		MangoWebViewActivity activity = controller.get();
		drain();
		// The page loads the ad URL, sets openweb, posts one notification and sends one click
		// report. That report, carrying adid, is the first request the server sees.
		assertEquals(server.url() + "/5.html", shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(CommonUtil.getPreference(app, "mangoe", "openweb", false, "12345678"));
		assertEquals(1, requests("/ad/click"));
		assertTrue(server.requests().get(0).contains("adid"));
		assertEquals(1, shadowOf(notifications).size());

		// Going to the background and back must keep a single WebView in its parent.
		controller.pause().stop().restart().resume();		//从后台回来：同一个页面，不再上报
		drain();
		assertEquals(1, ((ViewGroup) webView(activity).getParent()).getChildCount());
		assertEquals(1, requests("/ad/click"));

		// An ad with fromSearch true sends no click report, so the count stays at 1.
		open(true);
		drain();
		assertEquals(1, requests("/ad/click"));
	}

	@Test
	public void adPageWithoutNetworkSaysSo() throws Exception {
		// With no active network, getNetworkType returns 0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(true);
		assertEquals("当前无网络，请先连接网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pageInterfaceDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// Casting 0 to 49999 to byte gives a recognisable 50000-byte file. It is larger than one
		// 8192-byte buffer, so progress is reported several times.
		byte[] apk = new byte[50000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		Files.write(new File(folder.getRoot(), "game.apk").toPath(), apk);
		MangoWebViewActivity activity = open(true).get();
		// The page's JavaScript bridge is registered under the name "android".
		MangoWebViewActivity.LocalMethod page = (MangoWebViewActivity.LocalMethod) shadowOf(webView(activity)).getJavascriptInterface("android");
		assertTrue(page.isInstall("com.example.installed"));
		assertFalse(page.isInstall("com.example.other"));

		// downloadApk queues work on the download executor. The task queued after it on that same
		// single thread acts as a barrier, since it only finishes after the download.
		page.downloadApk(7, "pic", "Game", server.url() + "/game.apk");
		final CountDownLatch done = new CountDownLatch(1);
		DownloadManager.DownloadTask barrier = new DownloadManager.DownloadTask();
		barrier.setParams(server.url() + "/game.apk", folder.getRoot() + "/barrier.apk");
		barrier.setListener(new DownloadManager.DownloadListener() {
			public void setProgressBar(int progress) {
			}

			public void callBack() {
				done.countDown();
			}
		});
		DownloadManager.getInstance(app).execute(barrier);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		// The file is saved under the external storage directory in mangoe/apk, named after the
		// URL's file name.
		File file = new File(Environment.getExternalStorageDirectory(), "mangoe/apk/game.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		String text = shadowOf(notifications).getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The progress notification uses the app id 7 as its id, and its text carries a
		// percentage.
		assertTrue(text, text.matches("正在下载，已下载 \\d+%"));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		// After the download, the activity starts the package installer with the file as the
		// intent data.
		assertEquals("com.android.packageinstaller.PackageInstallerActivity", installer.getComponent().getClassName());
		assertEquals(file.getPath(), installer.getData().getPath());

		page.closeWindow();
		assertTrue(activity.isFinishing());
	}
}
