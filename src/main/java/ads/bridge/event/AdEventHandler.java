/*
 * Decodes SparseArray frames into VideoListener calls. Each frame is wrapped into a ValueBundle,
 * and the int under -99999987 picks one of ten listener methods. Two codes also read arguments
 * from slots 0 and 1. apply only forwards to handleEvent, so every frame returns null.
 */
package ads.bridge.event;

import android.util.SparseArray;

import app.ad.video.VideoListener;

import app.bridge.ValueBundle;

import com.support.annotation.Keep;
import com.support.function.FunctionUtils;

import java.util.function.Function;

/**
 * 桥接模式：SparseArray 帧 -> VideoListener 回调
 */
@Keep(value = {0, 21, 22, 23, 24, 14, 7, 14, 14})
public class AdEventHandler implements Function<SparseArray<Object>, Object> {
  private final VideoListener listener;

  public AdEventHandler(VideoListener listener) {
    this.listener = listener;
  }

  public Object handleEvent(SparseArray<Object> frame) {
    // With no listener, frames are not even wrapped or decoded.
    if (listener == null) {
      return null;
    }
    ValueBundle bundle = FunctionUtils.wrap(frame).toValueBundle();
    int type = bundle.intValue(-99999987);

    switch (type) {
      case 131101: // 广告展示开始
        listener.onShow();
        break;
      case 131102: // 视频栏点击
        listener.onVideoBarClick();
        break;
      case 131103: // 广告关闭
        listener.onClose();
        break;
      case 131104: // 视频播放结束
        listener.onVideoComplete();
        break;
      case 131105: // 跳过视频
        listener.onSkippedVideo();
        break;
      case 131106:
        // For 131106 the error code is taken from slot 0 and the message from slot 1 of the same
        // frame.
        int errorCode = bundle.intValue(0);
        String errorMsg = bundle.stringValue(1);
        listener.onVideoFailed(errorCode, errorMsg);
        break;
      case 131107: // 视频播放错误
        listener.onVideoError();
        break;
      case 131108: // 视频开始播放
        listener.onVideoStart();
        break;
      case 131109:
        listener.onVideoEvent();
        break;
      case 131110:
        // For 131110 slot 0 is read as an android.os.Bundle and passed to onVideoPrepared.
        android.os.Bundle params = bundle.objectValue(0, android.os.Bundle.class);
        listener.onVideoPrepared(params);
        break;
      // Unknown codes are ignored rather than rejected, so unexpected frames do nothing.
      default:
        break;
    }
    return null;
  }

  @Override
  public Object apply(SparseArray<Object> frame) {
    return handleEvent(frame);
  }
}
