/*
 * Stand-in (part of standin.StandInServer, which stands in for the maker's servers): the video
 * service (TivikidFacade.getCategories through index_xhr.php, from categories.txt) and the
 * YouTube Data API v3 search (GET youtube/v3/search, as google-api-services-youtube calls it with
 * its root URL on the stand-in) over the catalogue file catalogue.txt, honouring safeSearch.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class VideoService {

    /** categories.txt: lang|title|search */
    private final List<String[]> categories = new ArrayList<>();
    /** catalogue.txt: videoId|rating (safe, mild, restricted)|title|description */
    private final List<String[]> catalogue = new ArrayList<>();

    VideoService(File dataDir) throws IOException {
        read(new File(dataDir, "categories.txt"), categories);
        read(new File(dataDir, "catalogue.txt"), catalogue);
    }

    private static void read(File file, List<String[]> into) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                into.add(line.split("\\|", -1));
            }
        }
    }

    /** {"categories":[{"title","search"}]} in the caller's language ("fr", "en_US"...), else English. */
    String categories(String lang) {
        String language = lang == null || lang.length() < 2 ? "en" : lang.substring(0, 2).toLowerCase(Locale.ENGLISH);
        boolean known = false;
        for (String[] c : categories) {
            known |= c[0].equals(language);
        }
        JsonArray list = new JsonArray();
        for (String[] c : categories) {
            if (c[0].equals(known ? language : "en")) {
                JsonObject category = new JsonObject();
                category.addProperty("title", c[1]);
                category.addProperty("search", c[2]);
                list.add(category);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("categories", list);
        return Wire.reply(reply);
    }

    /**
     * A search.list reply: the catalogue videos sharing most words with q, best first, at most
     * maxResults (5 by default, as the API). safeSearch "strict" keeps only safe videos,
     * "moderate" (the default) also mild ones, "none" all.
     */
    String search(Map<String, String> query, String baseUrl) {
        Set<String> words = words(query.get("q"));
        String safeSearch = query.containsKey("safeSearch") ? query.get("safeSearch") : "moderate";
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        String type = query.get("type");

        List<String[]> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        if (type == null || type.contains("video")) {
            for (String[] v : catalogue) {
                boolean allowed = v[1].equals("safe")
                        || (v[1].equals("mild") && !safeSearch.equals("strict"))
                        || safeSearch.equals("none");
                int score = 0;
                Set<String> text = words(v[2] + " " + v[3]);
                for (String w : words) {
                    if (text.contains(w)) {
                        score++;
                    }
                }
                if (allowed && (score > 0 || words.isEmpty())) {
                    int at = 0;
                    while (at < scores.size() && scores.get(at) >= score) {
                        at++;
                    }
                    found.add(at, v);
                    scores.add(at, score);
                }
            }
        }

        JsonArray items = new JsonArray();
        for (String[] v : found.subList(0, Math.min(max, found.size()))) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", v[0]);
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", baseUrl + "thumb/" + v[0] + ".png");
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("default", thumbnail);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", v[2]);
            snippet.addProperty("description", v[3]);
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", found.size());
        pageInfo.addProperty("resultsPerPage", items.size());
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "youtube#searchListResponse");
        reply.add("pageInfo", pageInfo);
        reply.add("items", items);
        return Wire.GSON.toJson(reply);
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        if (text != null) {
            for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    /** A video's default thumbnail (120x90): a plain colour taken from its id. */
    byte[] thumbnail(String videoId) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((videoId.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
