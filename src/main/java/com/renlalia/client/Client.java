/*
 * Wraps one MSocket connection and keeps an ordered list of command listeners, mostly activities,
 * that receive each incoming CommandEvent. connect must run before send, because send uses the
 * socket created there. addCommandListener puts a listener at the front and replaces any earlier
 * listener of the same class, so the front tends to be the newest screen, which getTopContext
 * relies on. closeCommandListener finishes and drops every activity except the game scene and
 * login ones.
 */
package com.renlalia.client;

import android.app.Activity;
import android.content.Context;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.socket.IListenable;
import com.renlalia.socket.MSocket;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.Utils;

import java.util.Enumeration;
import java.util.Vector;

public class Client implements IListenable{
	

	private MSocket client;
	/**
	 * Order matters here: getTopContext treats index 0 as the top, and notifyCommandRecived walks
	 * the list from index 0.
	 */
	Vector<CommandListener> eventListenerList = new Vector<CommandListener>();  
	/**
	 * Holds the listener currently being notified; it is reassigned on each dispatch step.
	 */
	CommandListener cl= null;
	
	public void connect(String ip,int port)
	{
		client = new MSocket(ip,port);
		Utils.debug("serverinfo:","ip:"+ip+"port:"+port);
		client.start();
		
	}
	
	public void disconnect()
	{
		// Does nothing if connect has not run yet.
		if(client!=null)client.stop();
	}
	
	public void send(String value)
	{
		client.send(value);
		// Keeps a copy of the latest sent text in the shared map under the key _last_send_command.
		Orderbroadcast.commdsMap.put("_last_send_command",value);
	}
	
	public MSocket getSocket()
	{
		return this.client;
	}
	
	@Override
	public synchronized   void addCommandListener(CommandListener cl) {
		Utils.debug("addCommandListener","-----------------"+cl.getClass().getName());
		// hasCommandListener returns true only for an existing GameSceneActivity. For any other
		// class it removes the old instance, finishing it if it is a CustomizeActivity or
		// CustomizeListActivity, and returns false, so the new listener is inserted at index 0.
		if(!this.hasCommandListener(cl)){
			eventListenerList.add(0,cl);
			Utils.debug("addCommandListener","getParent:"+cl);
		}
	}
	
	public synchronized  void addCommandListener2(CommandListener cl) {
		
		// Appends at the end with no duplicate check, unlike addCommandListener.
		eventListenerList.addElement(cl);
		
	}
	
	public Context getTopContext(){
		Context context = null;
		if(eventListenerList.size()==0) {
			context= null;
		}else{
			// If the front listener is not a Context, the last one is cast instead, so that last
			// listener must be a Context.
			CommandListener c = eventListenerList.firstElement();
			if(c instanceof Context){
				context = (Context) c;
			}else{
				context= (Context) eventListenerList.lastElement();
			}
		}
		
		
		 
 		return context;
	}
	
	public Context getContextByName(String name){
		Context c = null;
		int size = eventListenerList.size();
				
		for(int i =0 ;i<size;i++){
			CommandListener temp =eventListenerList.get(i);
			String tempName = temp.getClass().getName();
			// Matches on the fully qualified class name and takes the first match; returns null
			// when no listener matches.
			if(name.equals(tempName)){
				c = (Context) temp;
				break;
			}
			size = eventListenerList.size();
		}
		
		return c;
	}
	
	public boolean hasCommandListener(CommandListener cl){
		int size = eventListenerList.size();
		boolean r = false;
		String name = cl.getClass().getName();
		for(int i=0;i<size;i++){ 
			
			CommandListener temp =eventListenerList.get(i);
			String tempName = temp.getClass().getName();
			if(name.equals(tempName)){
				if(name.equals("com.renlalia.v2.GameSceneActivity")){
					r=true;
				}else{
					// The loop breaks right after this removal, so it never reads a shifted index.
					this.removeCommandListener(temp);
					if(temp instanceof CustomizeActivity){
						((CustomizeActivity)temp).finish();
					}else if(temp instanceof CustomizeListActivity){
						((CustomizeListActivity)temp).finish();
					} 
				}
				
				
				break;
			}
		}
		return r;
	}

	/**
	 * index is used only in the debug log.
	 */
	public void closeCommandListener(String index){
		
		synchronized (eventListenerList){
			int size =	eventListenerList.size();
			boolean hasTab =false;
			for(int i=0;i<size;i++){ 
				
				CommandListener temp =eventListenerList.get(i);
				
				
				if(!temp.getClass().getName().equals("com.renlalia.v2.GameSceneActivity")&&
						!temp.getClass().getName().equals("com.renlalia.v2.LoginActivity")){
					
					if(temp instanceof Activity ){
						eventListenerList.remove(temp);
						
						// A tab child is finished only if hasTab was set by an earlier plain
						// activity finished in this pass, and hasTab is then cleared; otherwise
						// the child is removed from the list but left running.
						if(((Activity) temp).getParent()  instanceof CustomizeTabActivity ){
							Utils.debug("closeCommandListener","getParent:"+temp+"-------"+index);
								if(hasTab){
									((Activity) temp).finish();
									hasTab = false;
								}
								size = eventListenerList.size();
								// Refreshing size and stepping i back revisits the slot that now
								// holds the listener after the removed one.
								i--;
						}else if(temp instanceof CustomizeActivity){
							((CustomizeActivity)temp).finish();
							size = eventListenerList.size();
							i--;
						}else if(temp instanceof CustomizeListActivity){
							((CustomizeListActivity)temp).finish();
							size = eventListenerList.size();
							i--;
						}else{
							((Activity) temp).finish();
							if(!hasTab){
								hasTab = true;
							}
							size = eventListenerList.size();
							i--;
						}
					}
					
					
					
				}
			
			}
		}
	}

	@Override
	public synchronized  void removeCommandListener(CommandListener cl) {
		Utils.debug("removeCommandListener", cl.getClass().getName());
		eventListenerList.remove(cl);  
	}	  
	
	public synchronized  void removeCommandAllListener() {
		Utils.debug("removeCommandAllListener", "");
		this.eventListenerList.clear();
		
	}

	
	@Override
	public synchronized  void notifyCommandRecived(CommandEvent event) {
		// Listeners are called in list order while this method holds the lock.
		Enumeration<CommandListener> listeners = eventListenerList.elements();
		while(listeners.hasMoreElements()){
			cl = listeners.nextElement();
			cl.recivedCommand(event);
		}
	}
	
	
	
}
