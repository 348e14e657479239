/*
 * Shows one full-screen native ad, with an optional video, over a given FrameLayout, and reports
 * load and error events to the script side through JsBridge. load() asks NativeUnifiedAD for ads,
 * and onADLoaded keeps one chosen at random in curAdData and sends onLoad. show() attaches the
 * container, makes it visible and calls doShowAd(), which binds the ad to the views and media view
 * and loads its image. The close button and destroyAd() detach the container, and destroyAd() also
 * releases the held ad.
 */
package com.tencent.baseservice.tencentad.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.VideoOption;
import com.qq.e.tg.nativ.MediaView;
import com.qq.e.tg.nativ.NativeADEventListener;
import com.qq.e.tg.nativ.NativeADMediaListener;
import com.qq.e.tg.nativ.NativeADUnifiedListener;
import com.qq.e.tg.nativ.NativeUnifiedAD;
import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.qq.e.tg.nativ.widget.NativeAdContainer;
import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.tencentad.R;
import com.tencent.baseservice.tencentad.TencentAdApi;
import com.tencent.baseservice.tencentad.model.CreateInterstitialAdReq;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdImpl {

    private final String TAG = "InterstitialAdImpl";

    public final String EVENT_NAME_PREFIX = "ad.interstitialAdEvent.";

    private Activity activity;
    private FrameLayout rootFrameLayout;

    private ImageView bigImageView;
    private MediaView mediaView;
    private ImageView closeImageView;
    private NativeAdContainer nativeAdContainer;
    /**
     * Only the big image is registered with the SDK as a clickable view.
     */
    private ArrayList<View> adViewList = new ArrayList<>();

    private NativeUnifiedAD nativeUnifiedAD;

    /**
     * Set by show() and cleared by hide(); the close button leaves it true. doShowAd() binds
     * nothing unless it is set.
     */
    private volatile boolean showing = false;

    //load成功后，从返回的AD数据列表中随机选中的AD数据
    private NativeUnifiedADData curAdData = null;

    public InterstitialAdImpl(Activity activity, FrameLayout rootFrameLayout, @NonNull CreateInterstitialAdReq req) {
        this.activity = activity;
        this.rootFrameLayout = rootFrameLayout;

        nativeUnifiedAD = new NativeUnifiedAD(activity, req.appId, req.adUnitId, adUnifiedListener);

        // Inflated without a parent and then hidden, so nothing is on screen until show() attaches
        // it.
        nativeAdContainer = (NativeAdContainer) LayoutInflater.from(activity).inflate(R.layout.layout_interstitial_ad, null);
        bigImageView = nativeAdContainer.findViewById(R.id.ad_big_image);

        closeImageView = nativeAdContainer.findViewById(R.id.close_image);
        mediaView = nativeAdContainer.findViewById(R.id.media_view);
        closeImageView.setOnClickListener(onCloseClickListener);

        nativeAdContainer.setVisibility(View.GONE);

        adViewList.add(bigImageView);
    }

    public ViewGroup getAdView() {
        return nativeAdContainer;
    }

    public String getAdKey() {
        // Key sent with every JS event, taken from this instance's hashCode, so the script side
        // can relate events to the object that raised them.
        return "ad_interstitial_" + hashCode();
    }

    public void load() {
        // The result arrives in adUnifiedListener, and only one of the returned ads is kept.
        nativeUnifiedAD.loadData(10);
    }

    public void show() {
        // The container is attached only while an ad is held. Each call makes it visible and binds
        // and renders the ad, so show() after hide() or after the close button shows it again.
        if (getAdView().getParent() == null && curAdData != null) {
            // MATCH_PARENT in both directions makes the ad cover the whole root layout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootFrameLayout.addView(getAdView(), params);
        }
        nativeAdContainer.setVisibility(View.VISIBLE);
        showing = true;
        doShowAd();
    }

    public void hide() {
        nativeAdContainer.setVisibility(View.GONE);
        // The container stays attached and the ad stays bound; show() only makes it visible again
        // and binds it once more.
        showing = false;
    }

    public void onActivityDestroy() {
        destroyAd();
    }

    public void destroyAd() {
        // After this, show() attaches nothing and reports onError, since no ad is held.
        if (curAdData != null) {
            curAdData.destroy();
            curAdData = null;
        }

        if (nativeAdContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) (nativeAdContainer.getParent())).removeView(nativeAdContainer);
        }
    }

    private void doShowAd() {

        // showing is always true when reached from show(), so this fires when no ad has loaded yet
        // or after destroyAd(). The container is not attached then.
        if (!showing || curAdData == null) {
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(),-1, "show function mast be called after onLoad",null));
            return;
        }

        curAdData.setNativeAdEventListener(nativeADEventListener);//设置状态监听
        // Binding on every show() registers the same views and listener again for the held ad.
        curAdData.bindAdToView(nativeAdContainer.getContext(), nativeAdContainer, null, adViewList);

        // Video options for the media view are rebuilt on each show().
        VideoOption option = new VideoOption.Builder().setAutoPlayPolicy(1).build();
        curAdData.bindMediaView(mediaView, option, nativeADMediaListener);
        // The big image always gets the ad's image URL, whether or not the ad also carries video.
        Glide.with(activity).load(curAdData.getImgUrl()).into(bigImageView);

    }

    private NativeADUnifiedListener adUnifiedListener = new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            Log.d(TAG, "onAdLoaded,size:" + (list != null ? list.size() : "null"));
            if (list != null && list.size() > 0) {
                // Math.random() is in [0, 1), so the index runs from 0 to size-1: with 10 ads and
                // 0.57, the index is 5. Each new load destroys and replaces curAdData.
                if (curAdData != null) {
                    curAdData.destroy();
                }
                curAdData = list.get((int) Math.floor(Math.random() * list.size()));
                JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onLoad", TencentAdApi.createJsbEvent(getAdKey(), null));
            } else {
                // An empty or null list counts as an error, and curAdData keeps any ad from an
                // earlier load.
                JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(),-1, "ad count is 0",null));
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.d(TAG, "onNoAD,errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg());
            // curAdData is left as it was, so an ad from an earlier successful load can still be
            // shown.
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(), adError.getErrorCode(), adError.getErrorMsg(), null));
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

    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Detaches the container instead of hiding it, so showing stays true and the ad stays
            // held; the next show() adds the container back.
            ViewGroup parent = (ViewGroup) nativeAdContainer.getParent();
            if (parent != null) {
                parent.removeView(nativeAdContainer);
            }
        }
    };
}
