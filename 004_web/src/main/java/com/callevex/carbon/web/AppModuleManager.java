/*
 * Discovers every app-module.json on the classpath, parses each into a Module, and brings the
 * database and runtime in line with them during construction. The constructor fetches the DAOs
 * from the Spring context and then runs a fixed sequence. It applies logger levels, loads and
 * de-duplicates modules, runs pending SQL scripts per module and version, upserts parameters,
 * dictionaries and menus, and finally publishes parameters to Beetl and filters, chains and realms
 * to Shiro. Parameters are read back from the database only after syncParams has saved them. The
 * parameter map, realm list, filter map and chain map are shared state that the load methods
 * rebuild in place and the getters expose live.
 */
package com.callevex.carbon.web;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.callevex.carbon.common.anno.AnnoDic;
import com.callevex.carbon.common.exception.AppRuntimeException;
import com.callevex.carbon.common.exception.AppSqlRunTimeException;
import com.callevex.carbon.common.interfaces.IDic;
import com.callevex.carbon.common.jdbc.ScriptRunner;
import com.callevex.carbon.web.core.dao.BaseDicDao;
import com.callevex.carbon.web.core.dao.BaseDicItemDao;
import com.callevex.carbon.web.core.dao.BaseLoggerDao;
import com.callevex.carbon.web.core.dao.BaseMenuDao;
import com.callevex.carbon.web.core.dao.BaseModuleDao;
import com.callevex.carbon.web.core.dao.BaseModuleVersionDao;
import com.callevex.carbon.web.core.dao.BaseParamDao;
import com.callevex.carbon.web.core.entity.BaseDic;
import com.callevex.carbon.web.core.entity.BaseDicItem;
import com.callevex.carbon.web.core.entity.BaseLogger;
import com.callevex.carbon.web.core.entity.BaseMenu;
import com.callevex.carbon.web.core.entity.BaseModule;
import com.callevex.carbon.web.core.entity.BaseModuleVersion;
import com.callevex.carbon.web.core.entity.BaseParam;
import com.callevex.carbon.web.exception.AppWebRuntimeException;
import com.callevex.carbon.web.module.Module;
import com.callevex.carbon.web.module.ModuleDic;
import com.callevex.carbon.web.module.ModuleMenu;
import com.callevex.carbon.web.module.ModuleShiro;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.sql.DataSource;

import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.beetl.ext.spring.BeetlGroupUtilConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.orm.jpa.DataBaseUtil;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.jpa.vendor.Database;

/**
 * APP模块管理器，负责模块的扫描、加载解释和脚本执行等
 */
public class AppModuleManager {


    private static final Logger log = LoggerFactory.getLogger(AppModuleManager.class);

    //模块资源定义的文件
    private static final String MODULE_RESOURCE = "classpath*:app-module.json";
    //模块版本脚本文件路径
    private static final String MODULE_VERSION_PATH = "version/{}/{}.sql";
    //模块初始化版本号
    private static final String INIT_VERSION = "0.0.0";

    /**
     * Resolves the classpath*: pattern so that every jar and directory contributing an
     * app-module.json is found, not just the first one.
     */
    private final PathMatchingResourcePatternResolver pathResolver = new PathMatchingResourcePatternResolver();
    private DataSource dataSource;
    private ConfigurableApplicationContext applicationContext;
    private ShiroFilterFactoryBean shiroFilterFactoryBean;
    private Database database;
    private BaseLoggerDao loggerDao;
    private BaseMenuDao menuDao;
    private BaseModuleDao moduleDao;
    private BaseModuleVersionDao versionDao;
    private BaseParamDao paramDao;
    private BaseDicDao dicDao;
    private BaseDicItemDao dicItemDao;

    /**
     * Modules sorted ascending by order after scanning; for a given code the first module seen is
     * kept and later duplicates are dropped.
     */
    private List<Module> moduleList = new ArrayList<>();
    /**
     * Maps parameter code to stored value and is rebuilt from the database by loadModuleParams;
     * the same instance is handed to Beetl as the shared variable params, so in-place edits show
     * up in templates.
     */
    private Map<String, Object> paramMap = new HashMap<>();
    /**
     * Realm classes collected from module Shiro configs without duplicates; each is later looked
     * up as a Spring bean, not instantiated here.
     */
    private List<Class> realmList = new ArrayList<>();
    private Map<String, Filter> filterMap = new HashMap<>();
    /**
     * Insertion-ordered so chain definitions keep the order in which modules declared them, since
     * Shiro matches chains in definition order.
     */
    private Map<String, String> chainMap = new LinkedHashMap<>();


    /**
     * The DAOs are fetched here and start() runs immediately, so any failure in scanning, scripts
     * or Shiro setup aborts construction of this manager.
     */
    public AppModuleManager(AppWebProperties webProperties, DataSource dataSource,
                            ShiroFilterFactoryBean shiroFilterFactoryBean,
                            ConfigurableApplicationContext applicationContext) {
        // Sets the JVM-wide default time zone, which affects every later date conversion in the
        // process, not only this class.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        log.info("模块管理器启动中.");
        this.dataSource = dataSource;
        this.shiroFilterFactoryBean = shiroFilterFactoryBean;
        this.applicationContext = applicationContext;
        // Database type detected from the data source; its lower-case name, for example mysql for
        // MYSQL, selects the script folder under version/.
        this.database = DataBaseUtil.getDatabase(dataSource);
        this.loggerDao = this.applicationContext.getBean(BaseLoggerDao.class);
        this.menuDao = this.applicationContext.getBean(BaseMenuDao.class);
        this.moduleDao = this.applicationContext.getBean(BaseModuleDao.class);
        this.versionDao = this.applicationContext.getBean(BaseModuleVersionDao.class);
        this.paramDao = this.applicationContext.getBean(BaseParamDao.class);
        this.dicDao = this.applicationContext.getBean(BaseDicDao.class);
        this.dicItemDao = this.applicationContext.getBean(BaseDicItemDao.class);

        //强制加载字典
        this.dicDao.listAll();
        //开始模块管理器的启动
        start();
    }


    /**
     * 模块启动
     */
    private void start() {
        //加载日志级别
        loadLoggerSetting();
        //扫描模块
        scanAndLoadModules();
        //同步模块和脚本状态
        checkModuleAndVersion();
        //同步模块组件（菜单、字典、参数）
        syncModuleItems();
        //刷新模块（加载模块配置到系统中）
        refreshModules();
        // Reached only when every step succeeded; the steps throw on error, except for missing
        // tables and missing scripts, which are only logged.
        log.info("模块管理器启动完成.");
    }


    /**
     * 加载日志设置
     */
    public void loadLoggerSetting() {
        // The cast works only when Logback is the SLF4J binding in use.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<BaseLogger> loggerlist = this.loggerDao.findAll();
        loggerlist.forEach(baseLogger -> {
            // Rows flagged as deleted (non-zero) are skipped, and their loggers keep whatever
            // level they already had.
            if (baseLogger.getDeleted() == 0) {
                ch.qos.logback.classic.Logger logger = loggerContext.getLogger(baseLogger.getLoggerName());
                // Logback maps an unrecognised level name to DEBUG rather than failing.
                logger.setLevel(Level.valueOf(baseLogger.getLoggerLevel()));
            }
        });
    }


    /**
     * 扫描并加载模块配置文件
     */
    private void scanAndLoadModules() {
        try {
            // Resource order follows classpath order, and that order decides which file wins when
            // two files declare the same module code.
            Resource[] resources = pathResolver.getResources(MODULE_RESOURCE);
            log.info("共扫描到{}个模块配置文件.", resources.length);
            Arrays.asList(resources).forEach(res -> {
                //模块验证
                validateModuleJson(res);
            });
            Arrays.asList(resources).forEach(res -> {
                //模块加载
                Module module = parseJson2Module(res);
                //模块编码不能重复
                int repeatCount = CollUtil.count(moduleList, item -> StrUtil.equals(module.getCode(), item.getCode()));
                if (repeatCount > 0) {
                    log.warn("模块编码重复,不会重复加载,编码{},位置:{}", module.getCode(), module.getResourceUrl());
                } else {
                    log.debug("加载模块[{},{}],位置:{}", module.getName(), module.getCode(), module.getResourceUrl());
                    moduleList.add(module);
                }
            });
            // Sorted only after de-duplication, so every later step (scripts, sync, Shiro) handles
            // modules in ascending order.
            moduleList = CollUtil.sort(moduleList, Comparator.comparing(Module::getOrder));

            //检查模块组件重复（参数、菜单、字典），如果重复则启动失败
            checkUnion();
        } catch (IOException e) {
            throw new AppWebRuntimeException("配置文件读取出错", e);
        }
    }


    /**
     * 检查模块和版本
     */
    private void checkModuleAndVersion() {

        // A failing findAll is read as a missing table and treated as an empty result, so every
        // module then counts as new.
        List<BaseModule> dbmoduleList;
        try {
            dbmoduleList = this.moduleDao.findAll();
        } catch (Exception e) {
            dbmoduleList = new ArrayList<>();
            log.info("{}对应数据库表不存在", BaseModule.class.getSimpleName());
        }
        for (Module module : moduleList) {
            // Matched by code; an existing record only gets its name and description refreshed,
            // and no script runs.
            BaseModule dbmodule = CollUtil.findOne(dbmoduleList, item -> module.getCode().equals(item.getCode()));
            if (dbmodule != null) {
                dbmodule.setName(module.getName()).setDescription(module.getDescription());
            } else {
                //如果在数据库基表中没有此模块记录，那就说明是第一次初始化此模块，所以要执行脚本
                execModuleScript(module, INIT_VERSION);
                // Created only after the 0.0.0 script ran without throwing; a failing script
                // throws out of startup, so no record is saved and the script runs again on the
                // next start.
                dbmodule = new BaseModule().setCode(module.getCode())
                        .setName(module.getName()).setDescription(module.getDescription());
            }
            this.moduleDao.save(dbmodule);
        }

        List<BaseModuleVersion> dbversionList = new ArrayList<>();
        try {
            dbversionList = this.versionDao.findAll();
        } catch (Exception e) {
            dbversionList = new ArrayList<>();
            log.info("{}对应数据库表不存在", BaseModuleVersion.class.getSimpleName());
        }
        // Effectively final copy, needed because the lambdas below capture it.
        List<BaseModuleVersion> finaldbVersionList = dbversionList;
        moduleList.forEach(m -> {
            m.getVersions().forEach(v -> {
                // Stored on the version object even when no script file exists, in which case the
                // value is null.
                v.setResourceUrl(buildVersionScriptUrl(m, v.getVersion()));
                // Keyed on module code plus version string, for example (sys, 1.0.1); versions run
                // in the order the module file lists them, each only once, because the saved
                // record marks it done.
                BaseModuleVersion dbversion = CollUtil.findOne(finaldbVersionList, item -> item.getModuleCode().equals(m.getCode()) && item.getVersion().equals(v.getVersion()));
                if (dbversion != null) {
                    dbversion.setDescription(v.getDescription());
                } else {
                    //因为没找到记录说明统一模块的版本脚本还没执行过，现在要执行
                    execModuleScript(m, v.getVersion());
                    dbversion = new BaseModuleVersion().setModuleCode(m.getCode()).setVersion(v.getVersion()).setDescription(v.getDescription());
                }
                this.versionDao.save(dbversion);
            });
        });
    }


    /**
     * Each of the three loads its table once; parameters and dictionaries are written back in
     * bulk, while menus are saved row by row.
     */
    private void syncModuleItems() {
        syncParams();
        syncDics();
        syncMenus();
    }

    /**
     * Must run after syncParams so the parameter map also holds values for newly added parameters.
     */
    private void refreshModules() {
        //加载模块参数到系统中
        loadModuleParams();
        loadShiroConfig();
    }


    /**
     * 加载模块参数
     */
    public void loadModuleParams() {
        // Cleared in place instead of replaced, so references held by Beetl and by callers of
        // getParamMap stay valid.
        paramMap.clear();
        List<BaseParam> paramsList = this.paramDao.findAll();
        paramsList.forEach(p -> {
            // Uses the stored value, not the default value; if two rows share a code, the last row
            // wins.
            paramMap.put(p.getCode(), p.getValue());
        });
        configBeetlSharedVars();
    }


    /**
     * 在Beetl中集成参数变量，供页面和js使用
     */
    public void configBeetlSharedVars() {
        // Needs a BeetlGroupUtilConfiguration bean; getBean throws if none is registered.
        BeetlGroupUtilConfiguration beetlGroupUtilConfiguration = applicationContext.getBean(BeetlGroupUtilConfiguration.class);
        beetlGroupUtilConfiguration.getGroupTemplate().getSharedVars().put("params", paramMap);
    }


    /**
     * Rebuilds the realm, filter and chain collections from every module and pushes them into the
     * Shiro factory bean and its security manager.
     */
    public void loadShiroConfig() {
        realmList.clear();
        filterMap.clear();
        chainMap.clear();
        moduleList.forEach(m -> {
            ModuleShiro shiroconfig = m.getShiro();
            if (shiroconfig != null) {
                if (CollUtil.isNotEmpty(shiroconfig.getRealms())) {
                    shiroconfig.getRealms().forEach(realmName -> {
                        try {
                            // Resolved by name; an unknown class name aborts startup with the
                            // module code in the message.
                            Class realm = Class.forName(realmName);
                            // When two modules name the same realm, it is registered only once.
                            if (!realmList.contains(realm)) {
                                realmList.add(realm);
                            } else {
                                log.info("模块[{}]的shiro realm类{}已加载,不会重复加载", m.getCode(), realmName);
                            }
                        } catch (ClassNotFoundException e) {
                            throw new AppRuntimeException(StrUtil.format("模块[{}]配置的shiro realm类{}不存在,请检查", m.getCode(), realmName));
                        }
                    });
                }
                if (MapUtil.isNotEmpty(shiroconfig.getFilter())) {
                    for (Map.Entry<String, String> entry : shiroconfig.getFilter().entrySet()) {
                        String filterName = entry.getKey();
                        String filterCls = entry.getValue();
                        try {
                            Class cls = Class.forName(filterCls);
                            // Needs a public no-arg constructor; any failure, including a class
                            // that is not a Filter, aborts startup with the module code and class
                            // name.
                            Filter filter = (Filter) cls.newInstance();
                            // A later module that uses the same filter name replaces the earlier
                            // instance.
                            filterMap.put(filterName, filter);
                        } catch (Exception e) {
                            throw new AppRuntimeException(StrUtil.format("模块[{}]配置的shiro filter类{}初始化失败,请检查", m.getCode(), filterCls));
                        }
                    }
                }
                if (MapUtil.isNotEmpty(shiroconfig.getChain())) {
                    for (Map.Entry<String, String> entry : shiroconfig.getChain().entrySet()) {
                        // The same key from a later module replaces the value but keeps the
                        // position of its first insertion.
                        chainMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        });
        // Merged into whatever filters and chains the factory bean already holds; existing entries
        // with the same key are overwritten.
        this.shiroFilterFactoryBean.getFilters().putAll(filterMap);
        this.shiroFilterFactoryBean.getFilterChainDefinitionMap().putAll(chainMap);

        //装载配置好的realm
        RealmSecurityManager securityManager = (RealmSecurityManager) shiroFilterFactoryBean.getSecurityManager();
        realmList.forEach(realm -> {
            try {
                // The realm must be a Spring bean of exactly that class.
                Realm r = (Realm) applicationContext.getBean(realm);
                securityManager.getRealms().add(r);
                log.info("加载realm[{}].", realm.getSimpleName());
            } catch (BeansException e) {
                throw new AppRuntimeException(realm.getSimpleName() + "未注入,请使用@Bean或@Component向spring注入该Realm", e);
            }
        });
    }


    /**
     * 保存参数
     */
    private void syncParams() {
        // Existing rows are loaded once; matching uses module code plus parameter code.
        List<BaseParam> cuteParamList = this.paramDao.findAll();
        List<BaseParam> updateList = new ArrayList<>();
        moduleList.forEach(module -> {
            module.getParams().forEach(params -> {
                BaseParam dbparam = CollUtil.findOne(cuteParamList, item -> item.getModuleCode().equals(module.getCode()) && item.getCode().equals(params.getCode()));
                if (dbparam != null) {
                    // The stored value is left untouched, so values saved through
                    // updateParam(BaseParam) survive restarts; only the descriptive fields and the
                    // default are refreshed.
                    dbparam.setName(params.getName()).setDefaultValue(params.getDefaultValue())
                            .setDescription(params.getDescription()).setType(params.getType());
                } else {
                    // New rows are built from the module definition; BaseParam.of decides their
                    // starting value.
                    dbparam = BaseParam.of(params, module.getCode());
                }
                updateList.add(dbparam);
            });
        });
        // A single bulk save covers both updated and new rows; rows for parameters no longer
        // declared are neither changed nor removed.
        this.paramDao.saveAll(updateList);
    }


    /**
     * 保存字典
     */
    private void syncDics() {
        // Each call reloads the dictionary tables, so rows saved for one module are visible when
        // the next module is synced.
        moduleList.forEach(m -> {
            syncDbDics(m.getDics());
        });
        // Enum-based dictionaries sync last, so for a shared code they overwrite the name and
        // description written from module files.
        syncDbDics(scanDicFromClass());
    }


    /**
     * 同步字典到数据库中
     */
    private void syncDbDics(List<ModuleDic> dicList) {
        List<BaseDic> dbDicList = dicDao.findAll();
        List<BaseDicItem> dbDicItemList = dicItemDao.findAll();
        List<BaseDic> updateList = new ArrayList<>();
        List<BaseDicItem> updateItemList = new ArrayList<>();
        dicList.forEach(moduledic -> {
            // Match is by dictionary code only.
            BaseDic dic = BaseDic.of(moduledic);
            BaseDic exist = CollUtil.findOne(dbDicList, item -> item.getCode().equals(dic.getCode()));
            if (exist != null) {
                exist.setName(dic.getName()).setDescription(dic.getDescription());
                updateList.add(exist);
            } else {
                updateList.add(dic);
            }
            //保存字典子项
            dic.getItems().forEach(dicItem -> {
                // Items match on dicKey alone across all dictionaries; an existing item keeps its
                // identity and receives new text and description.
                BaseDicItem existitem = CollUtil.findOne(dbDicItemList, item -> item.getDicKey().equals(dicItem.getDicKey()));
                if (existitem != null) {
                    existitem.setText(dicItem.getText()).setDescription(dicItem.getDescription());
                    updateItemList.add(existitem);
                } else {
                    updateItemList.add(dicItem);
                }
            });
        });
        // Dictionaries are saved before their items, in two bulk calls.
        dicDao.saveAll(updateList);
        dicItemDao.saveAll(updateItemList);
    }


    /**
     * 从Class中扫描字典
     */
    private List<ModuleDic> scanDicFromClass() {
        List<ModuleDic> list = new ArrayList<>();
        // Scans every class under the com package for the annotation, so scan time grows with the
        // classpath.
        ClassUtil.scanPackageByAnnotation("com", AnnoDic.class).forEach(cls -> {
            //必须得实现IDic接口的
            if (IDic.class.isAssignableFrom(cls) && cls.isEnum()) {
                log.info("扫描到字典类:{}", cls.getName());
                AnnoDic anno = cls.getAnnotation(AnnoDic.class);
                // Blank annotation attributes fall back: an enum com.x.Gender with no attributes
                // gets code and name Gender and description com.x.Gender.
                String code = StrUtil.isEmpty(anno.code()) ? cls.getSimpleName() : anno.code();
                String name = StrUtil.isEmpty(anno.name()) ? cls.getSimpleName() : anno.name();
                String description = StrUtil.isEmpty(anno.description()) ? cls.getName() : anno.description();
                ModuleDic mdic = new ModuleDic()
                        .setCode(code)
                        .setName(name)
                        .setDescription(description);
                //参数项
                for (Object constant : cls.getEnumConstants()) {
                    IDic i = (IDic) constant;
                    // One option per constant in declaration order, using the text and value the
                    // constant reports.
                    mdic.addOption(i.text(), i.value());
                }
                list.add(mdic);
            }
        });
        return list;
    }


    /**
     * 同步菜单
     */
    private void syncMenus() {
        // Loaded once for all modules; menus created during this sync are not added to this list.
        List<BaseMenu> allmenuList = this.menuDao.findAll();
        moduleList.forEach(module -> {
            // Top-level menus get parent id 0.
            syncMenusToDb(module.getMenus(), allmenuList, 0L);
        });
    }


    /**
     * 保存菜单到数据库
     */
    private void syncMenusToDb(List<ModuleMenu> menus, List<BaseMenu> allmenus, Long pid) {
        // The counter is per sibling list and advances only for new menus: for siblings A
        // (existing), B and C (new), B gets order 0 and C gets 1, while A keeps its stored order.
        AtomicInteger orderno = new AtomicInteger();
        menus.forEach(menu -> {
            BaseMenu exist = CollUtil.findOne(allmenus, item -> item.getCode().equals(menu.getCode()));
            if (exist != null) {
                // An existing menu only has its URL updated, and only when it differs; its stored
                // name, order and parent are kept.
                if (!StrUtil.equals(exist.getUrl(), menu.getUrl())) {
                    exist.setUrl(menu.getUrl());
                    this.menuDao.save(exist);
                }
            } else {
                exist = BaseMenu.of(menu).setPid(pid);
                exist.setOrderNo(orderno.getAndIncrement());
                this.menuDao.save(exist);
            }
            if (CollUtil.isNotEmpty(menu.getChildren())) {
                // Children are synced with this menu's id as their parent, whether the menu was
                // found or just saved.
                syncMenusToDb(menu.getChildren(), allmenus, exist.getId());
            }
        });
    }


    /**
     * 执行模块指定版本磁盘脚本
     *
     * @param module  模块
     * @param version 模块版本
     */
    public void execModuleScript(Module module, String version) {
        try {
            // The path is resolved relative to the module's json file; for example
            // .../app-module.json with MYSQL and version 1.0.0 gives .../version/mysql/1.0.0.sql.
            Resource scriptResource = new UrlResource(module.getResourceUrl())
                    .createRelative(StrUtil.format(MODULE_VERSION_PATH, database.name().toLowerCase(), version));
            // A missing script is not an error, and the caller still records the version as done.
            if (scriptResource.isReadable()) {
                execSqlScript(scriptResource);
            } else {
                log.info("module version [{}-{}] sql not exist or readable,ignore.{}", module.getCode(), version, scriptResource);
            }
        } catch (MalformedURLException e) {
            log.info("module version[{}-{}] sql read error,ignore.{}", module.getCode());
        }
    }


    /**
     * 构建模块版本脚本地址
     *
     * @param module  模块
     * @param version 模块版本
     */
    public URL buildVersionScriptUrl(Module module, String version) {
        try {
            // Same resolution as execModuleScript; returns null when the file is absent or
            // unreadable, or when the URL is malformed.
            Resource scriptResource = new UrlResource(module.getResourceUrl())
                    .createRelative(StrUtil.format(MODULE_VERSION_PATH, database.name().toLowerCase(), version));
            if (scriptResource.isReadable()) {
                return scriptResource.getURL();
            } else {
                return null;
            }
        } catch (MalformedURLException ignore) {
        } catch (IOException ignore) {
        }
        return null;
    }


    /**
     * 执行sql脚本文件
     *
     * @param resource sql脚本
     */
    private void execSqlScript(Resource resource) {
        // One connection per script, closed by try-with-resources after the commit or rollback.
        try (Connection connection = dataSource.getConnection()) {
            // Auto-commit is off on both the connection and the runner, so the whole script
            // commits once or rolls back together.
            connection.setAutoCommit(false);
            ScriptRunner sr = new ScriptRunner(connection);
            sr.setAutoCommit(false);
            // The first failing statement stops the script and reaches the rollback below.
            sr.setStopOnError(true);
            try (Reader reader = URLUtil.getReader(resource.getURL(), Charset.forName("UTF-8"))) {
                sr.runScript(reader);
                connection.commit();
            } catch (Exception ex) {
                connection.rollback();
                // Rethrown after the rollback, then wrapped again by the outer catch with the
                // resource name.
                throw new AppSqlRunTimeException(ex);
            }
        } catch (Exception e) {
            throw new AppSqlRunTimeException(StrUtil.format("脚本执行失败:[{}]", resource), e);
        }
    }


    /**
     * 验证模块配置文件
     *
     * @param resource json资源文件
     */
    private void validateModuleJson(Resource resource) {

    }


    /**
     * 解释模块配置文件并加入到模块列表
     *
     * @param resource json资源文件
     */
    private Module parseJson2Module(Resource resource) {
        try {
            // Ordered-field parsing keeps JSON object key order in maps, which preserves the
            // declared order of chain entries.
            Module module = JSON.parseObject(resource.getInputStream(), Module.class, Feature.OrderedField);
            // This URL is the base against which version scripts are later resolved.
            module.setResourceUrl(resource.getURL());
            return module;
        } catch (Exception e) {
            log.error("模块文件转换失败:{}", resource, e);
            // Any parse failure stops startup.
            throw new AppWebRuntimeException(e);
        }
    }


    /**
     * 模块定义的组件必须是全局唯一,比如部分不允许重复，参数、字典、菜单等
     */
    private void checkUnion() {
        // Keys are gathered across all modules, so uniqueness is global rather than per module;
        // the first duplicate throws and aborts startup.
        List<String> paramsKeyList = new ArrayList<>();
        List<String> dicKeyList = new ArrayList<>();
        List<String> menuKeyList = new ArrayList<>();
        moduleList.forEach(module -> {
            //模块参数项(code全局唯一)
            module.getParams().forEach(param -> {
                if (paramsKeyList.contains(param.getCode())) {
                    throw new AppWebRuntimeException(StrUtil.format("模块参数编码重复,请检查. [{}.{}]", module.getCode(), param.getCode()));
                }
                paramsKeyList.add(param.getCode());
            });
            //模块内置字典项(dic.option.value)全局唯一
            module.getDics().forEach(dic -> {
                dic.getOptions().forEach(d -> {
                    // The key joins dictionary code and option value, so dictionary sex with
                    // option 1 gives sex.1; the same value under different codes is allowed.
                    String dickey = dic.getCode() + "." + d.getValue();
                    if (dicKeyList.contains(dickey)) {
                        throw new AppWebRuntimeException(StrUtil.format("模块内置字典项重复,请检查. [{}]-[{}]", module.getCode(), dickey));
                    }
                    dicKeyList.add(dickey);
                });
            });
            //模块菜单项(code全局唯一)
            checkMenuUnion(menuKeyList, module.getCode(), module.getMenus());
        });
    }


    /**
     * Recursive walk over the menu tree with one shared key list, so a child code that clashes
     * with any menu of any module is rejected.
     */
    private void checkMenuUnion(List<String> menuKeyList, String moduleCode, List<ModuleMenu> menuList) {
        menuList.forEach(menu -> {
            if (menuKeyList.contains(menu.getCode())) {
                throw new AppWebRuntimeException(StrUtil.format("模块内置菜单重复,请检查. [{}]-[{}]", moduleCode, menu.getCode()));
            }
            menuKeyList.add(menu.getCode());
            if (CollUtil.isNotEmpty(menu.getChildren())) {
                checkMenuUnion(menuKeyList, moduleCode, menu.getChildren());
            }
        });
    }


    /**
     * 全局参数
     */
    public Map<String, Object> getParamMap() {
        // Live map, cleared and refilled in place on every reload.
        return paramMap;
    }


    /**
     * 获取指定Module
     */
    public Module getModule(String code) {
        // Returns null when no module has that code.
        return CollUtil.findOne(moduleList, item -> item.getCode().equals(code));
    }


    /**
     * 当前版本的模块
     */
    public List<Module> getModuleList() {
        return moduleList;
    }


    /**
     * 判断是否存在此参数
     */
    public boolean hasParam(String key) {
        // Checks only the in-memory map, including keys added through updateParam(String, Object).
        return paramMap.containsKey(key);
    }


    /**
     * 更新参数
     */
    public void updateParam(String key, Object value) {
        // Changes memory and Beetl only; nothing reaches the database, and the next
        // loadModuleParams discards the change.
        paramMap.put(key, value);
        configBeetlSharedVars();
    }


    /**
     * 更新参数
     */
    public void updateParam(BaseParam param) {
        // Persists first, then rebuilds the whole map from the database and republishes it to
        // Beetl.
        this.paramDao.save(param);
        loadModuleParams();
    }


    /**
     * Live collection rebuilt in place by loadShiroConfig.
     */
    public List<Class> getRealmList() {
        return realmList;
    }

    public Map<String, Filter> getFilterMap() {
        return filterMap;
    }

    public Map<String, String> getChainMap() {
        return chainMap;
    }
}
