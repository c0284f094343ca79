/*
 * Gson serializer that turns one demand result row into a flat JSON object for a report. It copies
 * the row's fields under fixed keys and adds a balance computed from the demand and the amount
 * collected.
 */
package org.almedor.wtms.reports.entity;

import java.lang.reflect.Type;

import org.almedor.wtms.application.entity.DemandResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class DemandResultAdaptor implements JsonSerializer<DemandResult> {

    @Override
    public JsonElement serialize(final DemandResult result, final Type type, final JsonSerializationContext jsc) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("slNo", result.getSlNo());
        // The consumer code goes out under the key hscNo, so report clients look it up by that
        // name, not consumerCode.
        jsonObject.addProperty("hscNo", result.getConsumerCode());
        jsonObject.addProperty("ownerName", result.getOwnerName());
        jsonObject.addProperty("address", result.getAddress());
        jsonObject.addProperty("block", result.getBlock());
        jsonObject.addProperty("locality", result.getLocality());
        jsonObject.addProperty("connectionType", result.getConnectionType());
        jsonObject.addProperty("usageType", result.getUsageType());
        jsonObject.addProperty("status", result.getStatus());
        jsonObject.addProperty("installment", result.getInstallment());
        jsonObject.addProperty("demand", result.getDemand());
        jsonObject.addProperty("collected", result.getCollected());
        // Balance is derived here rather than read: demand minus collected, using BigDecimal
        // subtraction. For example, a demand of 1200 with 450 collected gives 750.
        jsonObject.addProperty("balance", result.getDemand().subtract(result.getCollected()));
        return jsonObject;
    }
}
