// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Search text was entered. */
public class SearchEnterEvent extends EventObject {
    private final String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
