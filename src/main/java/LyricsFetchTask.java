/*
 * Asks the server about a song's lyrics on the owner's fetch thread and, when the answer carries a
 * lyrics URL, downloads the file, stores it and shows it. The server config and any notice are
 * applied first, and a blocking notice ends the fetch there. The response status then picks a
 * download, a message or nothing. Every download attempt is watched by a 30-second Timer kept in
 * owner.timeoutTimer, and each path that schedules it cancels and clears it before leaving or
 * retrying. The current thread is checked against owner.fetchThread at several points, so a task
 * whose thread has since been replaced stops quietly.
 */
import java.util.Timer;

final class LyricsFetchTask implements Runnable
{
    /**
     * Shared with the LyricStore: its fetchThread, timeoutTimer and downloader are read and
     * written here.
     */
    final LyricStore owner;
    private final SongInfo songInfo;
    /**
     * 0 and 2 start by requesting krc data, and 2 also allows one lrc retry; any other value
     * starts with lrc.
     */
    private final int mode;
    /**
     * 0 makes the download depend on Globals.lyricsDownloadEnabled; 2 stores the file but never
     * displays it.
     */
    private final int requestSource;
    /**
     * Sent to the server as the "i" query parameter after NetUtils.formatId.
     */
    private final long songKey;

    LyricsFetchTask(final LyricStore owner, final SongInfo songInfo, final int mode, final int requestSource, final long songKey) {
        this.owner = owner;
        this.songInfo = songInfo;
        this.mode = mode;
        this.requestSource = requestSource;
        this.songKey = songKey;
    }
    
    public final void run() {
        Globals.lyricsLoading = true;
        Globals.lyricsRequestCount = 0;
        final Thread currentThread;
        // Only the thread the owner currently holds as fetchThread may go on; a task started
        // before that field was replaced returns here.
        if ((currentThread = Thread.currentThread()) != this.owner.fetchThread) {
            return;
        }
        // Locking the thread object serializes this block with any other code that synchronizes on
        // the same fetchThread.
        synchronized (this.owner.fetchThread) {
            if (Globals.lyricsScreenActive || Globals.lyricsRequestCount == 0) {
                NetUtils.setProgress(0);
            }
            final ServerResponse response;
            // A null response skips everything up to the final flag updates.
            if ((response = LyricStore.requestInfo(this.owner, this.songInfo)) != null) {
                // The config is applied before the notice check, so it takes effect even when a
                // blocking notice stops the fetch below.
                OrderManager.applyConfig(response.getConfig());
                // Each notice is shown at most once per noticeShown flag; types 1 and 2 both
                // switch the canvas to screen 17, and type 2 also sets noticeBlocking.
                if (response.getNotice() != null && !Globals.noticeShown) {
                    if (response.getNoticeType() == 1) {
                        Globals.noticeText = response.getNotice();
                        Globals.noticeShown = true;
                        KuGouPlayer.canvas.showScreen(17);
                    }
                    else if (response.getNoticeType() == 2) {
                        Globals.noticeBlocking = true;
                        Globals.noticeText = response.getNotice();
                        Globals.noticeShown = true;
                        KuGouPlayer.canvas.showScreen(17);
                    }
                    // A blocking notice ends the fetch here, returning before lyricsChanged is set
                    // at the end.
                    if (Globals.noticeBlocking) {
                        Globals.lyricsLoading = false;
                        return;
                    }
                }
                if (Globals.lyricsScreenActive || Globals.lyricsRequestCount == 0) {
                    NetUtils.setProgress(2);
                }
                // Status 0 may lead to a download, 1 and unknown codes show a message, and 100
                // does nothing.
                switch (response.getStatus()) {
                    case 0: {
                        if (currentThread != this.owner.fetchThread) {
                            return;
                        }
                        // Without a lyrics URL, status 0 ends with no message.
                        if (response.getLyricsUrl() != null) {
                            boolean krc = false;
                            if (this.mode == 0 || this.mode == 2) {
                                krc = true;
                            }
                            int formatMatched;
                            String path;
                            // retries once as lrc when a krc download fails in mode 2
                            while (true) {
                                // Checked on every pass, so a retry is also refused once
                                // downloading is disabled.
                                if (this.requestSource == 0 && !Globals.lyricsDownloadEnabled) {
                                    if (Globals.lyricsScreenActive) {
                                        Globals.pendingLyricsMessage = AppConfig.messages[9];
                                    }
                                    else {
                                        NetUtils.showMessage(AppConfig.messages[9], 40);
                                    }
                                    Globals.lyricsLoading = false;
                                    return;
                                }
                                if (currentThread != this.owner.fetchThread) {
                                    return;
                                }
                                try {
                                    // If the download does not finish within 30 seconds, the
                                    // scheduled task fires; all exits below cancel it first.
                                    final TimeoutTaskInner timeoutTask = new TimeoutTaskInner(this);
                                    this.owner.timeoutTimer = new Timer();
                                    this.owner.timeoutTimer.schedule(timeoutTask, 30000L);
                                    final int lastEquals = response.getLyricsUrl().lastIndexOf('=');
                                    final int lastDot = response.getLyricsUrl().lastIndexOf('.');
                                    final String prefix = response.getLyricsUrl().substring(0, lastEquals + 1);
                                    final String encodedName = UrlCodec.encode(response.getLyricsUrl().substring(lastEquals + 1, lastDot), "UTF-8");
                                    final String extension = response.getLyricsUrl().substring(lastDot);
                                    final String idParam = new StringBuffer().append("&i=").append(NetUtils.formatId(this.songKey)).toString();
                                    // k carries the current format preference: 1 when krc is
                                    // wanted, 0 for lrc.
                                    final String krcParam = new StringBuffer().append("&k=").append(krc ? 1 : 0).toString();
                                    final String url = new StringBuffer().append(prefix).append(encodedName).append(extension).append(idParam).append(krcParam).toString();
                                    LyricStore.getDownloader(this.owner).download(url, Globals.connectionMode);
                                    if (LyricStore.getDownloader(this.owner).isSuccess()) {
                                        formatMatched = 1;
                                        final boolean isKrc;
                                        // The data decides the format. When it differs from the
                                        // one requested, krc follows the data, so the file is
                                        // saved with the right extension, and formatMatched 0
                                        // keeps it from being shown.
                                        if ((isKrc = LyricStore.isKrc(LyricStore.getDownloader(this.owner).getData())) != krc) {
                                            formatMatched = 0;
                                            krc = isKrc;
                                        }
                                        String fileName;
                                        // The name comes from the song name plus "krc" or "lrc"
                                        // and is resolved under lyricsRoot + "KuGou/lyrics/".
                                        String lyricsPath = NetUtils.resolvePath(fileName = NetUtils.buildFileName(this.songInfo.getName(), krc ? "krc" : "lrc"), new StringBuffer().append(Globals.lyricsRoot).append("KuGou/lyrics/").toString());
                                        // With the data folder present, the resolved lyrics path
                                        // is tried first and the bare file name is the fallback;
                                        // without it, only the bare file name is written. Unless
                                        // keepDefaultPath is set, each path goes through
                                        // NetUtils.adjustPath first.
                                        if (FileUtils.exists(new StringBuffer().append(Globals.storageRoot).append("KuGou/data/").toString())) {
                                            if (!Globals.keepDefaultPath) {
                                                lyricsPath = NetUtils.adjustPath(lyricsPath, true);
                                            }
                                            // krc bytes are written as received; lrc bytes become
                                            // a String in the platform default charset and are
                                            // then passed through LyricStore.encodeLrc.
                                            if (FileUtils.write(lyricsPath, krc ? LyricStore.getDownloader(this.owner).getData() : LyricStore.encodeLrc(new String(LyricStore.getDownloader(this.owner).getData())))) {
                                                path = lyricsPath;
                                            }
                                            else {
                                                if (!Globals.keepDefaultPath) {
                                                    fileName = NetUtils.adjustPath(fileName, true);
                                                }
                                                // The result of this fallback write is not checked;
                                                // path points to fileName either way.
                                                FileUtils.write(fileName, krc ? LyricStore.getDownloader(this.owner).getData() : LyricStore.encodeLrc(new String(LyricStore.getDownloader(this.owner).getData())));
                                                path = fileName;
                                            }
                                        }
                                        else {
                                            if (!Globals.keepDefaultPath) {
                                                fileName = NetUtils.adjustPath(fileName, true);
                                            }
                                            FileUtils.write(fileName, krc ? LyricStore.getDownloader(this.owner).getData() : LyricStore.encodeLrc(new String(LyricStore.getDownloader(this.owner).getData())));
                                            path = fileName;
                                        }
                                        // The downloader is closed and the watchdog stopped before
                                        // leaving the loop, so the timer cannot fire after the
                                        // data has been saved.
                                        LyricStore.getDownloader(this.owner).close();
                                        this.owner.timeoutTimer.cancel();
                                        this.owner.timeoutTimer = null;
                                        break;
                                    }
                                    if (this.mode == 2 && krc) {
                                        this.owner.timeoutTimer.cancel();
                                        this.owner.timeoutTimer = null;
                                        // With krc cleared, this branch is false on the next pass,
                                        // so a second failure reaches the error message below.
                                        krc = false;
                                        continue;
                                    }
                                    this.owner.timeoutTimer.cancel();
                                    this.owner.timeoutTimer = null;
                                    if (Globals.lyricsScreenActive) {
                                        Globals.pendingLyricsMessage = AppConfig.messages[8];
                                    }
                                    else {
                                        NetUtils.showMessage(AppConfig.messages[8], 40);
                                    }
                                    Globals.lyricsLoading = false;
                                    return;
                                }
                                catch (NullPointerException ex) {
                                    if (this.owner.timeoutTimer != null) {
                                        this.owner.timeoutTimer.cancel();
                                        this.owner.timeoutTimer = null;
                                    }
                                    if (LyricStore.getDownloader(this.owner) != null) {
                                        LyricStore.getDownloader(this.owner).cancel();
                                    }
                                    return;
                                }
                                catch (Exception ex) {
                                    if (this.owner.timeoutTimer != null) {
                                        this.owner.timeoutTimer.cancel();
                                        this.owner.timeoutTimer = null;
                                    }
                                    if (LyricStore.getDownloader(this.owner) != null) {
                                        LyricStore.getDownloader(this.owner).cancel();
                                    }
                                    if (Globals.lyricsScreenActive) {
                                        Globals.pendingLyricsMessage = AppConfig.messages[8];
                                    }
                                    else {
                                        NetUtils.showMessage(AppConfig.messages[8], 40);
                                    }
                                    Globals.lyricsLoading = false;
                                    return;
                                }
                            }
                            // Shown only when the request did not come from source 2 and the
                            // received format matched the requested one.
                            if (this.requestSource != 2 && formatMatched != 0) {
                                this.owner.showLyrics(path, Res.lyricsLayout[2], 20);
                            }
                        }
                        break;
                    }
                    case 1: {
                        // While the lyrics screen is active, the text is queued in
                        // pendingLyricsMessage; otherwise it pops up with a duration argument of
                        // 40.
                        if (Globals.lyricsScreenActive) {
                            Globals.pendingLyricsMessage = AppConfig.messages[25];
                            break;
                        }
                        NetUtils.showMessage(AppConfig.messages[25], 40);
                        break;
                    }
                    case 100: {
                        break;
                    }
                    default: {
                        if (Globals.lyricsScreenActive) {
                            // Unknown statuses show the server's own message text.
                            Globals.pendingLyricsMessage = response.getMessage();
                            break;
                        }
                        NetUtils.showMessage(response.getMessage(), 40);
                        break;
                    }
                }
            }
        }
        // Reached after every path that does not return early, including a null response, so
        // listeners see a finished fetch.
        Globals.lyricsChanged = true;
        Globals.lyricsLoading = false;
    }
}
