/*
 * Tracks users shown in a user list panel, keeping a Vector of UserInfo records beside the panel
 * rows, where each row is keyed by a minus sign and the user's id. addUser replaces any older
 * record with the same id and picks the row method and icon from the state: rows in states 1 and 3
 * are added, and rows in other states are inserted. updateTimers expires records by age: state 1
 * turns into 3 after 10 s, and state 2 is removed after 30 s unless paused. expireUser reads its
 * user through the shared currentItem field.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Log;

import java.util.Vector;

import multime.MultiME;

public final class UserInfoList {
   private UserList panel;
   private Vector items = new Vector();
   /**
    * Set by updateTimers for each record it checks, and read by expireUser as the user to expire,
    * so expireUser works only from inside that loop.
    */
   private UserInfo currentItem;
   private int joinCount;
   /**
    * While true, expired state 2 records stay listed and are checked again on every updateTimers
    * call.
    */
   private boolean paused;

   static {
      MultiME.classLoaded("as");
      String[] entries = new String[]{"1336#1352#1378#1344#1357#1369", "1336#1357#1371#1339#1355#1376", "1339#1355#1369#1342#1358#1378", "1340#1352#1373#1336#1355#1373", "1336#1352#1371#1339#1352#1377#1340", "1336#1356#1375#1335#1353#1374#1337", "1336#1360#1370#1336#1361#1377#1341", "1340#1354#1378#1340#1354#1369#1335", "1341#1360#1374#1341#1355#1370#1344", "1344#1353#1375#1339#1358#1370#1342", "1338#1360#1369#1336#1356"};
   }

   public UserInfoList(GameScreen screen) {
      this.panel = screen.createUserList(null);
   }

   public final void pause() {
      this.paused = true;
   }

   public final void resume() {
      this.paused = false;
   }

   /**
    * The lookup must precede removeUser, which drops the old entry. joinCount falls when a
    * listed user not in state 2 moves to 2, and rises when a state 1 or 3 user was not listed. The
    * selected position is read first and reselected at the end, so the selection keeps its
    * position, not its user.
    */
   public final void addUser(UserInfo user, int state) {
      if (user != null) {
         int selected = this.panel.getSelectedId();
         int id = user.getId();
         UserInfo existing = null;
         if ((existing = this.findUser(id)) != null && existing.getState() != 2 && state == 2) {
            --this.joinCount;
         }

         boolean wasListed = this.removeUser(user.getId());
         this.items.addElement(user);
         user.setState(state);
         UserCell item = null;
         int iconId = 0;
         GuiImage icon = null;
         if (state != 1 && state != 3) {
            item = this.panel.insertItem(user.getName(), "-" + id);
            icon = GuiResources.getSprite(GuiResources.spritePartIcon);
            Log.sout("part icon");
         } else {
            item = this.panel.addItem(user.getName(), "-" + id);
            if (state == 1) {
               icon = GuiResources.getSprite(GuiResources.spriteJoinIcon);
               Log.sout("join icon");
            } else {
               // Type 4 maps to image entry 10025 and type 3 to 10001, and any other type leaves
               // the row without an icon. addBehavior(2) comes before each lookup, as it does in
               // expireUser.
               if (user.getType() == 4) {
                  iconId = 10025;
               } else if (user.getType() == 3) {
                  iconId = 10001;
               }

               if (iconId != 0) {
                  ResourceManager.addBehavior(2);
                  icon = ResourceManager.getImageEntry("" + iconId);
               }
            }

            // A user already in the vector, for example one moving from state 1 to 3, is not
            // counted twice.
            if (!wasListed) {
               ++this.joinCount;
            }
         }

         if (icon != null) {
            item.setIconData(icon);
            Log.sout("userInfo. set icon");
         }

         this.panel.selectByKey("" + selected);
      }
   }

   public final void updateTimers() {
      if (!this.items.isEmpty()) {
         long now = System.currentTimeMillis();

         for(int i = 0; i < this.items.size(); ++i) {
            this.currentItem = (UserInfo)this.items.elementAt(i);
            int state = this.currentItem.getState();
            long since = this.currentItem.getTimestamp();
            // The value -1 means that state 3 and any other state never expire. For example, a
            // state 2 record stamped at 1000 ms expires once now reaches 31000.
            int timeout = -1;
            if (state == 1) {
               timeout = 10000;
            } else if (state == 2) {
               timeout = 30000;
            }

            if (timeout > 0 && now - since >= timeout) {
               int id = this.currentItem.getId();
               int count = this.items.size();
               this.expireUser(id, state);
               // A removed entry moves the next one into slot i.
               if (this.items.size() < count) {
                  --i;
               }
            }
         }

      }
   }

   /**
    * Drops the first vector record with this id and, whenever the vector is not empty, asks the
    * panel to remove the "-" + id row. Returns true only if a record was found.
    */
   private boolean removeUser(int id) {
      if (this.items.isEmpty()) {
         return false;
      } else {
         boolean removed = false;

         for(int i = 0; i < this.items.size(); ++i) {
            if (((UserInfo)this.items.elementAt(i)).getId() == id) {
               this.items.removeElementAt(i);
               removed = true;
               Log.sout("userinfo - remove, id = " + id);
               break;
            }
         }

         Log.sout("count1 = " + this.panel.getCount());
         this.panel.removeItem("-" + id);
         Log.sout("count2 = " + this.panel.getCount());
         return removed;
      }
   }

   // a joined user gets its status icon back, a user who left is dropped unless the list is paused
   private void expireUser(int id, int state) {
      UserInfo user = this.currentItem;
      if (state == 1) {
         UserCell item;
         // The row is looked up by the negative id. If it is missing, only the state changes to 3.
         if ((item = this.panel.findItem(-id)) != null) {
            int iconId = 0;
            if (user.getType() == 4) {
               iconId = 10025;
            } else if (user.getType() == 3) {
               iconId = 10001;
            }

            if (iconId != 0) {
               ResourceManager.addBehavior(2);
               item.setIconData(ResourceManager.getImageEntry("" + iconId));
            } else {
               item.clearIcon();
            }
         }

         user.setState(3);
      } else if (!this.paused) {
         this.removeUser(id);
      }
   }

   /**
    * Searches in order and returns the first record with the id, or null.
    */
   public final UserInfo findUser(int id) {
      if (this.items.isEmpty()) {
         return null;
      } else {
         for(int i = 0; i < this.items.size(); ++i) {
            if (((UserInfo)this.items.elementAt(i)).getId() == id) {
               return (UserInfo)this.items.elementAt(i);
            }
         }

         return null;
      }
   }

   /**
    * Clears the vector, the count and all panel rows together so they stay in step.
    */
   public final void clear() {
      this.items.removeAllElements();
      this.joinCount = 0;
      this.panel.removeAll();
   }

   /**
    * Hands the panel created from the screen in the constructor over to target.
    */
   public final void attachTo(UserList target) {
      target.attach(this.panel);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("as");
      String[] entries = new String[]{"1336#1352#1378#1344#1357#1369", "1336#1357#1371#1339#1355#1376", "1339#1355#1369#1342#1358#1378", "1340#1352#1373#1336#1355#1373", "1336#1352#1371#1339#1352#1377#1340", "1336#1356#1375#1335#1353#1374#1337", "1336#1360#1370#1336#1361#1377#1341", "1340#1354#1378#1340#1354#1369#1335", "1341#1360#1374#1341#1355#1370#1344", "1344#1353#1375#1339#1358#1370#1342", "1338#1360#1369#1336#1356"};
   }

   public static void staticSuperCleaningRoutine() {
   }
}
