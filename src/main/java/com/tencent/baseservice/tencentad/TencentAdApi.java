/*
 * Lets a JavaScript layer drive ads through bridge calls under the "ad" namespace. Each
 * @JavascriptInterface method parses its JSON argument with Gson, acts on a banner, interstitial
 * or rewarded-video ad object, and returns a synchronous response string built by JsBridge. Ad
 * objects live in one concurrent map per ad type, keyed by the key each ad object generates. A
 * create call must come first, because it registers the object and returns the key that later
 * load, show, hide and destroy calls send back as adObjectKey. An application-wide lifecycle
 * callback forwards resume, pause and destroy of the owning activity to the stored banner and
 * interstitial ads.
 */
package com.tencent.baseservice.tencentad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qq.gdt.action.GDTAction;
import com.tencent.baseservice.cocosjsb.JsApi;
import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocosjsb.util.JsBridgeError;
import com.tencent.baseservice.cocosjsb.util.ThreadPool;
import com.tencent.baseservice.tencentad.impl.BannerAdImpl;
import com.tencent.baseservice.tencentad.impl.InterstitialAdImpl;
import com.tencent.baseservice.tencentad.impl.RewardAdImpl;
import com.tencent.baseservice.tencentad.model.CommonAdReq;
import com.tencent.baseservice.tencentad.model.CommonAdRsp;
import com.tencent.baseservice.tencentad.model.CreateBannerAdReq;
import com.tencent.baseservice.tencentad.model.CreateBannerAdRsp;
import com.tencent.baseservice.tencentad.model.CreateInterstitialAdReq;
import com.tencent.baseservice.tencentad.model.CreateRewardAdReq;
import com.tencent.baseservice.tencentad.model.ReportGDTActionReq;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TencentAdApi extends JsApi {

  private final String TAG = "TencentAdApi";

  /**
   * Handed to every ad impl, and compared by reference in the lifecycle callbacks to pick out
   * events of the activity that owns this API.
   */
  private Activity activity;

  /**
   * Field names shared by the two event builders below, so every event object uses the same keys
   * for the ad key, error code, message and payload.
   */
  public static final String AD_OBJECT_KEY = "adObjectKey";
  public static final String ERR_CODE_KEY = "errCode";
  public static final String ERR_MSG_KEY = "errMsg";
  public static final String AD_DATA_KEY = "adData";

  /**
   * Success form of the event: delegates with errCode 0 and an empty message, so errMsg is always
   * left out. For example, createJsbEvent("k", null) yields {"adObjectKey":"k","errCode":0}.
   */
  public static JsonObject createJsbEvent(String adObjectKey, @Nullable JsonObject data) {
    return createJsbErrorEvent(adObjectKey, 0, "", data);
  }

  public static JsonObject createJsbErrorEvent(
      String adObjectKey, int errCode, @Nullable String errMsg, @Nullable JsonObject data) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty(AD_OBJECT_KEY, adObjectKey);
    jsonObject.addProperty(ERR_CODE_KEY, errCode);
    // TextUtils.isEmpty is true for both null and "", so either value omits errMsg rather than
    // writing an empty or null field.
    if (!TextUtils.isEmpty(errMsg)) {
      jsonObject.addProperty(ERR_MSG_KEY, errMsg);
    }
    if (data != null) {
      jsonObject.add(AD_DATA_KEY, data);
    }
    return jsonObject;
  }

  /**
   * Container handed to the banner and interstitial impls; rewarded ads are built without it.
   */
  private FrameLayout rootFrameLayout;

  public TencentAdApi(Activity activity, FrameLayout rootFrameLayout) {
    this.activity = activity;
    this.rootFrameLayout = rootFrameLayout;

    // These callbacks are registered on the Application, so they fire for every activity in the
    // process. Each handler below acts only when the event belongs to the activity this API was
    // built with, and they are unregistered when that activity is destroyed.
    Application application = activity.getApplication();
    // Field initializers run before the constructor body, so bannerAdMap and interstitialAdMap are
    // already non-null when these callbacks can first fire.
    application.registerActivityLifecycleCallbacks(
        new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(
              @NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

          @Override
          public void onActivityStarted(@NonNull Activity activity) {}

          @Override
          public void onActivityResumed(@NonNull Activity a) {
            // The parameter is named a so that activity here resolves to the enclosing field; the
            // comparison is by reference, so only the exact activity instance matches.
            if (a == activity) {
              for (BannerAdImpl bannerAd : bannerAdMap.values()) {
                bannerAd.onActivityResume();
              }
            }
          }

          @Override
          public void onActivityPaused(@NonNull Activity a) {
            if (a == activity) {
              for (BannerAdImpl bannerAd : bannerAdMap.values()) {
                bannerAd.onActivityPause();
              }
            }
          }

          @Override
          public void onActivityStopped(@NonNull Activity activity) {}

          @Override
          public void onActivitySaveInstanceState(
              @NonNull Activity activity, @NonNull Bundle outState) {}

          @Override
          public void onActivityDestroyed(@NonNull Activity a) {
            // Only banner and interstitial ads are notified; rewarded ads get no lifecycle
            // forwarding.
            if (a == activity) {
              for (BannerAdImpl bannerAd : bannerAdMap.values()) {
                bannerAd.onActivityDestroy();
              }

              for (InterstitialAdImpl interstitialAd : interstitialAdMap.values()) {
                interstitialAd.onActivityDestroy();
              }
              // Inside the anonymous class, this is the callback object itself, so exactly the
              // callback registered in the constructor is removed, releasing the application's
              // reference to it and, through it, to this API and its maps.
              activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
          }
        });
  }

  @Override
  public String getNamespace() {
    return "ad";
  }

  /**
   * A ConcurrentHashMap lets the lifecycle callbacks iterate while bridge calls add or remove
   * entries, without a ConcurrentModificationException.
   */
  private ConcurrentHashMap<String, BannerAdImpl> bannerAdMap = new ConcurrentHashMap<>();

  @JavascriptInterface
  public String createBannerAd(String jsonParam) {

    CreateBannerAdReq createBannerAdReq =
        new Gson().fromJson(jsonParam, CreateBannerAdReq.class);
    BannerAdImpl bannerAd = new BannerAdImpl(activity, rootFrameLayout, createBannerAdReq);
    String adKey = bannerAd.getAdKey();
    // The object must be registered before its key is returned, so any later call carrying that
    // key can find it.
    bannerAdMap.put(adKey, bannerAd);

    // The response echoes the requested geometry unchanged alongside the key; a request with left
    // 10, top 20, width 300 and height 50 gets the same four values back.
    CreateBannerAdRsp createBannerAdRsp = new CreateBannerAdRsp();
    CreateBannerAdRsp.Style style = new CreateBannerAdRsp.Style();

    createBannerAdRsp.adObjectKey = adKey;
    style.left = createBannerAdReq.style.left;
    style.top = createBannerAdReq.style.top;
    style.width = createBannerAdReq.style.width;
    style.height = createBannerAdReq.style.height;

    createBannerAdRsp.style = style;

    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE,
        createBannerAdRsp.toJsonObject()).toString();
  }

  @JavascriptInterface
  public String loadBannerAd(String jsonParam){
    CommonAdReq req = new Gson().fromJson(jsonParam, CommonAdReq.class);
    // An unknown or already destroyed key yields a -1 response and touches no ad.
    BannerAdImpl bannerAd = bannerAdMap.get(req.adObjectKey);
    if (bannerAd == null){
      return JsBridge.buildSyncRsp(-1, "banner not found,please check your key", null).toString();
    }
    // Runs on the calling thread, unlike show and hide, which are posted to the UI thread.
    bannerAd.load();
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String showBannerAd(String jsonParam) {

    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    BannerAdImpl bannerAd = bannerAdMap.get(commonAdReq.adObjectKey);
    if (bannerAd == null) {
      return JsBridge.buildSyncRsp(-1, "banner not found,please check your key", null).toString();
    }

    // The response is returned as soon as the task is queued, so success means the show was
    // scheduled, not that the banner is visible.
    ThreadPool.postUI(
        new Runnable() {
          @Override
          public void run() {
            bannerAd.show();
          }
        });
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String hideBannerAd(String jsonParam) {
    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    BannerAdImpl bannerAd = bannerAdMap.get(commonAdReq.adObjectKey);
    if (bannerAd == null) {
      return JsBridge.buildSyncRsp(-1, "banner not found,please check your key", null).toString();
    }
    // Same pattern as show: the hide is queued on the UI thread and success is reported
    // immediately.
    ThreadPool.postUI(
        new Runnable() {
          @Override
          public void run() {
            bannerAd.hide();
          }
        });
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String destroyBannerAd(String jsonParam) {
    CommonAdReq req = new Gson().fromJson(jsonParam, CommonAdReq.class);
    BannerAdImpl bannerAd = bannerAdMap.get(req.adObjectKey);
    if (bannerAd == null){
      return JsBridge.buildSyncRsp(-1, "banner not found,please check your key", null).toString();
    }
    // Destroy comes before removal; once the entry is gone, any further call with this key gets
    // the -1 not-found response.
    bannerAd.destroyAd();
    bannerAdMap.remove(req.adObjectKey);
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  /**
   * Also walked by the lifecycle callback when the owning activity is destroyed.
   */
  private ConcurrentHashMap<String, InterstitialAdImpl> interstitialAdMap =
      new ConcurrentHashMap<>();

  @JavascriptInterface
  public String createInterstitialAd(String jsonParam) {

    CreateInterstitialAdReq createInterstitialReq =
        new Gson().fromJson(jsonParam, CreateInterstitialAdReq.class);
    InterstitialAdImpl interstitialAd =
        new InterstitialAdImpl(activity, rootFrameLayout, createInterstitialReq);
    String key = interstitialAd.getAdKey();

    interstitialAdMap.put(key, interstitialAd);
    // Unlike the banner response, this one carries only the key, with no style.
    CommonAdRsp commonAdRsp = new CommonAdRsp();

    commonAdRsp.adObjectKey = key;
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE,
        commonAdRsp.toJsonObject()).toString();
  }

  /**
   * Shared lookup for the rewarded-ad methods: it parses the key and returns null when no rewarded
   * ad is registered under it.
   */
  private RewardAdImpl getRewardAdImplByReq(String jsonParam){
    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    return rewardAdMap.get(commonAdReq.adObjectKey);

  }

  @JavascriptInterface
  public String loadInterstitialAd(String jsonParam) {
    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    // An unregistered key returns -1 before any ad method runs.
    InterstitialAdImpl interstitialAdImpl = interstitialAdMap.get(commonAdReq.adObjectKey);
    if (interstitialAdImpl == null) {
      return JsBridge.buildSyncRsp(-1, "InterstitialAd not found,please check your key", null).toString();
    }
    interstitialAdImpl.load();
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String showInterstitialAd(String jsonParam) {
    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    InterstitialAdImpl interstitialAdImpl = interstitialAdMap.get(commonAdReq.adObjectKey);
    if (interstitialAdImpl == null) {
      return JsBridge.buildSyncRsp(-1, "InterstitialAd not found,please check your key", null).toString();
    }

    // Posted to the UI thread; success means only that the show was queued.
    ThreadPool.postUI(
        new Runnable() {
          @Override
          public void run() {
            interstitialAdImpl.show();
          }
        });

    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String hideInterstitialAd(String jsonParam) {
    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    InterstitialAdImpl interstitialAdImpl = interstitialAdMap.get(commonAdReq.adObjectKey);
    if (interstitialAdImpl == null) {
      return JsBridge.buildSyncRsp(-1, "InterstitialAd not found,please check your key", null).toString();
    }

    // Posted the same way as show, with the response returned before the hide runs.
    ThreadPool.postUI(
        new Runnable() {
          @Override
          public void run() {
            interstitialAdImpl.hide();
          }
        });
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String destroyInterstitialAd(String jsonParam) {
    CommonAdReq commonAdReq = new Gson().fromJson(jsonParam, CommonAdReq.class);
    InterstitialAdImpl interstitialAdImpl = interstitialAdMap.get(commonAdReq.adObjectKey);
    if (interstitialAdImpl == null) {
      return JsBridge.buildSyncRsp(-1, "InterstitialAd not found,please check your key", null).toString();
    }

    // The ad is destroyed first and then dropped from the map, so later calls with this key report
    // not found.
    interstitialAdImpl.destroyAd();
    interstitialAdMap.remove(commonAdReq.adObjectKey);

    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  /**
   * Holds rewarded ads by key; the lifecycle callbacks never visit this map.
   */
  private ConcurrentHashMap<String, RewardAdImpl> rewardAdMap = new ConcurrentHashMap<>();

  @JavascriptInterface
  public String createRewardedVideoAd(String jsonParam) {
    // 这里不需要创建rootView
    CreateRewardAdReq createRewardAdReq =
        new Gson().fromJson(jsonParam, CreateRewardAdReq.class);

    // Built from the activity and request alone, without rootFrameLayout.
    RewardAdImpl rewardAd = new RewardAdImpl(activity, createRewardAdReq);
    String adKey = rewardAd.getAdKey();
    rewardAdMap.put(adKey, rewardAd);

    CommonAdRsp commonAdRsp = new CommonAdRsp();
    commonAdRsp.adObjectKey = adKey;
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE,
        commonAdRsp.toJsonObject()).toString();
  }

  @JavascriptInterface
  public String loadRewardedVideoAd(String jsonParam) {
    RewardAdImpl rewardAd = getRewardAdImplByReq(jsonParam);
    if (rewardAd == null) {

      return JsBridge.buildSyncRsp(-1, "reward ad not found,please check your key", null).toString();
    }

    // Called directly on the bridge caller's thread.
    rewardAd.load();
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String showRewardedVideoAd(String jsonParam) {
    RewardAdImpl rewardAd = getRewardAdImplByReq(jsonParam);
    if (rewardAd == null) {

      return JsBridge.buildSyncRsp(-1, "reward ad not found,please check your key", null).toString();
    }

    // Unlike banner and interstitial show, this call is made directly rather than posted through
    // ThreadPool.postUI.
    rewardAd.show();

    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, null).toString();
  }

  @JavascriptInterface
  public String destroyRewardedVideoAd(String jsonParam) {
    // Only checks that the key is registered; the ad is neither destroyed nor removed from the
    // map, and the success code comes with a message saying so.
    RewardAdImpl rewardAd = getRewardAdImplByReq(jsonParam);
    if (rewardAd == null){
      return JsBridge.buildSyncRsp(-1, "reward ad not found,please check your key", null).toString();
    }
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS,
        "tencent ad do not support close reward video ad,this is local success", null).toString();
  }

  @JavascriptInterface
  public String reportGDTAction(String jsonParam) {

    ReportGDTActionReq reportGDTActionReq = new Gson().fromJson(jsonParam, ReportGDTActionReq.class);
    // actionParamStr is a JSON document carried as a string inside the request JSON, so it is
    // parsed a second time below.
    String actionType = reportGDTActionReq.actionType;
    String actionParamStr = reportGDTActionReq.actionParamStr;
    JSONObject actionParam = null;
    if (!TextUtils.isEmpty(actionParamStr)) {
      // A parse failure is printed and leaves actionParam null. For example, "{\"value\":1}"
      // becomes a one-field JSONObject and takes the two-argument call, while "" or malformed text
      // falls back to the one-argument call.
      try {
        actionParam = new JSONObject(actionParamStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (actionParam != null) {
      GDTAction.logAction(actionType, actionParam);
    } else {
      GDTAction.logAction(actionType);
    }

    // Success is returned whichever logAction overload ran and even if parsing failed; the code
    // reflects only that the reporting call was made.
    return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, "注意，这里只代表调用了广点通的上报接口，不代表上报成功", null).toString();
  }

}
