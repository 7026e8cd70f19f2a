/*
 * A lazily created, shared map from accountType code to display name, filled once in the private
 * constructor.
 */
package cn.zaldarix.app.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 字典: 账户类型 (accountType) 对应的名称; "0" 为原路退回.
 */
public class DictCache {
    private static DictCache instance;
    private final Map<String, String> dict = new HashMap<>();

    private DictCache() {
        dict.put("0", "原路退回");
        dict.put("1", "支付宝");
        dict.put("2", "银联");
        dict.put("5", "余额");
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DictCache getInstance() {
        if (instance == null) {
            instance = new DictCache();
        }
        return instance;
    }

    /**
     * Returns the live map, so changes made by any caller are seen by all. A code that isn't in
     * it, such as "6", gives null from get.
     */
    public Map<String, String> getDict() {
        return dict;
    }
}
