/*
 * Stand-in for the card library's card (shortened name a.b_2): a card with a context that builds its
 * own view for a CardViewNative.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class b_2 {
	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	/** The card's context. */
	public Context m() {
		return context;
	}

	/** Builds the card's view for the CardViewNative that shows it. */
	public abstract View createView(ViewGroup parent);
}
