/*
 * Converts a metered water rate into a flat Gson JSON object for the web layer. Each value is
 * written as a string or number under a fixed key. Missing values become empty strings rather than
 * being left out or written as JSON null. Dates are rendered as day/month/year, and money amounts
 * are rounded up to two decimals. A null rate gives an empty object.
 */
package org.almedor.wtms.web.adaptor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.almedor.wtms.masters.entity.WaterMeteredRates;

public class WaterMeteredRatesJsonAdaptor implements JsonSerializer<WaterMeteredRates> {
    @Override
    public JsonElement serialize(final WaterMeteredRates waterMeteredRates, final Type type,
            final JsonSerializationContext jsc) {
        final JsonObject jsonObject = new JsonObject();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. The pattern gives a two-digit day and month and a four-digit year, separated by
        // slashes.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // A null rate skips every property, so the caller gets {} with no id key at all.
        if (waterMeteredRates != null) {
            if (waterMeteredRates.getUsageType().getName() != null)
                jsonObject.addProperty("usagetype", waterMeteredRates.getUsageType().getName());
            else
                jsonObject.addProperty("usagetype", "");

            if (waterMeteredRates.getFromVolume() != null)
                jsonObject.addProperty("fromvolume", waterMeteredRates.getFromVolume());
            else
                jsonObject.addProperty("fromvolume", "");

            if (waterMeteredRates.getToVolume() != null)
                jsonObject.addProperty("tovolume", waterMeteredRates.getToVolume());
            else
                jsonObject.addProperty("tovolume", "");
            
            if (waterMeteredRates.getEffectiveFromDate() != null)
                jsonObject.addProperty("fromeffectivedate", formatter.format(waterMeteredRates.getEffectiveFromDate()));
            else
                jsonObject.addProperty("fromeffectivedate", "");

            if (waterMeteredRates.getEffectiveToDate() != null)
                jsonObject.addProperty("toeffectivedate", formatter.format(waterMeteredRates.getEffectiveToDate()));
            else
                jsonObject.addProperty("toeffectivedate", "");

            // ROUND_CEILING rounds toward positive infinity, so 12.341 becomes 12.35 and -12.349
            // becomes -12.34. toString keeps both decimals, so 7 prints as 7.00.
            if (waterMeteredRates.getRateAmount() != null)
                jsonObject.addProperty("rateamount", waterMeteredRates.getRateAmount()
                        .setScale(2, BigDecimal.ROUND_CEILING).toString());
            else
                jsonObject.addProperty("rateamount", "");

			if (waterMeteredRates.getMinimumAmount() != null)
                jsonObject.addProperty("minimumAmount", waterMeteredRates.getMinimumAmount()
                        .setScale(2, BigDecimal.ROUND_CEILING).toString());
            else
                jsonObject.addProperty("minimumAmount", "");

            // The id is added unconditionally, so it is present on every object built from a
            // non-null rate.
            jsonObject.addProperty("id", waterMeteredRates.getId());
        }
        return jsonObject;

    }
}
