package app.data;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;

public class UrlParamEncoder {

    /**
     * Decodes a "key=value" string, unescapes HTML entities when it has &quot;, and re-encodes
     * only the value. "a%3Db%20c" becomes "a=b+c". Returns "" for an empty string, a failed
     * decode, or anything other than exactly one '=' ("a=b=c" and "a=").
     */
    public static String encodeQueryValue(String raw) {

        // raw must not be null.
        if(raw.isEmpty()) {
            return "";
        }

        String decoded = "";

        try {
            decoded = URLDecoder.decode(raw);
            if (decoded.contains("&quot;")) {
                decoded = StringEscapeUtils.unescapeHtml4(decoded);
            }
        } catch (Exception e) {
            e.printStackTrace();
            decoded = "";
        }

        String[] split = decoded.split("=");

        // Make sure there was only one parameter split.
        if (split.length == 2) {
            String toEncode = split[1];
            String encoded = URLEncoder.encode(toEncode);
            return split[0] + "=" + encoded;
        } else {
            return "";
        }
    }
}
