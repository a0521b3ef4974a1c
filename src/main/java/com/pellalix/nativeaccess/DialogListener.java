/*
 * Single-method callback invoked on a click, with no arguments.
 */
package com.pellalix.nativeaccess;

public interface DialogListener {
    void onClick();
}
