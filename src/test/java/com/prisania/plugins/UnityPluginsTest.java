/*
 * Robolectric tests that drive the Android plug-ins the Unity game calls: two photo-saving
 * helpers, an app launcher and the memory and storage diagnostics. setUp builds a fresh
 * DPUnityPlayerActivity before each test. The plug-ins' callbacks come back through the log, where
 * UnityPlayer.UnitySendMessage writes each one as object.method(message), so the assertions
 * compare those strings in the order they were sent.
 */
package com.prisania.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prisania.DPUnityPlayerActivity;
import com.prisania.chineseacademy.utilities.CAAndroidNativeUtil;
import com.prisania.dpaccount.utilities.photosaving.DPAccountPhotoSavingHelperAndroid;
import com.prisania.dpchinapipl.DPChinaPIPLActivity;
import com.prisania.dpmycenter.utilities.applauncher.DPMyCenterUtils_AppLauncherHelperAndroid;
import com.prisania.dpmycenter.utilities.photosaving.DPMyCenterUtils_PhotoSavingHelperAndroid;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private Activity player;

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(DPUnityPlayerActivity.class).setup().get();
    }

    /**
     * Robolectric's captured log keeps entries in write order and is reset between tests, so each
     * test sees only the callbacks it caused.
     */
    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Makes three saves: a good one, one into a Camera sub-folder that does not exist, and one
     * from a source that does not exist. It expects exactly one OnSaved followed by two OnFailed.
     */
    private void savesAPhoto(BiConsumer<String, String> saveImage) throws Exception {
        byte[] photo = new byte[5000];
        // Seed 7 gives the same 5000 bytes on every run. They are not a real PNG, so the check
        // holds only if the helper copies the bytes unchanged.
        new Random(7).nextBytes(photo);
        File source = File.createTempFile("photo", ".png");
        Files.write(source.toPath(), photo);

        saveImage.accept(source.getPath(), "saved.png");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/saved.png");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        // Only the first broadcast is checked, and it must be the media scan of the saved file.
        Intent scan = shadowOf(player.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        saveImage.accept(source.getPath(), "no/such/folder/saved.png");
        saveImage.accept(source.getPath() + ".missing", "missing.png");
        assertEquals(List.of("Photos.OnSaved()", "Photos.OnFailed()", "Photos.OnFailed()"), unityMessages());
    }

    @Test
    public void accountHelperSavesAPhotoIntoTheCameraFolder() throws Exception {
        DPAccountPhotoSavingHelperAndroid helper = new DPAccountPhotoSavingHelperAndroid();
        helper.Initialize("Photos", "OnSaved", "OnFailed");
        // Passing SaveImage as a BiConsumer compiles only while it takes two Strings and declares
        // no checked exception.
        savesAPhoto(helper::SaveImage);
    }

    @Test
    public void myCenterHelperSavesAPhotoIntoTheCameraFolder() throws Exception {
        DPMyCenterUtils_PhotoSavingHelperAndroid helper = new DPMyCenterUtils_PhotoSavingHelperAndroid();
        helper.Initialize("Photos", "OnSaved", "OnFailed");
        savesAPhoto(helper::SaveImage);
    }

    @Test
    public void launcherStartsAnInstalledAppAndReportsAMissingOne() throws Exception {
        assertSame(player, UnityPlayer.currentActivity);
        DPMyCenterUtils_AppLauncherHelperAndroid helper = new DPMyCenterUtils_AppLauncherHelperAndroid();
        helper.Initialize("Launcher", "OnLaunched", "OnNotInstalled");
        // getDeclaredMethod finds LaunchApp only if this class itself declares it. setAccessible
        // lets the test call it even if it is not public, and whatever it throws reaches the test
        // wrapped in InvocationTargetException.
        Method launchApp = helper.getClass().getDeclaredMethod("LaunchApp", String.class);
        launchApp.setAccessible(true);

        // The app's own package counts as installed, and launching it is expected to open
        // DPChinaPIPLActivity. getNextStartedActivity removes the intent it returns and gives null
        // if nothing was started.
        launchApp.invoke(helper, player.getPackageName());
        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(DPChinaPIPLActivity.class.getName(), started.getComponent().getClassName());
        launchApp.invoke(helper, "com.example.not.installed");
        assertEquals(List.of("Launcher.OnLaunched()", "Launcher.OnNotInstalled()"), unityMessages());
    }

    @Test
    public void diagnosticsGiveMemoryAndStorageInMegabytes() {
        long mb = 1024 * 1024;
        Runtime runtime = Runtime.getRuntime();
        // Integer division floors, so 268435456 bytes must come back as 256.
        assertEquals(runtime.maxMemory() / mb, CAAndroidNativeUtil.GetRuntimeMemoryMaxSize());
        assertTrue(CAAndroidNativeUtil.GetRuntimeMemoryInitialSize() <= CAAndroidNativeUtil.GetRuntimeMemoryMaxSize());
        assertTrue(CAAndroidNativeUtil.GetRuntimeMemoryAvailableSize() > 0);

        // registerStats takes total, free and available blocks. Internal storage gets 1000, 300
        // and 200 MB and external gets 900, 90 and 64 MB, so the expected 200 and 64 show that
        // available space is counted, not free space.
        int blocksPerMb = (int) (mb / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000 * blocksPerMb, 300 * blocksPerMb, 200 * blocksPerMb);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 900 * blocksPerMb, 90 * blocksPerMb, 64 * blocksPerMb);
        assertEquals(200, CAAndroidNativeUtil.GetInternalMemoryAvailableSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(64, CAAndroidNativeUtil.GetSDCardAvailableSize());
        // Any state other than mounted, here removed, is expected to give -1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(-1, CAAndroidNativeUtil.GetSDCardAvailableSize());
    }
}
