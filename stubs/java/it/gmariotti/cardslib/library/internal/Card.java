/*
 * Stand-in for the cards library's Card (not served by a registry here): a card with a header.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context context;
    protected CardHeader header;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public CardHeader getCardHeader() {
        return header;
    }
}
