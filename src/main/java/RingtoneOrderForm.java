/*
 * Holds the state of a ringtone lookup-and-order panel for one song and drives it from the canvas.
 * init or setSongInfo fill in the song and artist names. paintPanel draws the name prompt, the
 * result dialog, or a loading or failure panel, chosen by requestState and loadState. startFetch
 * sends the query on a worker thread under a 30-second timer. applyOrderResponse turns the
 * server's answer into an AlertDialog, and handleCommand acts on key presses according to
 * orderStep and orderType. The static accessors expose the private state to code outside the
 * class, and cancelTasks returns everything to idle.
 */
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Song lookup and ordering panel. requestState is -2 when idle, -1 while the ringtone info query
 * runs and -3 after it failed. loadState is -1 while an order or download request runs and -2
 * otherwise. dialogShown means the result dialog is up and takes the keys.
 */
public final class RingtoneOrderForm
{
    public String songName;
    public String artistName;
    /**
     * Set from the DataStore only when the song is the current one, and 0 otherwise; passed to the
     * query URL together with songSize.
     */
    private int songLength;
    private int songSize;
    /**
     * Index into Res.fonts used for the name prompt.
     */
    private int fontIndex;
    public boolean downloadPromptShown;
    public boolean orderPromptShown;
    /**
     * Set once a request is sent; it hides the name prompt until cancelTasks or the final step of
     * handleCommand clears it.
     */
    public boolean submitted;
    public boolean dialogShown;
    private TextField titleField;
    private TextField artistField;
    private static Command completeCommand;
    private static Command backCommand;
    private int loadState;
    private int requestState;
    /**
     * Which dialog handleCommand is serving: 0 is the order confirmation built by
     * applyOrderResponse, 1 offers a follow-up poll, 2 is a closing notice.
     */
    private int orderStep;
    /**
     * Taken from the order response; picks the action after confirmation: 0 retries lyrics, 1
     * downloads mp3, 2 runs the free download task, 3 queues orderUrl in the download manager.
     */
    private int orderType;
    private AlertDialog dialog;
    private TextBox orderTextBox;
    /**
     * True only after a response with code "0", so only that dialog's confirm key starts an
     * action.
     */
    private boolean awaitingConfirm;
    /**
     * Counts paints of the loading panel and wraps back to 0 after 17.
     */
    private int animFrame;
    private PlayerData playerData;
    private OrderResponse orderInfo;
    private HttpDownloader downloadTask;
    /**
     * Holds the query URL after startFetch and is replaced by the response URL once an order
     * succeeds.
     */
    private String orderUrl;
    private ResultInfo resultInfo;
    private PendingInfo pendingInfo;
    private Thread workerThread;
    private Timer timeoutTimer;
    private FileUtils fileUtils;
    
    static {
        // showOrderTextBox later replaces both fields with an "Order"/"Cancel" pair.
        RingtoneOrderForm.completeCommand = new Command("Complete", Command.OK, 0);
        RingtoneOrderForm.backCommand = new Command("Back", Command.BACK, 0);
    }
    
    public RingtoneOrderForm() {
        this.fontIndex = 26;
        this.playerData = new PlayerData();
        // Replaced in startFetch before any request uses it.
        this.orderUrl = "http://";
        this.fileUtils = new FileUtils();
    }
    
    public final void init(final SongInfo songInfo, final DataStore dataStore, final boolean orderMode) {
        // A null song leaves every field from the previous song in place.
        if (songInfo == null) {
            return;
        }
        final String[] parts = SongInfoParser.split(songInfo, true);
        this.songName = parts[0];
        this.artistName = parts[1];
        this.songLength = 0;
        this.songSize = 0;
        // Length and size are known only when the DataStore's current song is this one; other
        // songs send 0 for both.
        if (songInfo.equals(dataStore.getCurrentSong())) {
            this.songLength = (int)NetUtils.toLong(dataStore.getLength());
            this.songSize = (int)NetUtils.toLong(dataStore.getSize());
        }
        this.requestState = -2;
        this.dialogShown = false;
        // orderMode picks which prompt is shown; exactly one of the two flags ends up true.
        if (orderMode) {
            this.orderPromptShown = true;
            this.downloadPromptShown = false;
            return;
        }
        this.orderPromptShown = false;
        this.downloadPromptShown = true;
    }
    
    public final void setSongInfo(final String s) {
        if (s == null) {
            return;
        }
        int index;
        // The separator is the first '-', then the first fullwidth hyphen, then the first space.
        // For "Artist - Title" the index is 7, giving song "Title" and artist "Artist"; text with
        // none of them is taken whole as the song name.
        if ((index = s.indexOf('-')) == -1) {
            index = s.indexOf('\uff0d');
        }
        if (index == -1) {
            index = s.indexOf(' ');
        }
        if (index != -1) {
            this.songName = s.substring(index + 1).trim();
            this.artistName = s.substring(0, index).trim();
        }
        else {
            this.songName = s;
            this.artistName = "";
        }
        if (this.songName == null) {
            this.songName = "";
        }
        if (this.artistName == null) {
            this.artistName = "";
        }
        this.songLength = 0;
        this.songSize = 0;
        this.requestState = -2;
        this.dialogShown = false;
        // Both prompts are cleared, so nothing is drawn for this song until a prompt flag is set
        // again.
        this.downloadPromptShown = (this.orderPromptShown = false);
    }
    
    public final void clearFlags() {
        this.orderPromptShown = (this.downloadPromptShown = false);
        // Forces the canvas to redraw without the prompt.
        Globals.needsRepaint = true;
    }
    
    public final void paintPanel(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // Prompt and dialog are drawn only while idle; the loading or failure panel may then be
        // drawn on top.
        if (this.requestState == -2) {
            if (this.dialogShown) {
                this.dialog.paint(graphics, Res.dialogLayout[3], Res.dialogLayout[4], Res.panelBackground.getWidth(), Res.panelBackground.getHeight());
            }
            else if (!this.submitted && (this.orderPromptShown || this.downloadPromptShown)) {
                // A white band 60 pixels high with a light grey border.
                graphics.setColor(16777215);
                graphics.fillRect(0, y, width, 60);
                graphics.setColor(13421772);
                graphics.drawRect(0, y, width, 60);
                // A 10-pixel margin on each side; with width 240, the box is 220 wide and starts
                // at x 10.
                final int boxWidth = width - 10 - 10;
                int boxX = 0 + (width - boxWidth) / 2;
                int textY = y + 5;
                graphics.setFont(Res.fonts[this.fontIndex]);
                graphics.setColor(0);
                graphics.drawString("Fill only song name:", 10, textY, 20);
                textY += 20;
                graphics.setColor(13421772);
                graphics.fillRect(boxX, textY, boxWidth, 20);
                // The clip keeps a long name inside the box; later paints set their own clip.
                graphics.setClip(boxX, textY, boxWidth, 20);
                boxX += 2;
                graphics.setColor(0);
                // Anchor 36 is BOTTOM|LEFT, so the text sits on the box's bottom edge.
                graphics.drawString(this.songName, boxX, textY + 20, 36);
                // text cursor right after the song name
                final int cursorX = boxX + Res.fonts[this.fontIndex].stringWidth(this.songName);
                graphics.drawLine(cursorX, textY + 3, cursorX, textY + 20 - 3);
            }
        }
        final int panelX = Res.panelLayout[3];
        final int panelY = Res.panelLayout[4];
        graphics.setFont(Res.fonts[Res.dialogLayout[0]]);
        int titleY;
        if (Globals.screenWidth < 200) {
            // Puts the text baseline in the middle of a 24-pixel title bar on narrow screens and a
            // 30-pixel one otherwise; with font height 16, the wide case gives 7 + 16 = 23.
            titleY = (24 - Res.fontHeights[Res.dialogLayout[0]]) / 2 + Res.fontHeights[Res.dialogLayout[0]];
        }
        else {
            titleY = (30 - Res.fontHeights[Res.dialogLayout[0]]) / 2 + Res.fontHeights[Res.dialogLayout[0]];
        }
        // When both requests are running, the ringtone information message takes priority.
        if (this.loadState == -1 || this.requestState == -1) {
            String message = "";
            if (this.requestState == -1) {
                message = "Getting ringtones information";
            }
            else if (this.loadState == -1) {
                message = "Request Processing";
            }
            graphics.setClip(panelX, panelY, Res.panelBackground.getWidth(), Res.panelBackground.getHeight());
            NetUtils.drawBackground(Res.panelBackground, panelX, panelY, graphics);
            graphics.setColor(16777215);
            graphics.drawString("Tips", Res.panelLayout[5], Res.panelLayout[6], 33);
            graphics.drawString(message, Globals.screenWidth / 2, panelY + 60, 33);
            int digitX = 45;
            int digitOffset = 90;
            // Screen type 2 uses a tighter row: eight images 16 pixels apart from x 32, instead of
            // 22 apart from x 45.
            if (Globals.screenType == 2) {
                digitX = 32;
                digitOffset = 65;
            }
            // Frames 0 to 17 map to patterns 0 to 8 through animFrame / 2, so each pattern stays
            // up for two paints.
            if (this.animFrame > 17) {
                this.animFrame = 0;
            }
            // loading animation: each frame pattern picks one of the digit images per slot
            for (int i = 0; i < 8; ++i) {
                // Each character of the pattern is parsed as a decimal digit and used as an index
                // into digitImages.
                graphics.drawImage(Globals.digitImages[Integer.parseInt(Globals.loadingPatterns[this.animFrame / 2].substring(i, i + 1))], digitX, panelY + digitOffset, 17);
                if (Globals.screenType == 2) {
                    digitX += 16;
                }
                else {
                    digitX += 22;
                }
            }
            ++this.animFrame;
            return;
        }
        // Shown after the information request failed, until cancelTasks or a new fetch changes
        // requestState.
        if (this.requestState == -3) {
            this.animFrame = 0;
            graphics.setClip(panelX, panelY, Res.panelBackground.getWidth(), Res.panelBackground.getHeight());
            NetUtils.drawBackground(Res.panelBackground, panelX, panelY, graphics);
            graphics.setColor(16777215);
            graphics.drawString("Tips", Globals.screenWidth / 2, panelY + titleY, 33);
            graphics.drawString("Access to data failed!", Globals.screenWidth / 2, Globals.screenHeight / 2 + Res.fontHeights[Res.dialogLayout[0]], 33);
            return;
        }
        // Resetting here makes the next loading animation start from its first pattern.
        this.animFrame = 0;
    }
    
    public final void showEditForm(final Display display, final EditForm editForm) {
        Form form;
        if (this.orderPromptShown) {
            form = new Form("Ordering ringtones");
        }
        else {
            form = new Form("Ringtone download");
        }
        // A TextField rejects initial text longer than its maximum, so maxSize is at least the
        // current length. The floor of 15 leaves room to type after short names.
        this.titleField = new TextField("Song Title", this.songName, Math.max(this.songName.length(), 15), TextField.ANY);
        this.artistField = new TextField("Artist name", this.artistName, Math.max(this.artistName.length(), 15), TextField.ANY);
        form.append(this.titleField);
        form.append(this.artistField);
        form.addCommand(RingtoneOrderForm.completeCommand);
        form.addCommand(RingtoneOrderForm.backCommand);
        // The listener gets the display and edit form so it can use the typed fields and switch
        // screens afterwards.
        form.setCommandListener(new EditFormListener(this, display, editForm));
        display.setCurrent(form);
    }
    
    public final void submitOrder() {
        this.submitted = true;
        this.dialogShown = false;
        Globals.needsRepaint = true;
        final OrderRequest orderRequest = new OrderRequest();
        // The order goes out only when a CRBT service exists with a non-blank number; otherwise it
        // reports failure and asks OrderManager to reload the service.
        if (Globals.crbtService != null && Globals.crbtService.getServiceNumber() != null && !Globals.crbtService.getServiceNumber().trim().equals("")) {
            // The message body is the order prefix, song and artist joined by spaces, e.g. "P
            // Title Artist" for prefix "P".
            orderRequest.prepare(Globals.crbtService.getServiceNumber(), new StringBuffer().append(Globals.crbtService.getOrderPrefix()).append(" ").append(this.songName).append(" ").append(this.artistName).toString());
            if (orderRequest.send()) {
                KuGouPlayer.canvas.showDialog(new AlertDialog("Tips", "CRBT Order Success!", "OK", null, 26));
            }
            else {
                KuGouPlayer.canvas.showDialog(new AlertDialog("Tips", "Chargeback failed, please try again!", "OK", null, 26));
            }
        }
        else {
            KuGouPlayer.canvas.showDialog(new AlertDialog("Tips", "Chargeback failed, please try again!", "OK", null, 26));
            OrderManager.reloadCrbtService();
        }
        // The panel returns to idle whatever the result, leaving only the dialog shown above.
        this.cancelTasks();
    }
    
    public final void startFetch() {
        this.submitted = true;
        this.dialogShown = false;
        this.orderUrl = OrderManager.buildQueryUrl(this.songName, this.songLength, this.songSize);
        Globals.needsRepaint = true;
        // -1 makes paintPanel show the "Getting ringtones information" panel and isLoaded return
        // false.
        this.requestState = -1;
        this.orderInfo = null;
        // An existing downloader is reused after cancelling its current transfer; a new one is
        // made only the first time.
        if (this.downloadTask != null) {
            this.downloadTask.cancel();
        }
        else {
            this.downloadTask = new HttpDownloader();
        }
        // The timeout task gets this form, so it can act on the request if 30 seconds pass.
        final TimeoutTask timeoutTask = new TimeoutTask(this);
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(timeoutTask, 30000L);
        (this.workerThread = new Thread(new OrderRequestThread(this, this.orderUrl))).setPriority(Thread.MAX_PRIORITY);
        this.workerThread.start();
    }
    
    public final void cancelTasks() {
        this.orderPromptShown = (this.downloadPromptShown = false);
        this.requestState = -2;
        this.loadState = -2;
        this.dialogShown = false;
        this.submitted = false;
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (this.downloadTask != null) {
            this.downloadTask.cancel();
        }
        // Only the reference is dropped; the thread itself is not stopped.
        if (this.workerThread != null) {
            this.workerThread = null;
        }
        this.requestState = -2;
        this.loadState = -2;
    }
    
    public final void handleCommand(final int keyCode) {
        // Keys are ignored unless the result dialog is up.
        if (this.dialogShown) {
            switch (this.orderStep) {
                case 0: {
                    // -7 always backs out of the confirmation and cancels everything.
                    if (keyCode == -7) {
                        this.cancelTasks();
                        this.dialogShown = false;
                        this.orderPromptShown = false;
                        this.downloadPromptShown = false;
                        Globals.needsRepaint = true;
                        break;
                    }
                    if (keyCode == -6 || keyCode == -5) {
                        if (this.awaitingConfirm) {
                            this.awaitingConfirm = false;
                            // A full download manager shows screen 25 and leaves the dialog up.
                            // awaitingConfirm is already false, so a second confirm takes the else
                            // branch and cancels.
                            if (Globals.downloadManager.isFull()) {
                                KuGouPlayer.canvas.showScreen(25);
                                break;
                            }
                            switch (this.orderType) {
                                case 0: {
                                    this.dialogShown = false;
                                    // loadState -1 plus an immediate repaint and serviceRepaints
                                    // puts the "Request Processing" panel on screen before the
                                    // worker thread starts.
                                    this.loadState = -1;
                                    Globals.needsRepaint = true;
                                    KuGouPlayer.canvas.repaint();
                                    KuGouPlayer.canvas.serviceRepaints();
                                    new Thread(new LyricsRetryTask(this)).start();
                                    break;
                                }
                                case 1: {
                                    this.dialogShown = false;
                                    this.loadState = -1;
                                    Globals.needsRepaint = true;
                                    KuGouPlayer.canvas.repaint();
                                    KuGouPlayer.canvas.serviceRepaints();
                                    // The mp3 target is storageRoot + downloadDir + the response's
                                    // song name with slashes replaced + ".mp3".
                                    new Thread(new Mp3DownloadTask(this, new StringBuffer().append(Globals.storageRoot).append(Globals.downloadDir).append(toFileName(this.orderInfo.songName)).append(".mp3").toString())).start();
                                    break;
                                }
                                case 2: {
                                    this.dialogShown = false;
                                    this.loadState = -1;
                                    Globals.needsRepaint = true;
                                    KuGouPlayer.canvas.repaint();
                                    KuGouPlayer.canvas.serviceRepaints();
                                    new Thread(new FreeDownloadTask(this)).start();
                                    break;
                                }
                                case 3: {
                                    this.dialogShown = false;
                                    // The last four characters of the URL are taken as the
                                    // extension, e.g. ".mp3" from ".../a.mp3".
                                    final String extension = this.orderUrl.substring(this.orderUrl.length() - 4);
                                    final String songTitle = this.orderInfo.songName;
                                    final String fileName = FileUtils.uniqueFileName(new StringBuffer().append("file:///").append(Globals.storageRoot).append(Globals.downloadDir).toString(), toFileName(songTitle), extension);
                                    String path = new StringBuffer().append(Globals.storageRoot).append(Globals.downloadDir).append(fileName).append(extension).toString();
                                    // The success dialog appears only if the download was added;
                                    // either way the step moves to 2.
                                    if (NetUtils.addDownload(Globals.downloadManager, new DownloadRequest(this.orderUrl, path, true))) {
                                        KuGouPlayer.canvas.showDialog(new AlertDialog("Tips", new StringBuffer().append("Free music \"").append(songTitle).append("\"Has been added to the download list").toString(), "OK", null, 26));
                                    }
                                    this.orderStep = 2;
                                    break;
                                }
                            }
                        }
                        else {
                            this.cancelTasks();
                            this.dialogShown = false;
                            this.orderPromptShown = false;
                            this.downloadPromptShown = false;
                            Globals.needsRepaint = true;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    // On the follow-up dialog, confirm hides it, shows the loading panel and
                    // starts OrderPollTask.
                    if (keyCode == -6 || keyCode == -5) {
                        this.loadState = -1;
                        this.dialogShown = false;
                        Globals.needsRepaint = true;
                        KuGouPlayer.canvas.repaint();
                        KuGouPlayer.canvas.serviceRepaints();
                        new Thread(new OrderPollTask(this)).start();
                        break;
                    }
                    if (keyCode == -7) {
                        this.dialogShown = false;
                        this.orderPromptShown = false;
                        this.downloadPromptShown = false;
                        Globals.needsRepaint = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    // The closing dialog clears submitted as well, so the name prompt can be used
                    // again.
                    if (keyCode == -6 || keyCode == -5) {
                        this.dialogShown = false;
                        this.submitted = false;
                        this.orderPromptShown = false;
                        this.downloadPromptShown = false;
                        Globals.needsRepaint = true;
                        break;
                    }
                    break;
                }
            }
            // Scroll keys work in every step, after any action above.
            if (keyCode == -1) {
                this.dialog.scrollUp();
            }
            else if (keyCode == -2) {
                this.dialog.scrollDown();
            }
        }
    }
    
    public final boolean isLoaded() {
        // True when neither the information request nor an order or download request is running.
        return this.requestState != -1 && this.loadState != -1;
    }
    
    /**
     * Replaces '/' and '\' with '_' so the name cannot create folders: "a/b\c" becomes "a_b_c";
     * null stays null.
     */
    private static String toFileName(final String name) {
        if (name == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); ++i) {
            final char c = name.charAt(i);
            sb.append((c == '/' || c == '\\') ? '_' : c);
        }
        return sb.toString();
    }
    
    /**
     * Shows the order text read-only in a box of at least 100
     * characters, or of the text's length when it is longer.
     * The static commands are replaced, so later listener comparisons and edit forms use the
     * "Order"/"Cancel" pair.
     */
    public final void showOrderTextBox(final OrderRequest orderRequest) {
        RingtoneOrderForm.backCommand = new Command("Cancel", Command.BACK, 0);
        RingtoneOrderForm.completeCommand = new Command("Order", Command.OK, 0);
        (this.orderTextBox = new TextBox("Content:", this.orderInfo.content, this.orderInfo.content == null ? 100 : Math.max(100, this.orderInfo.content.length()), TextField.UNEDITABLE)).addCommand(RingtoneOrderForm.backCommand);
        this.orderTextBox.addCommand(RingtoneOrderForm.completeCommand);
        // The listener gets the order request so it can send it when the user picks "Order".
        this.orderTextBox.setCommandListener(new OrderTextListener(this, orderRequest));
        KuGouPlayer.display.setCurrent(this.orderTextBox);
    }
    
    static Command getCompleteCommand() {
        return RingtoneOrderForm.completeCommand;
    }
    
    static TextField getTitleField(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.titleField;
    }
    
    static TextField getArtistField(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.artistField;
    }
    
    static Command getBackCommand() {
        return RingtoneOrderForm.backCommand;
    }
    
    static HttpDownloader getDownloadTask(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.downloadTask;
    }
    
    static void setRequestState(final RingtoneOrderForm ringtoneOrderForm, final int requestState) {
        ringtoneOrderForm.requestState = requestState;
    }
    
    static Thread getWorkerThread(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.workerThread;
    }
    
    static Timer getTimeoutTimer(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.timeoutTimer;
    }
    
    static PlayerData getPlayerData(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.playerData;
    }
    
    static void setOrderInfo(final RingtoneOrderForm ringtoneOrderForm, final OrderResponse orderInfo) {
        ringtoneOrderForm.orderInfo = orderInfo;
    }
    
    static OrderResponse getOrderInfo(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.orderInfo;
    }
    
    static void applyOrderResponse(final RingtoneOrderForm ringtoneOrderForm, final OrderResponse orderResponse) {
        // Cleared first, so any code but "0" leaves confirmation disabled.
        ringtoneOrderForm.awaitingConfirm = false;
        // A null response leaves the dialog and step unchanged.
        if (orderResponse != null) {
            String title = "";
            final StringBuffer sb = new StringBuffer();
            String leftLabel;
            // Code "0" is the only path that stores orderType and orderUrl for handleCommand and
            // labels the left key "Order".
            if (orderResponse.code.equals("0")) {
                title = "- Ringtones Order -";
                ringtoneOrderForm.orderType = orderResponse.type;
                ringtoneOrderForm.orderUrl = orderResponse.url;
                if (orderResponse.notice != null) {
                    sb.append(new StringBuffer().append(orderResponse.notice).append("\n").toString());
                }
                sb.append("Song Title: \n");
                sb.append(orderResponse.songName);
                sb.append("\n Artist Name: \n");
                sb.append(orderResponse.artistName);
                sb.append("\n Price (RMB): \n");
                sb.append(orderResponse.price);
                leftLabel = "Order";
                ringtoneOrderForm.awaitingConfirm = true;
            }
            else if (orderResponse.code.equals("999999")) {
                // Code "999999" opens linkUrl when present, otherwise shows the message; a
                // ConnectionNotFoundException is ignored, leaving an empty dialog.
                try {
                    if (orderResponse.linkUrl != null) {
                        OrderManager.openLink(orderResponse.linkUrl, KuGouPlayer.instance);
                    }
                    else if (orderResponse.message != null) {
                        sb.append(orderResponse.message);
                    }
                }
                catch (ConnectionNotFoundException ex) {}
                leftLabel = "OK";
            }
            else if (orderResponse.code.equals("900001")) {
                sb.append(orderResponse.message);
                leftLabel = "OK";
            }
            else if (orderResponse.code.equals("900002")) {
                sb.append(orderResponse.message);
                leftLabel = "OK";
            }
            else if (orderResponse.code.equals("102")) {
                sb.append(orderResponse.message);
                leftLabel = "OK";
            }
            else {
                sb.append("Order failed, please try again later");
                leftLabel = "OK";
            }
            // Every non-null response ends on step 0 with a "Back" right label, so handleCommand
            // handles it as the order confirmation.
            ringtoneOrderForm.dialog = new AlertDialog(title, sb.toString(), leftLabel, "Back", 26);
            ringtoneOrderForm.dialogShown = true;
            ringtoneOrderForm.orderStep = 0;
        }
    }
    
    static PendingInfo getPendingInfo(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.pendingInfo;
    }
    
    static void setDialog(final RingtoneOrderForm ringtoneOrderForm, final AlertDialog dialog) {
        ringtoneOrderForm.dialog = dialog;
    }
    
    static AlertDialog getDialog(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.dialog;
    }
    
    static void setOrderStep(final RingtoneOrderForm ringtoneOrderForm, final int orderStep) {
        ringtoneOrderForm.orderStep = orderStep;
    }
    
    static void resetLoadState(final RingtoneOrderForm ringtoneOrderForm, final int n) {
        ringtoneOrderForm.loadState = -2;
    }
    
    static String getOrderUrl(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.orderUrl;
    }
    
    static ResultInfo getResultInfo(final RingtoneOrderForm ringtoneOrderForm) {
        return ringtoneOrderForm.resultInfo;
    }
    
    static void setResultInfo(final RingtoneOrderForm ringtoneOrderForm, final ResultInfo resultInfo) {
        ringtoneOrderForm.resultInfo = resultInfo;
    }
    
    static void setPendingInfo(final RingtoneOrderForm ringtoneOrderForm, final PendingInfo pendingInfo) {
        ringtoneOrderForm.pendingInfo = pendingInfo;
    }
}
