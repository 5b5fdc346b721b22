// Stand-in for the mediation SDK's native ad: a self-rendered image ad whose creative is a small inline image;
// it is exposed when its container is attached to a window and clicked through the views bound for interaction.
package com.renberix.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.renberix.sdk.StandIn;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.core.api.ad.feed.TBVivaImage;
import com.renberix.sdk.models.AdInfo;

import java.util.Collections;
import java.util.List;

public class TBVivaNativeData {
    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo info);

        void onADClicked(AdInfo info);

        void onADRenderSuccess(AdInfo info, View view, float width, float height);

        void onADError(AdInfo info, TBVivaError error);
    }

    public interface TBVivaDislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public interface TBVivaNativeADMediaListener {
        void onVideoLoad();

        void onVideoError(TBVivaError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    /** A 1x1 orange PNG. */
    static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438MAAAQZAYzvQbwjAAAAAElFTkSuQmCC";

    private final AdInfo info;
    private NativeAdInteractionListener listener;
    private TBVivaDislikeInteractionCallback dislikeCallback;
    private TBVivaNativeADMediaListener mediaListener;
    private boolean destroyed;

    TBVivaNativeData(AdInfo info) {
        this.info = info;
    }

    public boolean isExpressAd() { return false; }

    /** 2 = one large image. */
    public int getAdPatternType() { return 2; }

    public void render() {}

    public View getExpressAdView() { return null; }

    public String getTitle() { return "Stand-in ad " + info.getPlacementId(); }

    public String getDesc() { return "An ad from the stand-in ad service"; }

    public String getCTAText() { return "立即下载"; }

    public String getIconUrl() { return IMAGE_URL; }

    public Bitmap getAdLogo() { return null; }

    public List<TBVivaImage> getImageList() { return Collections.singletonList(new TBVivaImage(IMAGE_URL)); }

    public void setInteractionListener(NativeAdInteractionListener listener) { this.listener = listener; }

    public void setDislikeInteractionCallback(Activity activity, TBVivaDislikeInteractionCallback callback) { dislikeCallback = callback; }

    public void setMediaListener(TBVivaNativeADMediaListener listener) { mediaListener = listener; }

    public void bindMediaView(Context context, ViewGroup container) {}

    public void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        View.OnClickListener click = view -> { if (listener != null && !destroyed) listener.onADClicked(info); };
        for (View view : clickViews) if (view != null) view.setOnClickListener(click);
        for (View view : creativeViews) if (view != null) view.setOnClickListener(click);
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                StandIn.MAIN.post(() -> { if (listener != null && !destroyed) listener.onADExposed(info); });
            }

            @Override
            public void onViewDetachedFromWindow(View view) {}
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
