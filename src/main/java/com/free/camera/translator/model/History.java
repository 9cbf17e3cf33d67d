/*
 * Holds an immutable pair of a source text and its translation, as HistoryHelper stores them.
 */
package com.free.camera.translator.model;

/** One saved translation. */
public class History {
    private final String text;
    private final String trans;

    public History(String text, String trans) {
        this.text = text;
        this.trans = trans;
    }

    public String getText() {
        return text;
    }

    public String getTrans() {
        return trans;
    }
}
