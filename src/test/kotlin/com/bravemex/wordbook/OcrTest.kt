/*
 * Robolectric tests of the OCR channel. Each sends utf8Text with a picture path and an optional
 * rectangle, then checks the text reply. The word positions noted on the class explain the two
 * rectangle cases.
 */
package com.bravemex.wordbook

import com.bravemex.wordbook.activity.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// text.png reads "Hello brave, world", its words at x 14-109, 128-248 and 267-371;
// text-exif90.jpg is it turned to the left, its EXIF saying "rotate 90".
@RunWith(RobolectricTestRunner::class)
class OcrTest {
    private val dart = Dart(Robolectric.buildActivity(PayActivity::class.java).setup().get())

    /**
     * idle stops as soon as reply is non-null, so a leftover reply from an earlier call would end
     * it at once.
     */
    private fun utf8Text(arguments: Map<String, Any>): String? {
        dart.reply = null
        dart.send(PayActivity.OCR_CHANNEL, "utf8Text", arguments)
        dart.idle()
        return dart.reply
    }

    /**
     * With left 0, top 0 and bottom 80, the centre is at (right / 2, 40). Right 380 puts it at x
     * 190, inside brave's 128-248. Right 236 puts it at 118, in the gap between 109 and 128.
     */
    private fun centreWord(right: Int) = utf8Text(
        mapOf(
            "picPath" to "src/test/resources/text.png",
            "recognitionRectangleLeft" to 0,
            "recognitionRectangleTop" to 0,
            "recognitionRectangleRight" to right,
            "recognitionRectangleBottom" to 80,
        )
    )

    @Test
    fun readsTheWholeTextTurnedUprightByExif() {
        // Both files must give the same text with its trailing newline, so the JPEG must be turned
        // upright from its EXIF before it is read.
        assertEquals("Hello brave, world\n", utf8Text(mapOf("picPath" to "src/test/resources/text.png")))
        assertEquals("Hello brave, world\n", utf8Text(mapOf("picPath" to "src/test/resources/text-exif90.jpg")))
    }

    @Test
    fun readsTheWordAtTheRectanglesCentreAsLettersOnly() {
        // The word there is "brave," and its comma must be dropped.
        assertEquals("brave", centreWord(380))
    }

    @Test
    fun givesNothingWhenTheCentreFallsBetweenWords() {
        assertEquals("", centreWord(236))
    }

    @Test
    fun repliesWithAnErrorWithoutPicPath() {
        // With no picPath the handler answers error code "-1" with a null message.
        assertEquals("error -1: null", utf8Text(emptyMap()))
    }
}
