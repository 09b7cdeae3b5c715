/*
 * Starts another installed app by its package name from the current Unity activity and tells a
 * Unity game object whether it launched. Initialize stores the receiving object and the success
 * and failure method names. LaunchApp resolves the launch intent, and CallBackToUnity sends the
 * matching method name.
 */
package com.prisania.dpmycenter.utilities.applauncher

import android.content.Intent
import android.content.pm.PackageManager
import com.unity3d.player.UnityPlayer

class DPMyCenterUtils_AppLauncherHelperAndroid
{
    // ===== Attributes ===================

    private var _unityGameObjName: String = ""
    private var _successMethodName: String = ""
    private var _failureMethodName: String = ""


    // ===== Public methods ===================

    fun Initialize(
        unityGameObjName: String,
        successMethodName: String,
        failureMethodName: String)
    {
        _unityGameObjName = unityGameObjName
        _successMethodName = successMethodName
        _failureMethodName = failureMethodName
    }

    private fun LaunchApp(packageName: String)
    {
        // -- Parameters.

        // Getting the intent.
        val packageManager: PackageManager = UnityPlayer.currentActivity.packageManager
        // The result is null when the package is not installed or has no launcher activity; in
        // that case nothing is started and the failure callback is sent.
        val intent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addCategory(Intent.CATEGORY_LAUNCHER)

        // -- Executable code.

        if (intent != null)
        {
            // Launching.
            UnityPlayer.currentActivity.startActivity(intent)
            CallBackToUnity(true)
        } else {
            CallBackToUnity(false)
        }
    }


    // ===== Private methods ==================

    private fun CallBackToUnity(isSuccess: Boolean)
    {
        // -- Parameters.

        val methodName = if (isSuccess) _successMethodName else _failureMethodName

        // -- Executable code.

        UnityPlayer.UnitySendMessage(_unityGameObjName, methodName, "")
    }
}
