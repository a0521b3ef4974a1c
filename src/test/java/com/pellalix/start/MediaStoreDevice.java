/*
 * Provides the media store for tests, registered under MediaStore.AUTHORITY by AppDriver.device.
 * insert only reserves a file path and returns a URI ending in that file's index in files, and
 * openFile creates the file and opens it in the caller's mode so the app writes the image bytes
 * itself. files is static and shared across tests, so tests clear it before counting saves.
 */
package com.pellalix.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which Robolectric does not have: each insert gets a file under a
 * temporary folder, named by its RELATIVE_PATH and DISPLAY_NAME.
 */
public class MediaStoreDevice extends ContentProvider {
    /**
     * The nanoTime suffix gives each test JVM its own folder.
     */
    public static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "media-store-" + System.nanoTime());
    /**
     * A URI's last path segment is the file's index in this list.
     */
    public static final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // For example, RELATIVE_PATH "Pictures/Screenshots" and DISPLAY_NAME "test" give
        // ROOT/Pictures/Screenshots/test.png; ".png" is always added.
        File file = new File(new File(ROOT, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".png");
        file.getParentFile().mkdirs();
        files.add(file);
        // The first insert returns the given URI with "/0" appended.
        return uri.buildUpon().appendPath(String.valueOf(files.size() - 1)).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        File file = files.get(Integer.parseInt(uri.getLastPathSegment()));
        try {
            // The file is created empty on first open; an existing file is left as it is.
            file.createNewFile();
        } catch (IOException e) {
            throw new java.io.FileNotFoundException(e.toString());
        }
        // The mode text, such as "w", is parsed into the descriptor's open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Queries always give null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
