package unnamed;

/** What the requests tell the server about the device. */
public final class DeviceInfo {
  /** @return the platform id sent as header p1 (0, a plain MIDP device) */
  public static int getPlatformId() {
    return 0;
  }
}
