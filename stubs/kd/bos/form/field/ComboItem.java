// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.field;

/** An item of a drop-down list. */
public class ComboItem {
    private final String caption;
    private final String value;

    public ComboItem(String caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }
}
