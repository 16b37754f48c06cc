// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.dataentity.resource.promptenum;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/** A text with its resource key. */
public class MultiLangEnumBridge implements Serializable {
    private final String text;
    private final String key;
    private final String app;

    public MultiLangEnumBridge(String text, String key, String app) {
        this.text = text;
        this.key = key;
        this.app = app;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, app);
    }
}
