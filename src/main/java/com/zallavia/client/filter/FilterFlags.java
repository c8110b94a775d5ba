/*
 * Holds one on/off flag per search filter (city, date, price, zone, quantity, brand, type, sort
 * and seat) plus a selected date string. Every flag starts false and the date null, and they
 * change only through the setters.
 */
package com.zallavia.client.filter;

/**
 * 筛选器控制说明
 * <p/>
 * 城市:true为允许修改
 * cityFilter
 * <p/>
 * 到达站:true为允许修改
 * zoneFilter
 * <p/>
 * 价格:true为允许修改
 * priceFilter
 * <p/>
 * 分类:true为允许修改
 * typeFilter
 * <p/>
 * 剧组:true为允许修改
 * brandFilter
 * <p/>
 * 时间:true为允许修改
 * dateFilter
 * <p/>
 * 排序:true为允许修改
 * sortFilter
 */

public class FilterFlags {
    /**
     * Points to the object returned by the latest getInstance call; earlier callers keep their own
     * objects.
     */
    private static FilterFlags instance;
    /**
     * 城市Filter,true表示可用
     */
    private boolean cityFilter;
    /**
     * 时间Filter,如果为false表示不可用
     */
    private boolean dateFilter;
    /**
     * 价格Filter,如果为false表示不可用
     */
    private boolean priceFilter;
    /**
     * 到达站Filter,如果为false表示不可用
     */
    private boolean zoneFilter;
    /**
     * 座位数量Filter,如果为false表示不可用
     */
    private boolean quantityFilter;
    /**
     * 剧组Filter,如果为false表示不可用
     */
    private boolean brandFilter;
    /**
     * 类型Filter,如果为false表示不可用
     */
    private boolean typeFilter;
    /**
     * 排序Filter,如果为false表示不可用
     */
    private boolean sortFilter;
    /**
     * 座位,如果为false表示不可用
     */
    private boolean seatFilter;

    /**
     * Plain stored text; nothing here checks its format.
     */
    private String selectedDate;

    public boolean getCityFilter() {
        return cityFilter;
    }

    public void setCityFilter(boolean cityFilter) {
        this.cityFilter = cityFilter;
    }

    public boolean getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(boolean dateFilter) {
        this.dateFilter = dateFilter;
    }

    public boolean getPriceFilter() {
        return priceFilter;
    }

    public void setPriceFilter(boolean priceFilter) {
        this.priceFilter = priceFilter;
    }

    public boolean getZoneFilter() {
        return zoneFilter;
    }

    public void setZoneFilter(boolean zoneFilter) {
        this.zoneFilter = zoneFilter;
    }

    public boolean getQuantityFilter() {
        return quantityFilter;
    }

    public void setQuantityFilter(boolean quantityFilter) {
        this.quantityFilter = quantityFilter;
    }

    public boolean getBrandFilter() {
        return brandFilter;
    }

    public void setBrandFilter(boolean brandFilter) {
        this.brandFilter = brandFilter;
    }

    public boolean getTypeFilter() {
        return typeFilter;
    }

    public void setTypeFilter(boolean typeFilter) {
        this.typeFilter = typeFilter;
    }

    /**
     * Private, so objects come only from getInstance.
     */
    private FilterFlags() {
    }

    /**
     * 每次调用都创建新的实例并返回
     */
    public static synchronized FilterFlags getInstance() {
        // Replacing the static field on each call means two callers never share flags unless one
        // passes its object on; the synchronization only orders the replacements.
        instance = new FilterFlags();
        return instance;
    }

    /**
     * Returns seatFilter, the value set by setSeatFilter; the value from setSortFilter is read
     * through getSortFilterFlag.
     */
    public boolean getSortFilter() {
        return seatFilter;
    }

    public void setSeatFilter(boolean seatFilter) {
        this.seatFilter = seatFilter;
    }

    /**
     * Reads sortFilter, which is false until setSortFilter(true) is called on this same object.
     */
    public boolean getSortFilterFlag() {
        return sortFilter;
    }

    public void setSortFilter(boolean sortFilter) {
        this.sortFilter = sortFilter;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }
}
