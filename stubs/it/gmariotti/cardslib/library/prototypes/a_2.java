/*
 * Stand-in for the card library's card with a list (shortened name prototypes.a_2): A() builds the card
 * from a() (header), b() (setup) and c() (rows); each row is inflated from layout d() and bound by
 * a(row, view), and a tap on a row calls the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends it.gmariotti.cardslib.library.a.b_2 {
	private it.gmariotti.cardslib.library.a.i header;
	private List<c> rows = new ArrayList<c>();
	private boolean raised = true;

	public a_2(Context context) {
		super(context);
	}

	/** The header of the card. */
	protected abstract it.gmariotti.cardslib.library.a.i a();

	/** Sets the card up once the header is made. */
	protected abstract void b();

	/** The rows of the card. */
	protected abstract List<c> c();

	/** The layout of a row. */
	public abstract int d();

	/** Binds a row to its inflated layout. */
	public abstract View a(c row, View convertView);

	/** Builds the card. */
	public void A() {
		header = a();
		b();
		rows = c();
	}

	/** Whether the card is drawn raised, with a shadow, above its background. */
	public void a(boolean raised) {
		this.raised = raised;
	}

	@Override
	public View createView(ViewGroup parent) {
		parent.setElevation(raised ? 4 * parent.getResources().getDisplayMetrics().density : 0);
		LinearLayout card = new LinearLayout(m());
		card.setOrientation(LinearLayout.VERTICAL);
		if (header != null) {
			card.addView(header.createView(card));
		}
		for (final c row : rows) {
			View view = a(row, LayoutInflater.from(m()).inflate(d(), card, false));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					if (row instanceof a_3 && ((a_3) row).listener != null) {
						((a_3) row).listener.a(row);
					}
				}
			});
			card.addView(view);
		}
		return card;
	}

	/** A row of the card. */
	public interface c {
	}

	/** Listens to taps on a row. */
	public interface d {
		void a(c row);
	}

	/** A row that belongs to a card and may have a tap listener. */
	public static class a_3 implements c {
		public final it.gmariotti.cardslib.library.a.b_2 parentCard;
		private d listener;

		public a_3(it.gmariotti.cardslib.library.a.b_2 parentCard) {
			this.parentCard = parentCard;
		}

		/** Sets the tap listener. */
		public void a(d listener) {
			this.listener = listener;
		}
	}
}
