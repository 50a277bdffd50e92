/*
 * Holds a business type name and its list of detail names, with getters, setters and a toString
 * that prints both. The no-arg constructor leaves both null.
 */
package com.brinolia.nuta.dataclass;

import java.util.ArrayList;

public class JenisBisnis {
    private String jenis_bisnis;
    private ArrayList<String> detail_jenis_bisnis;

    public JenisBisnis(String jenis_bisnis, ArrayList<String> detail_jenis_bisnis) {
        this.jenis_bisnis = jenis_bisnis;
        this.detail_jenis_bisnis = detail_jenis_bisnis;
    }

    public JenisBisnis(){

    }

    public String getJenis_bisnis() {
        return jenis_bisnis;
    }

    public void setJenis_bisnis(String jenis_bisnis) {
        this.jenis_bisnis = jenis_bisnis;
    }

    public ArrayList<String> getDetail_jenis_bisnis() {
        return detail_jenis_bisnis;
    }

    /**
     * Reads index i of the stored list, which must be set and hold that index. The getter and
     * setter share the list itself rather than a copy.
     */
    public String getDetail_jenis_bisnis(int i) {
        return detail_jenis_bisnis.get(i);
    }

    public void setDetail_jenis_bisnis(ArrayList<String> detail_jenis_bisnis) {
        this.detail_jenis_bisnis = detail_jenis_bisnis;
    }

    @Override
    public String toString() {
        return "JenisBisnis{" +
                "jenis_bisnis='" + jenis_bisnis + '\'' +
                ", detail_jenis_bisnis=" + detail_jenis_bisnis +
                '}';
    }
}
