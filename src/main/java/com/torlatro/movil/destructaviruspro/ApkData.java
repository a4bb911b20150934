/*
 * Holds app records as six parallel lists, one list per attribute, so index i in every list
 * describes the same app. add appends one value to each list at once, and each getter reads one
 * attribute at that shared index. size counts entries using the name list alone.
 */
package com.torlatro.movil.destructaviruspro;

import java.util.ArrayList;

public class ApkData {
    private ArrayList<String> name = new ArrayList<String>();
    private ArrayList<String> packageName = new ArrayList<String>();
    private ArrayList<String> uri = new ArrayList<String>();
    private ArrayList<Long> size = new ArrayList<Long>();
    private ArrayList<Boolean> system = new ArrayList<Boolean>();
    private ArrayList<Integer> versionCode = new ArrayList<Integer>();

    /**
     * The parameters come in a different order from the appends, but each value goes to its own
     * list, so all six lists stay the same length.
     */
    public void add(String name, String packageName, String uri, long size, int versionCode, boolean system){
        this.name.add(name);
        this.packageName.add(packageName);
        this.uri.add(uri);
        this.size.add(size);
        this.versionCode.add(versionCode);
        this.system.add(system);
    }

    public int size(){
        return name.size();
    }

    /**
     * Each getter throws IndexOutOfBoundsException for an index outside 0 to size()-1.
     */
    public String getName(int num){
        return name.get(num);
    }

    public String getPackage(int num){
        return packageName.get(num);
    }

    public String getUri(int num){
        return uri.get(num);
    }

    public long getSize(int num){
        return size.get(num);
    }

    public boolean isSystem(int num){
        return system.get(num);
    }

    public int getVersionCode(int num){
        return versionCode.get(num);
    }
}
