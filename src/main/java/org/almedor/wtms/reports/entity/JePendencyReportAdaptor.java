/*
 * Gson serializer that writes one summary row of the pendency register as flat JSON: serial
 * number, engineer name and pending count.
 */
package org.almedor.wtms.reports.entity;

import java.lang.reflect.Type;

import org.almedor.wtms.application.entity.JePendencyRegisterResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * One junior engineer and the number of applications pending with them.
 */
public class JePendencyReportAdaptor implements JsonSerializer<JePendencyRegisterResult> {

    @Override
    public JsonElement serialize(final JePendencyRegisterResult result, final Type type,
            final JsonSerializationContext jsc) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("slNo", result.getSlNo());
        jsonObject.addProperty("jeName", result.getJeName());
        // The result type is shared with the per-application rows, but only these three fields are
        // emitted here.
        jsonObject.addProperty("pendingCount", result.getPendingCount());
        return jsonObject;
    }
}
