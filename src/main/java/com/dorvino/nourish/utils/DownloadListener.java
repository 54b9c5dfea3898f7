/*
 * Two callbacks for a download's outcome, failure or completion, each given the file path.
 */
package com.dorvino.nourish.utils;

import android.content.Context;

/**
 * Result of a PdfDownloaderAsync download.
 */
public interface DownloadListener {

    void onDownloadError(Context context, String filePath);

    void onDownloadComplete(Context context, String filePath);
}
