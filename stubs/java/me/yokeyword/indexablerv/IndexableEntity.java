/*
 * Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableEntity, which no
 * registry serves. An entry of an IndexableLayout: getFieldIndexBy gives the text it is indexed
 * by (e.g. a city name); the layout hands back that text's pinyin with setFieldPinyinIndexBy.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
