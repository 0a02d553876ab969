/*
 * Handles saving transaction-monitoring plans. It registers a validator against duplicate enabled
 * plans and gathers fund orgs from both the stored and the newly saved entries. For every org in
 * that set it clears monitoring detail rows and resets journal flags. It then asynchronously asks
 * the cash service to reprocess journal rule data for the saved plan ids. The orgIds set is filled
 * by both transaction hooks, so an org removed from a plan in this save is cleared as well as one
 * that was added.
 */
package kd.tmc.mon.opplugin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.fbp.common.constant.InvocationTaskVO;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.mon.validator.TransactionPlanSaveValidator;

public class TransactionPlanSaveOp extends AbstractOperationServicePlugIn{

    private static final Log logger = LogFactory.getLog(TransactionPlanSaveOp.class);

    /**
     * Union of org ids from the entries before and after the save; as a set, an org present in
     * both states is listed once.
     */
    Set<Long> orgIds = new HashSet<>(10);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        TransactionPlanSaveValidator validator = new TransactionPlanSaveValidator();
        // Bound to mon_transactionplan so the duplicate-org check runs on these plans before the
        // save transaction.
        validator.setEntityKey("mon_transactionplan");
        e.addValidator(validator);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();
        List<Object> ids = Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // Reads the entries as stored before this save overwrites them; a plan not yet stored
        // matches no row and adds nothing here.
        DynamicObject[] objFromDB = BusinessDataServiceHelper.load("mon_transactionplan","entryentity.e_org",new QFilter("id","in",ids).toArray());
        for (DynamicObject item : objFromDB) {
            DynamicObjectCollection entities = item.getDynamicObjectCollection("entryentity");
            if (EmptyUtil.isNoEmpty(entities)) {
                for (DynamicObject entity : entities) {
                    if (EmptyUtil.isNoEmpty(entity)) {
                        orgIds.add(entity.getDynamicObject("e_org").getLong("id"));
                    }
                }
            }
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Entities as saved; their orgs are merged into the same set filled in the before hook.
        DynamicObject[] transactionplanDys = e.getDataEntities();
        for (DynamicObject item : transactionplanDys) {
            DynamicObjectCollection entities = item.getDynamicObjectCollection("entryentity");
            if (EmptyUtil.isNoEmpty(entities)) {
                for (DynamicObject entity : entities) {
                    if (EmptyUtil.isNoEmpty(entity)) {
                        orgIds.add(entity.getDynamicObject("e_org").getLong("id"));
                    }
                }
            }
        }
        // Skipped when neither the old nor the new entries name any org.
        if (EmptyUtil.isNoEmpty(orgIds)) {
            // 删除交易明细相关数据
            SqlBuilder detailSql = new SqlBuilder();
            detailSql.append("delete from t_mon_transaction_bei where");
            detailSql.appendIn("forgid", orgIds.toArray());
            logger.info("TransactionPlanSaveOp: detail sql : {}", detailSql);
            DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("mon_transaction_bei").getDBRouteKey()), detailSql);
            // 回改流水数据
            SqlBuilder journalSql = new SqlBuilder();
            journalSql.append("update t_cas_bankjournal_e set fislargeamount = '0',fissensitive='0',fisattention='0',fisdoubt='0' where fid in(");
            journalSql.append("select fid from t_cas_bankjournal where ");
            journalSql.appendIn("forgid", orgIds.toArray());
            journalSql.append(")");
            // Runs on the cas_bankjournal route, looked up separately from the route used for the
            // detail delete.
            DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("cas_bankjournal").getDBRouteKey()), journalSql);
        }
        // 保存后触发流水规则数据处理
        if (EmptyUtil.isNoEmpty(transactionplanDys)){
            // 线程池异步单次执行，失败时提交重试任务
            ThreadPools.executeOnce(TransactionPlanSaveOp.class.getName(), () ->{
                // Runs on a pool thread after the hook returns, reading the captured saved
                // entities to build a set of their ids.
                Set<Long> ids = new HashSet<>(transactionplanDys.length);
                for (DynamicObject dynamicObject : transactionplanDys) {
                    ids.add(dynamicObject.getLong("id"));
                }
                List<String> params = new ArrayList<>();
                // The whole id set becomes one JSON array string, e.g. ids 101 and 102 give
                // "[101,102]", passed as the only element of params.
                params.add(JSON.toJSONString(ids));
                // Set on a null result, on an unsuccessful RpcResult, or on any exception.
                boolean needRetry = false;
                try {
                    logger.info("TransactionPlanSaveOp begin");
                    // The params list is wrapped as the sole argument of ruleDataDeal on the cas
                    // app of the fi cloud.
                    Object result = DispatchServiceHelper.invokeBizService("fi", "cas", "BankJournalDataDealServiceImpl", "ruleDataDeal", new Object[]{params});
                    logger.info("TransactionPlanSaveOp end");
                    if (EmptyUtil.isNoEmpty(result)) {
                        // The result's string form is parsed as an RpcResult; a result that
                        // reports failure marks the call for retry.
                        RpcResult rpcResult = JSON.parseObject(result.toString(), RpcResult.class);
                        needRetry = !rpcResult.isSuccess();
                    } else {
                        needRetry = true;
                    }
                } catch (Exception e1) {
                    // Exceptions from the call or the JSON parse are not rethrown; they only mark
                    // the call for retry.
                    needRetry = true;
                }
                if (needRetry) {
                    // 提交异步重试任务
                    InvocationTaskVO taskVo = new InvocationTaskVO();
                    taskVo.setCloudId("fi");
                    taskVo.setAppId("cas");
                    taskVo.setServiceName("BankJournalDataDealServiceImpl");
                    taskVo.setMethodName("ruleDataDeal");
                    // The retry task repeats the same service call with the same params, at most
                    // 10 times.
                    taskVo.setMaxRetryCount(10);
                    taskVo.setParams(params);
                    // Hands the retry task to the tmc fbp asyncInvocationTaskService; this call is
                    // outside the try block.
                    DispatchServiceHelper.invokeBizService("tmc", "fbp", "asyncInvocationTaskService", "submit", new Object[]{taskVo});
                }
            });
        }
    }
}
