package unnamed;

/**
 * Pictures the screens share: the close icon drawn in a dialog's corner.
 */
public final class Assets {
  /** Close icon, the skin's back arrow. */
  public static GuiImage icon = GuiResources.getSprite(GuiResources.spriteBackArrow);
}
