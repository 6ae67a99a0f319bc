package ads;

/**
 * Answers of AdHelper.showRewardedAd. onAdRequested: a rewarded ad is being shown; its result
 * goes to the callback given to AdHelper.loadAd. onAdFinished: no ad is shown; adCompleted true
 * means one is still loading, false means there is none to wait for.
 */
public interface AdCallback {

    void onAdRequested();

    void onAdFinished(boolean adCompleted);
}
