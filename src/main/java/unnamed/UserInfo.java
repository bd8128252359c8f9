package unnamed;

/** A user in the user list: id, name, type, and the list state with the time it was set. */
public final class UserInfo {
  private final int id;
  private final String name;
  private final int type;
  private int state;
  private long timestamp;

  /** @param type 3 and 4 show the two user-type icons */
  public UserInfo(int id, String name, int type) {
    this.id = id;
    this.name = name;
    this.type = type;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public int getState() {
    return state;
  }

  /** Sets the state (1 joined, 2 parted, 3 present) and stamps the time. */
  public void setState(int state) {
    this.state = state;
    timestamp = System.currentTimeMillis();
  }

  public long getTimestamp() {
    return timestamp;
  }
}
