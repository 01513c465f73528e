import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
  @Test
  public void theMidletStartsOnTheMainCanvasAndTheLeftSoftKeyOpensTheMenu() throws Exception
  {
    Phone.start();
    EditForm canvas = KuGouPlayer.canvas;
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() == canvas);
    assertEquals("wml/home.wml", Globals.homePage);
    assertTrue(Phone.card("KuGou/data").isDirectory());
    canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    canvas.keyPressed(-6);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() == canvas.menu);
    assertEquals("Open folder", canvas.menu.getString(0));
    canvas.commandAction(SongInfoForm.backCommand, canvas.menu);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() == canvas);
  }
}
