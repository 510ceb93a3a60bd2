/*
 * Logs under one tag, at info level for plain messages and at error level with the throwable. It
 * also stands pictures upright: readRotation turns a file's EXIF orientation into degrees, and
 * rotate applies those degrees to the decoded bitmap.
 */
package com.bravemex.wordbook.ocr

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log

object AppLog {
    private const val TAG = "wordbook"

    object Sink {
        fun write(message: String) {
            Log.i(TAG, message)
        }

        fun write(message: String, throwable: Throwable) {
            Log.e(TAG, message, throwable)
        }
    }

    fun sink() = Sink

    /** The picture's EXIF orientation as degrees: 0, 90, 180 or 270. */
    fun readRotation(path: String): Int =
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            // Every other value gives 0, including a missing tag (read as NORMAL) and the mirrored
            // orientations, so those pictures are not turned.
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

    /** The bitmap turned clockwise by that many degrees; the same bitmap for 0. */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // The result takes the turned bounds, so a 200×80 bitmap turned 90 degrees comes back
        // 80×200. The true argument filters the pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
