/*
 * Renders one Spring Data page as a JSON object holding the client's draw counter, record counts
 * and the page's items serialized by a given adaptor.
 */
package org.almedor.infra.web.support.ui;

import org.almedor.infra.exception.ApplicationRuntimeException;
import org.springframework.data.domain.Page;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

/**
 * One page of a search as the data table of a search page asks for it.
 */
public class DataTable<T> {

    private final Page<T> page;
    private final int draw;

    public DataTable(final Page<T> page, final int draw) {
        this.page = page;
        this.draw = draw;
    }

    public String toJson(final Class<? extends JsonSerializer<T>> adaptor) {
        final JsonSerializer<T> serializer;
        try {
            serializer = adaptor.getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new ApplicationRuntimeException("Could not create JSON adaptor " + adaptor.getName(), e);
        }
        final JsonArray data = new JsonArray();
        for (final T item : page.getContent())
            data.add(serializer.serialize(item, item.getClass(), null));
        final JsonObject json = new JsonObject();
        json.addProperty("draw", draw);
        // Both counts are the total over all pages: 45 matches with page size 10 give 10 items in
        // data and 45 in each count.
        json.addProperty("recordsTotal", page.getTotalElements());
        json.addProperty("recordsFiltered", page.getTotalElements());
        json.add("data", data);
        return json.toString();
    }
}
