/*
 * Gson serializer that writes one application pending with a junior engineer as a flat JSON row
 * for the pendency register report.
 */
package org.almedor.wtms.reports.entity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

import org.almedor.wtms.application.entity.JePendencyRegisterResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * One application pending with a junior engineer.
 */
public class JeApplicationPendencyReportAdaptor implements JsonSerializer<JePendencyRegisterResult> {

    @Override
    public JsonElement serialize(final JePendencyRegisterResult result, final Type type,
            final JsonSerializationContext jsc) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("slNo", result.getSlNo());
        jsonObject.addProperty("applicationNumber", result.getApplicationNumber());
        jsonObject.addProperty("consumerCode", result.getConsumerCode());
        jsonObject.addProperty("ownerName", result.getOwnerName());
        jsonObject.addProperty("applicationType", result.getApplicationType());
        // A missing application date becomes an empty string instead of being formatted, so the
        // key always holds text. A set date is written as two-digit day and month and a four-digit
        // year, separated by slashes.
        jsonObject.addProperty("applicationDate", result.getApplicationDate() == null ? ""
                : new SimpleDateFormat("dd/MM/yyyy").format(result.getApplicationDate()));
        jsonObject.addProperty("status", result.getStatus());
        return jsonObject;
    }
}
