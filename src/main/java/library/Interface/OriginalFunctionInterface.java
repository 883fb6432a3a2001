/*
 * One-method contract for per-dictionary extra features, called with a Context, a path string and
 * an id.
 */
package library.Interface;

import android.content.Context;

/**
 * 辞書ごとの独自機能（OriginalFunction）のインタフェース
 */
public interface OriginalFunctionInterface {

	Object runOriginalFunction(Context con, String extraPath, int id);
}
