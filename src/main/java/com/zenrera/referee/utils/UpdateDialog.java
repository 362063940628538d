/*
 * Builds and shows an update prompt from the values set on Builder, and the update button hands
 * the download to the system DownloadManager. A forced update drops the later button and blocks
 * cancelling, so the update button is the only way out of the dialog.
 */
package com.zenrera.referee.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

/**
 * 版本更新对话框：点击更新后交给系统 DownloadManager 下载安装包
 */
public class UpdateDialog {

    public static class Builder {
        private final Context context;
        private String versionName;
        private boolean forceUpdate;
        private String updateLog;
        private String downloadUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setUpdateLog(String updateLog) {
            this.updateLog = updateLog;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("发现新版本 " + versionName)
                    .setMessage(updateLog)
                    .setCancelable(!forceUpdate)
                    .setPositiveButton("立即更新", (dialog, which) -> download());
            if (!forceUpdate) {
                builder.setNegativeButton("以后再说", null);
            }
            return builder.show();
        }

        private void download() {
            // Saves into the app's own external Downloads folder as update_<versionName>.apk, e.g.
            // update_3.7.0.apk, and keeps the notification after completion; a null versionName
            // gives update_null.apk.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                    .setTitle("版本更新 " + versionName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                            "update_" + versionName + ".apk");
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once, and the system service does the download.
            downloadManager.enqueue(request);
        }
    }
}
