/*
 * Stand-in for the card library's card header (shortened name a.i): a title in field A and a layout
 * that the header binds in a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class i {
	public String A;
	private final Context context;
	private final int layout;

	public i(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	/** Sets the title. */
	public void a(String title) {
		A = title;
	}

	/** Binds the inflated header layout. */
	public abstract void a(View view);

	/** Inflates the header layout into the parent and binds it. */
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		a(view);
		return view;
	}
}
