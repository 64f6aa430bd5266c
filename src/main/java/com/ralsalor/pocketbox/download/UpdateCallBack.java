package com.ralsalor.pocketbox.download;

/*
 * 版本更新接口
 */

public interface UpdateCallBack {
    /**
     * 下载进度
     *
     * @param progress 进度值
     */
    void onDownloadPercent(int progress);

    /**
     * 下载完成
     */
    void onComplete();

    /**
     * 下载失败
     */
    void onError();
}
