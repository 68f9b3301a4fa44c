/*
 * Stand-in for the card library's card header: a title in field mTitle and a layout that the header
 * binds in setupInnerViewElements(View).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract here, and setupInnerViewElements takes only the view, unlike cardslib's concrete
 * CardHeader, which also passes the parent.
 */
public abstract class CardHeader {
	public String mTitle;
	private final Context context;
	private final int layout;

	public CardHeader(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	/** Sets the title. */
	public void setTitle(String title) {
		mTitle = title;
	}

	/** Binds the inflated header layout. */
	public abstract void setupInnerViewElements(View view);

	/** Inflates the header layout into the parent and binds it. */
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		setupInnerViewElements(view);
		return view;
	}
}
