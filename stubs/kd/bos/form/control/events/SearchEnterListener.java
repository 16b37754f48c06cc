package kd.bos.form.control.events;

/** Stand-in for the host platform (not the platform itself): listens to a search box. */
public interface SearchEnterListener {
    void search(SearchEnterEvent event);
}
