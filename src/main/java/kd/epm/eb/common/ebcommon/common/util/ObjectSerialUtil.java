/*
 * Turns a serializable value into Base64 text and back through the platform's SerializationUtils,
 * so values can be stored as strings.
 */
package kd.epm.eb.common.ebcommon.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;

public class ObjectSerialUtil {
    public static String toByteSerialized(Object value) {
        return SerializationUtils.serializeToBase64(value);
    }

    public static Object deSerializedBytes(String text) {
        return SerializationUtils.deSerializeFromBase64(text);
    }
}
