/*
 * Tracks one local image for upload: its file path, its URI kept as a string, and an upload
 * status. The status starts at STATUS_UPLOAD, and callers change it to the error or success
 * constant.
 */
package com.garsarel.yanxue.bean;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class Image implements Serializable {

    public static final int STATUS_UPLOAD = 0;
    public static final int STATUS_UPLOAD_ERROR = 1;
    public static final int STATUS_UPLOAD_SUCCESS = 2;

    private String path;
    /**
     * Stored as a String and rebuilt in getUri, so this field is serialized as plain text.
     */
    private String uri;
    private int status = STATUS_UPLOAD;

    public Image() {

    }

    public Image(File file) {
        path = file.getPath();
        uri = Uri.fromFile(file).toString();
    }

    /**
     * The uri must not be null, because toString is called on it; setUri has the same
     * precondition.
     */
    public Image(String path, Uri uri) {
        this.path = path;
        this.uri = uri.toString();
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A null or empty stored string gives null; otherwise a new Uri is parsed on each call.
     */
    public Uri getUri() {
        return uri == null || uri.isEmpty() ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri.toString();
    }

    public String getName() {
        String name;
        if (path == null) {
            name = "";
        } else {
            int index = path.lastIndexOf("/");
            // "/a/b.jpg" gives "b.jpg"; a path with no slash is the name itself.
            name = path.substring(index + 1);
        }
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Image{" +
                "path='" + path + '\'' +
                ", uri='" + uri + '\'' +
                ", status=" + status +
                '}';
    }
}
