package app.core.models;

/**
 * A comment or profile change posted on the GlobalBus; the tag names the change.
 */
public class BusEvent {
    private final String tag;
    private final Comment item;
    private final int position;

    public BusEvent(String tag, Comment item, int position) {
        this.tag = tag;
        this.item = item;
        this.position = position;
    }

    public String getTag() { return tag; }

    public Comment getItem() { return item; }

    public int getPosition() { return position; }
}
