/*
 * Returns the loader that loaded this class; the app loads library classes through this loader.
 */
package jp.co.dallelor.dic.lvedbrsr.util;

/**
 * 辞書ライブラリ（library.*）のクラスを読み込むクラスローダーを保持する。
 * ライブラリはアプリと一緒に組み込まれているので、アプリ自身のローダーを返す。
 */
public class ClassLoaderHolder {

	public static ClassLoader getClassLoader() {
		return ClassLoaderHolder.class.getClassLoader();
	}
}
