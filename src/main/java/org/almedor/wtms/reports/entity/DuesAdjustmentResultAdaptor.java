/*
 * Gson serializer that writes one dues adjustment row as a flat JSON object, formatting its
 * adjustment date as day/month/year text.
 */
package org.almedor.wtms.reports.entity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

import org.almedor.wtms.application.entity.DuesAdjustmentResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class DuesAdjustmentResultAdaptor implements JsonSerializer<DuesAdjustmentResult> {

    @Override
    public JsonElement serialize(final DuesAdjustmentResult result, final Type type,
            final JsonSerializationContext jsc) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("slNo", result.getSlNo());
        jsonObject.addProperty("consumerCode", result.getConsumerCode());
        // A new SimpleDateFormat is built on each call. The pattern gives a two-digit day and
        // month and a four-digit year separated by slashes, in the JVM's default time zone.
        jsonObject.addProperty("adjustmentDate", new SimpleDateFormat("dd/MM/yyyy").format(result.getAdjustmentDate()));
        jsonObject.addProperty("previousDues", result.getPreviousDues());
        jsonObject.addProperty("currentDues", result.getCurrentDues());
        jsonObject.addProperty("duesAdjustment", result.getDuesAdjustment());
        jsonObject.addProperty("remarks", result.getRemarks());
        return jsonObject;
    }
}
