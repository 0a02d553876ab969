/*
 * Clears transaction-monitoring detail rows and resets four flag columns on bank journal entries
 * for the fund orgs named in the entries of plans being deleted. The org ids are loaded from the
 * database in beforeExecuteOperationTransaction and kept in the instance list orgIdFromDb.
 * afterExecuteOperationTransaction then reads that list, so the after hook does nothing unless the
 * before hook has filled it first. Each statement runs on the database route of its own entity.
 */
package kd.tmc.mon.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Reads the entry orgs of the deleted plans before the delete transaction, and after it clears
 * monitoring data for every one of those fund orgs.
 */
public class TransactionPlanDeleteOp extends AbstractOperationServicePlugIn {

    private final static Log logger = LogFactory.getLog(TransactionPlanDeleteOp.class);

    /**
     * The entry orgs of the deleted plans, read before the delete transaction removes the plans.
     */
    List<Long> orgIdFromDb = new ArrayList<>(10);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] transactionplanDys = e.getDataEntities();
        if (EmptyUtil.isNoEmpty(transactionplanDys)){
            // Plan ids of the entities handed to the operation; the set drops any id that appears
            // twice.
            Set<Long> ids = new HashSet<>(transactionplanDys.length);
            for (DynamicObject dynamicObject : transactionplanDys) {
                ids.add(dynamicObject.getLong("id"));
            }
            // Loads only the entry org field of the stored plans by id, so the orgs come from the
            // saved rows rather than from the entities passed in.
            DynamicObject[] objFromDB = BusinessDataServiceHelper.load("mon_transactionplan","entryentity.e_org",new QFilter("id","in",ids.toArray()).toArray());
            for (DynamicObject item : objFromDB) {
                DynamicObjectCollection entities = item.getDynamicObjectCollection("entryentity");
                if (EmptyUtil.isNoEmpty(entities)) {
                    for (DynamicObject entity : entities) {
                        if (EmptyUtil.isNoEmpty(entity)) {
                            // Appends each entry's org id without removing duplicates, so an org
                            // used by two deleted plans is listed twice in the IN condition.
                            orgIdFromDb.add(entity.getDynamicObject("e_org").getLong("id"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        logger.info("TransactionPlanDeleteOp : org: {}",orgIdFromDb);
        // When no org was read, for example when every deleted plan had no entries, neither
        // statement is run.
        if (EmptyUtil.isNoEmpty(orgIdFromDb)){
            // 删除交易明细相关数据
            SqlBuilder detailSql = new SqlBuilder();
            detailSql.append("delete from t_mon_transaction_bei where");
            detailSql.appendIn("forgid", orgIdFromDb.toArray());
            // The route comes from the metadata of mon_transaction_bei, so the delete runs on the
            // database holding that table.
            DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("mon_transaction_bei").getDBRouteKey()),detailSql);
            logger.info("TransactionPlanDeleteOp : detailSql: {}",detailSql);
            // 回改流水数据
            SqlBuilder journalSql = new SqlBuilder();
            // Sets the four flags to '0' on every journal entry row whose fid matches a
            // t_cas_bankjournal row of one of the orgs; the subquery below supplies those fid
            // values.
            journalSql.append("update t_cas_bankjournal_e set fislargeamount = '0',fissensitive='0',fisattention='0',fisdoubt='0' where fid in(");
            journalSql.append("select fid from t_cas_bankjournal where ");
            journalSql.appendIn("forgid",orgIdFromDb.toArray());
            journalSql.append(")");
            logger.info("TransactionPlanDeleteOp : journalSql: {}",journalSql);
            // Uses a route looked up separately from cas_bankjournal metadata, not the route used
            // for the detail delete.
            DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("cas_bankjournal").getDBRouteKey()),journalSql);
        }
    }
}
