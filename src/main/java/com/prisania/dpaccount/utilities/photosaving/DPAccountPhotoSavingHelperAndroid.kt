/*
 * Copies an image file into a Camera folder under the public DCIM directory, asks the media
 * scanner to index the copy, and reports the result to a Unity game object. Initialize stores the
 * target object and the two callback method names. SaveImage builds the destination path, copies
 * the bytes through a fixed buffer, and ends by calling CallBackToUnity. CallBackToUnity picks the
 * success or failure name, so Initialize must run before any save.
 */
package com.prisania.dpaccount.utilities.photosaving

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.unity3d.player.UnityPlayer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class DPAccountPhotoSavingHelperAndroid
{
    // ===== Attributes ===================

    private val _debugTag: String = "DPAccountPhotoSaverAndroid"
    // Slashes on both ends join the DCIM path and the caller's file name with no extra separator,
    // for example DCIM path + "/Camera/" + "shot.png".
    private val _cameraFolder: String = "/Camera/"

    // Size in bytes of the copy buffer; a 5000-byte source is read in chunks of 2048, 2048 and 904
    // bytes.
    private val _byteArrayLength: Int = 2048
    private val _uselessResponseCode = ""
    // Set by Initialize and read by CallBackToUnity as the receiving game object and its method
    // names.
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
        // Making the source stream.

        Log.d(_debugTag, "Source path is : " + sourceFilePath)
        val sourceFile = File(sourceFilePath)
        // Opened inside the saving routine, so a missing or unreadable source gets the failure
        // callback.
        var sourceStream: FileInputStream? = null
        var destinationStream: FileOutputStream? = null

        // Making the destination stream.

        var myFolderDir  = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath}$_cameraFolder"
        val myFileDir = File(myFolderDir)
        // mkdirs also creates missing parent folders; if the folder still cannot be made, opening
        // the output stream below throws and the failure callback is sent.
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
        val destinationFile = File(destinationPath)

        // Saving routine.

        try {
            // Making the streams.

            sourceStream = FileInputStream(sourceFile)
            destinationStream = FileOutputStream(destinationFile)

            val tmp = ByteArray(_byteArrayLength)
            var len: Int = sourceStream.read(tmp)
            // read returns -1 at end of file, which stops the loop, and only the bytes read in
            // each pass are written.
            while (len > 0) {
                destinationStream.write(tmp, 0, len)
                len = sourceStream.read(tmp)
            }

            sourceStream.close()
            destinationStream.close()

            // The scan request is sent after both streams are closed, so the media scanner sees
            // the finished file.
            val photoMediaIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destinationFile))
            UnityPlayer.currentActivity.sendBroadcast(photoMediaIntent)
            CallBackToUnity(true)

        } catch (e: Exception)
        {
            // Every exception from opening, copying or broadcasting lands here; the failure
            // callback is sent first, then any stream that was opened is closed.
            CallBackToUnity(false)
            sourceStream?.close()
            destinationStream?.close()
            Log.e(_debugTag, e.stackTrace.toString())
            Log.e(_debugTag, e.message.toString())
            Log.e(_debugTag, e.cause.toString())
        }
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
