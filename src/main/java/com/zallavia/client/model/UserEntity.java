package com.zallavia.client.model;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A city in the indexed city list. It is indexed by its name; the list sets the pinyin it sorts by.
 */
public class UserEntity implements IndexableEntity {

    private String cityName;
    private String id;
    private String pinyin;

    public UserEntity(String cityName, String id, String pinyin) {
        this.cityName = cityName;
        this.id = id;
        this.pinyin = pinyin;
    }

    public String getCityName() {
        return cityName;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getFieldIndexBy() {
        return cityName;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.cityName = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
