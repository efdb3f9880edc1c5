package model;

import android.view.View;

/**
 * One registered card of CardListAdapter: its index, company and masked number, whether it starts
 * checked, and whether only payment in store is possible (the row can then not be chosen).
 */
public class CardListItem {

    private final int cardIndex;

    private final boolean checked;

    private final boolean onlyInStore;

    private final String companyName;

    private final String maskedNumber;

    private final CardAction action;

    private final View.OnClickListener onClickListener;

    public CardListItem(int cardIndex, boolean checked, boolean onlyInStore, String companyName,
                        String maskedNumber, CardAction action, View.OnClickListener onClickListener) {
        this.cardIndex = cardIndex;
        this.checked = checked;
        this.onlyInStore = onlyInStore;
        this.companyName = companyName;
        this.maskedNumber = maskedNumber;
        this.action = action;
        this.onClickListener = onClickListener;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isOnlyInStore() {
        return onlyInStore;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public CardAction getAction() {
        return action;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
