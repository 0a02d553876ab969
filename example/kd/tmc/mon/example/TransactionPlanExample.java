/*
 * Runs a demonstration of the transaction-plan plug-ins against the in-memory platform. It first
 * registers fake cross-app services in DispatchServiceHelper.SERVICES, then seeds the H2 tables
 * with fill(). It then saves one plan, tries a second plan that shares an org, refills the tables
 * and deletes the first plan, printing state() after the steps. save and delete run the plug-ins
 * through OperationServiceHelper.executeOperation. save also waits for any thread named after
 * TransactionPlanSaveOp, so work the plug-in finishes on another thread is visible before state()
 * is read.
 */
package kd.tmc.mon.example;

import com.alibaba.fastjson.JSON;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.mon.opplugin.TransactionPlanDeleteOp;
import kd.tmc.mon.opplugin.TransactionPlanSaveOp;

/**
 * Does the host's part: registers the other apps' services, then saves, refuses and deletes plans.
 */
public class TransactionPlanExample {

    /**
     * Entity number shared with the tests by static import; the metadata helper takes its part
     * before the first underscore, "mon", as the route key.
     */
    public static final String PLAN = "mon_transactionplan";

    public static void main(String[] args) throws Exception {
        // The key has the form "cloudId.appId.serviceName.methodName", which invokeBizService
        // builds; the answer is a JSON string with success true.
        DispatchServiceHelper.SERVICES.put("fi.cas.BankJournalDataDealServiceImpl.ruleDataDeal", params -> {
            System.out.println("ruleDataDeal called with " + JSON.toJSONString(params[0]));
            return "{\"success\":true}";
        });
        DispatchServiceHelper.SERVICES.put("tmc.fbp.asyncInvocationTaskService.submit", params -> {
            System.out.println("retry task submitted: " + JSON.toJSONString(params[0]));
            return null;
        });
        // DB.getConnection creates the tables on first use, so state() called before fill() would
        // print {}.
        fill();
        System.out.println("Org=monitoring rows, journal flags: " + state());
        DynamicObject planOne = plan(1L, "Plan One", true, 101L, 102L);
        System.out.println("Save Plan One (orgs 101, 102): " + save(planOne) + " " + state());
        // Plan Two shares org 102 with the enabled Plan One, which is the case the tests expect a
        // refusal for.
        System.out.println("Save Plan Two (orgs 102, 103): " + save(plan(2L, "Plan Two", true, 102L, 103L)));
        // Refilling restores the rows and flags cleared by saving Plan One, so the delete's own
        // effect shows in the next line.
        fill();
        System.out.println("Refilled: " + state());
        System.out.println("Delete Plan One: " + delete(planOne) + " " + state());
    }

    /** A plan with one entry for each org; org N is named "Org N". */
    public static DynamicObject plan(long id, String name, boolean enable, long... orgIds) {
        DynamicObject plan = new DynamicObject();
        plan.set("id", id);
        plan.set("name", name);
        // The flag is stored as the text "1" or "0", not as a boolean.
        plan.set("enable", enable ? "1" : "0");
        for (long orgId : orgIds) {
            DynamicObject org = new DynamicObject();
            org.set("id", orgId);
            org.set("name", "Org " + orgId);
            DynamicObject entry = new DynamicObject();
            // The org is a nested object; QFilter compares a nested object by its pk, so a filter
            // on entryentity.e_org matches by org id.
            entry.set("e_org", org);
            plan.getDynamicObjectCollection("entryentity").add(entry);
        }
        return plan;
    }

    /** Saves through the save plug-in and waits for its pool thread; returns the refusals. */
    public static List<String> save(DynamicObject plan) throws InterruptedException {
        // A non-empty result means a validator refused the plan, so it was neither stored nor
        // passed to the after-transaction event.
        List<String> errors = OperationServiceHelper.executeOperation("save", PLAN, new DynamicObject[] {plan},
                new TransactionPlanSaveOp());
        // Only live threads are listed, so a thread that has already finished is skipped; every
        // match is joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(TransactionPlanSaveOp.class.getName())) {
                thread.join();
            }
        }
        return errors;
    }

    public static List<String> delete(DynamicObject plan) {
        // An empty list means the plan was taken out of the store and the delete plug-in's events
        // ran.
        return OperationServiceHelper.executeOperation("delete", PLAN, new DynamicObject[] {plan},
                new TransactionPlanDeleteOp());
    }

    /** For each of orgs 101 to 103, one monitoring row and one journal with its four flags '1'. */
    public static void fill() {
        // The route key is ignored here because a single H2 database serves every route.
        DBRoute route = new DBRoute("mon");
        for (long orgId = 101; orgId <= 103; orgId++) {
            DB.execute(route, new SqlBuilder().append("merge into t_mon_transaction_bei values (?, ?)", orgId, orgId));
            // Each org gets journal id org + 100; for example, org 101 gets journal 201, whose
            // entry row is set on the next line.
            DB.execute(route, new SqlBuilder().append("merge into t_cas_bankjournal values (?, ?)", orgId + 100, orgId));
            DB.execute(route, new SqlBuilder().append("merge into t_cas_bankjournal_e values (?, '1', '1', '1', '1')", orgId + 100));
        }
    }

    /** Each org's monitoring rows and journal flags, such as {101=1 1111}. */
    public static Map<Long, String> state() throws SQLException {
        // A TreeMap sorts the result by org id, which keeps the printed text stable.
        Map<Long, String> state = new TreeMap<>();
        // For each journal, the query gives its org, the number of monitoring rows for that org
        // and the four flags joined; for example, "1 1111" means one row with all flags set, and
        // "0 0000" means no row with all flags cleared.
        try (ResultSet rows = DB.getConnection().createStatement().executeQuery("select j.forgid,"
                + " (select count(*) from t_mon_transaction_bei b where b.forgid = j.forgid),"
                + " e.fislargeamount || e.fissensitive || e.fisattention || e.fisdoubt"
                + " from t_cas_bankjournal j join t_cas_bankjournal_e e on e.fid = j.fid")) {
            while (rows.next()) {
                state.put(rows.getLong(1), rows.getInt(2) + " " + rows.getString(3));
            }
        }
        return state;
    }
}
