package w1;

/**
 * One row of the registered-card list (G9230): a label, a title and the masked card number, and
 * whether the row shows an arrow because it opens the card's change screen.
 */
public class CreditItem {

    public enum Accessory {
        Arrow,
        None
    }

    public final int id;

    public final String label;

    public final String title;

    public final String number;

    public final Accessory accessory;

    public CreditItem(int id, String label, String title, String number, Accessory accessory) {
        this.id = id;
        this.label = label;
        this.title = title;
        this.number = number;
        this.accessory = accessory;
    }
}
