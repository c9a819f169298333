/*
 * Stand-in for the cards library's CardViewNative: shows a card's header and, for a list card,
 * one row a child, and hands a row tap to that row's click listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.getCardHeader() != null) {
            View header = inflater.inflate(card.getCardHeader().getLayoutId(), this, false);
            card.getCardHeader().setupInnerViewElements(header);
            addView(header);
        }
        if (card instanceof CardWithList) {
            final CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject child : list.getChildren()) {
                View row = list.setupChildView(child, inflater.inflate(list.getChildLayoutId(), this, false));
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (child.getOnItemClickListener() != null) {
                            child.getOnItemClickListener().onItemClick(child);
                        }
                    }
                });
                addView(row);
            }
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
