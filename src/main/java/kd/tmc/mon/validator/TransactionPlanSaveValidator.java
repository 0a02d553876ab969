/*
 * For each plan being saved, collects the orgs on its entries and loads other enabled plans whose
 * entries include any of them. It then pairs each clashing org name with the other plan's name,
 * and any pair gives one error on that plan.
 */
package kd.tmc.mon.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 校验生效中，相同资金组织下，监控方案不允许重复
 */
public class TransactionPlanSaveValidator extends AbstractValidator{

    // 1.校验生效中，相同资金组织下，监控方案不允许重复
    @Override
    public void validate() {
        // Declared once but re-created for each entity at 248-249 and 264-265, so no results carry
        // over between plans.
        List<Object> orgIds = null;
        List<DynamicObject> orgs = null;
        List<String> repeatOrgNames = null;
        List<String> repeatPlanNames = null;

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject transactionPlan = dataEntity.getDataEntity();
            DynamicObjectCollection col = transactionPlan.getDynamicObjectCollection("entryentity");
            orgIds = new ArrayList<>();
            orgs = new ArrayList<>();
            for (DynamicObject entry : col) {
                // Entries without an org are skipped and take no part in the check.
                if (entry.getDynamicObject("e_org") != null) {
                    Object pkValue = entry.getDynamicObject("e_org").getPkValue();
                    orgIds.add(pkValue);
                    orgs.add(entry.getDynamicObject("e_org"));
                }
            }
            //查询含相同资金组织的其他已启用方案
            QFilter qFilter = new QFilter("entryentity.e_org", "in", orgIds.toArray());
            // Excludes the plan itself, so re-saving a stored plan does not clash with its own
            // row.
            QFilter idFilter = new QFilter("id", "!=", transactionPlan.getPkValue());
            // Only plans whose enable value is "1" count as clashes.
            QFilter enableFilter = new QFilter("enable", "=", "1");
            //重复数据
            DynamicObject[] repeatPlans = BusinessDataServiceHelper.load("mon_transactionplan",
                    "id,name,entryentity,entryentity.e_org", new QFilter[] {qFilter, idFilter, enableFilter});
            repeatOrgNames = new ArrayList<>();
            repeatPlanNames = new ArrayList<>();
            // Each loaded plan carries all its entries, so every entry org is compared against the
            // orgs of the plan being saved.
            for (DynamicObject plan : repeatPlans) {
                DynamicObjectCollection entrys = plan.getDynamicObjectCollection("entryentity");
                String name = plan.getString("name");
                for (DynamicObject entry : entrys){
                    if (entry.getDynamicObject("e_org") != null){
                        Object pkValue = entry.getDynamicObject("e_org").getPkValue();
                        for (DynamicObject org : orgs){
                            Object orgId = org.getPkValue();
                            // Ids are compared by their string form, so a Long 5 and another id
                            // type with value 5 still match.
                            if (orgId.toString().equals(pkValue.toString())){
                                repeatOrgNames.add(org.getString("name"));
                                // The two lists grow in step, so index i pairs an org with a plan;
                                // a plan sharing two orgs gives two pairs.
                                repeatPlanNames.add(name);
                            }
                        }
                    }
                }
            }

            // 存在重复的资金组织时
            if (repeatOrgNames.size()>0) {
                StringBuilder joinSb = new StringBuilder();
                String planNameLabel = ResManager.loadKDString("[方案名称：", "TransactionPlanSaveValidator_0", "tmc-mon-opplugin",
                        new Object[0]);
                for (int i = 0; i < repeatOrgNames.size(); i++) {
                    // Each pair is written as org name, label, plan name and "],", so org A in
                    // plan P gives A + label + "P],".
                    joinSb.append(repeatOrgNames.get(i)).append(planNameLabel).append(repeatPlanNames.get(i)).append("],");
                }
                String join = joinSb.toString();
                // At least one pair exists here, so the string is non-empty and this removes only
                // the trailing comma.
                join = join.substring(0, join.length()-1);
                String errorMsg = String.format(ResManager.loadKDString("保存失败，相同资金组织不允许设置多个交易监控方案，资金组织[%1$s]已启用，请先删除或禁用。",
                        "TransactionPlanSaveValidator_1", "tmc-mon-opplugin", new Object[0]), join);
                // The error is attached to this entity only; the loop goes on to check the
                // remaining plans.
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }
}
