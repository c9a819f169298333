/*
 * Stand-in for the cards library's CardWithList: a card whose rows are list objects, each shown
 * in the child layout and filled by setupChildView; a row tap goes to its click listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private List<ListObject> children;

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject listObject);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClickListener;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header, sets the card up and builds the rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject listObject, View view);

    public abstract int getChildLayoutId();

    /** Whether an empty card shows an empty view (the card views here show none). */
    protected void setUseEmptyView(boolean useEmptyView) {
    }

    public List<ListObject> getChildren() {
        return children;
    }
}
