/*
 * State of one download, kept per URL by CommonDownloadManager. status starts at 0, which matches
 * none of the constants, until the manager sets it. The mutable fields are volatile because the
 * download thread writes them while other threads read them.
 */
package com.garmevex.sdklib.common.download;

/**
 * 一个下载任务的信息
 */
public class CommonDownloadInfo {
    static final int TYPE_APK = 1;
    static final int STATUS_DOWNLOADING = 1;
    static final int STATUS_PAUSED = 4;
    static final int STATUS_FAILED = 5;
    static final int STATUS_FINISHED = 6;

    private final String url;
    private final String fileName;
    private final String filePath;
    private final int type;
    private volatile int status;
    private volatile int downloadedBytes;
    /**
     * 0 means the server sent no length; after a finished download it holds the actual byte count.
     */
    private volatile int totalBytes;
    /**
     * The manager increments this on each start and each pause. A worker keeps the value it
     * started with and stops once the two differ.
     */
    volatile int task; // 当前任务编号，用于让旧线程退出

    CommonDownloadInfo(String url, String fileName, String filePath, int type) {
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.type = type;
    }

    String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }
}
