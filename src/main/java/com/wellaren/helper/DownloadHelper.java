/*
 * Resolves download destinations in the public Downloads folder and picks file names with
 * URLUtil.guessFileName.
 */
package com.wellaren.helper;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Where downloads go: the public Downloads folder.
 */
public final class DownloadHelper {

    private File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadDirectory() {
        // mkdirs also creates missing parent folders and does nothing if the folder already
        // exists.
        getDownloadDirectory().mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimeType) {
        // URLUtil takes the URL first, so the parameters are passed in a different order.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDestinationUri(String fileName) {
        return Uri.fromFile(new File(getDownloadDirectory(), fileName));
    }
}
