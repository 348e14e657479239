package com.tencent.baseservice.tencentad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.e.tg.nativ.widget.NativeAdContainer;
import com.qq.gdt.action.GDTAction;
import com.tencent.baseservice.GameTestBase;
import com.tencent.baseservice.cocosjsb.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TencentAdApiTest extends GameTestBase {

    @Before
    public void setUp() {
        // activity and root already exist here, because JUnit runs GameTestBase's @Before before
        // this subclass's @Before.
        JsBridge.registerJsApi(new TencentAdApi(activity, root));
    }

    private static JsonObject call(String name, String params) throws Exception {
        // A sync answer is a JSON object with a code and, on success, a data object.
        return JsonParser.parseString(sync(name, params)).getAsJsonObject();
    }

    private static String create(String name, String params) throws Exception {
        JsonObject rsp = call(name, params);
        // Asserting code 0 here makes a failed create fail at once, not later on a missing data
        // object.
        assertEquals(0, rsp.get("code").getAsInt());
        return rsp.getAsJsonObject("data").get("adObjectKey").getAsString();
    }

    private static String key(String adKey) {
        // The params most calls take after a create: only the key, e.g. key("k1") gives
        // {"adObjectKey":"k1"}.
        return "{\"adObjectKey\":\"" + adKey + "\"}";
    }

    /** The event JS got, as {adObjectKey, errCode, ...}. */
    private static JsonObject event(String eventName, String adKey) throws Exception {
        // It scans every script so far, so a matching event sent earlier in the same test also
        // satisfies it; the key is matched as plain text anywhere in the script.
        String script = waitForScript("onNativeNotify", "\"eventName\":\"" + eventName + "\"", adKey);
        // The script is read as name(json): the text between the first '(' and the last character
        // is the event object, whose fields sit under data.
        JsonObject event = JsonParser.parseString(script.substring(script.indexOf('(') + 1, script.length() - 1)).getAsJsonObject();
        return event.getAsJsonObject("data");
    }

    private NativeAdContainer onlyAdView() {
        // Each test's root starts empty, so one child means the api added exactly one ad view.
        assertEquals(1, root.getChildCount());
        return (NativeAdContainer) root.getChildAt(0);
    }

    /** Lets the banner rotation tick, one interval at a time. */
    private static void idleIntervals(int count) {
        for (int i = 0; i < count; i++) {
            // Five seconds per step matches BANNER's adIntervals of 5, so each step gives the
            // rotation one tick.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    private static boolean showsBigImage(NativeAdContainer container) {
        return container.findViewById(R.id.ad_big_image).getVisibility() == View.VISIBLE
                && container.findViewById(R.id.three_image_container).getVisibility() == View.GONE;
    }

    /** Waits for the main looper and Glide's worker until each image view holds a drawable. */
    private static void waitForImages(final View... views) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (View view : views) {
                    // A null drawable means Glide has not delivered yet; waitFor keeps idling the
                    // main looper so Glide's result can be posted.
                    if (((ImageView) view).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Calls the method, then runs what it posted to the main looper. */
    private static JsonObject callOnMain(String name, String params) throws Exception {
        JsonObject rsp = call(name, params);
        // Show and hide change views through posts to the main looper; without this idle, the
        // checks would still see the old state.
        shadowOf(getMainLooper()).idle();
        return rsp;
    }

    private static final String BANNER =
            "{\"appId\":\"app\",\"adUnitId\":\"banner1\",\"adIntervals\":5,\"style\":{\"left\":10,\"top\":20,\"width\":300,\"height\":100}}";
    private static final String INTERSTITIAL = "{\"appId\":\"app\",\"adUnitId\":\"inter1\"}";
    private static final String REWARD = "{\"appId\":\"app\",\"adUnitId\":\"reward1\"}";

    /** Gives the banner's key; its container is the root's only child. */
    private String showLoadedBanner() throws Exception {
        String adKey = create("ad.createBannerAd", BANNER);
        call("ad.loadBannerAd", key(adKey));
        // Waiting for onLoad before showing matters, because a show before a load answers with
        // onError instead.
        event("ad.bannerAdEvent.onLoad", adKey);
        callOnMain("ad.showBannerAd", key(adKey));
        return adKey;
    }

    @Test
    public void bannerCreatesLoadsShowsRotatesHidesAndDestroys() throws Exception {
        // It uses call rather than create so that the answer's style can be checked too.
        JsonObject created = call("ad.createBannerAd", BANNER);
        String adKey = created.getAsJsonObject("data").get("adObjectKey").getAsString();
        assertEquals(300, created.getAsJsonObject("data").getAsJsonObject("style").get("width").getAsInt());

        assertEquals(0, call("ad.loadBannerAd", key(adKey)).get("code").getAsInt());
        assertEquals(0, event("ad.bannerAdEvent.onLoad", adKey).get("errCode").getAsInt());

        callOnMain("ad.showBannerAd", key(adKey));
        NativeAdContainer banner = onlyAdView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(100, params.height);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(showsBigImage(banner));
        waitForImages(banner.findViewById(R.id.ad_big_image));

        // One tick moves the banner from ad 0 (big image) to ad 1, whose container holds three
        // image views.
        idleIntervals(1);
        assertFalse(showsBigImage(banner));
        ViewGroup three = banner.findViewById(R.id.three_image_container);
        assertEquals(3, three.getChildCount());
        waitForImages(three.getChildAt(0), three.getChildAt(1), three.getChildAt(2));

        callOnMain("ad.hideBannerAd", key(adKey));
        assertEquals(View.GONE, banner.getVisibility());
        // While hidden, a tick leaves the banner on ad 1, so the rotation does not run for a
        // hidden banner.
        idleIntervals(1);
        assertFalse(showsBigImage(banner));

        // Nothing is idled after destroy, so the container must already have left the root when
        // the call returns.
        call("ad.destroyBannerAd", key(adKey));
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void bannerRotationWrapsRoundToTheFirstAd() throws Exception {
        // A running choreographer moves the clock on by a frame delay for each frame it schedules (layouts,
        // Glide's fade-in), which over 100 ticks can add up to a whole interval; paused, only the ticks move it.
        ShadowChoreographer.setPaused(true);
        showLoadedBanner();
        NativeAdContainer banner = onlyAdView();
        // the stand-in loads 100 ads, odd ones with three images: the 99th tick shows ad 99, the 100th ad 0
        idleIntervals(99);
        assertFalse(showsBigImage(banner));
        idleIntervals(1);
        assertTrue(showsBigImage(banner));
    }

    @Test
    public void bannerFollowsTheActivityLifecycle() throws Exception {
        String adKey = showLoadedBanner();
        NativeAdContainer banner = onlyAdView();
        // While paused, a whole interval leaves the banner on ad 0; after resume it shows ad 1.
        controller.pause();
        idleIntervals(1);
        assertTrue(showsBigImage(banner));
        controller.resume();
        assertFalse(showsBigImage(banner));

        // a hidden banner stays on its ad through a pause and resume
        callOnMain("ad.hideBannerAd", key(adKey));
        controller.pause();
        controller.resume();
        assertFalse(showsBigImage(banner));

        // This reads the Application's private list of lifecycle callbacks; after destroy, the
        // test expects exactly one fewer, the one the api registered.
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        controller.pause().stop().destroy();
        assertNull(banner.getParent());
        assertEquals(registered - 1, callbacks.size());
    }

    @Test
    public void unknownKeysAndFailedLoadsAnswerErrors() throws Exception {
        // An unknown key answers code -1 for each of the three ad kinds.
        assertEquals(-1, call("ad.loadBannerAd", key("nope")).get("code").getAsInt());
        assertEquals(-1, call("ad.showInterstitialAd", key("nope")).get("code").getAsInt());
        assertEquals(-1, call("ad.destroyRewardedVideoAd", key("nope")).get("code").getAsInt());

        String noUnit = create("ad.createBannerAd", "{\"appId\":\"app\",\"adUnitId\":\"\",\"adIntervals\":5}");
        call("ad.loadBannerAd", key(noUnit));
        assertEquals(5004, event("ad.bannerAdEvent.onError", noUnit).get("errCode").getAsInt());
    }

    @Test
    public void showBeforeLoadSendsOnError() throws Exception {
        String banner = create("ad.createBannerAd", BANNER);
        callOnMain("ad.showBannerAd", key(banner));
        // Only the onError event is checked here, with errCode -1; the sync answer to the show is
        // not.
        assertEquals(-1, event("ad.bannerAdEvent.onError", banner).get("errCode").getAsInt());

        String interstitial = create("ad.createInterstitialAd", INTERSTITIAL);
        callOnMain("ad.showInterstitialAd", key(interstitial));
        assertEquals(-1, event("ad.interstitialAdEvent.onError", interstitial).get("errCode").getAsInt());

        String reward = create("ad.createRewardedVideoAd", REWARD);
        // The rewarded show is sent with plain call, because event() idles the looper while it
        // waits.
        call("ad.showRewardedVideoAd", key(reward));
        assertEquals(-1, event("ad.rewardAdEvent.onError", reward).get("errCode").getAsInt());
    }

    @Test
    public void interstitialLoadsShowsClosesHidesAndDestroys() throws Exception {
        String adKey = create("ad.createInterstitialAd", INTERSTITIAL);
        call("ad.loadInterstitialAd", key(adKey));
        assertEquals(0, event("ad.interstitialAdEvent.onLoad", adKey).get("errCode").getAsInt());

        callOnMain("ad.showInterstitialAd", key(adKey));
        NativeAdContainer ad = onlyAdView();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().height);
        assertEquals(View.VISIBLE, ad.getVisibility());
        waitForImages(ad.findViewById(R.id.ad_big_image));

        // Clicking the close image removes the ad view from the root.
        ad.findViewById(R.id.close_image).performClick();
        assertEquals(0, root.getChildCount());

        callOnMain("ad.showInterstitialAd", key(adKey));
        // The same container comes back on the next show, so closing keeps the loaded ad.
        assertEquals(ad, onlyAdView());
        callOnMain("ad.hideInterstitialAd", key(adKey));
        assertEquals(View.GONE, ad.getVisibility());
        callOnMain("ad.showInterstitialAd", key(adKey));
        assertEquals(View.VISIBLE, ad.getVisibility());

        assertEquals(0, call("ad.destroyInterstitialAd", key(adKey)).get("code").getAsInt());
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void rewardedVideoPlaysThroughAndCloses() throws Exception {
        String adKey = create("ad.createRewardedVideoAd", REWARD);
        call("ad.loadRewardedVideoAd", key(adKey));
        event("ad.rewardAdEvent.onLoad", adKey);
        call("ad.showRewardedVideoAd", key(adKey));
        assertTrue(event("ad.rewardAdEvent.onClose", adKey).getAsJsonObject("adData").get("isEnded").getAsBoolean());
        assertEquals(0, call("ad.destroyRewardedVideoAd", key(adKey)).get("code").getAsInt());
    }

    @Test
    public void reportGdtActionSendsTheParamsThatParse() throws Exception {
        // actionParamStr is JSON carried as a string, hence the escaped quotes.
        JsonObject rsp = call("ad.reportGDTAction", "{\"actionType\":\"PURCHASE\",\"actionParamStr\":\"{\\\"value\\\":6}\"}");
        assertEquals(0, rsp.get("code").getAsInt());
        call("ad.reportGDTAction", "{\"actionType\":\"REGISTER\",\"actionParamStr\":\"not json\"}");
        assertEquals("logAction PURCHASE {\"value\":6}", ShadowLog.getLogsForTag(GDTAction.TAG).get(0).msg);
        // A params string that does not parse still sends the action, logged without params.
        assertEquals("logAction REGISTER", ShadowLog.getLogsForTag(GDTAction.TAG).get(1).msg);
    }
}
