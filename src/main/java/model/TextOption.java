package model;

/**
 * One read-only row of TextOptionAdapter: a name and its value text, under a view id.
 */
public class TextOption {

    private final int id;

    private final String name;

    private final CharSequence value;

    public TextOption(int id, String name, CharSequence value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CharSequence getValue() {
        return value;
    }
}
