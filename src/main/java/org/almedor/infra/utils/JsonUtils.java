/*
 * Static helper that turns a collection into a JSON array with Gson and a serializer created by
 * reflection.
 */
package org.almedor.infra.utils;

import java.util.Collection;

import org.almedor.infra.exception.ApplicationRuntimeException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Serializes the objects to a JSON array, each shaped by a new instance of the adaptor.
     */
    public static <T> String toJSON(final Collection<T> objects, final Class<? extends T> type,
            final Class<? extends JsonSerializer<T>> adaptor) {
        try {
            // The adaptor needs an accessible no-argument constructor; Gson applies it to exactly
            // this type, and HTML escaping is off so characters such as < stay literal.
            return new GsonBuilder().registerTypeAdapter(type, adaptor.getDeclaredConstructor().newInstance())
                    .disableHtmlEscaping().create().toJson(objects);
        } catch (final ReflectiveOperationException e) {
            throw new ApplicationRuntimeException("Could not create JSON adaptor " + adaptor.getName(), e);
        }
    }
}
