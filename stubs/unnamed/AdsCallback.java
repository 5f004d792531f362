// Stand-in for the ad kit's start-up callback (the ad SDK is not served here).
package unnamed;

public class AdsCallback {
}
