/*
 * Shows a native ad banner inside a given FrameLayout, rotates through the loaded ads on a timer,
 * and reports load and error events to the script side through JsBridge. The constructor inflates
 * a hidden container and collects its image views. load() asks NativeUnifiedAD for ads, and its
 * onADLoaded callback stores the list. show() attaches the container and starts renderRunnable,
 * which binds one ad, draws its images and reposts itself on mainHandler. hide(),
 * onActivityPause() and destroyAd() stop that timer, and destroyAd() also drops the data and
 * detaches the view; the caller must forward the Activity lifecycle calls for pausing and resuming
 * to work.
 */
package com.tencent.baseservice.tencentad.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.nativ.NativeADEventListener;
import com.qq.e.tg.nativ.NativeADMediaListener;
import com.qq.e.tg.nativ.NativeADUnifiedListener;
import com.qq.e.tg.nativ.NativeUnifiedAD;
import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.qq.e.tg.nativ.widget.NativeAdContainer;
import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.tencentad.R;
import com.tencent.baseservice.tencentad.TencentAdApi;
import com.tencent.baseservice.tencentad.model.CreateBannerAdReq;

import java.util.ArrayList;
import java.util.List;

public class BannerAdImpl {

    private final String TAG = "BannerAdImpl";

    public final String EVENT_NAME_PREFIX = "ad.bannerAdEvent.";

    /**
     * Seconds between two rotations; the constructor replaces the default with req.adIntervals.
     */
    private int adIntervals = 30;

    private CreateBannerAdReq.Style style;
    private Activity activity;
    private FrameLayout rootFrameLayout;

    private ImageView bigImageView;
    private LinearLayout threeImageContainer;
    private ArrayList<ImageView> threeImages = new ArrayList<>();
    private NativeAdContainer nativeAdContainer;
    /**
     * Views the SDK treats as clickable for the bound ad: the big image first, then each image of
     * the three-image row.
     */
    private ArrayList<View> adViewList = new ArrayList<>();

    private NativeUnifiedAD nativeUnifiedAD;

    /**
     * Bound to the main looper, so renderRunnable, which changes views, runs on the UI thread
     * whichever thread posts it.
     */
    private Handler mainHandler;

    /**
     * Set by show() and cleared only by hide(). onActivityPause() and destroyAd() leave it as it
     * is, and onActivityResume() reads it to decide whether to restart the rotation.
     */
    private volatile boolean showing = false;

    //load方法成功后，返回的AD数据列表
    private List<NativeUnifiedADData> adDataList = null;

    //当前正在渲染的AD数据
    private NativeUnifiedADData curAdData = null;

    //当前渲染的AD数据在adDataList中的角标，不断循环渲染
    private int curAdIndex = -1;

    public BannerAdImpl(Activity activity, FrameLayout rootFrameLayout, @NonNull CreateBannerAdReq req) {
        this.activity = activity;
        this.rootFrameLayout = rootFrameLayout;
        nativeUnifiedAD = new NativeUnifiedAD(activity, req.appId, req.adUnitId, adUnifiedListener);

        // Inflated with no parent, so the container stays detached until show() adds it with the
        // style's size and position.
        nativeAdContainer = (NativeAdContainer) LayoutInflater.from(activity).inflate(R.layout.layout_banner_ad, null);
        bigImageView = nativeAdContainer.findViewById(R.id.ad_big_image);
        threeImageContainer = nativeAdContainer.findViewById(R.id.three_image_container);
        nativeAdContainer.setVisibility(View.GONE);
        adIntervals = req.adIntervals;

        style = req.style;

        adViewList.add(bigImageView);
        //adViewList，里面放三个图片ImageView，供SDK点击事件使用
        for (int i = 0; i < threeImageContainer.getChildCount(); i++) {
            // The cast needs every child of the three-image row to be an ImageView; any other
            // child throws ClassCastException here.
            ImageView childImageView = (ImageView) threeImageContainer.getChildAt(i);
            threeImages.add(childImageView);
            adViewList.add(childImageView);
        }

        mainHandler = new Handler(Looper.getMainLooper());

    }

    public ViewGroup getAdView() {
        return nativeAdContainer;
    }

    public String getAdKey() {
        // Every JS event from this banner carries this key, built from the instance's hashCode, so
        // it stays the same for the object's whole life.
        return "ad_banner_" + hashCode();
    }

    public void load() {
        // The list arrives later in adUnifiedListener.onADLoaded; a show() before then only
        // reports onError.
        nativeUnifiedAD.loadData(100);
    }

    public void show() {
        // Added on the first show() or after destroyAd() has detached it; later calls keep the
        // existing layout and position.
        if (nativeAdContainer.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(style.width, style.height);
            params.leftMargin = style.left;
            params.topMargin = style.top;
            rootFrameLayout.addView(nativeAdContainer, params);
        }
        nativeAdContainer.setVisibility(View.VISIBLE);
        showing = true;
        if (adDataList != null && adDataList.size() != 0) {
            startLoop();
        } else {
            // The container is still attached and visible when this error is sent, but nothing is
            // rendered into it until a load succeeds and show() or onActivityResume() runs again.
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(),-1, "there is no adData,maybe call show before onLoad?",null));
        }
    }

    public void hide() {
        nativeAdContainer.setVisibility(View.GONE);
        showing = false;
        // curAdIndex is kept, so the next show() moves on to the ad after the one last shown.
        pauseLoop();
    }

    public void onActivityResume() {
        // While shown, this renders the next ad at once and re-arms the timer, or returns early if
        // no data is held. A hidden or never shown banner is left as it is.
        if (showing) {
            renderRunnable.run();
        }
        if (curAdData != null) {
            curAdData.resume();
        }
    }

    public void onActivityPause() {
        pauseLoop();
        if (curAdData != null) {
            curAdData.pause();
        }
    }

    public void onActivityDestroy() {
        destroyAd();
    }

    public void destroyAd() {
        pauseLoop();

        // With the list gone, a later show() reports onError until a new load() delivers data.
        // curAdIndex is kept and wraps to 0 if it lies past the end of the new list: at 5 with 3
        // new ads, 6 is reset to 0.
        adDataList = null;
        if (curAdData != null) {
            curAdData.destroy();
            curAdData = null;
        }

        if (nativeAdContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) (nativeAdContainer.getParent())).removeView(nativeAdContainer);
        }
    }

    private void startLoop() {
        renderRunnable.run();
    }

    private void pauseLoop() {
        // Removes every pending post of renderRunnable, which is the only thing that keeps the
        // rotation going.
        mainHandler.removeCallbacks(renderRunnable);
    }

    private NativeADUnifiedListener adUnifiedListener = new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            Log.d(TAG, "onAdLoaded,size:" + (list != null ? list.size() : "null"));
            // The list may be null or empty, and renderRunnable then logs and stops. Nothing is
            // rendered here even if show() already ran, since the rotation starts only from show()
            // or onActivityResume().
            adDataList = list;

            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onLoad", TencentAdApi.createJsbEvent(getAdKey(), null));
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.d(TAG, "onNoAD,errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg());
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(), adError.getErrorCode(), adError.getErrorMsg(),null));
        }
    };

    private NativeADEventListener nativeADEventListener = new NativeADEventListener() {
        @Override
        public void onADExposed() {
            Log.d(TAG, "onADExposed");
        }

        @Override
        public void onADClicked() {
            Log.d(TAG, "onADClicked");
        }

        @Override
        public void onADError(AdError adError) {
            Log.d(TAG, "onNoAD,errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg());
        }

        @Override
        public void onADStatusChanged() {
            Log.d(TAG, "onADStatusChanged");
        }
    };

    private NativeADMediaListener nativeADMediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {
            Log.d(TAG, "onVideoInit");
        }

        @Override
        public void onVideoLoading() {
            Log.d(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady() {
            Log.d(TAG, "onVideoReady");
        }

        @Override
        public void onVideoLoaded(int i) {
            Log.d(TAG, "onVideoLoaded,value:" + i);

        }

        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");

        }

        @Override
        public void onVideoPause() {
            Log.d(TAG, "onVideoPause");

        }

        @Override
        public void onVideoResume() {
            Log.d(TAG, "onVideoResume");

        }

        @Override
        public void onVideoCompleted() {
            Log.d(TAG, "onVideoCompleted");

        }

        @Override
        public void onVideoError(AdError adError) {
            Log.d(TAG, "onVideoError,errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg());

        }

        @Override
        public void onVideoStop() {
            Log.d(TAG, "onVideoStop");

        }

        @Override
        public void onVideoClicked() {
            Log.d(TAG, "onVideoClicked");

        }
    };

    private Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here skips the repost at the end, so the rotation stays stopped until
            // show() or onActivityResume() starts it again.
            if (adDataList == null || adDataList.size() == 0) {
                Log.e(TAG, "adDataList is empty");
                return;
            }

            // Advances one ad per run and wraps: with 3 ads the index goes from -1 to 0, then 1,
            // then 2, and the next 3 is reset to 0.
            curAdIndex = curAdIndex < 0 ? 0 : ++curAdIndex;
            if (curAdIndex >= adDataList.size()) {//如果已经越界，确保从头开始循环播放
                curAdIndex = 0;
            }

            curAdData = adDataList.get(curAdIndex);

            if (curAdData == null) {
                Log.e(TAG, "curAdData is null");
                // This return also skips the repost, so a null entry in the list stops the
                // rotation.
                return;
            }
            curAdData.setNativeAdEventListener(nativeADEventListener);//设置状态监听
            // Registers adViewList as this ad's clickable views on the container; its exposure and
            // click events then reach nativeADEventListener.
            curAdData.bindAdToView(nativeAdContainer.getContext(), nativeAdContainer, null, adViewList);

            if (curAdData.getAdPatternType() == 3) {//三小图样式
                threeImageContainer.setVisibility(View.VISIBLE);
                bigImageView.setVisibility(View.GONE);

                //最多3张图，按照顺序添加到对应的ImageView，每次都是重新加载新图片
                if (curAdData.getImgList() != null && curAdData.getImgList().size() > 0) {
                    for (int i = 0; i < curAdData.getImgList().size(); i++) {
                        if (i >= threeImages.size()) {
                            break;//图片数量大于图片容器数量，退出
                        }
                        // Glide ties each load to the activity's lifecycle and replaces any
                        // earlier request on the same ImageView.
                        Glide.with(activity).load(curAdData.getImgList().get(i)).into(threeImages.get(i));
                    }
                }

            } else {//大图样式
                threeImageContainer.setVisibility(View.GONE);
                bigImageView.setVisibility(View.VISIBLE);
                Glide.with(activity).load(curAdData.getImgUrl()).into(bigImageView);
            }

            // Clearing pending posts first keeps at most one scheduled run, even when run() is
            // called directly from show() or onActivityResume() while a post is still waiting.
            pauseLoop();
            // Schedules the next ad after adIntervals seconds, converted to milliseconds: 30 gives
            // 30 * 1000 = 30000 ms.
            mainHandler.postDelayed(renderRunnable, adIntervals * 1000);
        }
    };

}
