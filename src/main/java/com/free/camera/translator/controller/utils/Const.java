/*
 * Holds the two service URLs filled from the remote config, and language lists built once from
 * LangConstants when the class loads.
 */
package com.free.camera.translator.controller.utils;

import android.text.TextUtils;

import com.free.camera.translator.model.LangConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Const {
    /** Set from the remote config: the translation URL, to which "&sl=..&tl=..&q=.." is added. */
    public static String TRANSLATE_GOOGLE;
    /** Set from the remote config: the text detection URL. */
    public static String getDataParam;

    /** The detect screen's languages: LangConstants without "Auto Detect". */
    public static final List<String> TRANSLATE_FROM =
            Arrays.asList(LangConstants.arrLang).subList(1, LangConstants.arrLang.length);
    /** The locales of TRANSLATE_FROM, in the same order. */
    public static final List<Locale> lstLocale = new ArrayList<>();

    static {
        // Starting at 1 skips "auto", so lstLocale.get(i) pairs with TRANSLATE_FROM.get(i).
        for (int i = 1; i < LangConstants.arrCode.length; i++) {
            lstLocale.add(new Locale(LangConstants.arrCode[i]));
        }
    }

    public static boolean checkFirebaseSuccessful() {
        // True only when both URLs are non-empty, null counting as empty.
        return !TextUtils.isEmpty(TRANSLATE_GOOGLE) && !TextUtils.isEmpty(getDataParam);
    }
}
