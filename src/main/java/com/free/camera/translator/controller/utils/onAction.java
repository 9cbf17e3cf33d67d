/*
 * One action with no arguments and no result, run by whoever holds it.
 */
package com.free.camera.translator.controller.utils;

public interface onAction {
    void action();
}
