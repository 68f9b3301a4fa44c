/*
 * Stand-in for the card library's card with a list: init() builds the card from initCardHeader(),
 * initCard() and initChildren(); each row is inflated from layout getChildLayoutId() and bound by
 * setupChildView(row, view), and a tap on a row calls the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class CardWithList extends Card {
	private CardHeader header;
	private List<ListObject> rows = new ArrayList<ListObject>();
	private boolean shadow = true;

	public CardWithList(Context context) {
		super(context);
	}

	/** The header of the card. */
	protected abstract CardHeader initCardHeader();

	/** Sets the card up once the header is made. */
	protected abstract void initCard();

	/** The rows of the card. */
	protected abstract List<ListObject> initChildren();

	/** The layout of a row. */
	public abstract int getChildLayoutId();

	/** Binds a row to its inflated layout. */
	public abstract View setupChildView(ListObject row, View convertView);

	/** Builds the card. */
	public void init() {
		header = initCardHeader();
		initCard();
		rows = initChildren();
	}

	/** Whether the card is drawn raised, with a shadow, above its background. */
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	@Override
	public View createView(ViewGroup parent) {
		parent.setElevation(shadow ? 4 * parent.getResources().getDisplayMetrics().density : 0);
		LinearLayout card = new LinearLayout(getContext());
		card.setOrientation(LinearLayout.VERTICAL);
		if (header != null) {
			card.addView(header.createView(card));
		}
		for (final ListObject row : rows) {
			// Every row is inflated fresh, with no view reuse, and cardslib's setupChildView also
			// receives the child's position and parent, which this stub leaves out.
			View view = setupChildView(row, LayoutInflater.from(getContext()).inflate(getChildLayoutId(), card, false));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					if (row instanceof DefaultListObject && ((DefaultListObject) row).listener != null) {
						((DefaultListObject) row).listener.onItemClick(row);
					}
				}
			});
			card.addView(view);
		}
		return card;
	}

	/** A row of the card. */
	public interface ListObject {
	}

	/** Listens to taps on a row. */
	public interface OnItemClickListener {
		void onItemClick(ListObject row);
	}

	/** A row that belongs to a card and may have a tap listener. */
	public static class DefaultListObject implements ListObject {
		public final Card parentCard;
		private OnItemClickListener listener;

		public DefaultListObject(Card parentCard) {
			this.parentCard = parentCard;
		}

		/** Sets the tap listener. */
		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}
}
