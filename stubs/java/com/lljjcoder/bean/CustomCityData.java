// Stand-in for citypicker (com.lljjcoder), not served on Maven Central: only the members the app
// calls. One node of the caller's own province/city/district data.
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CustomCityData {
    private String id;
    private String name;
    private List<CustomCityData> list = new ArrayList<>();

    public CustomCityData() {
    }

    public CustomCityData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The children (cities of a province, districts of a city). */
    public List<CustomCityData> getList() {
        return list;
    }

    public void setList(List<CustomCityData> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return name;
    }
}
