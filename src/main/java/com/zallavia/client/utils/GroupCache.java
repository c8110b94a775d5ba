/*
 * Holds process-wide group chat state in one shared instance: a map from group ID to Group
 * objects, a location callback and a context. init replaces the instance with one bound to a
 * context. getInstance creates a context-less instance on first use if init has not run. Callers
 * share whatever map setGroups last stored.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.HashMap;

public class GroupCache {
    private static GroupCache instance;
    private HashMap<String,Group> groups;
    private RongIM.LocationProvider.LocationCallback locationCallback;
    private SharedPreferences preferences;
    public Context context;

    public static void init(Context context){
        instance=new GroupCache(context);
    }

    public static GroupCache getInstance(){
        if (instance==null)
            instance=new GroupCache();
        return instance;
    }
    private GroupCache(){}

    private GroupCache(Context context){
        this.context=context;
        instance=this;
    }
    public String getGroupName(String groupID){
        Group g =null;
        // Returns null for an empty ID, an unset map, an unknown ID or a stored null group;
        // otherwise it returns the group's name.
        if (!TextUtils.isEmpty(groupID)&&groups!=null){
            if (!groups.containsKey(groupID))
                return null;
            g=groups.get(groupID);
        }
       return g!=null?g.getName():null;
    }
    public SharedPreferences getPreferences(){
        return preferences;
    }

    public void setGroups(HashMap<String, Group> groups) {
        this.groups = groups;
    }
    public HashMap<String, Group> getGroups(){
        return groups;
    }

    public RongIM.LocationProvider.LocationCallback getLocationCallback() {
        return locationCallback;
    }

    public void setLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }
}
