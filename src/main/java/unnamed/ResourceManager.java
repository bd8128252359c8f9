package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;
import multime.MultiME;

/**
 * Resource manager for the application. Loads bundled images, caches
 * image and view entries and runs one download at a time.
 * Entries for stores other than the main cache are downloaded first.
 */
public final class ResourceManager {
    // Singleton
    private static ResourceManager instance;

    // ID anchors for image resource sections
    public static int startId, checkImageId, boxImageId, imageId116, imageId117, imageId130, imageId135, imageId136, imageId141;
    public static int imageId146, imageId147, imageId148, imageId149, imageId150, imageId151, imageId152, imageId154, imageId155;
    public static int headId, bodyId;
    private static int iconBase;
    private static int idCounter;

    // Image cache
    private static Hashtable imageCache;
    // Pending items and the download queue that is served first
    private static Vector pendingQueue;
    private static Vector downloadQueue;

    // Download state
    private static boolean downloading;
    private static HttpRequest downloader;
    private static GuiImage currentImage;
    private static ViewEntry currentView;
    private static TextEntry currentText;

    // Configuration
    private static String imageBaseUrl;
    private static String viewUrl;
    private static Vector textResults;
    private static Image blankImage;

    // Behavior flags for image loading (addBehavior)
    private static int behaviorFlags;

    static {
        MultiME.classLoaded("bt");
        startId = 103;
        idCounter = 103;
        checkImageId = nextId();
        boxImageId = nextId();
        // Each bare nextId() call reserves one id between named anchors, so imageId116 comes out
        // as 116; adding or removing a call shifts every later anchor, including headId, bodyId
        // and iconBase.
        nextId(); nextId(); nextId(); nextId(); nextId(); nextId(); nextId();
        nextId(); nextId(); nextId();
        imageId116 = nextId();
        imageId117 = nextId();
        nextId(); nextId(); nextId(); nextId(); nextId(); nextId(); nextId();
        nextId(); nextId(); nextId(); nextId(); nextId();
        imageId130 = nextId();
        nextId(); nextId(); nextId(); nextId();
        imageId135 = nextId();
        imageId136 = nextId();
        nextId(); nextId(); nextId(); nextId();
        imageId141 = nextId();
        nextId(); nextId(); nextId(); nextId();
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
        iconBase = nextId();
        // Eight ids after iconBase are reserved for the status icons drawn by drawIcon (iconBase +
        // 0 to iconBase + 7), so the counter jumps past them before the trailing allocations.
        idCounter += 8;
        nextId(); nextId(); nextId(); nextId(); nextId(); nextId();

        imageCache = new Hashtable();
        pendingQueue = new Vector();
        downloadQueue = new Vector();
        downloader = new HttpRequest();
        imageBaseUrl = "http://content.example/server_pics/";
        viewUrl = "http://content.example/services/obj_scripts/get_obj_view.php?id=";
        textResults = new Vector();
        // The counter is reset after the anchors are fixed, so nextId results taken later start
        // again from 1 and do not continue the 103-based sequence.
        idCounter = 0;
    }

    public ResourceManager() {
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Loads the bundled images from /res/_res/res1 into the cache
     * as named resources (img_N).
     */
    public static void loadDefaultResources() {
        // The constructor only registers itself the first time, so instance, whose class is used
        // for resource lookup, stays the first object ever created.
        new ResourceManager();
        String path = "/res/" + "_res/res1";
        InputStream is = MultiME.getResourceAsStream(instance.getClass(), path, "bt");
        DataInputStream dis = new DataInputStream(is);
        readImages(dis, true, imageCache, true);
        Player.init();
    }

    /**
     * Allocate next sequential resource ID.
     */
    private static int nextId() {
        return ++idCounter;
    }

    // --- Storage and cache management ---

    public static void flushStorage() {
        downloader.cancel();
        downloader.setUrl(SOURCE_RMS);
        downloader.start();
    }

    // Sources for Downloader
    private static final String SOURCE_RMS = "rms";

    public static void clearImageCache() {
        synchronized (imageCache) {
            Enumeration keys = imageCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.startsWith("img_")) {
                    GuiImage entry = (GuiImage) imageCache.get(key);
                    // State 1 marks bundled images created in readImages; they are kept, and only
                    // downloaded or RMS-loaded images are dropped.
                    if (entry.getType() != 1) {
                        imageCache.remove(key);
                    }
                }
            }
        }
        ImageCache.removeAllImages();
    }

    public static void evictImages(Vector names, Vector used) {
        synchronized (imageCache) {
            for (int i = 0; i < names.size(); i++) {
                String key = (String) names.elementAt(i);
                // Keys that are still used are skipped. A "img_jar_" key is cut down to "jar_..."
                // so that the "img_" prefix added below rebuilds the full key.
                if (used.contains(names.elementAt(i))) continue;
                if (key.startsWith("img_jar_")) {
                    key = key.substring(4);
                }
                GuiImage entry = (GuiImage) imageCache.get("img_" + key);
                if (entry == null) {
                    key = stripUrl(key);
                    entry = (GuiImage) imageCache.get("img_" + key);
                }
                if (entry != null && entry.getType() != 1) {
                    imageCache.remove("img_" + key);
                    Log.sout("remove from hash, key = " + key);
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

    // --- Image lookups ---

    public static boolean removeImage(String key) {
        String cacheKey = "img_" + key;
        synchronized (imageCache) {
            if (imageCache.remove(cacheKey) == null) {
                cacheKey = "img_" + stripUrl(key);
                if (imageCache.remove(cacheKey) == null) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Get a loaded image by numeric key.
     * @return the Image, or null if not loaded
     */
    public static Image getImage(int id) {
        GuiImage entry = lookupImage(String.valueOf(id), true, false, imageCache);
        if (entry == null) {
            return null;
        }
        return entry.getImage();
    }

    /**
     * Get an image entry by string key with full options.
     */
    public static GuiImage getImageEntry(String key) {
        return lookupImage(key, true, true, imageCache);
    }

    /**
     * Get an image entry by numeric id, with optional download.
     */
    public static GuiImage getImageEntryById(int id, boolean allowRms, boolean allowDownload) {
        return lookupImage(String.valueOf(id), allowRms, allowDownload, imageCache);
    }

    /**
     * Get an image entry by string name; with allowDownload a missing image is queued.
     * Always looks up in the main image cache.
     */
    public static GuiImage getImageEntryByName(String name, boolean allowRms, boolean allowDownload) {
        return lookupImage(name, allowRms, allowDownload, imageCache);
    }

    /**
     * Get an image entry for the given store. Downloads for any store
     * other than the main cache are queued ahead of the others.
     */
    public static GuiImage getImageEntryFor(String key, Object store) {
        return lookupImage(key, true, true, store);
    }

    private static GuiImage lookupImage(String key, boolean allowRms, boolean allowDownload, Object store) {
        Log.sout("resmng.get image = " + key + ", behav = " + behaviorFlags);
        // Behavior flags last for one lookup only; they are cleared here after being logged, so
        // addBehavior has to be called again before every lookup that needs them.
        behaviorFlags = 0;

        // Special ids below 2000 are served by other image sources
        String originalKey = key;
        int resolvedId = Painter.getIdFor(key);
        // Resolved ids from 1000 to 1999 come from SmileyGrid, and ids from 501 to 999 are GUI
        // icons indexed from 1 (for example, 503 gives icon 3). Ids of 500 or less fall through to
        // the cache.
        if (resolvedId < 2000) {
            if (resolvedId >= 1000) {
                return SmileyGrid.getSprite(resolvedId);
            }
            if (resolvedId > 500) {
                return GuiResources.getSprite(resolvedId - 500);
            }
        }

        synchronized (imageCache) {
            GuiImage entry = null;
            // Try exact key
            entry = (GuiImage) imageCache.get("img_" + key);
            if (entry == null) {
                // Try stripped URL
                entry = (GuiImage) imageCache.get("img_" + stripUrl(key));
            }
            // The jar-prefixed key is tried last, so an image that was downloaded or loaded
            // directly wins over the copy stored from the bundled resources.
            if (entry == null && GameScreen.isJarFallbackEnabled()) {
                entry = (GuiImage) imageCache.get("img_jar_" + key);
            }

            if (entry == null) {
                if (allowRms) {
                    // storeKey follows whichever variant actually loaded, so an entry read under
                    // the stripped or jar key is cached under that same key and later lookups hit
                    // it directly.
                    String storeKey = "img_" + key;
                    entry = ImageCache.loadImage(key);
                    if (entry == null) {
                        String strippedKey = stripUrl(key);
                        storeKey = "img_" + strippedKey;
                        entry = ImageCache.loadImage(strippedKey);
                        if (entry == null && GameScreen.isJarFallbackEnabled()) {
                            storeKey = "img_jar_" + key;
                            entry = ImageCache.loadImage(storeKey);
                        }
                    }
                    if (entry != null) {
                        imageCache.put(storeKey, entry);
                        Log.sout("resmng. load from rms, key = " + storeKey);
                    }
                }
                // A deferred miss puts a placeholder entry under the unstripped key right away.
                // Later lookups then find it instead of queueing a second download for the same
                // key.
                if (entry == null && allowDownload) {
                    entry = createImageEntry(key, store, true);
                    imageCache.put("img_" + key, entry);
                    Log.sout("resmng.need download.put to hash = " + key);
                    // key is never reassigned in this method, so the lengths are always equal and
                    // no fallback name is set here.
                    if (originalKey.length() != key.length()) {
                        entry.setFallbackName(originalKey);
                    }
                }
            }
            return entry;
        }
    }

    /**
     * Queue an image download without adding the entry to the cache.
     */
    public static GuiImage fetchImageEntry(String name, boolean unusedFlag) {
        GuiImage entry = createImageEntry(name, imageCache, true);
        entry.setConnectionEnabled(false);
        return entry;
    }

    // --- View lookups ---

    /**
     * Create a view entry, queue its download and register it as view_N.
     */
    public static ViewEntry getView(int sceneId) {
        ViewEntry view = null;
        synchronized (imageCache) {
            view = createViewEntry(sceneId);
            imageCache.put("view_" + sceneId, view);
            Log.sout("resmng.get view = " + sceneId);
            return view;
        }
    }

    // --- Entry creation ---

    private static GuiImage createImageEntry(String name, Object store, boolean persist) {
        GuiImage entry = new GuiImage(name, 3);
        entry.setPersistent(persist);
        // Entries for any store other than the main cache go to downloadQueue, which
        // startNextDownload empties before pendingQueue, so they jump ahead of normal requests.
        if (store != imageCache) {
            synchronized (downloadQueue) {
                downloadQueue.addElement(entry);
            }
        } else {
            synchronized (pendingQueue) {
                pendingQueue.addElement(entry);
            }
        }
        startNextDownload(null);
        return entry;
    }

    private static ViewEntry createViewEntry(int sceneId) {
        ViewEntry entry = new ViewEntry(sceneId);
        synchronized (pendingQueue) {
            pendingQueue.addElement(entry);
        }
        startNextDownload(null);
        return entry;
    }

    public static TextEntry createTextEntry(String url, int status) {
        TextEntry entry = new TextEntry(url, null, status);
        synchronized (pendingQueue) {
            pendingQueue.addElement(entry);
        }
        startNextDownload(null);
        return entry;
    }

    // --- Download orchestration ---

    /**
     * Start the next pending download from the queue or pending list.
     */
    private static boolean startNextDownload(Object item) {
        // Only one download runs at a time; the item that triggered this call stays queued until
        // processDownload finishes the current one and starts the next.
        if (downloading) {
            return false;
        }
        if (item == null) {
            synchronized (downloadQueue) {
                if (!downloadQueue.isEmpty()) {
                    item = downloadQueue.firstElement();
                    downloadQueue.removeElementAt(0);
                } else {
                    synchronized (pendingQueue) {
                        if (!pendingQueue.isEmpty()) {
                            item = pendingQueue.firstElement();
                            pendingQueue.removeElementAt(0);
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        // Only one of currentImage, currentView and currentText is expected to be set.
        // processDownload clears them before starting the next download, so the first non-null one
        // decides the source below.
        if (item != null) {
            if (item instanceof GuiImage) {
                currentImage = (GuiImage) item;
            } else if (item instanceof ViewEntry) {
                currentView = (ViewEntry) item;
            } else if (item instanceof TextEntry) {
                currentText = (TextEntry) item;
            }
        }

        // Build source and configure downloader
        String source = null;
        boolean direct = false;

        boolean useConnection = true;
        if (currentImage != null) {
            source = currentImage.getName();
            source = toFullUrl(source);
            // Only image downloads are direct (no host rotation). Views and text always go
            // through HttpConnection first.
            direct = true;
            useConnection = currentImage.isConnectionEnabled();
        } else if (currentView != null) {
            source = viewUrl + currentView.getLayer();
        } else if (currentText != null) {
            source = currentText.getText();
        }

        downloader.setUrl(source);
        downloader.setDirect(direct);
        downloader.startWithConnection(useConnection);
        downloading = true;
        Log.sout("resmng.start download = " + source);
        return true;
    }

    // --- Helper methods ---

    /**
     * Add behavior flag bits for the next lookup.
     */
    public static void addBehavior(int flags) {
        behaviorFlags |= flags;
    }

    /**
     * Clear the pending download list.
     * @return number of items removed
     */
    public static int drainPending() {
        synchronized (pendingQueue) {
            int count = pendingQueue.size();
            pendingQueue.removeAllElements();
            return count;
        }
    }

    /**
     * Cancel the queued downloads and drop their cache entries. imageCache is locked before
     * downloadQueue, in the order lookupImage takes them.
     */
    public static void cancelQueuedDownloads() {
        synchronized (imageCache) {
            synchronized (downloadQueue) {
                while (!downloadQueue.isEmpty()) {
                    GuiImage entry = (GuiImage) downloadQueue.firstElement();
                    String key = entry.getName();
                    // If the image being downloaded right now is cancelled, the downloader is reset
                    // so its result is not applied to a removed entry.
                    if (currentImage != null && currentImage.getName().equals(key)) {
                        downloader.cancel();
                    }
                    removeImage(key);
                    downloadQueue.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Check if an image is cached under the given key.
     */
    public static boolean hasImage(String key) {
        String cacheKey = "img_" + key;
        synchronized (imageCache) {
            boolean hasIt = imageCache.containsKey(cacheKey);
            if (!hasIt) {
                cacheKey = "img_" + stripUrl(key);
                hasIt = imageCache.containsKey(cacheKey);
            }
            return hasIt;
        }
    }

    /**
     * Take the first completed text entry with the given status.
     * @return the TextEntry, or null if none ready
     */
    public static TextEntry takeText(int status) {
        if (textResults.isEmpty()) {
            return null;
        }
        int count = textResults.size();
        for (int i = 0; i < count; i++) {
            TextEntry entry = (TextEntry) textResults.elementAt(i);
            if (status == entry.getStatus()) {
                textResults.removeElementAt(i);
                return entry;
            }
        }
        return null;
    }

    /**
     * Process a completed download.
     * @return true if a new download was started
     */
    public static boolean processDownload() {
        // This returns false both while idle and while a transfer is still running, so it can be
        // polled every frame.
        if (!downloading || !downloader.isFinished()) {
            return false;
        }

        int result = 0;
        byte[] data = downloader.takeResponse();
        if (data != null) {
            // Success
            if (currentImage != null) {
                Log.sout("resmng. end download. createImage, key = " + currentImage.getName());
                // On success the bytes are decoded even for non-persistent entries. Persistent
                // ones are also saved under the stripped key, and the RMS lookup in lookupImage
                // finds that key again.
                Image img = null;
                try {
                    img = Image.createImage(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    // Bytes that do not decode fail the entry for good (state 5) and are not
                    // stored.
                    data = null;
                }
                currentImage.setImage(img);
                currentImage.setType(data != null ? 4 : 5);
                if (data != null && currentImage.isPersistent()) {
                    String filename = stripUrl(currentImage.getName());
                    ImageCache.saveImage(filename, data);
                }
                Log.sout("resmng. end download image, key = " + currentImage.getName());
            } else if (currentView != null) {
                currentView.load(data);
            } else if (currentText != null) {
                String text = Panel.decodeString(data, 0, data.length);
                currentText.setText(text);
                textResults.addElement(currentText);
            }
        } else {
            // Failed
            result = 1;
            if (currentImage != null) {
                // If the entry has a fallback URL, the failed key is dropped and the fallback is
                // tried. When the fallback is already stored locally, its data is copied in.
                // Otherwise the entry is re-sent with the fallback URL (result 2).
                String fallback = currentImage.getFallbackName();
                if (fallback != null) {
                    removeImage(currentImage.getName());
                    GuiImage cached = getImageEntryByName(fallback, true, false);
                    if (cached == null) {
                        currentImage.setName(fallback);
                        currentImage.setFallbackName(null);
                        result = 2;
                    } else {
                        currentImage.copyFrom(cached);
                    }
                } else {
                    // State 5 marks an image whose download failed for good; unlike state 1, it
                    // can be evicted.
                    currentImage.setType(5);
                }
            } else if (currentText != null) {
                // Failed text entries are still published, so takeText callers can see the failure
                // status and do not wait forever.
                textResults.addElement(currentText);
            }
        }

        downloading = false;
        currentView = null;
        currentText = null;

        // Result 2 restarts the same image entry right away, ahead of everything in the queues;
        // any other result moves on to the next queued item.
        if (result < 2) {
            currentImage = null;
            return startNextDownload(null);
        }
        return startNextDownload(currentImage);
    }

    /**
     * Strip URL prefix and .png extension to get a short key.
     */
    private static String stripUrl(String url) {
        String result = url;
        String prefix = "content.example/";
        int pos = url.indexOf(prefix);
        if (pos >= 0) {
            result = url.substring(pos + prefix.length());
        }
        prefix = "server_pics/";
        pos = url.indexOf(prefix);
        if (pos >= 0) {
            result = url.substring(pos + prefix.length());
            // Strip .png extension
            if (result.endsWith(".png")) {
                result = result.substring(0, result.length() - 4);
            }
        }
        return result;
    }

    // --- Image array loading ---

    /**
     * Load an array of images from a resource file path.
     */
    public static Image[] loadImages(String path, boolean unused) {
        InputStream is = MultiME.getResourceAsStream(instance.getClass(), path, "bt");
        DataInputStream dis = new DataInputStream(is);
        return readImages(dis, false, null, false);
    }

    /**
     * Load an array of images stored with a leading length table.
     */
    public static Image[] loadImagesFromPath(String path) {
        InputStream is = MultiME.getResourceAsStream(instance.getClass(), path, "bt");
        DataInputStream dis = new DataInputStream(is);
        Image[] result = readImageArray(dis);
        try {
            dis.close();
        } catch (IOException e) {
            // Ignored
        }
        return result;
    }

    /**
     * Read image data from a DataInputStream.
     * Images with ids 2 to 102 go to rms when jar storage is enabled and
     * there is space, are skipped when the jar fallback is on, and are
     * loaded otherwise; others are loaded directly.
     */
    private static Image[] readImages(DataInputStream dis, boolean readIds,
                                       Hashtable cache, boolean trackProgress) {
        boolean hasSpace = ImageCache.hasFreeSpace();
        boolean jarStorageEnabled = GameScreen.isJarStorageEnabled();
        boolean fallbackEnabled = GameScreen.isJarFallbackEnabled();

        Image[] result = null;
        try {
            int count = dis.readInt();
            result = new Image[count];

            if (trackProgress) {
                GameScreen.setTotal(count);
            }

            for (int i = 0; i < count; i++) {
                int id = -1;
                if (readIds) {
                    id = dis.readInt();
                }

                int dataLen = dis.readInt();
                if (i % 10 == 7) {
                    // Every tenth image, starting with index 7, multiplies GameScreen.bytesTotal
                    // by its data length.
                    GameScreen.bytesTotal *= dataLen;
                }

                // Check if this image range should go to rms
                boolean inRmsRange = false;
                // The condition covers ids 2 to 102. Those images go to RMS if possible, are
                // skipped when the jar fallback will load them on demand, and are decoded
                // otherwise.
                if ((id >= 2 && id < 53) || id == 53 || (id >= 54 && id < 103)) {
                    inRmsRange = true;
                }

                if (inRmsRange) {
                    if (jarStorageEnabled && hasSpace) {
                        // Save to rms
                        byte[] data = new byte[dataLen];
                        dis.readFully(data, 0, dataLen);
                        String filename = "img_jar_" + id;
                        ImageCache.saveImage(filename, data);
                    } else if (!fallbackEnabled) {
                        // Load directly and cache
                        String key = id >= 0 ? String.valueOf(id) : "unknown";
                        byte[] data = new byte[dataLen];
                        dis.readFully(data, 0, dataLen);
                        result[i] = Image.createImage(data, 0, dataLen);
                        GuiImage entry = new GuiImage(key, result[i], 1);
                        // When the id falls in this range, cache is used without a null check, so
                        // this path needs readIds to be true and a non-null cache.
                        cache.put("img_" + key, entry);
                    } else {
                        dis.skipBytes(dataLen);
                    }
                } else {
                    // Load directly
                    byte[] data = new byte[dataLen];
                    dis.readFully(data, 0, dataLen);
                    result[i] = Image.createImage(data, 0, dataLen);
                    if (cache != null) {
                        String key = id >= 0 ? String.valueOf(id) : "unknown";
                        GuiImage entry = new GuiImage(key, result[i], 1);
                        cache.put("img_" + key, entry);
                    }
                }

                if (trackProgress) {
                    GameScreen.advance(1);
                    GameScreen.finishStep();
                }
            }
        } catch (IOException e) {
            // Ignored
        }
        try {
            dis.close();
        } catch (IOException e) {
            // Ignored
        }
        // The 1x1 blank image used by applyBlank is created only after a resource file has been
        // read, so applyBlank before that sets a null image.
        blankImage = Image.createImage(1, 1);
        return result;
    }

    /**
     * Read an array of images from a DataInputStream (no IDs).
     */
    public static Image[] readImageArray(DataInputStream dis) {
        Image[] result = null;
        try {
            int count = dis.readInt();
            result = new Image[count];
            int[] lengths = new int[count];
            for (int i = 0; i < count; i++) {
                lengths[i] = dis.readInt();
            }
            for (int i = 0; i < count; i++) {
                byte[] data = new byte[lengths[i]];
                dis.readFully(data, 0, lengths[i]);
                result[i] = Image.createImage(data, 0, lengths[i]);
            }
        } catch (IOException e) {
            // Ignored
        }
        return result;
    }

    /**
     * Read a single image at a specific index from a DataInputStream.
     */
    public static Image readImageAt(DataInputStream dis, int index) {
        Image result = null;
        try {
            int count = dis.readInt();
            int[] lengths = new int[count];
            for (int i = 0; i < count; i++) {
                lengths[i] = dis.readInt();
            }
            for (int i = 0; i < count; i++) {
                // The lengths table comes first, so earlier images can be skipped without
                // decoding. An index past the end returns null, and so does a negative index,
                // because it matches index 0.
                if (i >= index) {
                    byte[] data = new byte[lengths[i]];
                    dis.readFully(data, 0, lengths[i]);
                    return Image.createImage(data, 0, lengths[i]);
                }
                dis.skipBytes(lengths[i]);
            }
        } catch (IOException e) {
            // Ignored
        }
        return result;
    }

    /**
     * Get the head image entry for a given head type.
     */
    public static GuiImage getHeadImage(int headType) {
        // headId itself is never created or downloaded; it is returned only if it is already
        // cached.
        if (headType == headId) {
            return getImageEntryById(headType, false, false);
        }
        if (headType > 0 && headType <= 49) {
            // Heads 1 to 49 map to ids 54 to 102 (for example, head 1 gives 54). Bodies 1 to 51
            // below map to ids 2 to 52. Other values are used as they are.
            headType = headType + 54 - 1;
        } else {
            Log.sout("non-std head = " + headType);
        }
        return getImageEntryById(headType, true, true);
    }

    /**
     * Get the body image entry for a given body type.
     */
    public static GuiImage getBodyImage(int bodyType) {
        if (bodyType == bodyId) {
            return getImageEntryById(bodyType, false, false);
        }
        if (bodyType > 0 && bodyType <= 51) {
            bodyType = bodyType + 2 - 1;
        } else {
            Log.sout("non-std body = " + bodyType);
        }
        return getImageEntryById(bodyType, true, true);
    }

    /**
     * Apply a blank placeholder image to the entry.
     */
    public static void applyBlank(GuiImage entry, int unusedParam) {
        if (entry == null) return;
        entry.setImage(blankImage);
    }

    /**
     * Draw a status icon (0-7).
     */
    public static void drawIcon(Graphics g, int x, int y, int anchor, int iconIndex) {
        if (iconIndex < 0 || iconIndex > 7) {
            return;
        }
        Image img = getImage(iconBase + iconIndex);
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Convert a filename to a full HTTP URL.
     */
    public static String toFullUrl(String filename) {
        // A name without a dot gets ".png"; names not starting with "http" are resolved against
        // imageBaseUrl. For example, "x" gives imageBaseUrl + "x.png".
        if (filename.indexOf(".") < 0) {
            filename += ".png";
        }
        if (!filename.startsWith("http")) {
            filename = imageBaseUrl + filename;
        }
        return filename;
    }

    // --- Static lifecycle ---

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bt");
        startId = 103;
        idCounter = 103;
        checkImageId = nextId();
        boxImageId = nextId();
        nextId(); nextId(); nextId(); nextId(); nextId(); nextId(); nextId();
        nextId(); nextId(); nextId();
        imageId116 = nextId();
        imageId117 = nextId();
        nextId(); nextId(); nextId(); nextId(); nextId(); nextId(); nextId();
        nextId(); nextId(); nextId(); nextId(); nextId();
        imageId130 = nextId();
        nextId(); nextId(); nextId(); nextId();
        imageId135 = nextId();
        imageId136 = nextId();
        nextId(); nextId(); nextId(); nextId();
        imageId141 = nextId();
        nextId(); nextId(); nextId(); nextId();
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
        iconBase = nextId();
        idCounter += 8;
        nextId(); nextId(); nextId(); nextId(); nextId(); nextId();

        imageCache = new Hashtable();
        pendingQueue = new Vector();
        downloadQueue = new Vector();
        downloader = new HttpRequest();
        imageBaseUrl = "http://content.example/server_pics/";
        viewUrl = "http://content.example/services/obj_scripts/get_obj_view.php?id=";
        textResults = new Vector();
        idCounter = 0;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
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
        iconBase = 0;
        idCounter = 0;
        behaviorFlags = 0;
    }
}
