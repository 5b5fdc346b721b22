/*
 * Wraps a data source that is only supplied later by a callback, so reads can start before the
 * data exists. read calls wait on a ConditionVariable until onError, onSuccessFile or
 * onSuccessStream opens it. onSuccessFile reads from the APK's assets when the path has the asset
 * URL prefix, and from the file system otherwise. onSuccessStream wraps a handle in an
 * EncryptedFileStream. When no backend is set, waiting reads throw FileNotFoundException.
 */
package com.evrivio.resproxy;

import android.content.res.AssetManager;
import android.os.ConditionVariable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class URLResponseStream extends InputStream {

  public URLResponseStream(AssetManager assetManager, String resName) {
    _assetManager = assetManager;
    _resName = resName;
  }

  @Override
  public int available() throws IOException {
    // Unlike read, this does not wait on the condition, so before any callback it reports 0
    // instead of blocking.
    if (_backendStream == null) {
      return 0;
    }

    return _backendStream.available();
  }

  @Override
  public void close() throws IOException {
    _closed = true;
    if (_backendStream != null) {
      _backendStream.close();
    }
  }

  /**
   * Opens the condition without setting a backend, so blocked and later reads see null and throw
   * FileNotFoundException.
   */
  public void onError(int errCode) {
    _backStreamReady.open();
  }

  public void onSuccessFile(String filePath) {
    try {
      if (filePath.startsWith("file:///android_asset/")) {
        String assetPath = filePath.substring("file:///android_asset/".length());
        _backendStream = _assetManager.open(assetPath);
      } else {
        _backendStream = new FileInputStream(filePath);
      }
      // A consumer that closed before this callback never closes the stream opened here.
      if (_closed) _backendStream.close();
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {}
    // Opened even when the open failed, so waiting readers wake and hit the null-backend check.
    _backStreamReady.open();
  }

  public void onSuccessStream(long fileHandle, int fileSize) {
    _backendStream = new EncryptedFileStream(fileHandle);
    if (_closed) {
      try { _backendStream.close(); } catch (IOException ex) {}
    }
    _backStreamReady.open();
  }

  @Override
  public int read() throws IOException {
    // Nothing shown ever closes the condition again, so after the first callback this returns at
    // once on every call.
    _backStreamReady.block();
    if (_backendStream == null) {
      throw new FileNotFoundException("cannot read data");
    }
    return _backendStream.read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    _backStreamReady.block();
    if (_backendStream == null) {
      throw new FileNotFoundException("cannot read data");
    }
    return _backendStream.read(b, off, len);
  }

  AssetManager _assetManager;
  String _resName;
  InputStream _backendStream = null;
  volatile boolean _closed = false;
  /**
   * Starts closed (false) so reads wait for a callback.
   */
  ConditionVariable _backStreamReady = new ConditionVariable(false);
}
