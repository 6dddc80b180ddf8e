/*
 * Keeps the client's list of game servers and the server the user selected. queryServerList sends
 * "/serverlist" through the Client, and the JSON reply, passed to processJSONToModel, becomes
 * ServerInfo objects that replace the list. getServerList2 sorts that list into display groups by
 * language code and orders the groups by the pay_code property and the locale. Servers whose port
 * falls in the cross-battlefield range are copied into chList, enList and twList instead of their
 * own group. getServerListName and getServerByName read the same list.
 */
package com.renlalia.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Holds the server list from the "/serverlist" reply and the server the user picked. The list
 * stays empty until setServerList or a successful processJSONToModel.
 */
public class Server {
    /**
     * Null until setSelectedServer is called, which is why currentServerIsCrossBattlefield checks
     * for null first.
     */
    private ServerInfo selectedServer; // user selected server
    private ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
    /**
     * Used only by queryServerList to send the request.
     */
    private Client client;
    
    public ServerInfo getSelectedServer() {
        return selectedServer;
    }
    
    public boolean currentServerIsCrossBattlefield(){
        return selectedServer==null?false:isCrossBattlefield(selectedServer);
    }

    public void setSelectedServer(ServerInfo selectedServer) {
        this.selectedServer = selectedServer;
    }
    
    /**
     * Returns the field itself, so a caller that changes this list changes the server list held
     * here.
     */
    public ArrayList<ServerInfo> getServerList() {
        return serverList;
    }
    //测试服区分
    public ArrayList<ArrayList<ServerInfo>> getServerList(Locale l) {
        // Puts every server whose name starts with "test3" into one group, so the result always
        // holds exactly one list, which may be empty; the locale is not read, and a server with a
        // null name throws NullPointerException.
        ArrayList<ArrayList<ServerInfo>> newList = new ArrayList<ArrayList<ServerInfo>>();
        ArrayList<ServerInfo> chList = new ArrayList<ServerInfo>();
        ArrayList<ServerInfo> enList = new ArrayList<ServerInfo>();
        for(ServerInfo i:serverList){
             if(i.getName().startsWith("test3")){
                chList.add(i);
              }
        }
        newList.add(chList);
        return newList;
    }
    
    /**
     * Groups servers by language code for display: "1" into chList, "2" into enList, "3" into
     * twList, "5" into worldList. Codes not listed are dropped. The group order depends on pay_code and on whether the
     * locale is Chinese.
     */
    public ArrayList<ArrayList<ServerInfo>> getServerList2(Locale l) {
        ArrayList<ArrayList<ServerInfo>> newList = new ArrayList<ArrayList<ServerInfo>>();
        ArrayList<ServerInfo> chList = new ArrayList<ServerInfo>();
        ArrayList<ServerInfo> enList = new ArrayList<ServerInfo>();
        ArrayList<ServerInfo> twList = new ArrayList<ServerInfo>();
        ArrayList<ServerInfo> worldList=new ArrayList<ServerInfo>();
        boolean isZH=getIsCN(l);
        // If the pay_code value is not a decimal integer, parseInt throws NumberFormatException
        // and no grouping is returned.
        int paycode=Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
        for(ServerInfo i:serverList){
            // A cross-battlefield server skips its language group and is added to chList, enList
            // and twList below, never to worldList; a language "5" server on port 6500 ends up in
            // three groups.
            boolean check= isCrossBattlefield(i);
            // A server with a null language throws NullPointerException here.
            if(i.getLanguage().equals("1")){
                if(!check)chList.add(i);
            }else if(i.getLanguage().equals("2")){
                if(!check)enList.add(i);
            }else if(i.getLanguage().equals("3")){
                if(!check)twList.add(i);
            }else if(i.getLanguage().equals("5")){//世界服
                if(!check)worldList.add(i);
            }
            if(check){
                chList.add(i);
                enList.add(i);
                twList.add(i);
            }
        }
        // Example orders: pay_code 1 with a Chinese locale gives ch, en, tw; pay_code 11 gives tw,
        // en, ch for any locale; any other code gives ch, tw, en or en, tw, ch. worldList is
        // always added last, and empty groups are skipped, so the result holds between zero and
        // four lists.
        if(paycode==1){
            if(isZH){
                addServerList(newList,chList);
                addServerList(newList,enList);
            }else{
                addServerList(newList,enList);
                addServerList(newList,chList);
            }
            addServerList(newList,twList);
        }else if(paycode==11){
            addServerList(newList,twList);
            addServerList(newList,enList);
            addServerList(newList,chList);
        }else{
            if(isZH){
                addServerList(newList,chList);
                addServerList(newList,twList);
                addServerList(newList,enList);
            }else{
                addServerList(newList,enList);
                addServerList(newList,twList);
                addServerList(newList,chList);
            }
        }
        addServerList(newList,worldList);
        return newList;
    }
    /**
     * Keeps empty groups out, so every list in the result has at least one server.
     */
    private void addServerList(ArrayList<ArrayList<ServerInfo>> newList,ArrayList<ServerInfo> list){
        if(list.size()>0){
            newList.add(list);
        }
    }
    public boolean isCrossBattlefield(ServerInfo i){
        // Both bounds are exclusive: ports 6001 to 7998 match, 6000 and 7999 do not. A null port
        // throws NullPointerException when unboxed.
        return i.getPort()>6000&&i.getPort()<7999;
    }
    private boolean getIsCN(Locale l){
        // Only these exact locales match; Locale.SIMPLIFIED_CHINESE equals CHINA and
        // TRADITIONAL_CHINESE equals TAIWAN, so a locale such as zh_HK returns false.
        return (l.equals(Locale.CHINA)||l.equals(Locale.CHINESE)||l.equals(Locale.SIMPLIFIED_CHINESE)||l.equals(Locale.TAIWAN)||l.equals(Locale.TRADITIONAL_CHINESE));
    }

    /**
     * get Server name List
     */
    public String[] getServerListName() {

        String[] result = new String[serverList.size()];
        for (int i = 0; i < serverList.size(); i++) {
            result[i] = serverList.get(i).getName();
        }

        return result;
    }

    public void setServerList(ArrayList<ServerInfo> serverList) {
        this.serverList = serverList;
    }

    public ServerInfo getServerByName(String name) {
        // Linear search that returns the first server whose name matches exactly and
        // case-sensitively, or null if none does.
        Iterator<ServerInfo> iterator = serverList.iterator();
        while (iterator.hasNext()) {
            ServerInfo i = iterator.next();
            if (i.getName().equals(name))
                return i;
        }
        return null;
    }

    /*
     * Constructor
     */
    public Server(Client client) {
        this.client = client;
    }

    /**
     * send query to server
     */
    public void queryServerList() {
        // Only sends the request; the list changes only when the reply JSON is handed to
        // processJSONToModel.
        client.send("/serverlist");
    }

    /**
     * process serverlist json data to ServerInfo model
     * 
     */
    @SuppressWarnings("unchecked")
    public void processJSONToModel(String json) {

        try {
            ObjectMapper mapper = new ObjectMapper();
            // The anonymous TypeReference keeps the generic element type, so Jackson builds
            // ServerInfo objects instead of maps; the cast is why the unchecked warning is
            // suppressed.
            ArrayList<ServerInfo> result = (ArrayList<ServerInfo>)mapper.readValue(json, new TypeReference<ArrayList<ServerInfo>>() {});
            // The list is replaced only after a full parse succeeds; on any failure below the
            // previous list stays and the error is only printed.
            serverList = result;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
