package standin.device;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.api.net.SearchByTextRequest;
import com.google.android.libraries.places.api.net.SearchByTextResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for a service the host can't reach: Google's place search, which the Places library's client asks over
 * the network. Places.createClient hands out a client whose searchByText answers from the places in
 * {@value #DATA} (one a line: name, address, latitude, longitude, tab-separated; the id is "standin-" and the line
 * number): a place matches when every word of the query (NFKC, case-insensitive) is in its name or address; a
 * circular location bias puts nearer places first; at most the request's maxResultCount (else 20) come back, with the
 * fields the request names. The rest of the Places library (initialisation, requests, models) is its own.
 */
@Implements(Places.class)
public class ShadowPlaces {

    static final String DATA = "/standin/places.tsv";
    private static final int DEFAULT_RESULTS = 20;

    @Implementation
    protected static synchronized PlacesClient createClient(Context context) {
        if (!Places.isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(), new Class<?>[]{PlacesClient.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "searchByText": return Tasks.forResult(SearchByTextResponse.newInstance(search((SearchByTextRequest) args[0])));
                        case "equals": return self == args[0];
                        case "hashCode": return System.identityHashCode(self);
                        case "toString": return "PlacesClient stand-in";
                        default: throw new UnsupportedOperationException("PlacesClient." + method.getName() + " is not stood in");
                    }
                });
    }

    private static List<Place> search(SearchByTextRequest request) {
        String[] words = normalise(request.getTextQuery()).split("\\s+");
        List<String[]> found = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ShadowPlaces.class.getResourceAsStream(DATA), StandardCharsets.UTF_8))) {
            int line = 0;
            for (String row; (row = in.readLine()) != null; ) {
                line++;
                String[] place = row.split("\t");
                if (place.length < 4) {
                    continue;
                }
                String text = normalise(place[0] + " " + place[1]);
                boolean all = true;
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(new String[]{"standin-" + line, place[0], place[1], place[2], place[3]});
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (request.getLocationBias() instanceof CircularBounds) {
            LatLng center = ((CircularBounds) request.getLocationBias()).getCenter();
            found.sort(Comparator.comparingDouble(p -> distance(center, Double.parseDouble(p[3]), Double.parseDouble(p[4]))));
        }
        int max = request.getMaxResultCount() != null ? request.getMaxResultCount() : DEFAULT_RESULTS;
        List<Place> places = new ArrayList<>();
        for (String[] p : found.subList(0, Math.min(max, found.size()))) {
            Place.Builder place = Place.builder();
            for (Place.Field field : request.getPlaceFields()) {
                switch (field) {
                    case ID: place.setId(p[0]); break;
                    case DISPLAY_NAME: place.setDisplayName(p[1]).setDisplayNameLanguageCode("ja"); break;
                    case FORMATTED_ADDRESS: place.setFormattedAddress(p[2]); break;
                    case LOCATION: place.setLocation(new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]))); break;
                    default: break;
                }
            }
            places.add(place.build());
        }
        return places;
    }

    private static String normalise(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT).trim();
    }

    private static float distance(LatLng from, double latitude, double longitude) {
        float[] metres = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, latitude, longitude, metres);
        return metres[0];
    }
}
