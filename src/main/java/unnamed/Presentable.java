package unnamed;

/**
 * A page element that takes the focus: it is focused and unfocused as the focus moves, activated
 * by fire or a tap, and may hold a form field's name and value.
 */
public interface Presentable {

    public void focus();

    public void unfocus();

    public void activate();

    public String getName();

    public String getValue();
}
