/**
 * Song list state and the string table, which also holds the lyrics messages.
 */
final class AppConfig
{
  static int loadingState;
  static String currentFolder;
  static String playlistName = "mybest.m3u";
  static ItemList favoritesStore = new ItemList();
  static ItemList radioStation = new ItemList();
  static boolean eventDown;
  static int eventX;
  static int eventY;
  static int eventHeight;
  static int eventCode;

  static String[] trackArtists = new String[60];

  static
  {
    trackArtists[2] = " saved";
    trackArtists[3] = "Add songs";
    trackArtists[8] = "Lyrics download failed";
    trackArtists[9] = "Lyrics download is switched off";
    trackArtists[12] = "Deleting ";
    trackArtists[17] = "OK";
    trackArtists[25] = "No lyrics found for this song";
    trackArtists[53] = "Cancel";
    trackArtists[54] = "Invalid name";
    trackArtists[55] = "Type another playlist name";
  }
}
