// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Whom a closed child form or a finished job calls back. */
public class CloseCallBack {
    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
