// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.control.events;

/** Listens to a search box. */
public interface SearchEnterListener {
    void search(SearchEnterEvent event);
}
