/**
 * Song list state and the string table, which also holds the lyrics messages.
 */
final class AppConfig
{
  static int loadingState;
  static String currentFolder;
  /**
   * This is the best list's file name inside its folder, and DataStore.scanFolder stores scanned
   * songs under it.
   */
  static String playlistName = "mybest.m3u";
  static ItemList songPane = new ItemList();
  static ItemList addSongsPane = new ItemList();
  static boolean listLoaded;
  static int eventX;
  static int eventY;
  static int eventHeight;
  static int eventCode;

  /**
   * Entries are indexed by a fixed message id, and only the slots set below hold text while the
   * rest stay null. EditForm's MENU reads slot 3 when that class initialises.
   */
  static String[] messages = new String[60];

  static
  {
    messages[3] = "Add songs";
    messages[8] = "Lyrics download failed";
    messages[9] = "Lyrics download is switched off";
    messages[17] = "OK";
    messages[25] = "No lyrics found for this song";
    messages[53] = "Cancel";
    messages[54] = "Invalid name";
    messages[55] = "Type another playlist name";
  }
}
