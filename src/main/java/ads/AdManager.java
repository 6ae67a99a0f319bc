package ads;

/**
 * Counts the user actions registered by the editors.
 */
public class AdManager {

    public static int actionCount;

    public static void registerAction() {
        actionCount++;
    }
}
