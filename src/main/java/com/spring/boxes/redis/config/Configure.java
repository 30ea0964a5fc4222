/*
 * Reads per-app settings stored as strings in Redis and turns them into typed objects. Every
 * lookup builds its key with getKey from an app id and a setting name, fetches the raw string
 * through the StringRedisTemplate held by the ConfigureTemplate, and parses it as JSON when it is
 * not blank. Single-object getters answer null for a blank value, while list getters answer a new
 * empty list, so callers of the list methods need no null check.
 */
package com.spring.boxes.redis.config;

import com.google.common.collect.Lists;
import com.spring.boxes.dollar.JSONUtils;
import com.spring.boxes.dollar.StringUtils;
import com.spring.boxes.dollar.support.AppVersion;
import com.spring.boxes.dollar.support.Utility;
import com.spring.boxes.dollar.support.widget.RichText;
import com.spring.boxes.dollar.term.ItemView;
import com.spring.boxes.redis.template.ConfigureTemplate;

import java.util.Collection;
import java.util.List;

public class Configure {
    /**
     * Prefix for every key this class builds; changing it moves all lookups to different Redis
     * keys.
     */
    public static final String _K = "_k";
    private final ConfigureTemplate configureTemplate;

    public Configure(ConfigureTemplate configureTemplate) {
        this.configureTemplate = configureTemplate;
    }

    public static Configure newInstance(ConfigureTemplate configureTemplate) {
        return new Configure(configureTemplate);
    }
    /**
     * Joins prefix, app id and setting name with colons; for appId 7 and key "privacyPolicy" the
     * result is "_k:7:privacyPolicy".
     */
    public static String getKey(long appId, String key) {
        return String.format("%s:%s:%s", _K, appId, key);
    }
    public String getValue(long appId, String key) {
        String cacheKey = getKey(appId, key);
        String cacheVal = configureTemplate.getStringRedisTemplate().opsForValue().get(cacheKey);
        // The typed overloads below reuse this trimmed string, while the named getters further
        // down read Redis directly and parse the value untrimmed.
        return StringUtils.trim(cacheVal);
    }
    public <T> T getValue(long appId, String key, Class<T> valueType) {
        String cacheVal = this.getValue(appId, key);
        return StringUtils.isNotBlank(cacheVal) ? JSONUtils.fromJSON(cacheVal, valueType) : null ;
    }
    public <E, T extends Collection<E>> T getValue(long appId, String key, Class<? extends Collection<E>> collectionType, Class<E> valueType) {
        String cacheVal = this.getValue(appId, key);
        // A blank value gives null here, unlike the named list getters, which give an empty list.
        return StringUtils.isNotBlank(cacheVal) ? JSONUtils.fromJSON(cacheVal, collectionType, valueType) : null ;
    }

    /**
     * @param appId: appId
     * @param appType: appType
     * @return AppVersion
     */
    public AppVersion getAppVersion(long appId, String appType) {
        // The type segment is passed through Utility.toLowerCase, so the stored key must use that
        // form; the full key becomes "_k:<appId>:appVersion:<type>".
        String key = String.format("appVersion:%s", Utility.toLowerCase(appType));
        String value = configureTemplate.getStringRedisTemplate().opsForValue().get(this.getKey(appId, key));
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, AppVersion.class) : null;
    }

    /**
     * 获取广场分类列表
     * @param appId: appId
     * @return List
     */
    public List<ItemView> getSquareTypeList(long appId) {
        String key = "squareClassList";
        String value = configureTemplate.getStringRedisTemplate().opsForValue().get(this.getKey(appId, key));
        // A blank value falls back to a new empty mutable list rather than null.
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, List.class, ItemView.class) : Lists.newArrayList();
    }

    /**
     * 获取APP隐私政策
     * @return RichText
     */
    public RichText getPrivacyPolicy(long appId) {
        String key = "privacyPolicy";
        String value = configureTemplate.getStringRedisTemplate().opsForValue().get(this.getKey(appId, key));
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, RichText.class) : null;
    }

    /**
     * 获取APP用户协议
     * @param appId: appId
     * @return RichText
     */
    public RichText getUserAgreement(long appId) {
        String key = "userAgreement";
        String value = configureTemplate.getStringRedisTemplate().opsForValue().get(this.getKey(appId, key));
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, RichText.class) : null;
    }

    /**
     * 获取APP宫格列表
     * @param appId: appId
     * @param page: page
     * @return List
     */
    public List<ItemView> getGriddleList(long appId, String page) {
        // Each page has its own key, "_k:<appId>:griddleList:<page>", with the page passed through
        // Utility.toLowerCase.
        String key = String.format("griddleList:%s", Utility.toLowerCase(page));
        String value = configureTemplate.getStringRedisTemplate().opsForValue().get(this.getKey(appId, key));
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, List.class, ItemView.class) : Lists.newArrayList();
    }

    /**
     * 获取APP页面Banner列表
     * @param appId: appId
     * @param page: page
     * @return List
     */
    public List<ItemView> getBannerList(long appId, String page) {
        // Same per-page key scheme as the grid list, under the "bannerList" segment.
        String key = String.format("bannerList:%s", Utility.toLowerCase(page));
        String value = configureTemplate.getStringRedisTemplate().opsForValue().get(this.getKey(appId, key));
        return StringUtils.isNotBlank(value) ? JSONUtils.fromJSON(value, List.class, ItemView.class) : Lists.newArrayList();
    }
}
