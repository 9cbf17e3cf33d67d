/*
 * Index 0 is the automatic choice, which the detect screen's lists skip by starting at 1.
 */
package com.free.camera.translator.model;

import com.free.camera.translator.R;

/** The one language table: names, codes and flags at the same index, "Auto Detect" first. */
public class LangConstants {
    public static final String[] arrLang = {"Auto Detect", "English", "Spanish", "French", "German", "Vietnamese"};
    /**
     * These codes go into the translation URL as sl and tl.
     */
    public static final String[] arrCode = {"auto", "en", "es", "fr", "de", "vi"};
    public static final int[] arrFlag = {R.drawable.flag_auto, R.drawable.flag_en, R.drawable.flag_es,
            R.drawable.flag_fr, R.drawable.flag_de, R.drawable.flag_vi};
}
