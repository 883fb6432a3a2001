/*
 * Shows a list dialog in a DialogFragment. show puts the item and the listener into
 * package-private fields and then shows the fragment, tagged with the enum name. Tapping an entry
 * passes the key at the same index as the tapped label to the listener.
 */
package jp.co.dallelor.dic.lvedbrsr.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.dallelor.dic.lvedbrsr.model.DialogItem;
import jp.co.dallelor.dic.lvedbrsr.widget.ListWidget;

/**
 * FragmentManager の上に選択ダイアログを出す
 */
public class DialogManager {

	public enum DialogType {
		/** 検索種別の選択 */
		SEARCH_TYPE
	}

	public static void show(DialogItem item, DialogType type, FragmentManager manager,
			ListWidget.OnSearchTypeChangeListener listener) {
		SelectDialogFragment fragment = new SelectDialogFragment();
		fragment.item = item;
		fragment.listener = listener;
		// The fragment tag is the enum constant's name, for example "SEARCH_TYPE".
		fragment.show(manager, type.name());
	}

	public static class SelectDialogFragment extends DialogFragment {
		DialogItem item;
		ListWidget.OnSearchTypeChangeListener listener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// After a re-creation the item and the listener are gone: the dialog then shows empty.
			if (item != null) {
				builder.setTitle(item.title);
				builder.setItems(item.labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// which indexes item.labels, so item.keys must hold at least as many
							// entries, in the same order.
							listener.onSearchTypeChanged(item.keys[which]);
						}
					}
				});
			}
			return builder.create();
		}
	}
}
