// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

/** A control of a form, found by key. click and itemClick
 * are the user's acts, dispatched to the plug-ins that listen. */
public class Control {
    private final String key;
    protected final IFormView view;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();
    private final List<AbstractFormPlugin> itemClickListeners = new ArrayList<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(AbstractFormPlugin listener) {
        itemClickListeners.add(listener);
    }

    public void click() {
        FormView.handle(view, () -> clickListeners.forEach(l -> l.click(new EventObject(this))));
    }

    public void itemClick(String itemKey) {
        FormView.handle(view, () -> itemClickListeners.forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey))));
    }

    protected void invoke(String method, Object... args) {
        view.getService(IClientViewProxy.class).invokeControlMethod(key, method, args);
    }
}
