/*
 * Gson fills the private fields from the reply, so the names must match its keys: description,
 * boundingPoly, vertices, x and y. A key absent from the reply leaves its field null, or 0 for the
 * coordinates.
 */
package com.free.camera.translator.model;

import java.util.List;

/** One text annotation of a TEXT_DETECTION reply, as Gson reads it. */
public class Point {
    private String description;
    private BoundingPoly boundingPoly;

    public String getDescription() {
        return description;
    }

    public BoundingPoly getBoundingPoly() {
        return boundingPoly;
    }

    public static class BoundingPoly {
        private List<Vertex> vertices;

        public List<Vertex> getVertices() {
            return vertices;
        }
    }

    /** A missing coordinate stands for 0, as the service leaves zeros out. */
    public static class Vertex {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
