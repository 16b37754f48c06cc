// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/** The metadata of entities and forms, read from the
 * resource /metadata.json: per entity or form its reference fields ("refs", field to entity),
 * its entries ("entries", entry to its fields, each to an entity or "" when plain), the
 * plug-in class a form runs ("plugin") and the type of its controls ("controls"). An entry's
 * rows have the type "entity.entry". */
@SuppressWarnings("unchecked")
public class EntityMetadataCache {
    private static Map<String, Map<String, Object>> metadata;

    private static synchronized Map<String, Object> of(String type) {
        if (metadata == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.json")) {
                metadata = new ObjectMapper().readValue(in, Map.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return type == null ? Collections.emptyMap() : metadata.getOrDefault(type, Collections.emptyMap());
    }

    private static Map<String, String> section(String type, String name) {
        return (Map<String, String>) of(type).getOrDefault(name, Collections.emptyMap());
    }

    public static Map<String, Map<String, String>> getEntries(String type) {
        return (Map<String, Map<String, String>>) of(type).getOrDefault("entries", Collections.emptyMap());
    }

    /** The entity that field of type refers to, or null for a plain field. */
    public static String getRefEntity(String type, String field) {
        if (type != null && type.contains(".")) {
            String[] parts = type.split("\\.");
            String ref = getEntries(parts[0]).getOrDefault(parts[1], Collections.emptyMap()).get(field);
            return ref == null || ref.isEmpty() ? null : ref;
        }
        return section(type, "refs").get(field);
    }

    /** The entry of a form that holds the field, or null. */
    public static String getEntryOf(String type, String field) {
        for (Map.Entry<String, Map<String, String>> entry : getEntries(type).entrySet()) {
            if (entry.getValue().containsKey(field.toLowerCase())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static String getPlugin(String formId) {
        return (String) of(formId).get("plugin");
    }

    /** The control type of a key: as listed under "controls", else EntryGrid for an entry, else Control. */
    public static String getControlType(String formId, String key) {
        String type = section(formId, "controls").get(key);
        return type != null ? type : getEntries(formId).containsKey(key) ? "EntryGrid" : "Control";
    }
}
