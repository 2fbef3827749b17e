// Part of the replacement for the app's server (stubs/api-server): Support.svc Ping (extends the
// session's token; the reply gives TioAuthenticationToken {Token, ExpirationDateUTC} and
// Header.ResponseDateTimeUtc, as CreateSession does) and GetPaymentLocations (the sites of
// data/locations.json within Range metres of Latitude/Longitude, nearest first, at most Take).
// SendTransactionReceipt is in CommerceOps.
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SupportOps {

    private static final double EARTH_RADIUS_METRES = 6371000;

    private final ApiServer server;
    private final JSONArray sites;

    private SupportOps(ApiServer server, JSONArray sites) {
        this.server = server;
        this.sites = sites;
    }

    static void register(ApiServer server) throws IOException {
        String text = new String(Files.readAllBytes(ApiServer.dataFile("locations.json")), StandardCharsets.UTF_8);
        SupportOps ops;
        try {
            ops = new SupportOps(server, new JSONObject(text).getJSONArray("Sites"));
        } catch (JSONException e) {
            throw new IOException("locations.json: " + e.getMessage(), e);
        }
        server.register("/Support.svc/json/Ping", ops::ping);
        server.register("/Support.svc/json/GetPaymentLocations", ops::getPaymentLocations);
    }

    private JSONObject ping(Call call) throws Exception {
        return server.sessions.extend(call);
    }

    private JSONObject getPaymentLocations(Call call) throws Exception {
        double latitude = call.request.getDouble("Latitude");
        double longitude = call.request.getDouble("Longitude");
        double range = call.request.optDouble("Range", Double.POSITIVE_INFINITY);
        int take = call.request.optInt("Take", Integer.MAX_VALUE);

        List<Object[]> found = new ArrayList<Object[]>();
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            JSONObject address = site.getJSONObject("Address");
            double distance = distance(latitude, longitude, address.getDouble("Latitude"), address.getDouble("Longitude"));
            if (distance <= range) {
                found.add(new Object[] {distance, site});
            }
        }
        found.sort(Comparator.comparingDouble(entry -> (Double) entry[0]));

        JSONArray reply = new JSONArray();
        for (int i = 0; i < found.size() && i < take; i++) {
            reply.put(new JSONObject(found.get(i)[1].toString()));
        }
        return new JSONObject().put("Sites", reply);
    }

    /** Great-circle (haversine) distance in metres between two points in degrees. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_METRES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
