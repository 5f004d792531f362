package unnamed;

/** The "more apps" market's data. */
public final class MarketData {
    private MarketData() {
    }

    /** One app of the list: its id, name, icon address and store link. */
    public static class AppInfo {
        public String id;
        public String appName;
        public String appIcon;
        public String appLink;
    }
}
