/*
 * Web endpoints for inspecting and clearing the application's Spring caches through the injected
 * CacheManager. The listing walks every cache name and reads keys straight from each native store,
 * which it can do only for ConcurrentMap, Ehcache and Caffeine caches. The clear and get actions
 * take a cache name and, optionally, a key as shown in that listing. Exceptions in clear and get
 * are logged and turned into a JsonResult instead of propagating.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.lang.Console;
import cn.hutool.json.JSONUtil;

import com.callevex.carbon.common.model.ComboNode;
import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseLoginLog;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.cache.ehcache.EhCacheCache;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("core/cache")
@Validated
public class BaseCacheController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseCacheController.class);

    /**
     * 缓存管理
     */
    @Autowired
    private CacheManager cacheManager;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        // Prints the current cache names to standard output, then serves the cache page.
        Console.log(cacheManager.getCacheNames());
        return view("/core/cache.html");
    }

    @RequestMapping("/pageCacheNames")
    @ResponseBody
    public GridPage<BaseLoginLog> pageCacheNames(GridPageRequest pageRequest) {
        // Each row is one cache key. Its text and value are both the key's toString, and its group
        // is the cache name. For example, key 42 in cache users becomes text "42", value "42",
        // group "users".
        List<ComboNode> cacheNameList = new ArrayList<>();

        // Every name is looked up again through getCache, and the instanceof checks below decide
        // how its keys can be read from the native store.
        cacheManager.getCacheNames().forEach(name -> {
            Cache cache = cacheManager.getCache(name);
            if (cache instanceof ConcurrentMapCache) {
                ConcurrentMapCache mapCache = (ConcurrentMapCache) cache;
                // For a ConcurrentMapCache the native ConcurrentMap's keySet is read directly.
                mapCache.getNativeCache().keySet().forEach(o -> {
                    cacheNameList.add(ComboNode.of(o.toString(), o.toString()).setGroup(name));
                });
            } else if (cache instanceof EhCacheCache) {
                EhCacheCache mapCache = (EhCacheCache) cache;
                // Ehcache's getKeys returns the key list of the native cache.
                mapCache.getNativeCache().getKeys()
                        .forEach(o -> {
                            cacheNameList.add(ComboNode.of(o.toString(), o.toString()).setGroup(name));
                        });
            } else if (cache instanceof CaffeineCache) {
                CaffeineCache mapCache = (CaffeineCache) cache;
                // Caffeine keys are read through the asMap view of the native cache.
                mapCache.getNativeCache()
                        .asMap().keySet()
                        .forEach(o -> {
                            cacheNameList.add(ComboNode.of(o.toString(), o.toString()).setGroup(name));
                        });
            } else {
                // Other cache types still get one placeholder row with an empty value, so the
                // cache name remains visible in the list.
                cacheNameList.add(ComboNode.of("暂不支持的缓存类型", "").setGroup(name));
            }
        });

        // All keys from all caches are returned together in a single GridPage built from the list.
        return GridPage.of(cacheNameList);
    }

    @RequestMapping("/clear")
    @ResponseBody
    public JsonResult clearCache(String cacheName, String cacheKey) {
        try {
            // An unknown name can give a null cache. The resulting NullPointerException is caught
            // below and reported as a failure.
            Cache cache = cacheManager.getCache(cacheName);
            // A null or empty key clears the whole cache, and otherwise only that key is evicted.
            // The key arrives as a String, so only entries whose stored key equals that string are
            // removed.
            if (StringUtils.isEmpty(cacheKey)) {
                cache.clear();
            } else {
                cache.evict(cacheKey);
            }
            return JsonResult.OK("清除成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("清除缓存失败！请刷新缓存列表！");
        }
    }

    @RequestMapping("/get")
    @ResponseBody
    public JsonResult get(String cacheName, String cacheKey) {
        Cache cache = cacheManager.getCache(cacheName);
        Map map = new HashMap();
        map.put("cacheName", cacheName);
        map.put("cacheKey", cacheKey);
        try {
            // For a missing key cache.get returns null, so the chained get() throws and the catch
            // handles it. A found value is rendered as pretty-printed JSON.
            String content = JSONUtil.toJsonPrettyStr(cache.get(cacheKey).get());
            map.put("content", content);
            return JsonResult.OK(map);
        } catch (Exception e) {
            // A failure still returns an OK result, with the exception message placed in content
            // so the page can show it next to the cache name and key.
            map.put("content", e.getMessage());
            log.error(e.getMessage(), e);
            return JsonResult.OK(map);
        }
    }

}
