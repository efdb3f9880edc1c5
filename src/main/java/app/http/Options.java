/*
 * Keeps a map from Option keys to values and returns the option's own default for a key that is
 * absent. updateDigest feeds every stored entry into a MessageDigest through each option's update
 * method, so equal option sets add the same bytes. equals and hashCode delegate to the map.
 */
package app.http;

import java.security.MessageDigest;

public final class Options implements Key {

    private final androidx.collection.a_2 values = new app.collection.ValueArrayMap();

    private static<T> void updateEntry(Option<T> option, Object o, MessageDigest messageDigest) {
        // The unchecked cast lets each option receive its stored value as its own type T; a value
        // of the wrong type is not caught here.
        option.update((T) o, messageDigest);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            updateEntry((Option) values.i(i), values.m(i), messageDigest);
        }
    }

    public Object get(Option option) {
        // containsKey is checked instead of testing for null, so an explicitly stored null is
        // returned rather than the default.
        if (values.containsKey(option)) {
            return values.get(option);
        } else {
            return option.getDefaultValue();
        }
    }

    public void putAll(Options options) {
        values.j(options.values);
    }

    public Options put(Option option, Object obj) {
        // Returns this so calls can be chained.
        values.put(option, obj);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options options = (Options) o;
            return this.values.equals(options.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }
}
