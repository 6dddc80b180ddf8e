/*
 * Carries a command's argument array as the EventObject source, together with an optional listener
 * reference. The int constants are command codes for CommonUtils.sendCommand, which acts only on
 * INITCLASS, USEMETHOD and DESTCLASS.
 */
package syvolin.earth.com;

import java.util.EventObject;

/**
 * 命令类
 */
public class CommonEvent<T extends IDateListener> extends EventObject {

	public static final int INITCLASS = 10001;
	public static final int USEMETHOD = 10002;
	public static final int DESTCLASS = 10003;
	public static final int APPUPDATE = 10004;
	public static final int APPLOGIN = 10005;
	public static final int APPLOGOUT = 10006;
	public static final int APPUSERINFO = 10007;
	public static final int APPCLOSEUSERINFO = 10008;
	public static final int APPLOGINRETRUN = 10009;
	
	

	private Object[] Obj;
	private static final long serialVersionUID = 4426518190608835499L;

	public Object[] getObjs() {
		return Obj;
	}

	private T listerner;

	public T getListerner() {
		return listerner;
	}

	public void setListerner(T listerner) {
		this.listerner = listerner;
	}

	/**
	 * The array is both the EventObject source and the value getObjs returns.
	 */
	public CommonEvent(Object[] source) {
		super(source);
		this.Obj = source;
	}

}
