/*
 * Receives a response of type T together with its status code.
 */
package app.net;

public interface ResponseHandler<T> {

	public abstract void onResponse2(int responseCode, T response);

}
