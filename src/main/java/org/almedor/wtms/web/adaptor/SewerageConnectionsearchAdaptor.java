/*
 * Gson serializer that turns one sewerage application into a flat JSON row for a search results
 * table. It draws its fields from the application, its connection, the connection's first owner
 * and the linked water connection detail.
 */
package org.almedor.wtms.web.adaptor;

import java.lang.reflect.Type;

import org.almedor.infra.admin.master.entity.User;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageConnection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * One sewerage connection of a search result.
 */
public class SewerageConnectionsearchAdaptor implements JsonSerializer<SewerageApplicationDetails> {

    @Override
    public JsonElement serialize(final SewerageApplicationDetails details, final Type type,
            final JsonSerializationContext jsc) {
        final SewerageConnection connection = details.getConnection();
        // Only the first entry of the owner info list is used, so the name and mobile number shown
        // belong to that owner alone, even when there are several.
        final User owner = connection.getSewerageConnectionOwnerInfo().get(0).getOwner();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("shscNumber", connection.getShscNumber());
        jsonObject.addProperty("applicationNumber", details.getApplicationNumber());
        jsonObject.addProperty("applicantName", owner.getName());
        jsonObject.addProperty("mobileNumber", owner.getMobileNumber());
        jsonObject.addProperty("address", connection.getAddress());
        jsonObject.addProperty("waterIdentifier", details.getConnectionDetail().getWaterIdentifier());
        // The connection status is written through toString, so the JSON holds its text form
        // rather than a nested object.
        jsonObject.addProperty("status", connection.getStatus().toString());
        return jsonObject;
    }
}
