/*
 * Stores app data and an image cache in record stores, where each store keeps its data in record
 * id 1. The keys and times vectors run in parallel: slot i names an image held in store
 * RMSIMG(i+1), and keys with the img_jar prefix use the key itself as the store suffix. A freed
 * slot holds "#" so that deleting one image leaves the other slots numbered as before, and
 * saveImage can reuse the freed slot. After a change, the index of keys and times is written to
 * RMSIMG_KEYS. The constructor creates the stores, loads the index and prunes old images when
 * GALAXYRMS is low on space.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import galaxy.Log;
import multime.MultiME;

public final class ImageCache {

    /**
     * Image key per slot. "#" marks a free slot, and the vector stays the same length as times.
     */
    private static Vector keys;
    /**
     * Save times in milliseconds, held as decimal strings and read back with Long.parseLong.
     */
    private static Vector times;
    /**
     * Count of slots whose key is not "#".
     */
    private static int imageCount;

    static {
        MultiME.classLoaded("cs");
        keys = new Vector();
        times = new Vector();
    }

    /**
     * Each store is opened with create set so that it exists, because saveIndex and
     * getRecordStoreAvailable open stores without creating them. Any exception silently ends the
     * sequence, so a failure here can leave the index unloaded.
     */
    public ImageCache() {
        RecordStore rs;
        try {
            rs = MultiME.openRecordStore("GALAXYRMS", true, "cs");
            rs.closeRecordStore();
            rs = MultiME.openRecordStore("GALAXYRMS2", true, "cs");
            rs.closeRecordStore();
            rs = MultiME.openRecordStore("SKIN", true, "cs");
            rs.closeRecordStore();
            rs = MultiME.openRecordStore("RMSIMG_KEYS", true, "cs");
            rs.closeRecordStore();
            rs = MultiME.openRecordStore("SMILE_STATUSES", true, "cs");
            rs.closeRecordStore();
            loadIndex();
            removeOldImages();
        } catch (Exception e) {
        }

    }

    public static int getAvailableSize() {
        return getRecordStoreAvailable("GALAXYRMS");
    }

    /**
     * Returns 0 when the store cannot be opened, and callers then treat that as no free space.
     */
    private static int getRecordStoreAvailable(String recordStoreName) {
        int available = 0;
        RecordStore rs;
        try {
            rs = MultiME.openRecordStore(recordStoreName, false, "cs");
            available = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
        }

        return available;
    }

    public static boolean saveGalaxyData(byte[] data) {
        return writeRecord("GALAXYRMS", data);
    }

    public static byte[] loadGalaxyData() {
        return readRecord("GALAXYRMS");
    }

    public static boolean saveGalaxy2Data(byte[] data) {
        return writeRecord("GALAXYRMS2", data);
    }

    public static byte[] loadGalaxy2Data() {
        return readRecord("GALAXYRMS2");
    }

    public static boolean saveSkin(byte[] data) {
        return writeRecord("SKIN", data);
    }

    public static byte[] loadSkin() {
        return readRecord("SKIN");
    }

    // Index methods ---------
    private static byte[] buildIndexData() {
        // The data is a long write time and an int count, then a UTF key and a long time for each
        // slot, "#" slots included so that slot positions survive a reload. Returns null if any
        // step throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] data = null;

        int kCount = keys.size();
        try {
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(kCount);
            for (int i = 0; i < kCount; i++) {
                dos.writeUTF((String) keys.elementAt(i));
                dos.writeLong(Long.parseLong((String) times.elementAt(i)));
            }
            dos.flush();
            data = baos.toByteArray();

            dos.close();
            baos.close();
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * A null from buildIndexData makes data.length throw, so the catch runs and the method returns
     * false.
     */
    private static boolean saveIndex() {
        boolean rez = true;
        RecordStore rs = null;
        try {
            byte[] data = buildIndexData();

            Log.sout("rms.saveParams. data.length = " + data.length);
            rs = MultiME.openRecordStore("RMSIMG_KEYS", false, "cs");
            int cnt = rs.getNumRecords();

            if (cnt == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            rez = false;
            closeStore(rs);
            Log.sout("rms.saveParams. rez = " + false);
        }

        return rez;
    }

    /**
     * Entries are appended to keys and times without clearing them first. A bad entry sets the
     * result to false, but the loop goes on. A missing or empty index store returns false and
     * loads nothing.
     */
    private static boolean loadIndex() {
        byte[] data = readRecord("RMSIMG_KEYS");
        if (data == null) {
            return false;
        }

        boolean rez = true;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // saved timestamp, not used
            dis.readLong();
            int n = dis.readInt();

            for (int i = 0; i < n; i++) {
                try {
                    String key = dis.readUTF();
                    long saveTime = dis.readLong();
                    keys.addElement(key);
                    times.addElement("" + saveTime);
                    if (!key.equals("#")) {
                        imageCount++;
                    }
                } catch (Exception e) {
                    rez = false;
                }
            }

            dis.close();
            bais.close();
        } catch (Exception e) {
            rez = false;
        }

        return rez;
    }
    //  Remove old images

    private static void removeOldImages() {
        if (keys.isEmpty()) {
            return;
        }

        if (getRecordStoreAvailable("GALAXYRMS") > 1500000) {
            Log.sout("rms.not del old - has enough memory");
            return;
        }

        int cnt = 0;
        // Each pass lowers the allowed age by one day, from 7 days down to 0, and the loop stops
        // once more than 50000 bytes are free. For example, an image saved 3 days ago survives the
        // passes for 7 to 4 days and is removed in the 3-day pass if space is still short. The
        // index is written once, after the loop.
        for (int days = 7; days >= 0; days--) {
            long maxAge = days * 86400000L;
            int thisCnt = 0;
            int size = keys.size();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                String key = (String) keys.elementAt(i);

                if (key.equals("#")) {
                    continue;
                }

                long saveTime = Long.parseLong((String) times.elementAt(i));
                if (currentTime > saveTime + maxAge) {
                    deleteImage(key, false);
                    thisCnt++;
                    Log.sout("rms. remove old image, key = " + key);
                }

            }
            cnt += thisCnt;

            if (getRecordStoreAvailable("GALAXYRMS") > 50000) {
                break;
            }
        }

        if (cnt > 0) {
            saveIndex();
        }
        Log.sout("rms. remove old image, cnt = " + cnt);
    }

    /**
     * Frees a slot by putting "#" in place of its key and deleting store RMSIMG(index+1). Its time
     * entry stays. Keys with the img_jar_ prefix are refused. The index is not written here.
     */
    private static boolean deleteImage(String name, boolean saveIndex) {
        if (name.startsWith("img_jar_")) {
            return false;
        }

        boolean ok = true;
        int recId;
        synchronized (keys) {
            int id = keys.indexOf(name);
            if (id < 0) {
                return false;
            }

            keys.setElementAt("#", id);
            imageCount--;

            recId = id + 1;
        }

        try {
            MultiME.deleteRecordStore("RMSIMG" + recId, "cs");
        } catch (Exception e) {
            ok = false;
            Log.sout("record not found");
        }


        return ok;
    }

    /**
     * Unlike deleteImage, this removes entries from the vectors, so the slots after each removed
     * one shift down.
     */
    public static boolean removeAllImages() {
        boolean ok = true;
        int removed = 0;
        synchronized (keys) {
            for (int i = 0; i < keys.size(); i++) {
                String key = (String) keys.elementAt(i);
                // Freed slots ("#") have no record and are not counted; they stay free.
                if (key.startsWith("img_jar_") || key.equals("#")) {
                    continue;
                }

                // record ids follow the positions the keys had before removal
                int recId = i + 1 + removed;
                // For example, with keys a, b, c, key a at i 0 maps to RMSIMG1. Then b slides to i
                // 0 with removed at 1 and maps to RMSIMG2. The entry leaves both vectors before
                // its store is deleted, so a failed delete only sets the result to false.
                try {
                    Log.sout("rms. try to remove image, key = " + key);

                    keys.removeElementAt(i);
                    times.removeElementAt(i);
                    i--;
                    removed++;
                    imageCount--;

                    MultiME.deleteRecordStore("RMSIMG" + recId, "cs");

                } catch (Exception e) {
                    ok = false;
                }
            }
            saveIndex();
        }
        return ok;
    }

    /**
     * Runs count.length * 4 rounds. Round i pairs index i mod N with an index derived from the
     * count at that position. When CharMath.closeEnough is false for the two chars, it bumps the
     * count at their midpoint, adds each char to the other's count and raises cnt. The count array
     * is changed in place, and arr needs at least count.length entries.
     */
    public static int hashChars(char[] arr, int[] count, int cnt) {
        int N = count.length;
        int I = 4;

        for (int i = 0; i < N * I; i++) {
            int index1 = i % N;
            int index2 = (Math.abs(i * count[index1] + count[index1])) % N;

            if (CharMath.closeEnough(arr[index1], arr[index2], N)) {
                continue;
            }

            count[(index1 + index2) / 2]++;
            count[index1] += arr[index2];
            count[index2] += arr[index1];
            cnt++;
        }

        return cnt;
    }

    /**
     * Reuses the first "#" slot, or appends when none is free. The record is written before the
     * index changes, so a failed write leaves the index as it was. One save at a time, so two new
     * keys never take the same slot.
     */
    public static synchronized boolean saveImage(String key, byte[] data) {
        if (data == null) {
            return false;
        }

        int id;
        boolean isNew = false;
        boolean append = false;

        synchronized (keys) {
            id = keys.indexOf(key);

            if (id < 0) {
                // key not found - first try to reuse record id
                isNew = true;

                id = keys.indexOf("#");
                if (id < 0) {
                    // no id - create new
                    id = keys.size();
                    append = true;
                }
            }
        }

        int recId = id + 1;
        String recIdStr = "" + recId;


        // For example, key img_jar_x is stored as RMSIMGimg_jar_x, while slot 2 is stored as
        // RMSIMG3.
        if (key.startsWith("img_jar")) {
            recIdStr = key;
        }

        Log.sout("recId = " + recIdStr);

        boolean saved = writeRecord("RMSIMG" + recIdStr, data);
        if (!saved) {
            Log.sout("can't save image to rms");
            return false;
        }

        synchronized (keys) {
            if (isNew) {
                if (!append) {
                    keys.setElementAt(key, id);
                    times.setElementAt("" + System.currentTimeMillis(), id);
                } else {
                    keys.addElement(key);
                    times.addElement("" + System.currentTimeMillis());
                }
                imageCount++;
            } else {
                times.setElementAt("" + System.currentTimeMillis(), id);
            }

            saveIndex();
        }
        return true;
    }

    /**
     * Returns null for an unknown key or an empty store. Image.createImage throws
     * IllegalArgumentException for data it cannot decode, and that exception is not caught here.
     */
    public static GuiImage loadImage(String name) {
        int id = keys.indexOf(name);

        if (id < 0) {
            return null;
        }

        int recId = id + 1;
        String recIdStr = "" + recId;
        GuiImage img = null;
        Image image = null;

        if (name.startsWith("img_jar")) {
            recIdStr = name;
        }

        byte[] data = readRecord("RMSIMG" + recIdStr);
        if (data != null) {
            image = Image.createImage(data, 0, data.length);
            img = new GuiImage(name, 2);
            img.setImage(image);
        }

        return img;

    }

    // RMS general methods  --------------------------------------------------
    private static void closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * The first write adds record 1 and later writes overwrite it. A missing store is created. On
     * any exception the store is closed and false is returned.
     */
    private static boolean writeRecord(String name, byte[] data) {
        boolean ok = true;

        RecordStore rs = null;
        try {
            rs = MultiME.openRecordStore(name, true, "cs");
            int cnt = rs.getNumRecords();
            if (cnt == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();

        } catch (Exception e) {
            closeStore(rs);
            ok = false;
        }

        return ok;
    }

    /**
     * Returns null when the store is missing, because it is opened without creating, or when the
     * store has no records.
     */
    private static byte[] readRecord(String name) {
        byte[] data = null;
        try {
            RecordStore rs = MultiME.openRecordStore(name, false, "cs");
            int cnt = rs.getNumRecords();
            if (cnt > 0) {
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }

    // smile statuses ---------------
    public static boolean saveSmileStatuses(byte[] data) {
        return writeRecord("SMILE_STATUSES", data);
    }

    public static byte[] loadSmileStatuses() {
        return readRecord("SMILE_STATUSES");
    }

    // free space -----------
    public static boolean hasFreeSpace() {
        int availableMem = getRecordStoreAvailable("GALAXYRMS");
        Log.sout("rms.avail = " + availableMem);

        if (availableMem > 50000) {
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the vectors that staticSuperCleaningRoutine nulls. Index methods called between the
     * two calls throw NullPointerException. The index is reloaded only by the constructor.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cs");
        keys = new Vector();
        times = new Vector();
    }

    public static void staticSuperCleaningRoutine() {
        keys = null;
        times = null;
        imageCount = 0;
    }

}
