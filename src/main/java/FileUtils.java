/*
 * Wraps the phone's FileConnection for the rest of the program. Each method turns its path into a
 * file URL with url, opens one connection, does its one job, and closes the connection in finally.
 * Failures never throw out of this class: they come back as false, null, -1 or an empty Vector,
 * and makeDirs ignores them. write relies on makeDirs to create missing folders first.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Memory card access through FileConnection. Paths are card paths such as "e/KuGou/"; "file:///"
 * is put before them here.
 */
public final class FileUtils
{
  static String url(String path)
  {
    return path.startsWith("file:") ? path : "file:///" + path;
  }

  static boolean exists(String path)
  {
    FileConnection fc = null;
    try
    {
      fc = (FileConnection) Connector.open(url(path), Connector.READ);
      return fc.exists();
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      close(fc);
    }
  }

  /** Creates a folder path such as "e/KuGou/data/" with its missing parents. */
  static void makeDirs(String folder)
  {
    int slash = url(folder).indexOf('/', 8);
    while ((slash = url(folder).indexOf('/', slash + 1)) != -1)
    {
      FileConnection fc = null;
      try
      {
        fc = (FileConnection) Connector.open(url(folder).substring(0, slash + 1));
        if (!fc.exists())
        {
          fc.mkdir();
        }
      }
      catch (Exception e)
      {
      }
      finally
      {
        close(fc);
      }
    }
  }

  /** Writes a whole file, creating its folders; false when it fails. */
  static boolean write(String path, byte[] data)
  {
    FileConnection fc = null;
    try
    {
      // The folder part includes the last '/', so "e/a/x.m3u" gives "e/a/".
      makeDirs(path.substring(0, path.lastIndexOf('/') + 1));
      fc = (FileConnection) Connector.open(url(path));
      if (fc.exists())
      {
        // An existing file is emptied first so shorter data leaves no old bytes at its end.
        fc.truncate(0);
      }
      else
      {
        fc.create();
      }
      OutputStream out = fc.openOutputStream();
      out.write(data);
      out.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      close(fc);
    }
  }

  /** A whole file, or null when it can't be read. */
  static byte[] read(String path)
  {
    FileConnection fc = null;
    try
    {
      fc = (FileConnection) Connector.open(url(path), Connector.READ);
      InputStream in = fc.openInputStream();
      byte[] data = NetUtils.readAll(in);
      in.close();
      return data;
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      close(fc);
    }
  }

  static long size(String path)
  {
    FileConnection fc = null;
    try
    {
      fc = (FileConnection) Connector.open(url(path), Connector.READ);
      return fc.fileSize();
    }
    catch (Exception e)
    {
      // Returns -1 when the file can't be opened or its size can't be read.
      return -1;
    }
    finally
    {
      close(fc);
    }
  }

  static boolean delete(String path)
  {
    FileConnection fc = null;
    try
    {
      fc = (FileConnection) Connector.open(url(path));
      fc.delete();
      return true;
    }
    catch (Exception e)
    {
      // A failed delete, including of a missing file, gives false.
      return false;
    }
    finally
    {
      close(fc);
    }
  }

  /** The names in a folder; folder names end with '/'. Empty when the folder can't be listed. */
  static Vector list(String folder)
  {
    Vector names = new Vector();
    FileConnection fc = null;
    try
    {
      fc = (FileConnection) Connector.open(url(folder), Connector.READ);
      // Names are relative to the folder, which is why callers prefix the folder path.
      for (Enumeration e = fc.list(); e.hasMoreElements();)
      {
        names.addElement(e.nextElement());
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      close(fc);
    }
    return names;
  }

  /** A name not yet taken in the folder: name, then name(1), name(2) and so on. */
  static String uniqueFileName(String folderUrl, String name, String extension)
  {
    String candidate = name;
    // Each attempt starts from the base name: when "song" and "song(1)" are taken, the result is
    // "song(2)". The extension is only used for the check and is not returned.
    for (int i = 1; exists(folderUrl + candidate + extension); i++)
    {
      candidate = name + "(" + i + ")";
    }
    return candidate;
  }

  private static void close(FileConnection fc)
  {
    try
    {
      if (fc != null)
      {
        fc.close();
      }
    }
    catch (IOException e)
    {
    }
  }
}
