/*
 * Generates Kotlin view accessors from every XML layout under the resource directory's layout
 * folder. main empties the output directory, then scans each layout's tags with two regexes,
 * turning each android:id declaration into an id-to-class entry via viewType. write then emits one
 * Synthetic.kt per package from those entries, once for the activity/fragment/dialog receivers and
 * once for View.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes the kotlinx.android.synthetic view accessors for every layout, as the old
 * Kotlin Android Extensions plugin generated them. For layout L, package
 * kotlinx.android.synthetic.main.L holds properties on Activity, Fragment and Dialog, and
 * kotlinx.android.synthetic.main.L.view holds them on View.
 *
 * Usage: java SyntheticAccessors.java <res dir> <output dir> <R package>
 */
public class SyntheticAccessors {
    /**
     * Group 1 is the element name and group 2 its attributes, null for a bare tag; closing tags
     * never match because a letter must follow the bracket.
     */
    private static final Pattern TAG = Pattern.compile("<([A-Za-z][\\w.]*)(\\s[^>]*?)?/?>", Pattern.DOTALL);
    private static final Pattern ID = Pattern.compile("android:id\\s*=\\s*\"@\\+id/(\\w+)\"");

    public static void main(String[] args) throws Exception {
        File layouts = new File(args[0], "layout");
        File out = new File(args[1]);
        String rPackage = args[2];
        if (out.exists()) {
            try (var paths = Files.walk(out.toPath())) {
                // Reverse order visits children before their directory, so each directory is
                // already empty when File.delete reaches it.
                paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        File[] files = layouts.listFiles((d, n) -> n.endsWith(".xml"));
        // listFiles returns null when the layout folder is missing, so nothing is written.
        if (files == null) return;
        for (File file : files) {
            String layout = file.getName().replace(".xml", "");
            Map<String, String> ids = new LinkedHashMap<>();
            // Comments are stripped first so that commented-out views get no accessors.
            Matcher tag = TAG.matcher(Files.readString(file.toPath()).replaceAll("(?s)<!--.*?-->", ""));
            while (tag.find()) {
                if (tag.group(2) == null) continue;
                Matcher id = ID.matcher(tag.group(2));
                if (!id.find()) continue;
                String type = viewType(tag.group(1));
                String known = ids.putIfAbsent(id.group(1), type);
                // An id declared as a TextView in one tag and a Button in another falls back to
                // android.view.View.
                if (known != null && !known.equals(type)) ids.put(id.group(1), "android.view.View");
            }
            write(out, rPackage, "kotlinx.android.synthetic.main." + layout, ids, false);
            write(out, rPackage, "kotlinx.android.synthetic.main." + layout + ".view", ids, true);
        }
    }

    private static String viewType(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            // These tags name no concrete widget class, so only the base View type is used.
            case "include": case "fragment": case "merge": case "view": return "android.view.View";
            default: return "android.widget." + tag;
        }
    }

    private static void write(File out, String rPackage, String pkg, Map<String, String> ids, boolean onView)
            throws Exception {
        StringBuilder s = new StringBuilder("@file:Suppress(\"UNCHECKED_CAST\", \"unused\")\n\npackage ")
                .append(pkg).append("\n\n");
        String[] receivers = onView ? new String[]{"android.view.View"}
                : new String[]{"android.app.Activity", "androidx.fragment.app.Fragment", "android.app.Dialog"};
        for (Map.Entry<String, String> e : ids.entrySet()) {
            for (String receiver : receivers) {
                // Fragment's view can be null, so its accessor uses a safe call; for id title of
                // type android.widget.TextView, an Activity gets findViewById<android.view.View>(R
                // package.R.id.title) cast to android.widget.TextView.
                String lookup = receiver.endsWith("Fragment") ? "view?.findViewById<android.view.View>" : "findViewById<android.view.View>";
                s.append("val ").append(receiver).append(".").append(e.getKey()).append(": ").append(e.getValue())
                        .append("\n    get() = ").append(lookup).append("(").append(rPackage).append(".R.id.")
                        .append(e.getKey()).append(") as ").append(e.getValue()).append("\n");
            }
        }
        // Dotted package names become nested directories, as Kotlin sources conventionally are
        // laid out.
        File dir = new File(out, pkg.replace('.', '/'));
        dir.mkdirs();
        Files.writeString(new File(dir, "Synthetic.kt").toPath(), s.toString());
    }
}
