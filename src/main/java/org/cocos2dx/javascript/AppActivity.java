/*
 * Hosts the engine activity and forwards each lifecycle step to the shell after the engine's super
 * call. onDestroy is the exception: there the shell is torn down first. Each intent reaches the
 * shell twice, as a notification click through its extras and as an intent to PSNotifs, both at
 * creation and on each new intent.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

import in.mellavo.FirebaseRuntime;
import in.mellavo.GameSpecific;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSDTIgniteSdkWrapper;
import in.mellavo.common.PSNotifs;
import in.mellavo.common.PSUtil;

/**
 * The launcher activity: hosts the game engine and hands its lifecycle, new intents (notification
 * clicks), activity results and back presses to the shell.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Static, so one value is shared by all instances; it stays 0 until setBackGroundTime is
     * called.
     */
    private static long backGroundTime = 0;

    public static long getBackGroundTime() {
        return backGroundTime;
    }

    public static void setBackGroundTime(long time) {
        backGroundTime = time;
    }

    /**
     * Exposes the frame layout inherited from Cocos2dxActivity.
     */
    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSpecific.setContext(this);
        GameSpecific.initLocalStorage(this);
        // PSUtil first: the game's init (in setActivity) already sends tracking through PSUtil's
        // request queue, which needs its activity.
        PSUtil.init(this);
        GameSpecific.setActivity(this);
        FirebaseRuntime.init(this);
        new InstallReferrer().startConnection(this);
        PSDTIgniteSdkWrapper.onCreate(this);
        PSUtil.onCreate(savedInstanceState);
        // The launch intent's extras go through the same click handling as a new intent's, so a
        // launch from a notification is handled too.
        PSUtil.handleNotifClick(getIntent().getExtras());
        PSNotifs.onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        PSUtil.handleNewIntent(intent);
        PSUtil.handleNotifClick(intent.getExtras());
        PSNotifs.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        // PSUtil and PSDTIgniteSdkWrapper are released before super.onDestroy, while the activity
        // is still intact.
        PSUtil.onDestroy();
        PSDTIgniteSdkWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity doesn't finish by default;
        // PSUtil.onBackPressed alone decides what back does.
        PSUtil.onBackPressed();
    }
}
