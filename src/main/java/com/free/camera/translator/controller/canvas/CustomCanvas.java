/*
 * Overlays the detected words on the image: reDraw, reached through the static onReDraw, replaces
 * the word list and vertical offset and clears all marks. Each tap toggles the word under it,
 * rebuilds textTran from the marked words in list order and hands it to the detect screen's text
 * and translation listeners.
 */
package com.free.camera.translator.controller.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.free.camera.translator.model.Point;
import com.free.camera.translator.view.fragment.main.FragmentDetect;

import java.util.ArrayList;
import java.util.List;

/** Draws a box round each detected word over the image; a tap marks or unmarks a word. */
public class CustomCanvas extends View {

    public interface OnReDraw {
        void reDraw(List<Point> points, int offsetY);
    }

    /** The marked words, in reading order. */
    public static String textTran = "";
    /**
     * Set by each new canvas, so only the latest one built receives new words.
     */
    public static OnReDraw onReDraw;

    private final Paint boxPaint = new Paint();
    private final Paint markPaint = new Paint();
    private List<Point> points = new ArrayList<>();
    /**
     * Point has no equals of its own, so marks are matched by object identity against the list
     * given to reDraw.
     */
    private final List<Point> marked = new ArrayList<>();
    private int offsetY;

    public CustomCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(3);
        boxPaint.setColor(0xFF00E676);
        markPaint.setColor(0x8800E676);
        onReDraw = new OnReDraw() {
            @Override
            public void reDraw(List<Point> newPoints, int newOffsetY) {
                points = newPoints;
                offsetY = newOffsetY;
                marked.clear();
                textTran = "";
                invalidate();
            }
        };
    }

    /** The word's box on this view: the image is drawn offsetY lower than its own coordinates. */
    private Rect box(Point point) {
        // The box is the union of all vertices: (10,10), (90,10), (90,40), (10,40) give Rect(10,
        // 10, 90, 40), and an offsetY of 155 moves it to (10, 165, 90, 195).
        Rect rect = null;
        for (Point.Vertex vertex : point.getBoundingPoly().getVertices()) {
            if (rect == null) {
                rect = new Rect(vertex.getX(), vertex.getY(), vertex.getX(), vertex.getY());
            } else {
                rect.union(vertex.getX(), vertex.getY());
            }
        }
        rect.offset(0, offsetY);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Point point : points) {
            // markPaint keeps the default fill style, so marked words are filled while the rest
            // are only outlined.
            canvas.drawRect(box(point), marked.contains(point) ? markPaint : boxPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift counts as a tap; returning true for every event keeps the gesture coming
        // to this view so the lift arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Point point : points) {
                if (box(point).contains((int) event.getX(), (int) event.getY())) {
                    // remove returns false when the word was not marked, so one tap marks and the
                    // next unmarks.
                    if (!marked.remove(point)) {
                        marked.add(point);
                    }
                    // Text follows the list order, not the tap order: tapping "world" then "Hello"
                    // still gives "Hello world", and trim drops the last space or leaves "" when
                    // nothing is marked.
                    StringBuilder text = new StringBuilder();
                    for (Point word : points) {
                        if (marked.contains(word)) {
                            text.append(word.getDescription()).append(' ');
                        }
                    }
                    textTran = text.toString().trim();
                    FragmentDetect.onGetText.getText(textTran);
                    FragmentDetect.onGetTran.getTrans(textTran);
                    invalidate();
                    // Where boxes overlap, only the first one in the list is toggled.
                    break;
                }
            }
        }
        return true;
    }
}
