/*
 * Stand-in for the porting layer the decompiled classes were built against (multime). Only the
 * members the program calls: resource streams from the class path, record stores through
 * javax.microedition.rms, no command preview, and a class-load notice that does nothing.
 */
package multime;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MultiME {
  public static void classLoaded(String tag) {
  }

  public static InputStream getResourceAsStream(Class owner, String path, String tag) {
    return owner.getResourceAsStream(path);
  }

  public static RecordStore openRecordStore(String name, boolean create, String tag) throws RecordStoreException {
    return RecordStore.openRecordStore(name, create);
  }

  public static void deleteRecordStore(String name, String tag) throws RecordStoreException {
    RecordStore.deleteRecordStore(name);
  }

  public static boolean previewCommandAction(CommandListener listener, Command command, Displayable displayable) {
    return false;
  }
}
