/*
 * Robolectric tests for the game's start screen. They check that launching starts the SDK service.
 * They check that the start button opens the game or the market depending on whether the Flash
 * player package is installed. They also cover exit through a confirmation dialog or the menu, and
 * that the push SDK's manifest components exist and start. clickStart presses the start button and
 * polls until the loading thread has started an activity. It then idles the main looper so the
 * thread's dialog changes take effect.
 */
package org.dorroro.kkcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelmebex.main.MangoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /** Clicks the start button and waits for LoadingThread's answer: the next started activity. */
    private Intent clickStart(ActivityMain activity) throws InterruptedException {
        activity.findViewById(R.id.umeng_xp_back).performClick();
        // Up to 200 polls of 25 ms, about five seconds, since the answer comes from another
        // thread.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++)
            Thread.sleep(25);
        // The extra 100 ms leaves time for anything the thread posts after starting the activity.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startWithFlashPlayerOpensTheGame() throws Exception {
        PackageInfo flash = new PackageInfo();
        flash.packageName = "com.adobe.flashplayer";
        // Installing com.adobe.flashplayer in the shadow package manager is what sends the start
        // button to the game.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Setting up the activity alone must start MangoService.
        assertEquals(MangoService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        Intent started = clickStart(activity);
        assertEquals(new ComponentName(activity, FlashActivity.class), started.getComponent());
        // The loading dialog must be closed once the next screen has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startWithoutFlashPlayerSendsToTheMarket() throws Exception {
        // With no Flash package installed, the start button opens the market page for it and shows
        // a toast.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Intent started = clickStart(activity);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.adobe.flashplayer", started.getDataString());
        assertEquals("游戏运行需要FLASH插件,请下载安装运行", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingAsksFirstAndTheMenuFinishes() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true, consuming back, and shows a confirmation dialog instead of
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定退出吗 ?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the activity open; the positive one, below, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        ActivityMain other = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Menu item 3 finishes the activity.
        shadowOf(other).clickMenuItem(3);
        assertTrue(other.isFinishing());
    }

    @Test
    public void pushSdkComponentsRunThroughTheStandIns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Each component must be declared in the manifest, or these lookups throw
        // NameNotFoundException.
        assertNotNull(pm.getActivityInfo(new ComponentName(app, Cfa.class), 0));
        assertNotNull(pm.getReceiverInfo(new ComponentName(app, Cfr.class), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(app, Cfs.class), 0));

        // Cfa finishes itself on setup. Cfr must take a broadcast and Cfs must be created, both
        // without throwing.
        assertTrue(Robolectric.buildActivity(Cfa.class).setup().get().isFinishing());
        new Cfr().onReceive(app, new Intent(app, Cfr.class));
        assertNotNull(Robolectric.buildService(Cfs.class).create().get());
    }
}
