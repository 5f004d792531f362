package unnamed;

/** One downloadable category pack: its id, its category name and the link of its zip. */
public class PhotoItem {
    public String id;
    public String name;
    public String link;
}
