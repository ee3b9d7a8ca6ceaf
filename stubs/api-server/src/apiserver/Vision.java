// Stand-in for Google Cloud Vision's images:annotate (SAFE_SEARCH_DETECTION), reached by the real Vision client at
// <base URL>v1/images:annotate (the app sets the client's root URL to the one base-URL setting).
// The verdict is computed from the image's colours: a pixel is "skin" by the usual RGB skin-tone rule (r > 95, g > 40,
// b > 20, r > g, r > b, r - min(g, b) > 15, |r - g| > 15) and "blood" when strongly red (r > 150, g < 80, b < 80).
// The share of skin pixels gives adult and racy, the share of blood pixels violence: under 5% VERY_UNLIKELY, under 20%
// UNLIKELY, under 40% POSSIBLE, under 60% LIKELY, else VERY_LIKELY; spoof and medical are VERY_UNLIKELY. So an image that
// is mostly skin-coloured (e.g. #E0AC8C) is adult, one mostly red (e.g. #D01010) violent, one mostly blue or green safe.
// An image that cannot be read gets the error "Bad image data." in its response, as the service answers.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Vision {

    Vision(ApiServer server) {
        server.open.put("v1", this::annotate);
    }

    private static String likelihood(double share) {
        return share < 0.05 ? "VERY_UNLIKELY" : share < 0.2 ? "UNLIKELY" : share < 0.4 ? "POSSIBLE" : share < 0.6 ? "LIKELY" : "VERY_LIKELY";
    }

    /** The SafeSearchAnnotation of the image, or null when it cannot be read. */
    static Map<String, String> safeSearch(byte[] bytes) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) return null;
        long skin = 0, blood = 0, all = (long) image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15) skin++;
                if (r > 150 && g < 80 && b < 80) blood++;
            }
        }
        String adult = likelihood((double) skin / all);
        return Map.of("adult", adult, "racy", adult, "violence", likelihood((double) blood / all), "spoof", "VERY_UNLIKELY", "medical", "VERY_UNLIKELY");
    }

    /** v1/images:annotate with an API key: one response per request, SAFE_SEARCH_DETECTION answered from the image content. */
    private Map<String, Object> annotate(ApiServer.Request request) {
        if (!request.path.equals(List.of("v1", "images:annotate"))) throw new ApiServer.Rejected("404", "Not found.");
        // Any non-empty key is accepted here, whereas the service rejects a key that is not valid
        // for the project.
        if (request.field("key").isEmpty()) throw new ApiServer.Rejected("403", "The request is missing a valid API key.");
        JsonObject batch = new Gson().fromJson(request.text, JsonObject.class);
        List<Map<String, Object>> responses = new ArrayList<>();
        for (JsonElement element : batch.getAsJsonArray("requests")) {
            JsonObject one = element.getAsJsonObject();
            Map<String, Object> response = new LinkedHashMap<>();
            boolean safeSearch = false;
            for (JsonElement feature : one.getAsJsonArray("features")) {
                safeSearch |= feature.getAsJsonObject().get("type").getAsString().equals("SAFE_SEARCH_DETECTION");
            }
            // Only inline content is read here: a request that gives image.source instead of
            // content fails on the missing field, while the service would fetch that source.
            String content = one.getAsJsonObject("image").get("content").getAsString().replace('-', '+').replace('_', '/');
            Map<String, String> annotation = safeSearch(Base64.getMimeDecoder().decode(content));
            if (annotation == null) response.put("error", Map.of("code", 3, "message", "Bad image data."));
            else if (safeSearch) response.put("safeSearchAnnotation", annotation);
            responses.add(response);
        }
        return Map.of("responses", responses);
    }
}
