// Stand-in for tess-two's TessBaseAPI, whose Android-native code cannot load on this JVM: the
// same calls, with the OCR done for real by Tess4J over the system's libtesseract.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.googlecode.leptonica.android.Pixa;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;
import net.sourceforge.tess4j.Word;

public class TessBaseAPI {
    /** Tesseract's own page segmentation mode values. */
    public static final class PageSegMode {
        public static final int PSM_SINGLE_BLOCK = 6;
        public static final int PSM_SINGLE_LINE = 7;
        public static final int PSM_SINGLE_WORD = 8;
    }

    private final Tesseract tesseract = new Tesseract();
    private int pageSegMode = PageSegMode.PSM_SINGLE_BLOCK;
    private BufferedImage image;
    private Rectangle rectangle;

    /** Takes the folder that holds tessdata/; false when that language's data is not there. */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        tesseract.setDatapath(tessdata.getPath());
        tesseract.setLanguage(language);
        // Here a missing tessdata folder or data file only gives false, and a language such as
        // "eng+chi_sim" is looked up as a single file name. tess-two's init throws
        // IllegalArgumentException for a missing folder or data file, and it checks each
        // "+"-joined language separately.
        return new File(tessdata, language + ".traineddata").isFile();
    }

    /** Takes the bitmap's pixels; the whole image is the rectangle again. */
    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        rectangle = new Rectangle(width, height);
    }

    public void setRectangle(int left, int top, int width, int height) {
        rectangle = new Rectangle(left, top, width, height);
    }

    public int getPageSegMode() {
        return pageSegMode;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
        tesseract.setPageSegMode(mode);
    }

    public String getUTF8Text() {
        try {
            return tesseract.doOCR(image, rectangle);
        } catch (TesseractException e) {
            throw new RuntimeException(e);
        }
    }

    /** The word boxes in the rectangle, relative to it. */
    public Pixa getWords() {
        Rectangle area = rectangle.intersection(new Rectangle(image.getWidth(), image.getHeight()));
        return boxes(image.getSubimage(area.x, area.y, area.width, area.height), TessPageIteratorLevel.RIL_WORD);
    }

    /** The text blocks' boxes in the whole image. */
    public Pixa getRegions() {
        return boxes(image, TessPageIteratorLevel.RIL_BLOCK);
    }

    private Pixa boxes(BufferedImage area, int level) {
        Pixa pixa = new Pixa();
        for (Word word : tesseract.getWords(area, level)) {
            Rectangle box = word.getBoundingBox();
            pixa.add(new Rect(box.x, box.y, box.x + box.width, box.y + box.height));
        }
        return pixa;
    }
}
