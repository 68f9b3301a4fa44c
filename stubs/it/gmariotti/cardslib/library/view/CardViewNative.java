/*
 * Stand-in for the card library's card view: shows one card, which setCard sets and a(card) replaces.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends FrameLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public b_2 getCard() {
		return card;
	}

	/** Shows the card. */
	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		addView(card.createView(this));
	}

	/** Replaces the card shown and redraws. */
	public void a(b_2 card) {
		setCard(card);
	}
}
