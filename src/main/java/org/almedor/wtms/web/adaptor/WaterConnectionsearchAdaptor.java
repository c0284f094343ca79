/*
 * Gson serializer that turns one water connection details record into a flat JSON row for a search
 * results table. It mixes fields of the details, of its connection and of the connection's first
 * owner.
 */
package org.almedor.wtms.web.adaptor;

import java.lang.reflect.Type;

import org.almedor.infra.admin.master.entity.User;
import org.almedor.wtms.application.entity.WaterConnection;
import org.almedor.wtms.application.entity.WaterConnectionDetails;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * One water connection of a search result.
 */
public class WaterConnectionsearchAdaptor implements JsonSerializer<WaterConnectionDetails> {

    @Override
    public JsonElement serialize(final WaterConnectionDetails details, final Type type,
            final JsonSerializationContext jsc) {
        final WaterConnection connection = details.getConnection();
        // An empty owner list leaves owner null. The applicant name and mobile number below then
        // become empty strings instead of being read from an owner.
        final User owner = connection.getWaterConnectionOwnerInfo().isEmpty() ? null
                : connection.getWaterConnectionOwnerInfo().get(0).getOwner();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("consumerCode", connection.getConsumerCode());
        jsonObject.addProperty("applicationNumber", details.getApplicationNumber());
        jsonObject.addProperty("applicantName", owner == null ? "" : owner.getName());
        jsonObject.addProperty("mobileNumber", owner == null ? "" : owner.getMobileNumber());
        jsonObject.addProperty("address", connection.getAddress());
        jsonObject.addProperty("sewerageIdentifier", connection.getSewerageIdentifier());
        // Application type, connection type and usage type are written by their names. Each of
        // these related objects must therefore be set on the details.
        jsonObject.addProperty("applicationType", details.getApplicationType().getName());
        jsonObject.addProperty("connectionType", details.getConnectionType().getName());
        jsonObject.addProperty("usageType", details.getUsageType().getName());
        // The connection status goes out through toString as plain text.
        jsonObject.addProperty("connectionStatus", details.getConnectionStatus().toString());
        return jsonObject;
    }
}
