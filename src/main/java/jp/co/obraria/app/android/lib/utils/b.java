/*
 * Loading this class loads native library u, which implements the method.
 */
package jp.co.obraria.app.android.lib.utils;

import android.content.Context;

/**
 * ネイティブライブラリのヘルパー
 * クラス名とメソッド名はネイティブ側から名前で参照される
 */
public class b {
  static {
    System.loadLibrary("u");
  }

  public static native String a(Context context);
}
