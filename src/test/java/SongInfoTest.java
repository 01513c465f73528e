import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class SongInfoTest
{
  private EditForm canvas;

  @Before
  public void start() throws Exception
  {
    Phone.start();
    canvas = KuGouPlayer.canvas;
  }

  /** Opens the folder, selects the song and opens Song info; the form's fields by label. */
  private Map<String, Object> open(String folder, String name) throws Exception
  {
    Phone.choose("Open folder", "e/" + folder);
    Phone.waitFor(() -> canvas.songs.songList.size() > 0 && canvas.songs.songList.itemAt(0).getPath().startsWith("e/" + folder));
    for (int i = 0; i < canvas.songs.songList.size(); i++)
    {
      if (canvas.songs.songList.itemAt(i).getName().equals(name))
      {
        canvas.songs.songList.setSelection(i);
      }
    }
    canvas.runEntry("Song info");
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof Form);
    Form form = (Form) KuGouPlayer.display.getCurrent();
    Map<String, Object> fields = new HashMap<String, Object>();
    for (int i = 0; i < form.size(); i++)
    {
      fields.put(form.get(i).getLabel(), form.get(i) instanceof TextField ? ((TextField) form.get(i)).getString() : form.get(i));
    }
    fields.put("form", form);
    return fields;
  }

  private static byte[] tail(File file) throws Exception
  {
    byte[] data = Files.readAllBytes(file.toPath());
    return Arrays.copyOfRange(data, data.length - 128, data.length);
  }

  @Test
  public void theFormShowsTheTagsAndHeaderAndCompleteWritesTheEditedTag() throws Exception
  {
    File file = Phone.putSong("info/", "Sky Band - Road.mp3", "road.mp3");
    Map<String, Object> fields = open("info/", "Sky Band - Road");
    assertEquals("Road", fields.get("Title:"));
    assertEquals("Sky Band", fields.get("Singer:"));
    assertEquals("Stand-in", fields.get("Album:"));
    assertEquals("2026", fields.get("Age:"));
    assertEquals("Pop", ((ChoiceGroup) fields.get("Genre:")).getString(((ChoiceGroup) fields.get("Genre:")).getSelectedIndex()));
    assertEquals("128kbps", fields.get("Bitrate:"));
    assertEquals("44100Hz", fields.get("Sample Rate:"));
    assertEquals("Joint Stereo", fields.get("Channel:"));
    assertEquals("Is", fields.get("Original:"));
    assertEquals("No", fields.get("CopyRight:"));
    assertEquals("0:00", fields.get("Play time:"));
    assertEquals("2630", fields.get("File Size (bytes):"));
    assertEquals("e/info/Sky Band - Road.mp3", fields.get("Path:"));

    Form form = (Form) fields.get("form");
    ((TextField) form.get(0)).setString("Long Road");
    ((ChoiceGroup) form.get(4)).setSelectedIndex(17, true);
    canvas.commandAction(SongInfoForm.completeCommand, form);
    byte[] tag = tail(file);
    assertEquals("TAGLong Road", new String(tag, 0, 12));
    assertEquals(17, tag[127]);
    assertEquals(2630, file.length());
    assertEquals("The song information is saved", canvas.dialog.text);
    fields = open("info/", "Sky Band - Road");
    assertEquals("Long Road", fields.get("Title:"));
    assertEquals("Rock", ((ChoiceGroup) fields.get("Genre:")).getString(((ChoiceGroup) fields.get("Genre:")).getSelectedIndex()));
    canvas.commandAction(SongInfoForm.backCommand, (Form) fields.get("form"));
  }

  @Test
  public void aWavShowsNoMp3FieldsAndBackWritesNothing() throws Exception
  {
    File file = Phone.putSong("wav/", "Tone.wav", "road.mp3");
    byte[] before = Files.readAllBytes(file.toPath());
    Map<String, Object> fields = open("wav/", "Tone");
    assertFalse(fields.containsKey("Original:"));
    assertFalse(fields.containsKey("CopyRight:"));
    assertFalse(fields.containsKey("Bitrate:"));
    assertEquals("--:--", fields.get("Play time:"));
    canvas.commandAction(SongInfoForm.backCommand, (Form) fields.get("form"));
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() == canvas);
    assertTrue(Arrays.equals(before, Files.readAllBytes(file.toPath())));
  }

  @Test
  public void theParserReadsOrAppendsTheTagAndReadsTheHeader() throws Exception
  {
    byte[] frame = new byte[417];
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xF3;
    frame[2] = (byte) 0x80;
    frame[3] = (byte) 0xC8;
    byte[] data = new byte[417 * 3];
    for (int i = 0; i < 3; i++)
    {
      System.arraycopy(frame, 0, data, i * 417, 417);
    }
    System.arraycopy("Xing".getBytes(), 0, data, 36, 4);
    File file = Phone.card("parse/NoTag.mp3");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), data);
    SongInfo info = SongInfoParser.read("e/parse/NoTag.mp3");
    assertNull(info.getTitle());
    assertNull(info.getGenre());
    assertEquals(64, info.getBitrate());
    assertEquals(22050, info.getSampleRate());
    assertEquals("Mono", info.getChannelMode());
    assertTrue(info.isCopyrighted());
    assertFalse(info.isOriginal());
    assertTrue(info.isVbr());

    info.setTitle("New");
    info.setGenre("Blues");
    assertTrue(SongInfoParser.writeTags(info, false, true));
    assertEquals(417 * 3 + 128, file.length());
    assertEquals(0, tail(file)[127]);
    info.setGenre("No such genre");
    assertTrue(SongInfoParser.writeTags(info, false, true));
    assertEquals(417 * 3 + 128, file.length());
    SongInfo again = SongInfoParser.read("e/parse/NoTag.mp3");
    assertEquals("New", again.getTitle());
    assertNull(again.getGenre());
    assertEquals("Hill", SongInfoParser.split(new SongInfo("e/x/Sky Band - Hill.mp3", 0), true)[0]);
    assertEquals("Sky Band", SongInfoParser.split(new SongInfo("e/x/Sky Band - Hill.mp3", 0), true)[1]);
  }
}
