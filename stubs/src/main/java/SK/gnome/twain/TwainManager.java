package SK.gnome.twain;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TWAIN bridge's source manager (SK.gnome.twain, not served by any registry).
 * A TWAIN scanner is a device, so this is a plain stand-in: it lists the sources named by the
 * system property {@code twain.sources} (comma-separated; default "Stand-in Flatbed,Stand-in
 * Feeder"), the first being the default. An empty {@code twain.sources} means no scanner is
 * attached: the default source is then null. The pages come from {@link TwainSource}.
 */
public class TwainManager {

    private static TwainSource[] sources;

    public static synchronized TwainSource[] listSources() throws TwainException {
        if (sources == null) {
            List<TwainSource> list = new ArrayList<>();
            for (String name : System.getProperty("twain.sources", "Stand-in Flatbed,Stand-in Feeder").split(",")) {
                if (!name.trim().isEmpty()) {
                    list.add(new TwainSource(name.trim()));
                }
            }
            sources = list.toArray(new TwainSource[0]);
        }
        return sources;
    }

    public static TwainSource getDefaultSource() throws TwainException {
        TwainSource[] all = listSources();
        return all.length == 0 ? null : all[0];
    }

    /** No selection dialog here: the proposed source is taken as chosen (null stays null). */
    public static TwainSource selectSource(TwainSource source) throws TwainException {
        return source;
    }

    /** Ends the session: the next call lists the sources afresh, each with a full feeder. */
    public static synchronized void close() throws TwainException {
        sources = null;
    }
}
