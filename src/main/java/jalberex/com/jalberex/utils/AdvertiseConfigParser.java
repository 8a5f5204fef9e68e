package jalberex.com.jalberex.utils;

import com.belvabex.sovereignmediation.config.NetworkData;
import com.belvabex.sovereignmediation.config.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads the advertisers config, a JSON array of {"index", "tag", "additionalData"}, into the
 * mediation's network order. A body it can't read gives null.
 */
public class AdvertiseConfigParser extends ResponseParser {

    @Override
    public List<NetworkData> parse(String response) {
        try {
            return new Gson().fromJson(response, new TypeToken<List<NetworkData>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
