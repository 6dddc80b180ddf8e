package syvolin.earth.com;

/**
 * Answer of a platform adapter to the screen that asked.
 */
public interface ICallback<T> {

	/**
	 * objs may be empty; its values depend on the code.
	 */
	void callback(int code, T data, Object... objs);
}
