/*
 * Runs Tesseract text recognition on an image file for callers that await the result, with every
 * native call serialized on one background thread. The Tesseract handle is built lazily on first
 * use. Building it copies a config file and English language data from the app assets into an
 * "ocr" folder under the external files directory, then calls init. recognizeUtf8Text either reads
 * the whole image as one block of text, or, given all four rectangle coordinates, picks out a
 * single word in two passes. The shared TessBaseAPI keeps its image, rectangle and segmentation
 * mode between calls, so each branch sets all three before reading.
 */
package com.bravemex.wordbook.ocr

import android.content.Context
import android.graphics.BitmapFactory
import com.googlecode.tesseract.android.TessBaseAPI
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class OcrEngine(private val context: Context) {
    /**
     * One thread means calls into the single shared TessBaseAPI never overlap. The lazy
     * initialization also happens here, since the handle is first touched inside
     * withContext(dispatcher).
     */
    private val dispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val tessBaseAPI: TessBaseAPI by lazy {
        createTessBaseApi()
    }

    /**
     * Only absent files or folders are created and copied, so later starts reuse what is already
     * on disk. The init result is only logged, and the handle is returned either way.
     */
    private fun createTessBaseApi(): TessBaseAPI {
        val tessBaseAPI = TessBaseAPI()
        AppLog.sink().write("初始化tessBaseAPI")
        val ocrFiles = context.getExternalFilesDir("")!!
        val ocrDir = File(ocrFiles, "ocr")
        if (!ocrDir.exists() || !ocrDir.isDirectory) {
            AppLog.sink().write("创建ocr文件夹")
            ocrDir.mkdir()
        }
        val tessdataConfig = File(ocrDir, "tessdata_config.json")
        if (!tessdataConfig.exists() || !tessdataConfig.isFile) {
            AppLog.sink().write("创建tessdata_config.json")
            tessdataConfig.createNewFile()
            context.assets.open("ocr/tessdata_config.json").use { input -> tessdataConfig.outputStream().use { input.copyTo(it) } }
        }
        val tessData = File(ocrDir, "tessdata")
        if (!tessData.exists() || !tessData.isDirectory) {
            AppLog.sink().write("创建tessData文件夹")
            tessData.mkdir()
        }
        val engLang = File(tessData, "eng.traineddata")
        if (!engLang.exists() || !engLang.isFile) {
            AppLog.sink().write("创建eng.traineddata")
            engLang.createNewFile()
            context.assets.open("ocr/tessdata/eng.traineddata").use { input -> engLang.outputStream().use { input.copyTo(it) } }
        }
        // init is given the folder that contains "tessdata", not the tessdata folder itself.
        if (tessBaseAPI.init(ocrDir.path, "eng")) {
            AppLog.sink().write("初始化tess成功")
        } else {
            AppLog.sink().write("初始化tess失败，TessBaseAPI.init(ocrDir.path, \"eng\") return false")
        }
        return tessBaseAPI
    }

    suspend fun recognizeUtf8Text(
        picPath: String,
        recognitionRectangleLeft: Int?,
        recognitionRectangleTop: Int?,
        recognitionRectangleRight: Int?,
        recognitionRectangleBottom: Int?,
    ): String {
        return withContext(dispatcher) {
            val bitmapOriginal = BitmapFactory.decodeFile(picPath)
            val rotation = AppLog.readRotation(picPath)
            val bitmap = AppLog.rotate(bitmapOriginal, rotation)
            if (recognitionRectangleLeft != null
                && recognitionRectangleTop != null
                && recognitionRectangleRight != null
                && recognitionRectangleBottom != null
            ) {
                AppLog.sink().write("识别图片$picPath ($recognitionRectangleLeft, $recognitionRectangleTop-$recognitionRectangleRight, $recognitionRectangleBottom)")
                tessBaseAPI.setImage(bitmap)
                // setRectangle takes left, top, width and height, so right and bottom are turned
                // into sizes. For example, (100,50)-(300,90) becomes width 200 and height 40.
                tessBaseAPI.setRectangle(
                    recognitionRectangleLeft,
                    recognitionRectangleTop,
                    recognitionRectangleRight - recognitionRectangleLeft,
                    recognitionRectangleBottom - recognitionRectangleTop
                )
                tessBaseAPI.pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_LINE
                val words = tessBaseAPI.words
                val boxSlices = words.boxRects
                words.recycle()
                // Pick the word box that spans the horizontal centre of the rectangle
                val viewCentral = (recognitionRectangleRight - recognitionRectangleLeft) / 2
                val wordIndex =
                    boxSlices.indexOfFirst { it.left < viewCentral && it.right > viewCentral }
                AppLog.sink().write(boxSlices.toString())
                if (wordIndex != -1) {
                    tessBaseAPI.setImage(bitmap)
                    // Re-recognize only the area between the neighbouring word boxes
                    val left = if (wordIndex > 0) {
                        boxSlices[wordIndex - 1].right + 2
                    } else {
                        0
                    }
                    val width =
                        if (wordIndex < boxSlices.size - 1) {
                            boxSlices[wordIndex + 1].left - 2
                        } else {
                            recognitionRectangleRight - recognitionRectangleLeft
                        } - left
                    // Neighbouring boxes that nearly touch leave no room, so an empty string is
                    // returned instead of a zero or negative rectangle.
                    if (width <= 0) return@withContext ""
                    tessBaseAPI.setRectangle(
                        recognitionRectangleLeft + left,
                        recognitionRectangleTop,
                        width,
                        recognitionRectangleBottom - recognitionRectangleTop
                    )
                    tessBaseAPI.pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_WORD
                    val wordText = tessBaseAPI.utF8Text.trim()
                    // A space means more than one word was read, which counts as no match.
                    // Otherwise digits and punctuation are stripped, leaving only letters.
                    return@withContext if (wordText.contains(" ")) {
                        ""
                    } else {
                        wordText.filter {
                            it.isLetter()
                        }
                    }
                }
                return@withContext ""
            } else {
                // Reached when any coordinate is null. The regions are only logged, and the text
                // of the whole image is returned.
                AppLog.sink().write("识别图片$picPath")
                tessBaseAPI.setImage(bitmap)
                tessBaseAPI.pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_BLOCK
                val regions = tessBaseAPI.regions
                regions.forEach { AppLog.sink().write(it.rect.toString()) }
                regions.recycle()
                return@withContext tessBaseAPI.utF8Text
            }
        }
    }
}
