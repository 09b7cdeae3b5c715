/*
 * Saves a copy of an image file as a named file in a Camera folder under the public DCIM
 * directory, then has the media scanner index it so galleries can list it. The outcome is reported
 * to a Unity object through UnitySendMessage. Initialize must be called first because it sets the
 * game object and method names that CallBackToUnity uses at the end of SaveImage. SaveImage runs
 * in three stages: it prepares the source, ensures the folder and builds the destination path,
 * then copies and notifies.
 */
package com.prisania.dpmycenter.utilities.photosaving

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.unity3d.player.UnityPlayer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class DPMyCenterUtils_PhotoSavingHelperAndroid
{
    // ===== Attributes ===================

    private val _debugTag: String = "DPMyCenterUtils_PhotoSavingHelperAndroid"
    private val _cameraFolder: String = "/Camera/"

    // Copy buffer size in bytes; each pass moves at most this many bytes.
    private val _byteArrayLength: Int = 2048
    private val _uselessResponseCode = ""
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

    fun SaveImage(sourceFilePath: String, destinationFileName: String)
    {
        //region ----- Making the source stream. -----

        Log.d(_debugTag, "Source path is : " + sourceFilePath)
        val sourceFile = File(sourceFilePath)
        // Opened inside the saving routine, so a missing or unreadable source gets the failure
        // callback.
        var sourceStream: FileInputStream? = null
        var destinationStream: FileOutputStream? = null

        //endregion

        //region ----- Making the destination stream. -----

        var myFolderDir  = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath}$_cameraFolder"
        val myFileDir = File(myFolderDir)
        // If the folder is missing, mkdirs also creates any missing parents; a folder that still
        // cannot be made makes the output stream below throw, which ends in the failure callback.
        if (!myFileDir.exists())
        {
            Log.d(_debugTag, "Making camera directory")
            myFileDir.mkdirs()

        } else {
            Log.d(_debugTag, "Directory already exists!")
        }
        // Now creating the destination file stream.
        val destinationPath = "$myFolderDir$destinationFileName"
        Log.d(_debugTag, "Destination path is : " + destinationPath)
        // The folder string already ends with a slash, so a name such as "shot.png" becomes DCIM
        // path + "/Camera/shot.png".
        val destinationFile = File(destinationPath)

        //endregion

        //region ----- saving routine. -----

        try {
            // Making the streams.

            sourceStream = FileInputStream(sourceFile)
            destinationStream = FileOutputStream(destinationFile)

            val tmp = ByteArray(_byteArrayLength)
            var len: Int = sourceStream.read(tmp)
            // read returns the byte count of each chunk and -1 at end of file; a 3000-byte source
            // gives passes of 2048 and 952 bytes.
            while (len > 0) {
                destinationStream.write(tmp, 0, len)
                len = sourceStream.read(tmp)
            }

            // Closing streams.
            sourceStream.close()
            destinationStream.close()

            // Calling Callback.
            val photoMediaIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destinationFile))
            // The broadcast is sent through the current Unity activity only after the copy
            // finished and both streams closed.
            UnityPlayer.currentActivity.sendBroadcast(photoMediaIntent)
            CallBackToUnity(true)

        } catch (e: Exception)
        {
            // Any exception in the try block sends the failure callback, then closes whichever
            // streams were already opened; a null stream was never opened.
            CallBackToUnity(false)
            sourceStream?.close()
            destinationStream?.close()
            Log.e(_debugTag, e.stackTrace.toString())
            Log.e(_debugTag, e.message.toString())
            Log.e(_debugTag, e.cause.toString())
        }

        //endregion
    }


    // ===== Private methods ==================

    private fun CallBackToUnity(isSuccess: Boolean)
    {
        // -- Parameters.

        val methodName = if (isSuccess) _successMethodName else _failureMethodName

        // -- Executable code.

        UnityPlayer.UnitySendMessage(_unityGameObjName, methodName, _uselessResponseCode)
    }
}
