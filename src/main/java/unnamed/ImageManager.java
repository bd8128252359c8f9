/*
 * Caches GUI images, object views and text fetched over HTTP in one Hashtable keyed "img_"+name or
 * "view_"+id. The cache is backed by persistent storage through ImageCache and by a bundled image
 * pack that loadDefaultResources reads. Lookups check the in-memory table, then storage, and only
 * when allowed queue a placeholder entry whose picture is filled in later. A single shared
 * HttpRequest runs the transfers: startNextDownload takes the next item, from downloadQueue before
 * pendingQueue, and processDownload, polled repeatedly, applies the finished response and starts
 * the next item. Where locks nest, imageCache comes first, then downloadQueue, then pendingQueue.
 */
package unnamed;

import galaxy.Log;
import galaxy.GameScreen;
import galaxy.Painter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ImageManager {
    // Image ID anchors (values are sequential from the counter chain)
    public static int checkImageId, boxImageId, imageId116, imageId117, imageId130, imageId135;
    public static int imageId136, imageId141, imageId146, imageId147, imageId148, imageId149;
    public static int imageId150, imageId151, imageId152, imageId154, imageId155;
    public static int headId, bodyId;
    private static int iconBase;  // first of 8 icon IDs

    /**
     * Holds 103, the counter value before the first anchor; unlike idCounter it is not reset
     * afterwards.
     */
    public static int startId;

    /**
     * Set by the first ImageManager constructed and then kept; it is only used for getClass() when
     * opening resource streams, so loadImages and loadImagesFromPath need it set.
     */
    private static ImageManager instance;
    private static Hashtable imageCache; // key = "img_" + id or "view_" + id
    private static Vector pendingQueue;  // pending items to download
    private static Vector downloadQueue; // image requests for other caches, served before pendingQueue
    /**
     * True from the moment startNextDownload hands a URL to the downloader until processDownload
     * sees that transfer finished; while it is true, startNextDownload starts nothing and queued
     * items wait.
     */
    private static boolean downloading;
    private static HttpRequest downloader;
    /**
     * The item being transferred; startNextDownload fills one of these three per start, and
     * processDownload clears them afterwards, keeping currentImage only when it retries the same
     * image under its fallback name.
     */
    private static GuiImage currentImage;
    private static DecorationList currentView;
    private static TextEntry currentText;

    /**
     * Prefix for image names that are not already full URLs (see toFullUrl); viewUrl gets a view's
     * layer value appended.
     */
    private static String imageBaseUrl;
    private static String viewUrl;

    /**
     * Text entries whose transfer ended, with or without success, waiting to be claimed by
     * takeText.
     */
    private static Vector textResults;
    private static Image blankImage;
    /**
     * Only used while IDs are handed out, and reset to 0 once they are.
     */
    private static int idCounter;
    /**
     * Bits ORed in by addBehavior and cleared by the next lookupImage.
     */
    private static int behaviorFlags;

    static {
        MultiME.classLoaded("ai");
        // IDs are handed out by pre-incrementing the counter from 103. checkImageId is 104,
        // boxImageId 105, imageId116 116, imageId130 130, and so on up to bodyId 157. Reordering or
        // removing any nextId call shifts every ID after it.
        int mark = 103;
        idCounter = mark;
        startId = mark;

        checkImageId = nextId();
        boxImageId = nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageId116 = nextId();
        imageId117 = nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageId130 = nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageId135 = nextId();
        imageId136 = nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageId141 = nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        imageId146 = nextId();
        imageId147 = nextId();
        imageId148 = nextId();
        imageId149 = nextId();
        imageId150 = nextId();
        imageId151 = nextId();
        imageId152 = nextId();
        nextId();
        imageId154 = nextId();
        imageId155 = nextId();
        headId = nextId();
        bodyId = nextId();
        // iconBase becomes 158 and drawIcon reads IDs 158 to 165; the jump below takes the counter
        // from 158 to 166, so the next call yields 167.
        iconBase = nextId();
        idCounter += 8;  // skip 8 icon slots
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();
        nextId();

        imageCache = new Hashtable();
        pendingQueue = new Vector();
        downloadQueue = new Vector();
        downloader = new HttpRequest();
        imageBaseUrl = "http://app.vendor.example/server_pics/";
        viewUrl = "http://app.vendor.example/services/obj_scripts/get_obj_view.php?id=";
        textResults = new Vector();
        // Resetting the counter leaves the anchors above untouched, because nextId is private and
        // is called only while these IDs are assigned.
        idCounter = 0;
    }

    /**
     * Keeps the first instance as the singleton; later constructions leave it unchanged.
     */
    public ImageManager() {
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Registers the singleton, then reads the bundled image pack into the cache, with an image ID
     * per entry and progress reporting. This must run before loadImages, which needs
     * the instance.
     */
    public static void loadDefaultResources() {
        new ImageManager();
        String path = new StringBuffer().append("/res/").append("_res/res1").toString();
        // Opened through MultiME with the "ai" tag, the same lookup that loadImages uses.
        InputStream is = MultiME.getResourceAsStream(instance.getClass(), path, "ai");
        DataInputStream dis = new DataInputStream(is);
        // IDs are read here, so each entry is cached under its pack ID; an entry with ID 117
        // becomes "img_117", which getImage(imageId117) then finds.
        readImages(dis, true, imageCache, true);
        Player.init();
    }

    /**
     * Pre-increments, so the first call after the counter is set to 103 returns 104.
     */
    private static int nextId() {
        return ++idCounter;
    }

    /**
     * Cancels any transfer in progress and restarts the shared downloader with the "rms" target.
     */
    public static void flushStorage() {
        downloader.cancel();
        downloader.setUrl("rms");
        downloader.start();
    }

    /**
     * Removes every "img_" entry except those in state 1, which readImages uses for images
     * loaded from the bundled pack, and then clears persistent storage. "view_" entries are kept.
     */
    public static void clearImageCache() {
        synchronized (imageCache) {
            Enumeration keys = imageCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.startsWith("img_")) {
                    GuiImage img = (GuiImage) imageCache.get(key);
                    if (img.getType() != 1) {
                        imageCache.remove(key);
                    }
                }
            }
        }
        ImageCache.removeAllImages();
    }

    /**
     * For each name in names that is absent from used, removes its cache entry unless that entry
     * is in state 1, trying the name as given and then its stripUrl form. A name like "img_jar_12"
     * is cut to "jar_12", so the "img_" prefix added below rebuilds the stored key "img_jar_12".
     */
    public static void evictImages(Vector names, Vector used) {
        synchronized (imageCache) {
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                if (!used.contains(names.elementAt(i))) {
                    // Drop the "img_" part of an "img_jar_" name
                    if (name.startsWith("img_jar_")) {
                        name = name.substring(4);
                    }
                    GuiImage img = (GuiImage) imageCache.get(new StringBuffer().append("img_").append(name).toString());
                    if (img == null) {
                        name = stripUrl(name);
                        img = (GuiImage) imageCache.get(new StringBuffer().append("img_").append(name).toString());
                    }
                    if (img != null && img.getType() != 1) {
                        imageCache.remove(new StringBuffer().append("img_").append(name).toString());
                        Log.sout(new StringBuffer().append("remove from hash, key = ").append(name).toString());
                    }
                }
            }
        }
    }

    public static boolean isDownloadIdle() {
        return downloader.isFinished();
    }

    public static boolean hasDownloadFailed() {
        return downloader.hasError();
    }

    /**
     * Tries the exact key, then the stripUrl form, so a full URL and its short name remove the
     * same entry; returns true if either key held something.
     */
    public static boolean removeImage(String name) {
        String key = new StringBuffer().append("img_").append(name).toString();
        boolean removed;
        synchronized (imageCache) {
            Object val = imageCache.remove(key);
            if (val == null) {
                key = new StringBuffer().append("img_").append(stripUrl(name)).toString();
                val = imageCache.remove(key);
                if (val == null) {
                    removed = false;
                } else {
                    removed = true;
                }
            } else {
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Looks in the cache and in persistent storage but never queues a download; returns null when
     * no entry is found.
     */
    public static Image getImage(int id) {
        GuiImage img = lookupImage(String.valueOf(id), true, false, imageCache);
        if (img == null) return null;
        return img.getImage();
    }

    /**
     * Full lookup (cache, storage, then a queued download) with imageCache as the store, so any
     * request waits in pendingQueue.
     */
    public static GuiImage getImageEntry(String name) {
        return lookupImage(name, true, true, imageCache);
    }

    public static GuiImage getImageEntryById(int id, boolean allowRms, boolean allowDownload) {
        return lookupImage(String.valueOf(id), allowRms, allowDownload, imageCache);
    }

    public static GuiImage getImageEntryByName(String name, boolean allowRms, boolean allowDownload) {
        return lookupImage(name, allowRms, allowDownload, imageCache);
    }

    /**
     * A store other than imageCache only changes the queue: the request goes to downloadQueue and
     * is served before pendingQueue items, while the entry is still cached in imageCache.
     */
    public static GuiImage getImageEntryFor(String name, Object store) {
        return lookupImage(name, true, true, store);
    }

    /**
     * Returns an existing entry, one loaded from storage, or a new placeholder when downloads are
     * allowed, and null when nothing is found and downloads are off. Callers keep the returned
     * entry and see its picture once processDownload sets it.
     */
    private static GuiImage lookupImage(String name, boolean allowRms, boolean allowDownload, Object store) {
        Log.sout(new StringBuffer().append("resmng.get image = ").append(name).append(", behav = ").append(behaviorFlags).toString());
        // The flags collected by addBehavior apply to a single lookup and are cleared here, even if
        // the lookup returns early.
        behaviorFlags = 0;

        String original = name;

        int localId;
        // IDs from 1000 to 1999 come from SmileyGrid, and IDs from 501 to 999 come from skin
        // sprites, shifted down by 500. For example, 612 becomes sprite 112. Other IDs fall
        // through to the cache.
        if ((localId = Painter.getIdFor(name)) < 2000) {
            if (localId >= 1000) {
                return SmileyGrid.getSprite(localId);
            }
            if (localId > 500) {
                return GuiResources.getSprite(localId - 500);
            }
        }

        GuiImage img;
        synchronized (imageCache) {
            // Keys are tried in order: the name as given, its stripUrl form, and in jar-fallback
            // mode the "img_jar_" form that the bundled pack writes to storage.
            img = (GuiImage) imageCache.get(new StringBuffer().append("img_").append(name).toString());

            if (img == null) {
                img = (GuiImage) imageCache.get(new StringBuffer().append("img_").append(stripUrl(name)).toString());
                if (img == null && GameScreen.isJarFallbackEnabled()) {
                    img = (GuiImage) imageCache.get(new StringBuffer().append("img_jar_").append(name).toString());
                }
            }

            if (img == null) {
                String cacheKey;
                if (allowRms) {
                    // cacheKey follows whichever variant was found, so the entry is cached under
                    // that key. A full URL ending in server_pics/abc.png whose record is stored as
                    // "abc" is cached as "img_abc", and the next lookup of that URL hits it
                    // through stripUrl.
                    cacheKey = new StringBuffer().append("img_").append(name).toString();
                    img = ImageCache.loadImage(name);
                    if (img == null) {
                        String stripped = stripUrl(name);
                        cacheKey = new StringBuffer().append("img_").append(stripped).toString();
                        img = ImageCache.loadImage(stripped);
                        if (img == null && GameScreen.isJarFallbackEnabled()) {
                            cacheKey = new StringBuffer().append("img_jar_").append(name).toString();
                            // In jar mode the storage record name is the whole "img_jar_" key,
                            // which is how readImages saved it.
                            img = ImageCache.loadImage(cacheKey);
                        }
                    }

                    if (img != null) {
                        imageCache.put(cacheKey, img);
                        Log.sout(new StringBuffer().append("resmng. load from rms, key = ").append(cacheKey).toString());
                    }
                }

                if (img == null && allowDownload) {
                    // The placeholder is cached under the name as given before its transfer
                    // finishes, so repeated lookups return this same entry instead of queueing it
                    // again.
                    img = createImageEntry(name, store, true);
                    imageCache.put(new StringBuffer().append("img_").append(name).toString(), img);
                    Log.sout(new StringBuffer().append("resmng.need download.put to hash = ").append(name).toString());
                    // In this method name is never reassigned, so the lengths are always equal and
                    // no fallback name is set here.
                    if (original.length() != name.length()) {
                        img.setFallbackName(original);
                    }
                }
            }
        }

        return img;
    }

    /**
     * Always creates and queues a new entry without checking or filling imageCache, and the flag
     * is ignored. Such entries are persistent, so on success processDownload saves the bytes and a
     * later lookup with storage allowed finds them.
     */
    public static GuiImage fetchImageEntry(String name, boolean unusedFlag) {
        GuiImage img = createImageEntry(name, imageCache, true);
        img.setConnectionEnabled(false);
        return img;
    }

    /**
     * Always queues a fresh view and overwrites any "view_" entry with the same id; the cache is
     * not checked first.
     */
    public static DecorationList getView(int id) {
        DecorationList view;
        synchronized (imageCache) {
            view = createViewEntry(id);
            imageCache.put(new StringBuffer().append("view_").append(id).toString(), view);
            Log.sout(new StringBuffer().append("resmng.get view = ").append(id).toString());
        }
        return view;
    }

    /**
     * persist is true from both callers. Each new entry starts in state 3 and is passed to
     * startNextDownload, which starts it at once only if nothing is transferring and it is first
     * in line.
     */
    private static GuiImage createImageEntry(String name, Object store, boolean persist) {
        GuiImage img = new GuiImage(name, 3);
        img.setPersistent(persist);
        // Determine queue: imageCache -> pendingQueue, any other store -> downloadQueue
        if (store != imageCache) {
            synchronized (downloadQueue) {
                downloadQueue.addElement(img);
            }
        } else {
            synchronized (pendingQueue) {
                pendingQueue.addElement(img);
            }
        }
        startNextDownload(null);
        return img;
    }

    /**
     * Views always go to pendingQueue, behind any images in downloadQueue.
     */
    private static DecorationList createViewEntry(int id) {
        DecorationList view = new DecorationList(id);
        synchronized (pendingQueue) {
            pendingQueue.addElement(view);
        }
        startNextDownload(null);
        return view;
    }

    /**
     * The URL is kept as the entry's text until the transfer ends, when processDownload overwrites
     * it with the body; status is the tag that takeText matches on.
     */
    public static TextEntry createTextEntry(String url, int status) {
        TextEntry entry = new TextEntry(url, null, status);
        synchronized (pendingQueue) {
            pendingQueue.addElement(entry);
        }
        startNextDownload(null);
        return entry;
    }

    /**
     * Returns false without doing anything when a transfer is running or, with no item given, both
     * queues are empty; otherwise it points the downloader at the item and returns true.
     * processDownload passes an item only to retry the current image.
     */
    private static boolean startNextDownload(Object item) {
        if (downloading) {
            return false;
        }

        if (item == null) {
            synchronized (downloadQueue) {
                // Check download queue first, then pending queue
                if (downloadQueue.isEmpty()) {
                    synchronized (pendingQueue) {
                        if (pendingQueue.isEmpty()) {
                            return false;
                        }
                        item = pendingQueue.firstElement();
                        pendingQueue.removeElementAt(0);
                    }
                } else {
                    item = downloadQueue.firstElement();
                    downloadQueue.removeElementAt(0);
                }
            }
        }

        // Set up the appropriate download handler
        if (item != null) {
            if (item instanceof GuiImage) {
                currentImage = (GuiImage) item;
            } else if (item instanceof DecorationList) {
                currentView = (DecorationList) item;
            } else if (item instanceof TextEntry) {
                currentText = (TextEntry) item;
            }
        }

        // These defaults apply to views and text: not direct, and the connection is tried.
        String url = null;
        boolean direct = false;
        boolean useConnection = true;

        // Images are checked first. processDownload clears currentView and currentText before
        // each new start so that a stale handler is not picked up.
        if (currentImage != null) {
            String key = currentImage.getName();
            // toFullUrl turns a short name into a full address; names that already start with
            // "http" pass through.
            url = toFullUrl(key);
            // Only image transfers use direct mode, and whether they try HttpConnection first comes
            // from the entry itself.
            direct = true;
            useConnection = currentImage.isConnectionEnabled();
        } else if (currentView != null) {
            url = new StringBuffer().append(viewUrl).append(currentView.getLayer()).toString();
        } else if (currentText != null) {
            // A text entry's text is still its URL at this point.
            url = currentText.getText();
        }

        downloader.setUrl(url);
        downloader.setDirect(direct);
        downloader.startWithConnection(useConnection);
        downloading = true;

        Log.sout(new StringBuffer().append("resmng.start download = ").append(url).toString());
        return true;
    }

    /**
     * Flags build up across calls and are only logged by the next lookupImage before it clears
     * them.
     */
    public static void addBehavior(int flags) {
        behaviorFlags |= flags;
    }

    /**
     * Empties pendingQueue and returns how many items were dropped; downloadQueue and the running
     * transfer are untouched, and placeholders that lookupImage already cached stay in imageCache.
     */
    public static int drainPending() {
        int count;
        synchronized (pendingQueue) {
            count = pendingQueue.size();
            pendingQueue.removeAllElements();
        }
        return count;
    }

    /**
     * Cancels the running transfer if it is one of these queued images, then removes each image
     * from the cache so a later lookup queues it again. imageCache is locked before downloadQueue,
     * in the order lookupImage takes them.
     */
    public static void cancelQueuedDownloads() {
        synchronized (imageCache) {
            synchronized (downloadQueue) {
                while (!downloadQueue.isEmpty()) {
                    // Every element here is a GuiImage, since createImageEntry is the only code
                    // that adds to downloadQueue.
                    GuiImage img = (GuiImage) downloadQueue.firstElement();
                    String key = img.getName();
                    if (currentImage != null && currentImage.getName().equals(key)) {
                        downloader.cancel();
                    }
                    // removeImage locks imageCache again, which works because Java monitors are
                    // reentrant.
                    removeImage(key);
                    downloadQueue.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Checks only the in-memory cache, by exact name and then its stripUrl form; storage and the
     * "img_jar_" key are not consulted, and placeholders still awaiting download count as present.
     */
    public static boolean hasImage(String name) {
        String key = new StringBuffer().append("img_").append(name).toString();
        boolean found;
        synchronized (imageCache) {
            found = imageCache.containsKey(key);
            if (!found) {
                key = new StringBuffer().append("img_").append(stripUrl(name)).toString();
                found = imageCache.containsKey(key);
            }
        }
        return found;
    }

    /**
     * Returns and removes the first finished text entry whose status matches, or null; entries
     * with other statuses stay queued in arrival order.
     */
    public static TextEntry takeText(int status) {
        if (textResults.isEmpty()) {
            return null;
        }

        int size = textResults.size();
        for (int i = 0; i < size; i++) {
            TextEntry entry = (TextEntry) textResults.elementAt(i);
            if (status == entry.getStatus()) {
                textResults.removeElementAt(i);
                return entry;
            }
        }
        return null;
    }

    /**
     * Polled repeatedly, it returns false while idle or while the transfer runs. Once the transfer
     * finishes, the response is applied to the current item, the handlers are reset, and it
     * returns whether another transfer began. Entries are updated in place, so holders of a
     * placeholder see the result.
     */
    public static boolean processDownload() {
        if (!downloading) {
            return false;
        }

        if (!downloader.isFinished()) {
            return false;
        }

        int retryAction = 0;
        // A null response means the transfer failed.
        byte[] data = downloader.takeResponse();

        if (data != null) {
            // Download succeeded
            if (currentImage != null) {
                Log.sout(new StringBuffer().append("resmng. end download. createImage, key = ").append(currentImage.getName()).toString());
                Image img = null;
                try {
                    img = Image.createImage(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    // Bytes that do not decode fail the entry for good and are not stored.
                    data = null;
                }
                currentImage.setImage(img);
                // State 4 marks the entry as downloaded. State 5 marks a failure with no
                // fallback.
                currentImage.setType(data != null ? 4 : 5);

                if (data != null && currentImage.isPersistent()) {
                    // Saved under the stripUrl form of the name, the key that lookupImage's
                    // storage step tries second, so "x/server_pics/abc.png" is stored as "abc".
                    ImageCache.saveImage(stripUrl(currentImage.getName()), data);
                }
                Log.sout(new StringBuffer().append("resmng. end download image, key = ").append(currentImage.getName()).toString());
            } else if (currentView != null) {
                currentView.load(data);
            } else if (currentText != null) {
                // Script bodies are decoded as UTF-8 and queued for takeText.
                String body = Panel.decodeString(data, 0, data.length);
                currentText.setText(body);
                textResults.addElement(currentText);
            }
        } else {
            // Download failed
            retryAction = 1;
            // On failure with a fallback key, the fallback is looked up without downloading it. If
            // it is present, it becomes this entry's source. Otherwise the same entry is retried
            // (retryAction 2) under the fallback as its name, with the fallback name cleared.
            if (currentImage != null) {
                String fallback = currentImage.getFallbackName();
                if (fallback != null) {
                    removeImage(currentImage.getName());
                    GuiImage fallbackImg = getImageEntryByName(fallback, true, false);
                    if (fallbackImg == null) {
                        currentImage.setName(fallback);
                        currentImage.setFallbackName(null);
                        retryAction = 2;
                    } else {
                        currentImage.copyFrom(fallbackImg);
                    }
                } else {
                    currentImage.setType(5);
                }
            } else if (currentText != null) {
                // A failed text entry is still queued for takeText, with its text left as the URL;
                // a failed view is not reported anywhere.
                textResults.addElement(currentText);
            }
        }

        // Cleared before the next start so that startNextDownload does not refuse and a stale view
        // or text handler is not reused.
        downloading = false;
        currentView = null;
        currentText = null;

        // Values 0 and 1 move on to the queues; 2 restarts the same image, now named after its
        // fallback, ahead of anything queued.
        if (retryAction < 2) {
            currentImage = null;
            return startNextDownload(null);
        }

        return startNextDownload(currentImage);
    }

    /**
     * Returns the part after the host marker or after "server_pics/", and drops ".png" only in the
     * second case, with both searches run on the original string. "x/server_pics/abc.png" gives
     * "abc", while a plain "117" comes back unchanged.
     */
    private static String stripUrl(String url) {
        String result = url;
        String domain = "vendor.example/";
        int pos = url.indexOf(domain);
        if (pos >= 0) {
            result = url.substring(pos + domain.length());
        }
        domain = "server_pics/";
        pos = url.indexOf(domain);
        if (pos >= 0) {
            result = url.substring(pos + domain.length());
            if (result.endsWith(".png")) {
                result = result.substring(0, result.length() - 4);
            }
        }
        return result;
    }

    // ── Image loading ───────────────────────

    public static Image[] loadImages(String resourcePath, boolean unused) {
        InputStream is = MultiME.getResourceAsStream(instance.getClass(), resourcePath, "ai");
        DataInputStream dis = new DataInputStream(is);
        return readImages(dis, false, null, false);
    }

    /**
     * Reads the lengths-first layout handled by readImageArray, then closes the stream.
     */
    public static Image[] loadImagesFromPath(String resourcePath) {
        InputStream is = MultiME.getResourceAsStream(instance.getClass(), resourcePath, "ai");
        DataInputStream dis = new DataInputStream(is);
        Image[] images = readImageArray(dis);
        try {
            dis.close();
        } catch (IOException e) {
        }
        return images;
    }

    /**
     * Stream layout: an int count, then for each entry an optional int image ID and an int length,
     * followed by that many bytes. Entries with an ID from 2 to 102 are stored in persistent
     * storage, decoded into the cache, or skipped, depending on jar mode. All other entries are
     * decoded. Any IOException ends the loop and keeps the images read so far.
     */
    private static Image[] readImages(DataInputStream din, boolean readIds,
                                      Hashtable cache, boolean trackProgress) {
        boolean rmsAvailable = ImageCache.hasFreeSpace();
        boolean jarStorageEnabled = GameScreen.isJarStorageEnabled();
        boolean fallbackEnabled = GameScreen.isJarFallbackEnabled();
        Image[] images = null;
        try {
            int count = din.readInt();
            images = new Image[count];
            if (trackProgress) {
                GameScreen.setTotal(count);
            }

            for (int i = 0; i < count; i++) {
                // Without IDs, id stays -1. The entry is then never in the RMS range,
                // and any cache key is "unknown".
                int id = -1;
                if (readIds) {
                    id = din.readInt();
                }
                int dataLen = din.readInt();

                if (i % 10 == 7) {
                    GameScreen.bytesTotal *= dataLen;
                }

                // Check if this image range should go to rms
                boolean inRmsRange = false;
                // Together these conditions cover exactly 2 to 102 inclusive, just below the first
                // anchor ID, checkImageId (104).
                if ((id >= 2 && id < 53)
                        || id == 53
                        || (id >= 54 && id < 103)) {
                    inRmsRange = true;
                }

                // Entries sent to storage or skipped leave a null slot in the returned array.
                if (inRmsRange) {
                    // With storage available, the raw bytes are saved under "img_jar_" plus the
                    // ID, the record name that lookupImage's jar fallback loads.
                    if (jarStorageEnabled && rmsAvailable) {
                        byte[] rawData = new byte[dataLen];
                        din.readFully(rawData, 0, dataLen);
                        String key = new StringBuffer().append("img_jar_").append(String.valueOf(id)).toString();
                        ImageCache.saveImage(key, rawData);
                    } else if (!fallbackEnabled) {
                        // Only entries read with IDs reach this branch, and loadDefaultResources,
                        // the only caller that reads IDs, always passes imageCache as the cache.
                        String key = id >= 0
                                ? String.valueOf(id)
                                : "unknown";

                        byte[] rawData = new byte[dataLen];
                        din.readFully(rawData, 0, dataLen);
                        images[i] = Image.createImage(rawData, 0, rawData.length);

                        // State 1 marks a bundled image. clearImageCache and evictImages
                        // never remove entries in this state.
                        GuiImage cached = new GuiImage(key, images[i], 1);
                        cache.put(new StringBuffer().append("img_").append(key).toString(), cached);
                    } else {
                        // With jar fallback on and the bytes not stored, they are skipped and the
                        // entry stays unloaded.
                        din.skipBytes(dataLen);
                    }
                } else {
                    // Regular parse: create image from stream data
                    byte[] rawData = new byte[dataLen];
                    din.readFully(rawData, 0, dataLen);
                    images[i] = Image.createImage(rawData, 0, rawData.length);

                    if (cache != null) {
                        String key = id >= 0
                                ? String.valueOf(id)
                                : "unknown";

                        GuiImage cached = new GuiImage(key, images[i], 1);
                        cache.put(new StringBuffer().append("img_").append(key).toString(), cached);
                    }
                }

                if (trackProgress) {
                    GameScreen.advance(1);
                    GameScreen.finishStep();
                }
            }
        } catch (IOException e) {
        }

        try {
            din.close();
        } catch (IOException e) {
        }

        // The 1×1 blank image used by applyBlank is created only here, so applyBlank sets null
        // until a pack has been read.
        blankImage = Image.createImage(1, 1);
        return images;
    }

    /**
     * Layout: an int count, all lengths as ints, then all image bytes in order. An IOException
     * stops reading and returns what was decoded so far, or null if even the count could not be
     * read; the stream is left open.
     */
    public static Image[] readImageArray(DataInputStream din) {
        Image[] images = null;
        try {
            int count = din.readInt();
            images = new Image[count];
            int[] lengths = new int[count];

            // Read all lengths first
            for (int i = 0; i < count; i++) {
                lengths[i] = din.readInt();
            }

            // Then read image data
            for (int i = 0; i < count; i++) {
                byte[] data = new byte[lengths[i]];
                din.readFully(data, 0, lengths[i]);
                images[i] = Image.createImage(data, 0, lengths[i]);
            }
        } catch (IOException e) {
        }
        return images;
    }

    /**
     * Uses the readImageArray layout but decodes only one image. With lengths 10, 20 and 30 and
     * targetIndex 2, it skips 10 and 20 bytes and decodes the last 30. A targetIndex of 0 or less
     * yields the first image, and one past the end yields null.
     */
    public static Image readImageAt(DataInputStream din, int targetIndex) {
        Image result = null;
        try {
            int count = din.readInt();
            int[] lengths = new int[count];
            for (int i = 0; i < count; i++) {
                lengths[i] = din.readInt();
            }
            for (int i = 0; i < count; i++) {
                if (i >= targetIndex) {
                    byte[] data = new byte[lengths[i]];
                    din.readFully(data, 0, lengths[i]);
                    result = Image.createImage(data, 0, lengths[i]);
                    break;
                }
                din.skipBytes(lengths[i]);
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Standard heads 1 to 49 map to pack IDs 54 to 102, so head 1 is ID 54. headId itself is
     * looked up only in the cache; any other value is logged and looked up unchanged, with storage
     * and download allowed.
     */
    public static GuiImage getHeadImage(int index) {
        if (index == headId) {
            return getImageEntryById(index, false, false);
        }
        if (index > 0 && index <= 49) {
            index = index - 1 + 54;
        } else {
            Log.sout(new StringBuffer().append("non-std head = ").append(index).toString());
        }
        return getImageEntryById(index, true, true);
    }

    /**
     * Standard bodies 1 to 51 map to IDs 2 to 52, so body 51 is ID 52. Both this and the head
     * range lie inside the 2 to 102 block that readImages may send to storage.
     */
    public static GuiImage getBodyImage(int index) {
        if (index == bodyId) {
            return getImageEntryById(index, false, false);
        }
        if (index > 0 && index <= 51) {
            index = index - 1 + 2;
        } else {
            Log.sout(new StringBuffer().append("non-std body = ").append(index).toString());
        }
        return getImageEntryById(index, true, true);
    }

    /**
     * Points the entry at the shared 1×1 image made by readImages; the second argument is ignored.
     */
    public static void applyBlank(GuiImage entry, int unusedParam) {
        if (entry == null) return;
        entry.setImage(blankImage);
    }

    /**
     * Icons 0 to 7 map to IDs iconBase to iconBase+7 (158 to 165), so index 3 is 161. An index out
     * of range, or an icon found neither in the cache nor in storage, draws nothing.
     */
    public static void drawIcon(Graphics g, int x, int y, int anchor, int iconIndex) {
        if (iconIndex < 0 || iconIndex > 7) return;
        int id = iconBase + iconIndex;
        Image img = getImage(id);
        if (img == null) return;
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Adds ".png" when the name has no dot and prefixes imageBaseUrl unless the name starts with
     * "http". "abc" becomes the base URL plus "abc.png", while "a.jpg" keeps its extension.
     */
    public static String toFullUrl(String name) {
        if (name.indexOf(".") < 0) {
            name = new StringBuffer().append(name).append(".png").toString();
        }
        if (!name.startsWith("http")) {
            name = new StringBuffer().append(imageBaseUrl).append(name).toString();
        }
        return name;
    }

    // ── Lifecycle ───────────────────────────

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ai");
        int mark = 103;
        idCounter = mark;
        startId = mark;

        checkImageId = nextId();  // 103 + 1 = 104
        boxImageId = nextId();  // 105
        nextId();  // 106
        nextId();  // 107
        nextId();  // 108
        nextId();  // 109
        nextId();  // 110
        nextId();  // 111
        nextId();  // 112
        nextId();  // 113
        nextId();  // 114
        nextId();  // 115
        imageId116 = nextId();  // 116
        imageId117 = nextId();  // 117
        nextId();  // 118
        nextId();  // 119
        nextId();  // 120
        nextId();  // 121
        nextId();  // 122
        nextId();  // 123
        nextId();  // 124
        nextId();  // 125
        nextId();  // 126
        nextId();  // 127
        nextId();  // 128
        nextId();  // 129
        imageId130 = nextId();  // 130
        nextId();  // 131
        nextId();  // 132
        nextId();  // 133
        nextId();  // 134
        imageId135 = nextId();  // 135
        imageId136 = nextId();  // 136
        nextId();  // 137
        nextId();  // 138
        nextId();  // 139
        nextId();  // 140
        imageId141 = nextId();  // 141
        nextId();  // 142
        nextId();  // 143
        nextId();  // 144
        nextId();  // 145
        imageId146 = nextId();  // 146
        imageId147 = nextId();  // 147
        imageId148 = nextId();  // 148
        imageId149 = nextId();  // 149
        imageId150 = nextId();  // 150
        imageId151 = nextId();  // 151
        imageId152 = nextId();  // 152
        nextId();  // 153
        imageId154 = nextId();  // 154
        imageId155 = nextId();  // 155
        headId = nextId();  // 156
        bodyId = nextId();  // 157
        iconBase = nextId();  // 158
        idCounter += 8;  // 158 → 166 (skip 8 icon slots)
        nextId();  // 167
        nextId();  // 168
        nextId();  // 169
        nextId();  // 170
        nextId();  // 171
        nextId();  // 172

        imageCache = new Hashtable();
        pendingQueue = new Vector();
        downloadQueue = new Vector();
        downloader = new HttpRequest();
        imageBaseUrl = "http://app.vendor.example/server_pics/";
        viewUrl = "http://app.vendor.example/services/obj_scripts/get_obj_view.php?id=";
        textResults = new Vector();
        idCounter = 0;
    }

    /**
     * Drops all static state; iconBase is zeroed, but the other ID anchors keep their values.
     * Until staticClinitSuperClone runs again, any method that locks the cache or queues throws
     * NullPointerException.
     */
    public static void staticSuperCleaningRoutine() {
        instance = null;
        iconBase = 0;
        imageCache = null;
        pendingQueue = null;
        downloadQueue = null;
        downloading = false;
        downloader = null;
        currentImage = null;
        currentView = null;
        currentText = null;
        imageBaseUrl = null;
        viewUrl = null;
        textResults = null;
        blankImage = null;
        idCounter = 0;
        behaviorFlags = 0;
    }

}
