/*
 * Stand-in for the card library's card view: shows one card, which setCard sets and replaceCard
 * replaces.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends FrameLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Card getCard() {
		return card;
	}

	/** Shows the card. */
	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		addView(card.createView(this));
	}

	/** Replaces the card shown and redraws. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
