/*
 * Runs the whole start-up as one JUnit test under Robolectric and prints each outcome instead of
 * asserting on it. The two services are started first and their addresses go into system
 * properties. The launcher activity is then created and the main looper is idled until its consent
 * popups appear. Accepting both makes the launcher start the player activity, whose intent is
 * taken and built by hand. Finally the plug-in helpers and the speech clients are called in the
 * order the game scripts use them, and the services are stopped.
 */
package com.prisania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garrora.speech.Interface.TalAuthCallback;
import com.garrora.speech.Interface.TalEvaluatorListener;
import com.garrora.speech.client.TalAssessClient;
import com.garrora.speech.client.TalAuthClient;
import com.garrora.speech.entity.TalEvalParams;
import com.garrora.speech.entity.TalLanguageType;
import com.garrora.speech.entity.TalSdkParams;
import com.garrora.speech.speechrecognizer.TalEnvConfig;
import com.prisania.chineseacademy.utilities.CAAndroidNativeUtil;
import com.prisania.dpaccount.utilities.photosaving.DPAccountPhotoSavingHelperAndroid;
import com.prisania.dpchinapipl.R;
import com.prisania.dpchinapipl.api.DPChinaPIPLRequester;
import com.prisania.dpmycenter.utilities.applauncher.DPMyCenterUtils_AppLauncherHelperAndroid;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import assessservice.AssessServiceStub;
import privacyservice.PrivacyServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host (Robolectric stands in for Android, stubs/ for Unity and the
 * services), goes through the consent popups as a first-time user, then plays the game scripts'
 * part: the plug-ins and the speech SDK. It prints what each call gave back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // DPChinaPIPLRequester reads this property on every request, so it must be set before the
        // launcher activity is created for its first request to reach this service.
        PrivacyServiceStub privacy = new PrivacyServiceStub(1);
        System.setProperty(DPChinaPIPLRequester.PrivacyPolicyApiProperty, privacy.getUrl());
        // This access id and key are the same pair given to TalSdkParams below, which
        // SignatureUtil uses to sign requests to this service.
        AssessServiceStub assess = new AssessServiceStub("access-id", "access-key");
        System.setProperty(TalEnvConfig.ASSESS_URL_PROPERTY, assess.startAndGetUrl());
        // With no stream, Robolectric stops echoing log lines to the console but still records
        // them, so the "Unity" tag can be read back further down.
        ShadowLog.stream = null;

        Application app = RuntimeEnvironment.getApplication();
        // The launcher's class name is printed from the manifest's launch intent. The activity
        // itself is built by class, and the intent is passed along so it starts as a real launch
        // would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(com.prisania.dpchinapipl.DPChinaPIPLActivity.class, launch).setup().get();
        // The policy request runs on its own thread and posts its answer to the main looper, which
        // Robolectric runs only when idled. Sleeping and idling in turns waits up to 500 × 10 ms =
        // 5 s for the first popup.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two popups are expected, one after the other. Each tap is followed by an idle so the
        // next popup, or the start of the player, happens before the next step.
        for (int popup = 0; popup < 2; popup++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("popup: " + ((TextView) dialog.findViewById(R.id.txtPopupMsg)).getText());
            System.out.println("  tapping: " + ((TextView) dialog.findViewById(R.id.btnAccept)).getText());
            dialog.findViewById(R.id.btnAccept).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric records activities that are started but does not create them. The launcher's
        // last start is therefore taken from its shadow and built here.
        Intent playerIntent = shadowOf(launcher).getNextStartedActivity();
        System.out.println("opened: " + playerIntent.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(DPUnityPlayerActivity.class, playerIntent).setup().get();

        // The four bytes give SaveImage a real file at a real path.
        File photo = new File(player.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        DPAccountPhotoSavingHelperAndroid photoSaver = new DPAccountPhotoSavingHelperAndroid();
        // The three strings name the object and the methods that the helper's answers are
        // addressed to.
        photoSaver.Initialize("PhotoSaver", "OnPhotoSaved", "OnPhotoFailed");
        photoSaver.SaveImage(photo.getPath(), "photo.png");
        DPMyCenterUtils_AppLauncherHelperAndroid appLauncher = new DPMyCenterUtils_AppLauncherHelperAndroid();
        appLauncher.Initialize("AppLauncher", "OnAppLaunched", "OnAppNotInstalled");
        // LaunchApp is called through reflection with access checks turned off.
        Method launchApp = appLauncher.getClass().getDeclaredMethod("LaunchApp", String.class);
        launchApp.setAccessible(true);
        // It is called once with this app's own package, which the package manager knows, and once
        // with a package it does not know, so both outcomes are tried.
        launchApp.invoke(appLauncher, app.getPackageName());
        launchApp.invoke(appLauncher, "com.example.not.installed");
        // The plug-ins' answers are read back from the log lines recorded under the tag "Unity".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage: " + item.msg);
        }
        System.out.println("memory MB: max " + CAAndroidNativeUtil.GetRuntimeMemoryMaxSize()
                + ", allocated " + CAAndroidNativeUtil.GetRuntimeMemoryInitialSize()
                + ", available " + CAAndroidNativeUtil.GetRuntimeMemoryAvailableSize()
                + "; internal storage available " + CAAndroidNativeUtil.GetInternalMemoryAvailableSize()
                + "; SD card available " + CAAndroidNativeUtil.GetSDCardAvailableSize());

        // The listener is set before authorisation and the calls below, so a result or error from
        // any of them is printed.
        TalAssessClient assessClient = TalAssessClient.getInstance();
        assessClient.init(player);
        assessClient.setAssessListener(new TalEvaluatorListener() {
            @Override
            public void onAssessResult(String result, boolean isFinal) {
                System.out.println("assess result: " + result);
            }

            @Override
            public void onAssessError(int errorCode, String msg) {
                System.out.println("assess error: " + errorCode + " " + msg);
            }
        });
        System.out.println("speech SDK version: " + TalAuthClient.getInstance().getSdkVersion());
        // The four values are app id, app key, access id and access key, in the order of
        // TalSdkParams' constructor.
        TalAuthClient.getInstance().startAuthPaas(new TalSdkParams("app-id", "app-key", "access-id", "access-key"),
                new TalAuthCallback() {
                    @Override
                    public void onSuccess() {
                        System.out.println("authorise: success");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        System.out.println("authorise: " + code + " " + msg);
                    }
                });
        System.out.println("set params: " + assessClient.assessSetParam(new TalEvalParams()));
        File model = new File(player.getFilesDir(), "model.txt");
        // The model file holds plain words. In the text checked by DetectOOV, "hello" and "world"
        // are among them and "tea" is not.
        Files.write(model.toPath(), "hello world good morning".getBytes());
        System.out.println("create offline engine: " + assessClient.createLocalEngine(model.getPath(), TalLanguageType.LANG_TYPE_ZH));
        System.out.println("out-of-vocabulary words in \"hello tea world\": " + assessClient.DetectOOV("hello tea world"));
        System.out.println("start assessment:");
        // The session starts from caller-supplied JSON. No audio is written, and nothing waits for
        // results before the services are stopped.
        assessClient.assessStartWithCustom("{\"text\":\"hello world\"}");

        // The services are stopped only after every call that can reach them has been made.
        assess.stop();
        privacy.stop();
    }
}
