/*
 * Keeps registered listeners in a Vector in insertion order, with duplicates allowed. It
 * broadcasts events to them in that order and finds or removes them by the exact fully qualified
 * class name.
 */
package syvolin.earth.com;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class DateSource {

	private Vector<IDateListener> vector = new Vector<IDateListener>();

	public synchronized void addListener(IDateListener dl) {
		vector.addElement(dl);
	}

	public synchronized void notifyAllEvent(CommonEvent<IDateListener> event) {
		@SuppressWarnings("unchecked")
		Enumeration<IDateListener> e = vector.elements();
		while (e.hasMoreElements()) {
			IDateListener dl = (IDateListener) e.nextElement();
			dl.handleEvent(event);
		}
	}
	/**
	 * Removes every listener whose class name matches, not only the first, so duplicate
	 * registrations all go.
	 */
	public synchronized void removeListener(String className){
		Iterator<IDateListener> it = vector.iterator();
		while (it.hasNext()) {
			IDateListener dl = it.next();
			if(dl.getClass().getName().equals(className)){
				it.remove();
			}
		}
	}
	/**
	 * Returns the first registered instance whose class name matches, or null if there is none.
	 */
	public IDateListener getListener(String className){
		@SuppressWarnings("unchecked")
		Enumeration<IDateListener> e = vector.elements();
		  IDateListener dl;
		while (e.hasMoreElements()) {
			 dl = (IDateListener) e.nextElement();
			if(dl.getClass().getName().equals(className)){
				return dl;
			}
		}
		dl=null;
		return dl;
	}
}
