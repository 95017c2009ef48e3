/*
 * Stand-in (part of standin.StandInServer, which stands in for the maker's servers): the web
 * filter services - the browser filter (filter.quavomex.com/filter?...&application_id=PdlpAndroid),
 * the DNS filter (lookup.webguard.example/filter?...) - and the backend's smallsite.php list.
 * A verdict comes from the filter level behind the request's filter_id (the child's
 * filtering_status) and the block list file blocklist.txt.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FilterService {

    /** Level of a filter id the backend does not know, or of a child with no level set: "children". */
    static final int DEFAULT_LEVEL = 4;
    /** Level 0 lets through only the hosts of this category. */
    static final String WHITELIST = "whitelist";
    /** Where the DNS filter sends a forbidden host: the address of the backend host (this stand-in). */
    static final String BLOCK_IP = "127.0.0.1";

    private final Backend backend;
    /** category -> highest filter level at which it is still blocked */
    private final Map<String, Integer> categories = new HashMap<>();
    /** domain -> category */
    private final Map<String, String> domains = new HashMap<>();
    private final List<String> smallSites = new ArrayList<>();

    /**
     * blocklist.txt: "category NAME LEVEL" lines, then "NAME domain" lines.
     * smallsites.txt: one host pattern a line.
     */
    FilterService(Backend backend, File dataDir) throws IOException {
        this.backend = backend;
        for (String line : lines(new File(dataDir, "blocklist.txt"))) {
            String[] w = line.split("\\s+");
            if (w[0].equals("category")) {
                categories.put(w[1], Integer.valueOf(w[2]));
            } else {
                domains.put(w[1].toLowerCase(Locale.ENGLISH), w[0]);
            }
        }
        smallSites.addAll(lines(new File(dataDir, "smallsites.txt")));
    }

    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** The category of a host: the one of the host itself or of its nearest listed parent domain. */
    String categoryOf(String host) {
        String h = host.toLowerCase(Locale.ENGLISH);
        while (true) {
            if (domains.containsKey(h)) {
                return domains.get(h);
            }
            int dot = h.indexOf('.');
            if (dot < 0) {
                return null;
            }
            h = h.substring(dot + 1);
        }
    }

    boolean isForbidden(String host, int level) {
        String category = categoryOf(host);
        if (level == 0) {
            return !WHITELIST.equals(category);
        }
        Integer blockedUpTo = category == null ? null : categories.get(category);
        return blockedUpTo != null && level <= blockedUpTo;
    }

    /**
     * GET /filter: the browser's call (application_id PdlpAndroid) gets {forbidden, host,
     * host_forbidden}; the DNS filter's gets {host, ip, ttl, forbidden}, ip "NO_CHANGE" when allowed.
     */
    String verdict(Map<String, String> query) {
        String host = query.get("host_name");
        if (Wire.isEmpty(host)) {
            return null;
        }
        host = host.trim().toLowerCase(Locale.ENGLISH);
        if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        Integer level = backend.filterLevel(query.get("filter_id"));
        boolean forbidden = isForbidden(host, level == null ? DEFAULT_LEVEL : level);

        JsonObject reply = new JsonObject();
        if ("PdlpAndroid".equals(query.get("application_id"))) {
            reply.addProperty("forbidden", forbidden);
            reply.addProperty("host", host);
            reply.addProperty("host_forbidden", forbidden ? host : "");
        } else {
            reply.addProperty("host", host);
            reply.addProperty("ip", forbidden ? BLOCK_IP : "NO_CHANGE");
            reply.addProperty("ttl", forbidden ? 500 : 3600);
            reply.addProperty("forbidden", forbidden);
        }
        return Wire.reply(reply);
    }

    /** smallsite.php: the hosts the DNS filter lets through without asking, "a#b#c". */
    String smallSites() {
        return String.join("#", smallSites);
    }
}
