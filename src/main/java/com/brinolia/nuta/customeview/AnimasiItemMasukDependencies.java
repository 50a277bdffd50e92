package com.brinolia.nuta.customeview;

import android.view.View;

/**
 * What the item fly-in animation (AnimasiItemMasuk) needs from the screen: the receipt row the item
 * lands on and its index, the receipt header and footer, the direction (Contants.ANIMASI_STRUK_*)
 * and the durations of the two legs in milliseconds.
 */
public class AnimasiItemMasukDependencies {
    private View viewItemStruk;
    private View viewHeader;
    private View viewFooter;
    private int arahAnimasi = 0;
    private int indexPositioItemStruk = 0;
    private int duration = 300;
    private int duration2 = 200;

    public View getViewItemStruk() { return viewItemStruk; }

    public void setViewItemStruk(View viewItemStruk) { this.viewItemStruk = viewItemStruk; }

    public View getViewHeader() { return viewHeader; }

    public void setViewHeader(View viewHeader) { this.viewHeader = viewHeader; }

    public View getViewFooter() { return viewFooter; }

    public void setViewFooter(View viewFooter) { this.viewFooter = viewFooter; }

    public int getArahAnimasi() { return arahAnimasi; }

    public void setArahAnimasi(int arahAnimasi) { this.arahAnimasi = arahAnimasi; }

    public int getIndexPositioItemStruk() { return indexPositioItemStruk; }

    public void setIndexPositioItemStruk(int indexPositioItemStruk) { this.indexPositioItemStruk = indexPositioItemStruk; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getDuration2() { return duration2; }

    public void setDuration2(int duration2) { this.duration2 = duration2; }
}
