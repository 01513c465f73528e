/*
 * Builds, once from the canvas size, the fonts and layout arrays that the views read by index, and
 * stores the screen size and type in Globals. init must run before anything draws, because the
 * arrays stay null until then.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonts and layout numbers, computed at start from the screen size. No picture files are drawn:
 * the panel background is a plain filled placeholder.
 */
final class Res
{
  static Font[] fonts;
  static int[] fontHeights;
  /** [0] title font index, [3] x and [4] y of a dialog. */
  static int[] dialogLayout;
  /** [3] x and [4] y of the panel, [5] x and [6] y of its title. */
  static int[] panelLayout;
  static Image panelBackground;
  /** [0] x, [1] width, [2] top of the lyrics lines, [3] line height. */
  static int[] lyricsLayout;
  static int[] iconIds;

  static void init(int width, int height)
  {
    fonts = new Font[27];
    fontHeights = new int[fonts.length];
    // Screens under 200 pixels wide get small fonts and screen type 2; others get medium fonts and
    // type 1.
    int size = width < 200 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
    for (int i = 0; i < fonts.length; i++)
    {
      // All 27 fonts are the system face at one size; only index 0 is bold, as the lyrics title
      // uses.
      fonts[i] = Font.getFont(Font.FACE_SYSTEM, i == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
      fontHeights[i] = fonts[i].getHeight();
    }
    int panelWidth = width - 16;
    // The panel is centred; e.g. a 240x320 screen gives a 224x180 panel at x 8 and y (320-180)/2 =
    // 70.
    int panelHeight = height / 2 + 20;
    panelBackground = Image.createImage(panelWidth, panelHeight);
    Graphics g = panelBackground.getGraphics();
    g.setColor(0x204060);
    g.fillRect(0, 0, panelWidth, panelHeight);
    int panelY = (height - panelHeight) / 2;
    dialogLayout = new int[] { 0, 0, 0, 8, panelY };
    panelLayout = new int[] { 0, 0, 0, 8, panelY, width / 2, panelY + fontHeights[0] + 4 };
    // Lyrics lines start below a title bar in font 0 and are one font-26 line plus 2 pixels apart.
    lyricsLayout = new int[] { 4, width - 8, fontHeights[0] + 8, fontHeights[26] + 2 };
    iconIds = new int[] { 26 };
    Globals.screenWidth = width;
    Globals.screenHeight = height;
    Globals.screenType = width < 200 ? 2 : 1;
    Globals.digitImages = new Image[10];
    for (int i = 0; i < 10; i++)
    {
      // The digit images are blank mutable 12x12 images.
      Globals.digitImages[i] = Image.createImage(12, 12);
    }
    Globals.loadingPatterns = new String[] { "10000000", "21000000", "32100000", "43210000", "54321000", "65432100", "76543210", "87654321", "98765432" };
  }
}
