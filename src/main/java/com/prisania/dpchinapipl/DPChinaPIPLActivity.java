/*
 * Entry activity that sets its layout and hands itself to DPChinaPIPL.
 */
package com.prisania.dpchinapipl;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher activity: shows the consent popups, then opens the Unity player.
 */
public class DPChinaPIPLActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.china_pipl_activity);
        // Runs on every onCreate, so a re-created activity starts the consent flow again.
        new DPChinaPIPL().launch(this);
    }
}
