package unnamed;

/**
 * Screen content with a title and subtitle that can be reset, refreshed and disposed.
 */
public interface Presentable {

    public void reset();

    public void refresh();

    public void dispose();

    public String getTitle();

    public String getSubtitle();
}
