/*
 * Serializable named group of OItem entries; the no-argument and name-only constructors start with
 * an empty mutable list, while the two-argument constructor keeps the list the caller passes in.
 */
package cn.obsavan.apps.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OItems implements Serializable {
    public String name;
    public List<OItem> items = new ArrayList<>();

    public OItems(String name){
        this.name = name;
    }

    public OItems(){};

    public OItems(String name, List<OItem> items){
        this.name = name;
        this.items = items;
    }
}
