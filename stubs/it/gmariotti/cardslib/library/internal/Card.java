/*
 * Stand-in for the card library's card: a card with a context that builds its own view for a
 * CardViewNative.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract here, unlike cardslib's Card, which is concrete and can be built directly.
 */
public abstract class Card {
	private final Context context;

	public Card(Context context) {
		this.context = context;
	}

	/** The card's context. */
	public Context getContext() {
		return context;
	}

	/** Builds the card's view for the CardViewNative that shows it. */
	public abstract View createView(ViewGroup parent);
}
