/*
 * Holds the program's shared state in static fields with no locking. Screens, the timer tick and
 * background tasks read and write these fields directly. For example, needsRepaint and
 * lyricsChanged are set by other code and cleared by EditForm.tick, which then repaints.
 */
import javax.microedition.lcdui.Image;

/**
 * Program-wide state shared by the screens and the background tasks; set at start from the JAD and
 * the screen size.
 */
final class Globals
{
  /** The server's base URL and the browser's home page, both from the JAD. */
  static String serverUrl;
  static String homePage;
  /** The memory card root such as "e/"; file code puts "file:///" before it. */
  static String storageRoot = "e/";
  static String lyricsRoot = "e/";
  /**
   * This path is relative to storageRoot. FreeDownloadTask joins the two to get the card folder
   * for downloaded files.
   */
  static String downloadDir = "KuGou/download/";
  static int connectionMode;

  static int screenWidth;
  static int screenHeight;
  static int screenType;
  static boolean needsRepaint;
  static Image[] digitImages;
  static String[] loadingPatterns;

  static boolean lyricsLoading;
  static int lyricsRequestCount;
  static boolean lyricsScreenActive;
  static boolean lyricsDownloadEnabled = true;
  static boolean lyricsChanged;
  static boolean keepDefaultPath;
  static String pendingLyricsMessage;
  static boolean noticeShown;
  static boolean noticeBlocking;
  static String noticeText;

  static ServerResponse crbtService;
  static DownloadManager downloadManager;
}
