/*
 * Robolectric tests of how ads gate actions. On the home screen the gallery opens from the
 * collection button only after queued main-looper work runs, and at once when the purchase flag is
 * set. The rewarded-ad test checks what each show call reports, and in what order, through its
 * callback and the loadAd listener.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarerix.face.camera.live.filter.selfie.header.transformation.MainActivity;
import com.drarerix.face.camera.live.filter.selfie.pojo.beauty.GalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @After
    public void tearDown() {
        // The purchase flag is static, so it is reset here to keep a test that sets it from
        // leaking into the next one.
        BillingStandIn.setPurchasedForTest(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each getNextStartedActivity call removes one queued intent. Looping until null empties the
     * queue, so later assertions see only starts the test caused.
     */
    private static void clearStarted(ShadowActivity shadow) {
        while (shadow.getNextStartedActivity() != null) {
            // drops what the home screen started on its own
        }
    }

    @Test
    public void collectionOpensAfterTheAdAndAtOnceWhenAdFree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        clearStarted(shadow);

        activity.onClickCollection(null);
        // Nothing has started yet, because the start waits for work posted to the main looper,
        // which idle() then runs.
        assertNull(shadow.getNextStartedActivity());
        idle();
        Intent afterAd = shadow.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), afterAd.getComponent().getClassName());

        BillingStandIn.setPurchasedForTest(true);
        // With the purchase flag set, the gallery starts without any idling.
        activity.onClickCollection(null);
        Intent adFree = shadow.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), adFree.getComponent().getClassName());
    }

    @Test
    public void rewardedAdAnswersByWhatIsLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears ad state left by other tests, and again at the end so none leaks out.
        AdHelper.destroy();
        List<String> answers = new ArrayList<>();
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdRequested() {
                answers.add("requested");
            }

            @Override
            public void onAdFinished(boolean adCompleted) {
                answers.add("finished " + adCompleted);
            }
        };
        AdHelper.loadAd(activity, adCompleted -> answers.add("result " + adCompleted));

        AdHelper.showRewardedAd(activity, callback);
        idle();
        AdHelper.showRewardedAd(activity, callback);
        idle();
        BillingStandIn.setPurchasedForTest(true);
        AdHelper.showRewardedAd(activity, callback);

        // The exact list fixes what each of the three calls produces and how the callback's
        // answers interleave with the loadAd listener's result.
        assertEquals(List.of("finished true", "requested", "result true", "finished false"), answers);
        AdHelper.destroy();
    }
}
