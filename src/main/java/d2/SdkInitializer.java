package d2;

/**
 * Process-wide ad SDK setup, run from AppController's static initializer. The SDK stand-ins in
 * stubs/ take no such setup, so there is nothing to do.
 */
public class SdkInitializer {

    public static void init() {
    }
}
