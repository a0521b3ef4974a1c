/*
 * Callback that receives a picked image's content and its file path.
 */
package com.pellalix.nativeaccess;

public interface ImagePickListener {
    void onPick(final String content, final String path);
}
