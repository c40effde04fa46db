/*
 * Stand-in for Matisse's entry class (com.zhihu.android:matisse, not served by any registry here).
 * Instead of Matisse's own gallery it opens the system's image picker (see SelectionCreator), and
 * reads the picked images back from the picker's result: content or file Uris, and their file paths.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /**
     * Application context of the last from(), used to look up the file paths of content Uris.
     */
    static Context sContext;
    /**
     * maxSelectable of the last picker started; the system picker itself does not limit the count.
     */
    static int sMaxSelectable = Integer.MAX_VALUE;

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        sContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    /**
     * The picked images, in the picker's order, at most maxSelectable of them.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        while (uris.size() > sMaxSelectable) {
            uris.remove(uris.size() - 1);
        }
        return uris;
    }

    /**
     * The file paths of obtainResult's Uris, in the same order; null where a Uri has no file path.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            paths.add(getPath(uri));
        }
        return paths;
    }

    private static String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme()) || sContext == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri queryUri = uri;
            String selection = null;
            String[] selectionArgs = null;
            if (DocumentsContract.isDocumentUri(sContext, uri)
                    && "com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The documents picker returns e.g. document/image:42, which is row 42 of MediaStore.
                String id = DocumentsContract.getDocumentId(uri).split(":")[1];
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Media._ID + "=?";
                selectionArgs = new String[]{id};
            }
            cursor = sContext.getContentResolver().query(queryUri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // A provider without a file path (no _data column) gives no path.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
