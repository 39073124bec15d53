/*
 * Immutable value pairing a file name with a download URL; equality and hash code both derive from
 * the two fields, so equal pairs collapse to one entry in hash-based sets or maps.
 */
package com.valderia.core.utils.img;

import java.util.Objects;

public class ImageDownloadBean {
    private final String fileName;
    private final String url;

    public ImageDownloadBean(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageDownloadBean that = (ImageDownloadBean) o;
        // Both fields of this object are dereferenced here, so equals needs a non-null fileName
        // and url, while hashCode through Objects.hash accepts nulls.
        return fileName.equals(that.fileName) && url.equals(that.url);
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, url);
    }

    @Override
    public String toString() {
        return "ImageDownloadBean{" +
                "fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
