/*
 * Collects the views whose tag equals a given string by a pre-order walk of the view tree, and
 * offers typed shortcuts that return the first match.
 */
package cordova.plugins.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds views by their android:tag, searching depth-first from the root, the root included.
 */
public class Util {

	public static List<View> getViewsByTag(ViewGroup root, String tag) {
		List<View> views = new ArrayList<>();
		if (root != null) {
			collect(root, tag, views);
		}
		return views;
	}

	private static void collect(View view, String tag, List<View> views) {
		// Calling equals on the search string means views without a tag, or with a non-String tag,
		// never match.
		if (tag.equals(view.getTag())) {
			views.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), tag, views);
			}
		}
	}

	/**
	 * The first view with the tag, or null.
	 */
	public static View getViewByTag(ViewGroup root, String tag) {
		List<View> views = getViewsByTag(root, tag);
		// Pre-order puts the root first, then the first child's whole subtree before any later
		// sibling.
		return views.isEmpty() ? null : views.get(0);
	}

	public static ViewGroup getViewGroupByTag(ViewGroup root, String tag) {
		// The typed getters cast the first match, so a match of another view type throws
		// ClassCastException.
		return (ViewGroup) getViewByTag(root, tag);
	}

	public static TextView getTextViewByTag(ViewGroup root, String tag) {
		return (TextView) getViewByTag(root, tag);
	}

	public static Button getButtonByTag(ViewGroup root, String tag) {
		return (Button) getViewByTag(root, tag);
	}

	public static ImageView getImageViewByTag(ViewGroup root, String tag) {
		return (ImageView) getViewByTag(root, tag);
	}
}
