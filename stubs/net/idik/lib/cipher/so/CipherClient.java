// Stand-in for the app's native string vault (not served here). The real one hides two addresses
// in native code; this one decodes nothing and returns a setting that points at the content server
// on this machine (see README): -Dcontent.server=http://127.0.0.1:PORT, default port 8765.
package net.idik.lib.cipher.so;

public final class CipherClient {
    private CipherClient() {
    }

    static String server() {
        return System.getProperty("content.server", "http://127.0.0.1:8765");
    }

    /** The category packs list: a JSON array of {id, name, link}. */
    public static String hello() {
        return server() + "/categories.json";
    }

    /** The more-apps list: a JSON object whose "data" array holds {id, app_name, app_icon, app_link}. */
    public static String services1() {
        return server() + "/apps.json";
    }
}
