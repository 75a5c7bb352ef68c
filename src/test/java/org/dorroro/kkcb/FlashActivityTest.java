package org.dorroro.kkcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    File root, games;

    @Before
    public void makeStorage() throws Exception {
        // Storage must report mounted before the directory is read and before any activity lists
        // files; the third test later switches it to unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        games = new File(root, "games");
        games.mkdirs();
        // The expected listings keep game.swf and a.b.swf but leave out A.SWF and readme.txt, so
        // these names cover a dotted name, an upper-case extension and a non-swf file.
        for (String name : new String[] {"game.swf", "a.b.swf", "A.SWF", "readme.txt"})
            new File(root, name).createNewFile();
        new File(games, "x.swf").createNewFile();
    }

    /**
     * Keeps null adapter items as null so the tests can assert on the leading null entry in
     * subfolder listings.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            File file = (File) grid.getAdapter().getItem(i);
            names.add(file == null ? null : file.getName());
        }
        return names;
    }

    @Test
    public void openFileButtonPicksTheSwfThatTheWebViewLoads() {
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        activity.findViewById(R.id.flash_button_open_file_7497).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName(activity, FolderSelectActivity.class), request.intent.getComponent());

        String path = new File(root, "game.swf").getAbsolutePath();
        // Returns the same "path" extra key that FolderSelectActivity sets, as the last test
        // checks.
        shadowOf(activity).receiveResult(request.intent, 0, new Intent().putExtra("path", path));
        WebView web = activity.findViewById(R.id.flash_web_view_7488);
        assertEquals("file://" + path, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void folderSelectBrowsesAndReturnsTheChosenPath() {
        Activity activity = Robolectric.buildActivity(FolderSelectActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.flash_file_list_7497);
        assertEquals(new HashSet<String>(Arrays.asList("games", "game.swf", "a.b.swf")), new HashSet<String>(names(grid)));
        // A count of 3 also rules out duplicate entries, which the set comparison would hide.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, names(grid).indexOf("games"), 0);
        assertEquals(Arrays.asList(null, "x.swf"), names(grid));
        // Position 0 holds the null entry, and clicking it is expected to return to the root
        // listing.
        grid.performItemClick(null, 0, 0);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(names(grid).contains("games"));

        grid.performItemClick(null, names(grid).indexOf("game.swf"), 0);
        assertTrue(activity.isFinishing());
        assertEquals(new File(root, "game.swf").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void fileHandlerKeepsLowerCaseSwfAndListsWithoutStorage() {
        // A subfolder listing starts with a null entry. A missing folder still yields that lone
        // null. A null path gives an empty list while mounted, but a single null after unmounting.
        assertEquals(Arrays.asList(null, "x.swf"), names(FileHandler.getFiles(games.getPath())));
        assertTrue(FileHandler.getFiles(null).isEmpty());
        String missing = new File(root, "missing").getPath();
        assertEquals(Arrays.asList((String) null), names(FileHandler.getFiles(missing)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(FileHandler.getSDFiles().isEmpty());
        assertEquals(Arrays.asList(null, "x.swf"), names(FileHandler.getFiles(games.getPath())));
        List<File> nothing = FileHandler.getFiles(null);
        assertEquals(1, nothing.size());
        assertNull(nothing.get(0));
        assertEquals(Arrays.asList((String) null), names(FileHandler.getFiles(missing)));
    }

    /**
     * Same mapping as the GridView overload, for lists that FileHandler returns directly.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<String>();
        for (File file : files)
            names.add(file == null ? null : file.getName());
        return names;
    }
}
