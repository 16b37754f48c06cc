package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the host platform (not the platform itself): search text was entered. */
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
