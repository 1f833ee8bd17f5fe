/*
 * Manages the menu tree: it loads the tree, saves entries with a code uniqueness check, protects
 * built-in (embed) menus from deletion and moves entries by drop position. Trees are built by
 * TreeBuilder from flat lists. saveMenu first rejects a duplicate code, then takes the built-in
 * flag from the stored row. A built-in menu can change only its name, parent, icon, open type and
 * order.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.common.utils.TreeBuilder;
import com.callevex.carbon.web.core.dao.BaseMenuDao;
import com.callevex.carbon.web.core.entity.BaseMenu;
import com.callevex.carbon.web.model.JoinTable;
import com.callevex.carbon.web.utils.DataConverter;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.stereotype.Service;

/**
 * @Description 菜单业务接口实现类
 **/
@Service
public class BaseMenuService extends BaseService{
    @Autowired
    BaseMenuDao menuDao;

    /**
     * Returns null instead of throwing when no menu has this id.
     */
    public BaseMenu findById(Long id){
        return menuDao.findById(id).orElse(null);
    }

    /**
     * The openType conversion runs on the flat list before the tree is built, so nested nodes are
     * converted too.
     */
    public List<BaseMenu> getAllMenuTree(){
        List<BaseMenu> list=menuDao.menuList();
        //把打开模式转换成名称，以便直接显示
        DataConverter.of(list).joinTable("openType", JoinTable.of("base_dic_item").value("value").text("text")).convert();
        return TreeBuilder.buildTree(list);
    }

    public List<BaseMenu> getUserMenuTree(Long userId){
        return TreeBuilder.buildTree(menuDao.findAll());
    }

    /**
     * A rejected save returns an error without writing anything. A successful save returns the
     * entity that was written, which for a built-in menu is the stored row and not the request
     * object.
     */
    @Transactional(rollbackOn = Exception.class)
    public JsonResult saveMenu(BaseMenu menu){
        //首先要验证菜单编码重复问题
        BaseMenu example=new BaseMenu().setCode(menu.getCode()).setOpenType(null);
        //修改情况下，menu.getId()和examp.getId()相等的时候，他们进行比对的时候应该是相等。
        example.setId(menu.getId());
        // The probe carries both code and id, so saving an existing menu does not match itself.
        // openType is cleared and embed ignored, so neither takes part in the match.
        if(menuDao.hasRepeat(Example.of(example, ExampleMatcher.matching().withIgnorePaths("embed")))){
            return JsonResult.ERROR("菜单编码重复:"+menu.getCode());
        }
        //内置菜单不能修改编码以及类型
        // A saved menu is built in when its stored row is, whatever the request says.
        if(menu.getId()!=null) menuDao.findById(menu.getId()).ifPresent(stored->menu.setEmbed(stored.isEmbed()));
        // A built-in menu is updated through the row found by code, so its code, its embed flag
        // and every field not copied below keep their stored values.
        if(menu.isEmbed()){
            // The lookup uses the submitted code, so changing the code of a built-in menu finds no
            // row and is refused here.
            BaseMenu exist=menuDao.findByCode(menu.getCode());
            if(exist==null) return JsonResult.ERROR(StrUtil.format("内置字典编码[{}],不存在",menu.getCode()));
            //如果是内置菜单，只能改这几项信息
            exist.setName(menu.getName());
            exist.setPid(menu.getPid());
            exist.setIcon(menu.getIcon());
            exist.setOpenType(menu.getOpenType());
            exist.setOrderNo(menu.getOrderNo());
            menuDao.save(exist);
            return JsonResult.OK(exist);
        }else{
            // A menu that is not built in is saved whole from the request, so every field, code
            // included, can change.
            menuDao.save(menu);
            return JsonResult.OK(menu);
        }
    }

    /**
     * Removes only menus that exist and are not built in, and uses logicDelete for it.
     */
    @Transactional(rollbackOn = Exception.class)
    public JsonResult deleteById(Long id){
        BaseMenu menu=menuDao.findById(id).orElse(null);
        if(menu==null){
            return JsonResult.ERROR("菜单项不存在");
        }
        if(menu.isEmbed()){
            return JsonResult.ERROR("内置菜单不能删除");
        }
        menuDao.logicDelete(id);
        return JsonResult.OK();
    }

    /**
     * Append makes source a child of target, while top and bottom make it a sibling just before or
     * after target. With target orderNo 5, top gives source 4 and bottom gives 6, and other
     * siblings are not renumbered. Any other point saves source unchanged.
     */
    public void adjustLevel(BaseMenu target, BaseMenu source, String point) {
        if("append".equals(point)){
            source.setPid(target.getId());
        }else if("top".equals(point)){
            source.setPid(target.getPid());
            source.setOrderNo(target.getOrderNo()-1);
        }else if("bottom".equals(point)){
            source.setPid(target.getPid());
            source.setOrderNo(target.getOrderNo()+1);
        }
        menuDao.save(source);
    }
}
