/*
 * A small demo that registers itself through CommonUtils using its three-argument constructor.
 */
package syvolin.earth.com;

public class TestUnit implements IDateListener {

	static Test t=new Test((byte)0);
	private int testInt;
	public TestUnit(Boolean testInt,Test test, ICallback<?> ci) {
		System.out.println("初始化成功");
	}
	@Override
	public void handleEvent(CommonEvent<? extends IDateListener> event) {
		System.out.println("初始化成功");
	}

	public static void main(String[] strs) {
		// The arguments true, t and the anonymous callback match the Boolean, Test and ICallback
		// constructor parameters in order.
		CommonUtils.sendCommand(CommonEvent.INITCLASS,
				TestUnit.class.getName(), true,t, new ICallback<String>() {
					@Override
					public void callback(int code, String data, Object... objs) {
						System.out.println("初始化成功");
					}
				});
	}
}
