/*
 * Wraps a worker name and sorts by a pinyin key that PinyinUtils computes from the name once, in
 * the constructor.
 */
package com.quasaria.eggplant.my.entity;

import com.quasaria.eggplant.my.activity.PinyinUtils;

public class NameList implements Comparable<NameList>{
    /**
     * WorkerName : 姓名
     */
    public String WorkerName;
    //拼音 主要用来排序
    private String pinyin;

    public NameList(String WorkerName) {
        this.WorkerName = WorkerName;
        this.pinyin = PinyinUtils.getPinyin(WorkerName);
    }

    public String getWorkerName() {
        return WorkerName;
    }

    /**
     * Changing the name does not recompute pinyin, so call setPinyin as well if the sort order
     * should follow the new name.
     */
    public void setWorkerName(String WorkerName) {
        this.WorkerName = WorkerName;
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * @param pinyin 根据该内容排序
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public int compareTo(NameList another) {
        // Plain String comparison, so "li" sorts before "wang". Both keys must be non-null.
        return this.pinyin.compareTo(another.getPinyin());  //根据pinyin 生成不同的排序方式
    }
}
