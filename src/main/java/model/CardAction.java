package model;

/**
 * What tapping a card row of CardListAdapter does besides selecting it. The screens only use None.
 */
public enum CardAction {
    None
}
