/*
 * Plain mutable pair of strings with no parsing; both fields start null.
 */
package app.data.master;

public class KeyValue {

	public String key;

	public String value;

}
