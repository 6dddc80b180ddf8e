package syvolin.earth.com;

/**
 * Argument type for TestUnit's demonstration of constructor matching.
 */
public class Test {

	/**
	 * Only byte matches: an int argument, even a small constant, is not narrowed in a call.
	 */
	public Test(byte b) {
	}
}
