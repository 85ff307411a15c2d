/*
 * Manages offline video downloads as one shared instance per process, and setDownloadConfig must
 * succeed before anything else works, since it sets the save directory, the DownloadDb, the
 * encrypt file and the fixed thread pool. prepareDownloadMedia asks DownloadNetFlow for the
 * available renditions, stores each one in DownloadDb and reports them through onPrepared.
 * startDownloadMedia wraps a source in a DownloadItem, adds it to downloadItems and runs it on the
 * pool. Item events come back through innerListener, which sets the status, writes it to
 * DownloadDb and passes it on to every registered listener. Free space is checked before a start
 * and at most every two seconds while progress arrives.
 */
package com.aliyun.vodplayer.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.core.download.DownloadDb;
import com.aliyun.vodplayer.core.download.DownloadItem;
import com.aliyun.vodplayer.core.download.DownloadNetFlow;
import com.aliyun.vodplayer.core.download.info.DownloadFlowInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo.Status;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.StorageUtil;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AliyunDownloadManager {
    /**
     * Tag used for every log line from this class.
     */
    private static final String logTag = AliyunDownloadManager.class.getSimpleName();
    /**
     * Lazily created by getInstance and shared by all callers; it holds the application context
     * only.
     */
    private static AliyunDownloadManager instance = null;
    private Context appContext;
    /**
     * In-memory registry of items that have been started; innerListener uses it to decide whether
     * an event still belongs to a known download.
     */
    private List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
    private ExecutorService downloadExecutor;
    /**
     * Running total in KB of the sizes of queued items, increased on every successful start.
     */
    private long pendingSizeKb = 0;
    /**
     * Time in milliseconds of the last free-space check in onProgress; 0 means no check has run
     * yet, so the first progress event always checks.
     */
    private long lastSpaceCheckTime = 0;
    private String saveDir;
    private DownloadDb downloadDb;
    private AliyunDownloadConfig downloadConfig;
    /**
     * Result of the last setDownloadConfig call; only the play-auth start path refuses to run
     * while it is not success.
     */
    AliyunErrorCode configError = AliyunErrorCode.ALIVC_SUCCESS;

    /**
     * Single listener given to every DownloadItem. Each per-media callback first looks the media
     * up by vid, quality and format, and it updates status, persists and forwards only when the
     * media is still in downloadItems, so events from a removed item are dropped. onPrepared is
     * the exception and always forwards.
     */
    private AliyunDownloadInfoListener innerListener = new AliyunDownloadInfoListener() {
        @Override
        public void onCompletion(AliyunDownloadMediaInfo downloadInfo) {
            VcPlayerLog.d(logTag, "innerDownloadListener onCompletion )");
            // A null result means the item was removed, so neither the database nor the listeners
            // see the completion.
            AliyunDownloadMediaInfo listInfo =
                    findMediaInfo(downloadInfo.getVid(), downloadInfo.getQuality(), downloadInfo.getFormat());
            if (listInfo != null) {
                downloadInfo.setStatus(Status.Complete);
                // Completion goes through downloadDb.complete rather than update, unlike the other
                // status changes.
                downloadDb.complete(downloadInfo);
                for (AliyunDownloadInfoListener listener : infoListeners) {
                    listener.onCompletion(downloadInfo);
                }
            }
        }

        @Override
        public void onError(AliyunDownloadMediaInfo info, int code, String msg) {
            VcPlayerLog.d(logTag, "innerDownloadListener onError (" + code + "," + msg + ",)");
            // Errors from an item that is no longer listed are not written to the database or
            // forwarded.
            AliyunDownloadMediaInfo listInfo = findMediaInfo(info.getVid(), info.getQuality(), info.getFormat());
            if (listInfo != null) {
                info.setStatus(Status.Error);
                downloadDb.update(info);
                for (AliyunDownloadInfoListener listener : infoListeners) {
                    listener.onError(info, code, msg);
                }
            }
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo outMediaInfo, int index) {
            // Index updates are only persisted, which keeps the stored download index current
            // without notifying listeners.
            AliyunDownloadMediaInfo listInfo =
                    findMediaInfo(outMediaInfo.getVid(), outMediaInfo.getQuality(), outMediaInfo.getFormat());
            if (listInfo != null) {
                VcPlayerLog.d(logTag,
                        "innerDownloadListener onM3u8IndexUpdate index = " + index + " , outMediaInfo.index = "
                                + outMediaInfo.getDownloadIndex());
                downloadDb.update(outMediaInfo);
            }
        }

        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            VcPlayerLog.d(logTag, "innerDownloadListener onPrepared ");
            // No list lookup here, because prepared media have not been started and so are not in
            // downloadItems yet.
            for (AliyunDownloadInfoListener listener : infoListeners) {
                listener.onPrepared(infos);
            }
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
            VcPlayerLog.d(logTag, "innerDownloadListener onProgress (" + percent + ")");
            // Progress is forwarded to listeners but never written to the database here.
            AliyunDownloadMediaInfo listInfo = findMediaInfo(info.getVid(), info.getQuality(), info.getFormat());
            if (listInfo != null) {
                for (AliyunDownloadInfoListener listener : infoListeners) {
                    listener.onProgress(info, percent);
                }
                // 每隔2秒检查一次剩余空间
                if (lastSpaceCheckTime == 0
                        || (new Date().getTime() - lastSpaceCheckTime) > 2000L) {
                    if (isStorageLow()) {
                        // On low storage every listener gets a NO_SPACE error for the media that
                        // reported progress, and then every listed item is stopped, not only that
                        // one.
                        for (AliyunDownloadInfoListener listener : infoListeners) {
                            listener.onError(info, AliyunErrorCode.ALIVC_ERR_DONWLOAD_NO_SPACE.getCode(),
                                    AliyunErrorCode.ALIVC_ERR_DONWLOAD_NO_SPACE.getDescription());
                        }
                        for (DownloadItem downloadItem : downloadItems) {
                            downloadItem.stop(); 
                            downloadItem.getMediaInfo().setStatus(Status.Stop);
                        }
                    }
                    lastSpaceCheckTime = new Date().getTime();
                }
            }
        }

        @Override
        public void onStart(AliyunDownloadMediaInfo info) {
            VcPlayerLog.d(logTag, "innerDownloadListener onStart ");
            AliyunDownloadMediaInfo listInfo = findMediaInfo(info.getVid(), info.getQuality(), info.getFormat());
            if (listInfo != null) {
                // The status is set on the incoming info before persisting, so the database row
                // reads Start.
                info.setStatus(Status.Start); 
                downloadDb.update(info);
                for (AliyunDownloadInfoListener listener : infoListeners) {
                    listener.onStart(info);
                }
            }
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo info) {
            VcPlayerLog.d(logTag, "innerDownloadListener onStop ");
            AliyunDownloadMediaInfo listInfo = findMediaInfo(info.getVid(), info.getQuality(), info.getFormat());
            if (listInfo != null) {
                // Both item.stop() and the non-running branch of stopDownloadMedia end here, where
                // Stop is persisted and forwarded.
                info.setStatus(Status.Stop);
                downloadDb.update(info);
                for (AliyunDownloadInfoListener listener : infoListeners) {
                    listener.onStop(info);
                }
            }
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo downloadMediaInfo) {
            VcPlayerLog.d(logTag, "innerDownloadListener onWait ");
            AliyunDownloadMediaInfo listInfo = findMediaInfo(downloadMediaInfo.getVid(), downloadMediaInfo.getQuality(),
                    downloadMediaInfo.getFormat());
            if (listInfo != null) {
                // Wait is the status given when an item is queued on the pool; startDownloadMedia
                // later reads it to decide whether to queue again.
                downloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Wait);
                downloadDb.update(downloadMediaInfo);
                for (AliyunDownloadInfoListener listener : infoListeners) {
                    listener.onWait(downloadMediaInfo);
                }
            }
        }
    };
    /**
     * Outside listeners that receive the filtered events; managed by the add, remove, set and
     * clear methods.
     */
    private List<AliyunDownloadInfoListener> infoListeners = new ArrayList<AliyunDownloadInfoListener>();
    private boolean initialized = false;

    /**
     * Private so that getInstance is the only way to build the manager; only the application
     * context is kept, so no Activity is held.
     */
    private AliyunDownloadManager(Context context) {
        appContext = context.getApplicationContext();
        initialized = false;
    }

    /**
     * Builds a placeholder media carrying only the vid and status Error, used to report failures
     * that happen before any real media info exists.
     */
    private AliyunDownloadMediaInfo createErrorMediaInfo(String vid) {
        AliyunDownloadMediaInfo mediaInfo = new AliyunDownloadMediaInfo();
        mediaInfo.setStatus(Status.Error);
        mediaInfo.setProgress(0);
        mediaInfo.setSavePath(null);
        mediaInfo.setVid(vid);
        VcPlayerLog.d(logTag, "newErrorDownloadMediaInfoByVid ..title = " + mediaInfo.getTitle());
        return mediaInfo;
    }

    /**
     * @return 下载列表中对应的媒体信息,不在列表中则为null
     */
    private AliyunDownloadMediaInfo findMediaInfo(String vid, String quality, String format) {
        VcPlayerLog.d(logTag, "call inDownloadList()");
        DownloadItem tmpInfo = findDownloadItem(vid, quality, format);
        return tmpInfo != null ? tmpInfo.getMediaInfo() : null;
    }

    /**
     * Applies a config in order: create the directory if needed, fail if it still does not exist,
     * store its absolute path back into the config, open DownloadDb there, register the encrypt
     * file with TBMPlayer, then build a fixed pool of getMaxNums threads.
     * Executors.newFixedThreadPool throws IllegalArgumentException when that count is zero or
     * less.
     */
    private AliyunErrorCode applyDownloadConfig(AliyunDownloadConfig config) {
        if (config == null) {
            return AliyunErrorCode.ALIVC_ERR_INVALID_PARAM;
        }
        String dir = config.getDownloadDir();
        VcPlayerLog.d(logTag, "getDownloadDir = " + dir);
        File file = new File(dir);
        // mkdirs creates missing parent directories as well; its result is not checked, and the
        // existence test below decides success.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        if (!file.exists() && !file.isDirectory()) {
            return AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH;
        }
        // Replacing the configured directory with its absolute form keeps the saved paths and the
        // DownloadDb location consistent.
        saveDir = file.getAbsolutePath();
        config.setDownloadDir(saveDir);
        downloadDb = new DownloadDb(saveDir);
        VcPlayerLog.d(logTag, "setDownloadDir mSaveDir = " + saveDir);
        File secretImage = new File(config.getSecretImagePath());
        if (!secretImage.exists()) {
        }
        TBMPlayer.setEncryptFile(config.getSecretImagePath(), appContext);
        int maxNums = config.getMaxNums();
        downloadExecutor = Executors.newFixedThreadPool(maxNums);
        return AliyunErrorCode.ALIVC_SUCCESS;
    }

    /**
     * Turns the flow's results into media infos, gives each a save path, inserts it into
     * DownloadDb and reports the whole list through onPrepared. Entries whose toMediaInfo is null
     * are skipped, and if none are left, or the flow returned none, a NO_MATCH error is sent with
     * the placeholder info instead.
     */
    private void onNetFlowReady(DownloadNetFlow downloadNetFlow, AliyunDownloadMediaInfo downloadMediaInfoByVid) {
        List<DownloadFlowInfo> downloadMediaInfos = downloadNetFlow.getDownloadInfos();
        List<AliyunDownloadMediaInfo> aliyunDownloadMediaInfos = new ArrayList<>();
        if (downloadMediaInfos != null && !downloadMediaInfos.isEmpty()) {
            for (DownloadFlowInfo info : downloadMediaInfos) {
                final AliyunDownloadMediaInfo outMediaInfo = info.toMediaInfo();
                if (outMediaInfo != null) {
                    outMediaInfo.setSavePath(createSavePath(outMediaInfo, saveDir)); 
                    downloadDb.insert(outMediaInfo); 
                    aliyunDownloadMediaInfos.add(outMediaInfo);
                }
            }
        }
        if (aliyunDownloadMediaInfos.isEmpty()) {
            innerListener.onError(downloadMediaInfoByVid, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getDescription());
        } else {
            innerListener.onPrepared(aliyunDownloadMediaInfos);
        }
    }

    /**
     * Prepares by data source: the listener is attached before get() starts the flow, so both
     * outcomes reach innerListener, with failures reported against a placeholder info for the
     * source's video id.
     */
    private void fetchDownloadInfo(AliyunDataSource dataSource) {
        final AliyunDownloadMediaInfo downloadMediaInfoByVid = createErrorMediaInfo(dataSource.getVideoId());
        final DownloadNetFlow downloadNetFlow = new DownloadNetFlow(appContext, dataSource) {
            @Override
            public AliyunPlayAuth refreshPlayAuth(String videoId, String quality, String format, String title,
                    boolean encript) {
                return null;
            }
        };
        downloadNetFlow.setOnDownloadFlowListener(new DownloadNetFlow.OnDownloadFlowListener() {
            @Override
            public void onFail(int code, String msg) {
                VcPlayerLog.d(logTag, "getDownloadNetFlow onFail : " + msg);
                innerListener.onError(downloadMediaInfoByVid, code, msg);
            }

            @Override
            public void onSuccess() {
                VcPlayerLog.d(logTag, "getDownloadNetFlow onSuccess : ");
                onNetFlowReady(downloadNetFlow, downloadMediaInfoByVid);
            }
        });
        downloadNetFlow.get();
    }

    /**
     * Same flow as fetchDownloadInfo but built from a play auth in prepare mode.
     */
    private void fetchDownloadInfoByAuth(AliyunPlayAuth playAuth) {
        final AliyunDownloadMediaInfo downloadMediaInfoByVid = createErrorMediaInfo(playAuth.getVideoId());
        final DownloadNetFlow downloadNetFlow = new DownloadNetFlow(playAuth, DownloadNetFlow.FlowType.prepare) {
            @Override
            public AliyunPlayAuth refreshPlayAuth(String videoId, String quality, String format, String title,
                    boolean encript) {
                return null;
            }
        };
        downloadNetFlow.setOnDownloadFlowListener(new DownloadNetFlow.OnDownloadFlowListener() {
            @Override
            public void onFail(int code, String msg) {
                VcPlayerLog.d(logTag, "getDownloadNetFlow onFail : " + msg);
                innerListener.onError(downloadMediaInfoByVid, code, msg);
            }

            @Override
            public void onSuccess() {
                onNetFlowReady(downloadNetFlow, downloadMediaInfoByVid);
            }
        });
        downloadNetFlow.get();
    }

    /**
     * Returns true when the space left after finishing this item would fall below
     * StorageUtil.MINIST_STORAGE_SIZE. The remaining KB are (100 - progress) * size / (1024 *
     * 100); for a 104857600-byte item at 40 percent that gives 60 * 104857600 / 102400 = 61440 KB,
     * which is added to the reserve and subtracted from the free space. A free-space reading of 0
     * or less never counts as insufficient.
     */
    private boolean isSpaceInsufficient(DownloadItem item) {
        long availablekb = 0L;
        // External or internal storage is chosen by where the configured download directory lives,
        // so downloadConfig must already be set.
        if (StorageUtil.isExternalMemoryPath(downloadConfig.getDownloadDir())) { 
            availablekb = StorageUtil.getAvailableExternalMemorySize();
        } else { 
            availablekb = StorageUtil.getAvailableInternalMemorySize();
        }

        // 剩余空间减去尚未下载的大小(kb)后低于最小保留空间
        if (availablekb > 0L && (availablekb
                - ((100 - item.getMediaInfo().getProgress()) * item.getMediaInfo().getSize() / (1024 * 100)
                        + (StorageUtil.MINIST_STORAGE_SIZE))) < 0L) {
            return true;
        }
        return false;
    }

    /**
     * Treats two infos as the same download when vid, format and quality all match; if any of
     * these is empty on the first argument the result is false, so partly filled infos never
     * match.
     */
    private boolean isSameMedia(AliyunDownloadMediaInfo downloadInfo, AliyunDownloadMediaInfo outMediaInfo) {
        return (!TextUtils.isEmpty(downloadInfo.getVid()) && downloadInfo.getVid().equals(outMediaInfo.getVid()))
                && (!TextUtils.isEmpty(downloadInfo.getFormat()) && downloadInfo.getFormat().equals(outMediaInfo.getFormat()))
                && (!TextUtils.isEmpty(downloadInfo.getQuality())
                        && downloadInfo.getQuality().equals(outMediaInfo.getQuality()));
    }

    /**
     * Linear scan that returns the first item whose matches() accepts the triple, or null if none
     * does.
     */
    private DownloadItem findDownloadItem(String vid, String quality, String format) {
        DownloadItem infoItem = null;
        for (DownloadItem item : downloadItems) {
            boolean infoSame = item.matches(vid, quality, format);
            VcPlayerLog.d(logTag, "call getDownloadItemInList() infoSame  = " + infoSame);
            if (infoSame) {
                infoItem = item;
                break;
            }
        }
        return infoItem;
    }

    /**
     * Used only by the progress throttle; a free-space reading of 0 or less is never treated as
     * low.
     */
    private boolean isStorageLow() {
        long availablekb = 0L;
        if (StorageUtil.isExternalMemoryPath(downloadConfig.getDownloadDir())) { 
            availablekb = StorageUtil.getAvailableExternalMemorySize();
        } else { 
            availablekb = StorageUtil.getAvailableInternalMemorySize();
        }

        if (availablekb > 0L && availablekb < StorageUtil.MIN_STORAGE_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * The file name joins vid, quality and format with underscores and always ends in .mp4, so a
     * vid abc, quality HD and format m3u8 under dir give dir/abc_HD_m3u8.mp4.
     */
    public static String createSavePath(AliyunDownloadMediaInfo dataSource, String saveDirPath) {
        return saveDirPath + "/" + dataSource.getVid() + "_" + dataSource.getQuality() + "_" + dataSource.getFormat()
                + ".mp4";
    }

    /**
     * Double-checked creation under the class lock; later calls ignore their context and return
     * the first instance.
     */
    public static AliyunDownloadManager getInstance(Context context) {
        VcPlayerLog.d(logTag, "call getInstance()");
        if (instance == null) {
            synchronized (AliyunDownloadManager.class) {
                if (instance == null) {
                    instance = new AliyunDownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addDownloadInfoListener(AliyunDownloadInfoListener listener) {
        VcPlayerLog.d(logTag, "call addDownloadInfoListener()");
        // Null listeners are ignored, so the fan-out loops never meet a null.
        if (listener != null) {
            infoListeners.add(listener);
        }
    }

    public void clearDownloadInfoListener() {
        infoListeners.clear();
    }

    /**
     * @return 列表不会为null
     */
    public List<AliyunDownloadMediaInfo> getDownloadingMedias() {
        // A fresh list is built on every call, so changing it does not change downloadItems.
        List<AliyunDownloadMediaInfo> mediaInfoList = new ArrayList<>();
        for (DownloadItem info : downloadItems) {
            mediaInfoList.add(info.getMediaInfo());
        }
        return mediaInfoList;
    }

    /**
     * @return 未设置下载目录则返回null,否则为未完成下载的媒体信息
     */
    public List<AliyunDownloadMediaInfo> getUnfinishedDownload() {
        // Reads from the database, so it also finds downloads from earlier runs that are not in
        // downloadItems.
        return downloadDb != null ? downloadDb.queryUnfinished() : null;
    }

    /**
     * Without a save directory from a successful config, the request is not sent and an
     * INVALID_SAVE_PATH error goes through innerListener with a placeholder info.
     */
    public void prepareDownloadMedia(AliyunDataSource dataSource) {
        VcPlayerLog.d(logTag, "call prepareDownloadMedia(dataSource)");
        if (TextUtils.isEmpty(saveDir)) {
            AliyunDownloadMediaInfo downloadMediaInfoByVid = createErrorMediaInfo(dataSource.getVideoId());
            innerListener.onError(downloadMediaInfoByVid, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH.getDescription());
        } else {
            fetchDownloadInfo(dataSource);
        }
    }

    /**
     * Play-auth counterpart of the method above, with the same save-directory guard.
     */
    public void prepareDownloadMedia(AliyunPlayAuth playAuth) {
        VcPlayerLog.d(logTag, "call prepareDownloadMedia(playAuth)");
        if (TextUtils.isEmpty(saveDir)) {
            AliyunDownloadMediaInfo downloadMediaInfoByVid = createErrorMediaInfo(playAuth.getVideoId());
            innerListener.onError(downloadMediaInfoByVid, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH.getDescription());
        } else {
            fetchDownloadInfoByAuth(playAuth);
        }
    }

    public void removeDownloadInfoListener(AliyunDownloadInfoListener listener) {
        if (listener != null) {
            infoListeners.remove(listener);
        }
    }

    /**
     * Matches the caller's info against the listed items with isSameMedia. A match is stopped
     * first if the caller's status is Start or Wait, then removed from the list and released; the
     * stored media is deleted through DownloadDb.deleteMedia in both branches, so media only
     * present in the database are removed as well.
     */
    public void removeDownloadMedia(AliyunDownloadMediaInfo downloadInfo) {
        VcPlayerLog.d(logTag, "call removeDownloadMedia()");
        DownloadItem tmpInfo = null;
        for (DownloadItem info : downloadItems) {
            AliyunDownloadMediaInfo outMediaInfo = info.getMediaInfo();
            if (isSameMedia(downloadInfo, outMediaInfo)) {
                tmpInfo = info;
                break;
            }
        }
        if (tmpInfo != null) { 
            // The status tested is the one on the caller's info, not on the listed item.
            if (downloadInfo.getStatus() == Status.Start || downloadInfo.getStatus() == Status.Wait) {
                stopDownloadMedia(downloadInfo);
            }
            downloadItems.remove(tmpInfo);
            tmpInfo.release();
            DownloadDb.deleteMedia(downloadInfo, saveDir);
        } else { 
            DownloadDb.deleteMedia(downloadInfo, saveDir);
        }
    }

    /**
     * On failure downloadConfig keeps its earlier value, so a previously valid setup stays usable,
     * while configError records the failure.
     */
    public void setDownloadConfig(AliyunDownloadConfig config) {
        VcPlayerLog.d(logTag, "call setDownloadConfig()");
        AliyunErrorCode result = applyDownloadConfig(config);
        if (result.getCode() == (AliyunErrorCode.ALIVC_SUCCESS.getCode())) {
            // A successful config updates downloadConfig and clears an earlier configError.
            downloadConfig = config;
            configError = result;
        } else {
            configError = result;
        }
    }

    /**
     * Replaces all listeners with the one given; passing null leaves none registered.
     */
    public void setDownloadInfoListener(AliyunDownloadInfoListener listener) {
        VcPlayerLog.d(logTag, "call setDownloadInfoListener()");
        infoListeners.clear();
        addDownloadInfoListener(listener);
    }

    /**
     * Starts or resumes a download from a data source and returns an AliyunErrorCode code. A new
     * media is created, registered, space-checked, marked Wait and queued. A known media in Start
     * is left alone, and one in Wait is left alone while every pool thread is busy; in every other
     * case the old item is replaced by a fresh one and queued again.
     */
    public int startDownloadMedia(AliyunDataSource dataSource) {
        if (dataSource == null) {
            return AliyunErrorCode.ALIVC_ERR_INVALID_PARAM.getCode();
        }
        if (downloadConfig == null) {
            return AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH.getCode();
        }
        VcPlayerLog.d(logTag, "call startDownloadMedia(dataSource)");
        DownloadItem oldItem = findDownloadItem(dataSource.getVideoId(), dataSource.getQuality(), dataSource.getFormat());
        if (oldItem == null) {
            // The item is added to the list before the space check, so that the check and later
            // events can find it.
            DownloadItem downloadItem = new DownloadItem(appContext, dataSource, downloadConfig);
            downloadItem.setDownloadInfoListener(innerListener);
            downloadItems.add(downloadItem);

            if (isSpaceInsufficient(downloadItem)) {
                return AliyunErrorCode.ALIVC_ERR_DONWLOAD_NO_SPACE.getCode();
            }

            // onWait marks the item Wait, persists it and notifies listeners before it is queued,
            // which avoids an onStart from a fast worker arriving before onWait.
            innerListener.onWait(downloadItem.getMediaInfo());

            VcPlayerLog.d(logTag, "call startDownloadMedia(dataSource)  fixedNumExec.execute(downloadItem)");
            downloadExecutor.execute(downloadItem);
            // The size is converted to KB with integer division, so 5242880 bytes adds 5120.
            pendingSizeKb = pendingSizeKb + (downloadItem.getMediaInfo().getSize() / 1024);
            return AliyunErrorCode.ALIVC_SUCCESS.getCode();
        } else {
            if (isSpaceInsufficient(oldItem)) {
                return AliyunErrorCode.ALIVC_ERR_DONWLOAD_NO_SPACE.getCode();
            }

            AliyunDownloadMediaInfo downloadMediaInfo = oldItem.getMediaInfo();
            if (downloadMediaInfo != null) {
                AliyunDownloadMediaInfo.Status status = downloadMediaInfo.getStatus();
                VcPlayerLog.e(logTag, "call startDownloadMedia(dataSource) status = " + status);
                if (status == AliyunDownloadMediaInfo.Status.Start) {
                    return AliyunErrorCode.ALIVC_SUCCESS.getCode();
                } else if (status == AliyunDownloadMediaInfo.Status.Wait) { 
                    // With a pool of 3 and 3 active threads a waiting item is assumed to be queued
                    // already and success is returned; with 2 active it is queued again below.
                    int threadCount = ((ThreadPoolExecutor) downloadExecutor).getActiveCount();
                    int poolSize = ((ThreadPoolExecutor) downloadExecutor).getPoolSize();
                    if (threadCount >= poolSize) {
                        return AliyunErrorCode.ALIVC_SUCCESS.getCode();
                    }
                }
            }

            // The old item is dropped from the list without release() and replaced by a new item
            // built from the same source.
            downloadItems.remove(oldItem);
            DownloadItem downloadItem = new DownloadItem(appContext, dataSource, downloadConfig);
            downloadItem.setDownloadInfoListener(innerListener);
            downloadItems.add(downloadItem);

            innerListener.onWait(downloadItem.getMediaInfo()); 

            VcPlayerLog.d(logTag, "call startDownloadMedia(dataSource)  fixedNumExec.execute(downloadItem)");
            downloadExecutor.execute(downloadItem);

            // The size added is taken from the old item's media info.
            pendingSizeKb = pendingSizeKb + (oldItem.getMediaInfo().getSize() / 1024);
            return AliyunErrorCode.ALIVC_SUCCESS.getCode();
        }
    }

    /**
     * Play-auth start: besides the null and missing-config checks it also returns the stored
     * configError, and the callback is handed to the new DownloadItem. The Start and Wait rules
     * match the data-source overload, and in all other cases a fresh item is created.
     */
    public int startDownloadMedia(AliyunPlayAuth aliyunPlayAuth, final AliyunRefreshPlayAuthCallback callback) {
        VcPlayerLog.d(logTag, "call startDownloadMedia(dataSource)");
        if (aliyunPlayAuth == null) {
            return AliyunErrorCode.ALIVC_ERR_INVALID_PARAM.getCode();
        }
        if (downloadConfig == null) {
            return AliyunErrorCode.ALIVC_ERR_DOWNLOAD_INVALID_SAVE_PATH.getCode();
        }
        if (configError.getCode() != AliyunErrorCode.ALIVC_SUCCESS.getCode()) {
            return configError.getCode();
        }

        DownloadItem downloadItem;

        AliyunDownloadMediaInfo downloadMediaInfo =
                findMediaInfo(aliyunPlayAuth.getVideoId(), aliyunPlayAuth.getQuality(), aliyunPlayAuth.getFormat());
        if (downloadMediaInfo != null) {
            Status status = downloadMediaInfo.getStatus();
            if (status == AliyunDownloadMediaInfo.Status.Start) {
                return AliyunErrorCode.ALIVC_SUCCESS.getCode();
            } else if (status == AliyunDownloadMediaInfo.Status.Wait) { 
                int threadCount = ((ThreadPoolExecutor) downloadExecutor).getActiveCount();
                int poolSize = ((ThreadPoolExecutor) downloadExecutor).getPoolSize();
                if (threadCount >= poolSize) {
                    return AliyunErrorCode.ALIVC_SUCCESS.getCode();
                }
            }
        }
        // If nothing matches, findDownloadItem returns null, and ArrayList.remove(null) leaves the
        // list unchanged.
        downloadItems.remove(
                findDownloadItem(aliyunPlayAuth.getVideoId(), aliyunPlayAuth.getQuality(), aliyunPlayAuth.getFormat()));
        downloadItem = new DownloadItem(appContext, aliyunPlayAuth, downloadConfig, callback);

        downloadItem.setDownloadInfoListener(innerListener);
        downloadItems.add(downloadItem);

        if (isSpaceInsufficient(downloadItem)) {
            return AliyunErrorCode.ALIVC_ERR_DONWLOAD_NO_SPACE.getCode();
        }

        innerListener.onWait(downloadItem.getMediaInfo());

        downloadExecutor.execute(downloadItem);
        pendingSizeKb = pendingSizeKb + (downloadItem.getMediaInfo().getSize() / 1024);
        return AliyunErrorCode.ALIVC_SUCCESS.getCode();
    }

    /**
     * Each listed item that matches goes one of two ways, chosen by the caller's status: Start or
     * Wait asks the item to stop, while any other status except Complete is marked Stop at once
     * and reported through innerListener.onStop. Complete media are left untouched.
     */
    public void stopDownloadMedia(AliyunDownloadMediaInfo downloadInfo) {
        VcPlayerLog.d(logTag, "call stopDownloadMedia()");
        for (DownloadItem downloadItem : downloadItems) {
            AliyunDownloadMediaInfo outMediaInfo = downloadItem.getMediaInfo();
            if (isSameMedia(downloadInfo, outMediaInfo)) {
                Status status = downloadInfo.getStatus();
                if (status == Status.Start || status == Status.Wait) {
                    downloadItem.stop(); 
                } else if (status != Status.Complete) { 
                    outMediaInfo.setStatus(Status.Stop);
                    innerListener.onStop(outMediaInfo);
                }
            }
        }
    }

    /**
     * Stops each info in list order with stopDownloadMedia; a null list throws
     * NullPointerException.
     */
    public void stopDownloadMedias(List<AliyunDownloadMediaInfo> downloadInfos) {
        for (AliyunDownloadMediaInfo downloadInfo : downloadInfos) {
            stopDownloadMedia(downloadInfo);
        }
    }

}
