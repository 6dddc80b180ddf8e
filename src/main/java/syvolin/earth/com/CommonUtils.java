/*
 * Routes integer commands to a single static DateSource registry. INITCLASS loads a class by name
 * and builds it reflectively through a public constructor whose parameters fit the supplied
 * arguments, then registers it as a listener. USEMETHOD wraps the arguments in a CommonEvent and
 * broadcasts it to every registered listener. DESTCLASS unregisters by class name, and getIDate
 * looks a listener up by name.
 */
package syvolin.earth.com;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * 从此类作为中转中心 . 主要是消息中心的初始化，调用，销毁
 * 
 */
public class CommonUtils {
	static DateSource dataSource = new DateSource();

	/**
	 * 发 送数据，两个方法 第一个为初始化，销毁 .第二个为使用、调用,多参数的方式，
	 * 
	 * @param common
	 *            （命令定义） 初始化和销毁 {@link CommonEvent#DESTCLASS} {@link CommonEvent#INITCLASS}
	 * 
	 * @param className
	 *            ( string 类的名称，做为每个初始化类的唯一标示)
	 * 
	 * @param params
	 *            （可变参数，就是该类初始化需要的参数，用逗号分开就是，如果不给参数，只限定类名就是，没有逗号）
	 * 
	 */

	public static void sendCommand(int common, String className,
			Object... params) {
		switch (common) {
		case CommonEvent.INITCLASS:
			Class<?> uclass;
			try {
				uclass = Class.forName(className);
				IDateListener obj = null;
				// Picks the first public constructor with the same number of parameters whose
				// types all fit; if none fits, obj stays null and nothing is registered.
				if (params != null && params.length > 0) {
					Class<?>[] clasz = new Class[params.length];
					Constructor<?>[] cons = uclass.getConstructors();
					for (int i = 0; i < cons.length; i++) {
						Type[] tpyes = cons[i].getGenericParameterTypes();
						if(tpyes.length==params.length){
							boolean isfind=true;
							for (int j = 0; j < tpyes.length; j++) {
								// A null argument throws at getClass(); the outer catch prints it,
								// and the class is not registered.
								clasz[j]=params[j].getClass();
								Class<?> tc=getClass(tpyes[j]);
								// Primitive parameters need the exact wrapper class: an int
								// parameter accepts only an Integer, so a Long argument rejects
								// the constructor.
								if(tc.isPrimitive()){
									if(tc==int.class&&clasz[j]!=Integer.class){
										isfind=false;
										break;
									}
									
									if(tc==boolean.class&&clasz[j]!=Boolean.class){
										isfind=false;
										break;
									}
									if(tc==double.class&&clasz[j]!=Double.class){
										isfind=false;
										break;
									}
									if(tc==float.class&&clasz[j]!=Float.class){
										isfind=false;
										break;
									}
									if(tc==long.class&&clasz[j]!=Long.class){
										isfind=false;
										break;
									}
									if(tc==char.class&&clasz[j]!=Character.class){
										isfind=false;
										break;
									}
									if(tc==byte.class&&clasz[j]!=Byte.class){
										isfind=false;
										break;
									}
									if(tc==short.class&&clasz[j]!=Short.class){
										isfind=false;
										break;
									}
									continue;
								}
								// Non-primitive parameters accept any runtime subtype, so an
								// anonymous ICallback implementation fits an ICallback<?>
								// parameter.
								if(!tc.isAssignableFrom(clasz[j])){
									isfind=false;
									break;
								}
							}
							if(isfind){
								obj = ((IDateListener) cons[i]
								                         .newInstance(params));
								break;
							}
						}
					}

				} else {
					// With no arguments, the class needs a public no-argument constructor.
					obj = (IDateListener) uclass.newInstance();
				}
				if (obj != null) {
					dataSource.addListener(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case CommonEvent.USEMETHOD:
			// className is ignored here; only params reach listeners, as the event's Obj array.
			@SuppressWarnings("unchecked") 	
			CommonEvent<IDateListener> event = (CommonEvent<IDateListener>) new CommonEvent<IDateListener>(
					params);
			dataSource.notifyAllEvent(event);
			break;
		case CommonEvent.DESTCLASS:
			dataSource.removeListener(className);
			break;
		default:
			break;
		}

		return;
	}

	public static IDateListener getIDate(String className) {
		return dataSource.getListener(className);
	}

	/**
	 * Reduces a generic parameter type to a class: ICallback<?> gives its raw type ICallback, and
	 * a type variable resolves through its first bound.
	 */
	private static Class<?> getClass(Type type) {//判断参数类型，底层接口
		Class<?> ret = null;
		if (type instanceof ParameterizedType) {
			ret = (Class<?>) ((ParameterizedType) type).getRawType();
		} else if (type instanceof TypeVariable<?>) {
			ret = getClass(((TypeVariable<?>) type).getBounds()[0]);;
		} else {
			ret = (Class<?>) type;
		}
		return ret;

	}

}
