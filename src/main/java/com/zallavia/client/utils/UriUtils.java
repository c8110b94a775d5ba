/*
 * Turns a Uri from a file or document picker into a file-system path, or null when it names none.
 * getPath tries three cases in order: a file: Uri, then a document Uri chosen by its provider's
 * authority, then any other content: Uri. The last two end in queryDataColumn, which reads the
 * DATA column of the first row the content resolver returns.
 */
package com.zallavia.client.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a Uri a picker returns.
 */
public class UriUtils {

    /**
     * The path of a file: Uri, of a MediaStore content: Uri, or of a document from the external
     * storage, downloads or media providers; null if the Uri names no file on the device.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already carries the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids of these providers have the form type:rest. For example,
            // "primary:DCIM/a.jpg" gives parts {"primary", "DCIM/a.jpg"} and the path external
            // storage directory + "/DCIM/a.jpg".
            String[] parts = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped; ids on other volumes give null.
                    if ("primary".equalsIgnoreCase(parts[0]) && parts.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + parts[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // A raw: id holds the path itself after the prefix.
                    if (docId.startsWith("raw:")) {
                        return docId.substring("raw:".length());
                    }
                    // Otherwise the id is read as a numeric row id in the public downloads table;
                    // an id that is not a number gives null rather than an exception.
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.parseLong(docId));
                        return queryDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    // The part before the colon picks the MediaStore table and the part after it
                    // is the _ID in the selection, so "image:42" queries the images table where
                    // _ID=42.
                    if ("image".equals(parts[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(parts[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(parts[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{parts[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Gives null when the provider returns no cursor or no row, or refuses the query with an
     * IllegalArgumentException or SecurityException. A missing DATA column also throws
     * IllegalArgumentException from getColumnIndexOrThrow. The cursor is closed on every path by
     * try-with-resources.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            return null;
        }
        return null;
    }
}
