/*
 * Names downloaded files and resolves them to file Uris inside one folder, which
 * prepareDownloadFolder creates.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;

/**
 * The folder that downloads go to.
 */
public final class FileManager {
    private final File downloadFolder;

    public FileManager(File downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    public void prepareDownloadFolder() {
        downloadFolder.mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimeType) {
        // URLUtil takes the url first, so the arguments are passed in a different order.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * The file need not exist yet.
     */
    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(downloadFolder, fileName));
    }
}
