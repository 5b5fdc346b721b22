// Stand-in for the ad SDK's express ad (renamed): a view that reports render, show when attached, clicks, and a
// dislike button whose choice goes to the dislike callback.
package b.e.a.a;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class a0 extends BaseAd {
    public interface a {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private static final int INTERACTION_TYPE = 2;

    private final FrameLayout view;
    private a listener;
    private g0.a dislikeCallback;

    a0(Context context, l0 slot) {
        super(slot);
        view = new FrameLayout(context);
        view.setOnClickListener(clicked -> { if (listener != null) listener.onClicked(view, INTERACTION_TYPE); });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                if (listener != null) listener.onShow(view, INTERACTION_TYPE);
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
        Button dislike = new Button(context);
        dislike.setText("×");
        dislike.setOnClickListener(clicked -> {
            if (dislikeCallback == null) return;
            dislikeCallback.onShow();
            dislikeCallback.onSelected(0, "不感兴趣", false);
        });
        view.addView(dislike, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setExpressInteractionListener(a listener) { this.listener = listener; }

    /**
     * The activity is ignored, and a dislike click here reports the dialog shown and picks the
     * first reason at once, with no dialog for the user to choose from as the SDK offers.
     */
    public void setDislikeCallback(Activity activity, g0.a callback) { this.dislikeCallback = callback; }

    public void render() {
        main.post(() -> {
            if (listener != null) listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    public View getExpressNtView() { return view; }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
    }
}
