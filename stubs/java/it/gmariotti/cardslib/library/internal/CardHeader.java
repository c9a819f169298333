/*
 * Stand-in for the cards library's CardHeader: a header layout, a title (mTitle) and
 * setupInnerViewElements, which fills the inflated header layout.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    private final int layoutId;
    protected String mTitle;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the header view; the base has nothing to fill. */
    public void setupInnerViewElements(View view) {
    }
}
