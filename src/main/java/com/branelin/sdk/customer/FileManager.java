package com.branelin.sdk.customer;

import com.valderia.core.config.ApplicationContextHolder;

import java.io.File;

/**
 * Files the camera writes for the customer service page, under the app's external files dir
 * (shared through the CustomerProvider FileProvider).
 */
class FileManager {

    private FileManager() {
    }

    /**
     * A new, not yet existing file named by the current time.
     *
     * @param suffix file name ending, such as ".jpg" or ".mp4"
     */
    static File getFileUri(String suffix) {
        File dir = new File(ApplicationContextHolder.get().getExternalFilesDir(null), "customer");
        dir.mkdirs();
        return new File(dir, "cser_" + System.currentTimeMillis() + suffix);
    }
}
