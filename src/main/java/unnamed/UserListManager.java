/*
 * Keeps a vector of user entries in step with the rows of a GUI user list, choosing each row's
 * position and icon from a numeric state and expiring entries by elapsed time. addUser replaces
 * any earlier entry with the same id and then re-adds it, while checkTimeouts compares each
 * entry's timestamp with System.currentTimeMillis. A row is keyed by "-" plus the user id, which
 * removeUser relies on to drop it. joinCount rises when a new id arrives in state 1 or 3, and
 * falls when a known entry not in state 2 is re-added in state 2.
 */
package unnamed;

import java.util.Vector;

import galaxy.GameScreen;
import galaxy.Log;
import multime.MultiME;

public final class UserListManager {

    private UserList list;
    private Vector items;
    /**
     * Holds the entry being examined by the last checkTimeouts pass; it is not cleared afterwards.
     */
    private UserInfo currentItem;
    private int joinCount;
    /**
     * While true, checkTimeouts leaves expired state 2 entries in place; state 1 entries still
     * expire.
     */
    private boolean paused;

    static {
        MultiME.classLoaded("cc");
        String[] entries = {"1336#1352#1378#1344#1357#1369", "1336#1357#1371#1339#1355#1376",
                "1339#1355#1369#1342#1358#1378", "1340#1352#1373#1336#1355#1373", "1336#1352#1371#1339#1352#1377#1340",
                "1336#1356#1375#1335#1353#1374#1337", "1336#1360#1370#1336#1361#1377#1341",
                "1340#1354#1378#1340#1354#1369#1335", "1341#1360#1374#1341#1355#1370#1344",
                "1344#1353#1375#1339#1358#1370#1342", "1338#1360#1369#1336#1356"};
    }

    /**
     * The list is created once through the factory, and clear only empties it rather than
     * replacing it.
     */
    public UserListManager(GameScreen factory) {
        this.items = new Vector();
        this.list = factory.createUserList(null);
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    public final void addUser(UserInfo user, int state) {
        if(user == null) {
            return;
        }

        // The selection is read before rows are removed or added, so it can be restored at the
        // end.
        int selectedId = this.list.getSelectedId();
        int userId = user.getId();
        UserInfo existing;
        // For example, an entry already stored in state 1 and re-added with state 2 lowers
        // joinCount by one.
        if((existing = this.findUser(user.getId())) != null && existing.getState() != 2 && state == 2) {
            --this.joinCount;
        }

        // Dropping the old entry and its row first keeps each id stored at most once; the result
        // tells whether the id was already known.
        boolean wasListed = this.removeUser(user.getId());
        this.items.addElement(user);
        user.setState(state);
        UserCell cell;
        GuiImage icon = null;
        // States other than 1 and 3 go through insertItem with the part icon, while states 1 and 3
        // go through addItem.
        if(state != 1 && state != 3) {
            cell = this.list.insertItem(user.getName(), "-" + userId);
            icon = GuiResources.getSprite(GuiResources.spritePartIcon);
            Log.sout("part icon");
        } else {
            cell = this.list.addItem(user.getName(), "-" + userId);
            if(state == 1) {
                icon = GuiResources.getSprite(GuiResources.spriteJoinIcon);
                Log.sout("join icon");
            } else {
                // Type 4 maps to image 10025 and type 3 to image 10001; any other type leaves the
                // row without an icon.
                int iconCode = 0;
                if(user.getType() == 4) {
                    iconCode = 10025;
                } else if(user.getType() == 3) {
                    iconCode = 10001;
                }

                if(iconCode != 0) {
                    ResourceManager.addBehavior(2);
                    icon = ResourceManager.getImageEntry("" + iconCode);
                }
            }

            // Only ids not stored before count, so re-adding a known user in state 1 or 3 leaves
            // joinCount unchanged.
            if(!wasListed) {
                ++this.joinCount;
            }
        }

        if(icon != null) {
            cell.setIconData(icon);
            Log.sout("userInfo. set icon");
        }

        this.list.selectByKey("" + selectedId);
    }

    public final void checkTimeouts() {
        if(this.items.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();

        for(int i = 0; i < this.items.size(); ++i) {
            this.currentItem = (UserInfo) this.items.elementAt(i);
            int state = this.currentItem.getState();
            long since = this.currentItem.getTimestamp();
            // Only states 1 and 2 have a timeout, 10000 ms and 30000 ms; others keep -1 and never
            // expire.
            int timeout = -1;
            if(state == 1) {
                timeout = 10000;
            } else if(state == 2) {
                timeout = 30000;
            }

            // An entry whose state 1 timestamp is 12000 ms old expires, while one at 9000 ms waits
            // for a later call.
            if(timeout > 0 && now - since >= timeout) {
                int userId = this.currentItem.getId();
                int count = this.items.size();
                expireUser(this.currentItem, state, userId, this);
                // A removed entry moves the next one into slot i.
                if(this.items.size() < count) {
                    --i;
                }
            }
        }
    }

    /**
     * State 1 entries stay stored but switch to state 3, with their row icon replaced by the type
     * icon or cleared; other expired entries are removed unless the manager is paused.
     */
    private static void expireUser(UserInfo item, int state, int userId, UserListManager manager) {
        int iconCode;
        if(state == 1) {
            UserCell cell;
            if((cell = manager.list.findItem(-userId)) != null) {
                iconCode = 0;
                if(item.getType() == 4) {
                    iconCode = 10025;
                } else if(item.getType() == 3) {
                    iconCode = 10001;
                }

                if(iconCode != 0) {
                    ResourceManager.addBehavior(2);
                    cell.setIconData(ResourceManager.getImageEntry("" + iconCode));
                } else {
                    cell.clearIcon();
                }
            }

            item.setState(3);
        } else {
            if(manager.paused) {
                return;
            }

            manager.removeUser(userId);
        }

    }

    /**
     * The row keyed "-" plus the id is removed even when no stored entry matched, and only the
     * first matching entry is taken out of the vector.
     */
    private boolean removeUser(int userId) {
        if(this.items.isEmpty()) {
            return false;
        }

        boolean removed = false;

        for(int i = 0; i < this.items.size(); ++i) {
            if(((UserInfo) this.items.elementAt(i)).getId() == userId) {
                this.items.removeElementAt(i);
                removed = true;
                Log.sout("userinfo - remove, id = " + userId);
                break;
            }
        }

        Log.sout("count1 = " + this.list.getCount());
        this.list.removeItem("-" + userId);
        Log.sout("count2 = " + this.list.getCount());
        return removed;
    }

    /**
     * Linear search returning the first entry with the id, or null when none matches.
     */
    public final UserInfo findUser(int userId) {
        if(this.items.isEmpty()) {
            return null;
        }

        for(int i = 0; i < this.items.size(); ++i) {
            if(((UserInfo) this.items.elementAt(i)).getId() == userId) {
                return (UserInfo) this.items.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Resets the vector, the row list and joinCount together so they stay consistent.
     */
    public final void clear() {
        this.items.removeAllElements();
        this.joinCount = 0;
        this.list.removeAll();
    }

    /**
     * The target is handed this manager's list, so later changes made here reach it.
     */
    public final void bindList(UserList target) {
        target.attach(this.list);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cc");
        String[] entries = {"1336#1352#1378#1344#1357#1369", "1336#1357#1371#1339#1355#1376",
                "1339#1355#1369#1342#1358#1378", "1340#1352#1373#1336#1355#1373", "1336#1352#1371#1339#1352#1377#1340",
                "1336#1356#1375#1335#1353#1374#1337", "1336#1360#1370#1336#1361#1377#1341",
                "1340#1354#1378#1340#1354#1369#1335", "1341#1360#1374#1341#1355#1370#1344",
                "1344#1353#1375#1339#1358#1370#1342", "1338#1360#1369#1336#1356"};
    }

    public static void staticSuperCleaningRoutine() {
    }
}
