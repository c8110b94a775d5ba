/*
 * Keeps search sort and filter parameters (several integer ids, a price range, a price rate and a
 * selection count) in one shared object and mirrors them to preferences through PrefsHelper. Each
 * field has its own key, and save, load and resetAll all walk the same nine keys. Every value is
 * stored as text, and "-1" is both each field's starting value and what a missing or empty entry
 * reads back as. A context is given through withContext; without one, readSetting returns "-1" for
 * every key, so load sets every field to -1.
 */
package com.zallavia.client.filter;

import android.content.Context;
import android.text.TextUtils;

import com.zallavia.client.enteractivity.PrefsHelper;

/**
 * SortParams类
 * <p/>
 * <p/>
 * 单例
 * 负责演出搜索中基本参数的读取与存储。包括：用户按那条规则进行了比较筛选等等。
 * <p/>
 * 为空时生成默认
 */

public class SortParams {
    /**
     * Preference keys; renaming one leaves values saved under the old name unread.
     */
    private static final String npIdKey = "sort_NPID";
    private static final String mtIdKey = "sort_MTID";
    private static final String ppIdKey = "sort_PPID";
    //普通搜索中不限PP标
    private static final String ppIdNoTimeKey = "sort_PPID_notime";
    //普通搜索中分区演出PP标
    private static final String ppIdZoneKey = "sort_PPID_zone";
    private static final String minPriceKey = "sort_MINP";
    private static final String maxPriceKey = "sort_MAXP";
    private static final String priceRateKey = "sort_price_rate";
    private static final String selectNumberKey = "sort_select_number";
    private static SortParams instance;
    /**
     * -1 marks an unset value for every field, matching what readSetting returns for a missing
     * key.
     */
    private int priceRate = -1;
    private int npId = -1;
    private int mtId = -1;
    private int ppId = -1;
    private int ppIdNoTime = -1;
    private int selectNumber = -1;
    private int ppIdZone = -1;
    /**
     * The prices are kept as strings and stored without parsing, so load returns them exactly as
     * saved.
     */
    private String minPrice = "-1";
    private String maxPrice = "-1";
    private Context context;

    public int getNpId() {
        return npId;
    }

    public void setNpId(int npId) {
        this.npId = npId;
    }

    public int getMtId() {
        return mtId;
    }

    public void setMtId(int mtId) {
        this.mtId = mtId;
    }

    public int getPpId() {
        return ppId;
    }

    public void setPpId(int ppId) {
        this.ppId = ppId;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    private SortParams() {
    }

    public int getPpIdNoTime() {
        return ppIdNoTime;
    }

    public void setPpIdNoTime(int ppIdNoTime) {
        this.ppIdNoTime = ppIdNoTime;
    }

    public int getPpIdZone() {
        return ppIdZone;
    }

    public void setPpIdZone(int ppIdZone) {
        this.ppIdZone = ppIdZone;
    }

    /**
     * 获取单例模式的指针
     */
    public static SortParams getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new SortParams();
        }
        return instance;
    }

    /**
     * 传递上下文context
     *
     * @param context
     * @return this
     */
    public SortParams withContext(Context context) {
        // A null context is ignored and the previous one kept; the shared instance is returned for
        // chaining.
        if (context != null) {
            this.context = context;
            return instance;
        }
        return instance;
    }

    /**
     * 强行把属性写进文件
     */
    public synchronized void save() {
        // Appending "" turns each int into its decimal text, for example 12 becomes "12", which
        // load later parses back.
        PrefsHelper.putString2(context, npIdKey, npId + "");
        PrefsHelper.putString2(context, mtIdKey, mtId + "");
        PrefsHelper.putString2(context, ppIdKey, ppId + "");
        PrefsHelper.putString2(context, ppIdNoTimeKey, ppIdNoTime + "");
        PrefsHelper.putString2(context, ppIdZoneKey, ppIdZone + "");
        PrefsHelper.putString2(context, minPriceKey, minPrice + "");
        PrefsHelper.putString2(context, maxPriceKey, maxPrice + "");
        PrefsHelper.putString2(context, priceRateKey, priceRate + "");
        PrefsHelper.putString2(context, selectNumberKey, selectNumber + "");
    }
    /**
     * 同步读取全部属性
     */
    public void load() {
        // Integer.parseInt throws NumberFormatException if a stored value is not a decimal
        // integer, leaving the fields read before it already updated.
        npId = Integer.parseInt(readSetting(npIdKey));
        mtId = Integer.parseInt(readSetting(mtIdKey));
        ppId = Integer.parseInt(readSetting(ppIdKey));
        ppIdNoTime = Integer.parseInt(readSetting(ppIdNoTimeKey));
        ppIdZone = Integer.parseInt(readSetting(ppIdZoneKey));
        // The price strings are taken as read, with no numeric check.
        minPrice = readSetting(minPriceKey);
        maxPrice = readSetting(maxPriceKey);
        priceRate = Integer.parseInt(readSetting(priceRateKey));
        selectNumber = Integer.parseInt(readSetting(selectNumberKey));
    }
    /**
     * 异步
     * 把全部属性重置为-1后重新读取
     */
    public void resetAll() {
        // The fields are reset to -1 at once, so they already hold what the prefs will; the prefs
        // are reset on a background thread.
        priceRate = npId = mtId = ppId = ppIdNoTime = selectNumber = ppIdZone = -1;
        minPrice = maxPrice = "-1";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the object's lock, which save also takes, keeps these nine writes from
                // interleaving with a save on another thread.
                synchronized (SortParams.this) {
                PrefsHelper.putString2(context, npIdKey, "-1");
                PrefsHelper.putString2(context, mtIdKey, "-1");
                PrefsHelper.putString2(context, ppIdKey, "-1");
                PrefsHelper.putString2(context, ppIdNoTimeKey, "-1");
                PrefsHelper.putString2(context, ppIdZoneKey, "-1");
                PrefsHelper.putString2(context, minPriceKey, "-1");
                PrefsHelper.putString2(context, maxPriceKey, "-1");
                PrefsHelper.putString2(context, priceRateKey, "-1");
                PrefsHelper.putString2(context, selectNumberKey, "-1");
                }
            }
        }).start();
    }

    /**
     * 读取文件中的参数,为空时返回-1
     *
     * @param key 使用各对应的keys
     */
    public String readSetting(String key) {
        // With no context, or for a key never saved, the result is "-1"; a stored "7" comes back
        // as "7".
        String result = "-1";
        if (context != null) {
            result = PrefsHelper.getString2(context, key);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return "-1";
    }

    public int getPriceRate() {
        return priceRate;
    }

    public void setPriceRate(int priceRate) {
        this.priceRate = priceRate;
    }

    public int getSelectNumber() {
        return selectNumber;
    }

    public void setSelectNumber(int selectNumber) {
        this.selectNumber = selectNumber;
    }
}
