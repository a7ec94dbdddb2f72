/*
 * Static methods that mirror the Media3 DownloadManager.Listener callbacks one for one; each takes
 * the receiving listener first, then the same arguments that listener callback receives, so an
 * event can be forwarded by passing the listener along.
 */
package com.baidu.newbridge;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.scheduler.Requirements;

// Empty handlers for DownloadManager.Listener events.
public final class DownloadListenerEvents {
    /**
     * error is nullable; download holds the download whose state changed.
     */
    public static void onDownloadChanged(DownloadManager.Listener listener, DownloadManager downloadManager, Download download,
                                  @Nullable Exception error) {
    }

    public static void onDownloadAdded(DownloadManager.Listener listener, DownloadManager downloadManager, Download download) {
    }

    /**
     * downloadsPaused is the manager's new paused state.
     */
    public static void onDownloadsPausedChanged(DownloadManager.Listener listener, DownloadManager downloadManager,
                                         boolean downloadsPaused) {
    }

    public static void onInitialized(DownloadManager.Listener listener, DownloadManager downloadManager) {
    }

    public static void onIdle(DownloadManager.Listener listener, DownloadManager downloadManager) {
    }

    /**
     * notMetRequirements is a bitmask of the Requirements flags that are not currently met.
     */
    public static void onRequirementsStateChanged(DownloadManager.Listener listener,
                                                  DownloadManager downloadManager,
                                                  Requirements requirements, int notMetRequirements) {
    }

    /**
     * waitingForRequirements reports whether downloads are now waiting on unmet requirements.
     */
    public static void onWaitingForRequirementsChanged(DownloadManager.Listener listener,
                                                       DownloadManager downloadManager,
                                                       boolean waitingForRequirements) {
    }
}
