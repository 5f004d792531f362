// Stand-in for SimpleCropView (not served here): a callback of the crop view.
package unnamed;

public interface ImageLoadCallback {
}
