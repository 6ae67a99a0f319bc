package billing;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for the Play billing library (a purchase query and a purchase flow), which can't be
 * had here. Nothing is ever bought: it answers unpaid, and a purchase started from the app does
 * not go through. Only a test may mark the premium item as bought.
 */
public class BillingStandIn {
    private static boolean paid;

    public static boolean isPurchased(Context context) {
        return paid;
    }

    /**
     * The purchase screen: it never completes a purchase.
     */
    public static void launchPurchase(Activity activity) {
    }

    /**
     * For tests only: pretends the premium item was bought (or refunded).
     */
    public static void setPurchasedForTest(boolean purchased) {
        paid = purchased;
    }
}
