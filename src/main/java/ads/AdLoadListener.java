package ads;

/**
 * Result of one native-ad request: exactly one of the two is called.
 */
public interface AdLoadListener {

    void onLoaded(Object nativeAd);

    void onFailed();
}
