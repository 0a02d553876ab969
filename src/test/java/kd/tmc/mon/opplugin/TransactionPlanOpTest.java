/*
 * Tests the save and delete plug-ins through the example's helpers and checks the store, the H2
 * rows and the cross-app calls. setUp clears the static store, refills the tables (the H2 database
 * lives on across tests) and re-registers both services in the static SERVICES map, so they record
 * into this instance's lists. The services run on the save plug-in's thread, so the lists are
 * copy-on-write, and save() joins that thread before anything is asserted.
 */
package kd.tmc.mon.opplugin;

import com.alibaba.fastjson.JSON;

import static kd.tmc.mon.example.TransactionPlanExample.PLAN;
import static kd.tmc.mon.example.TransactionPlanExample.delete;
import static kd.tmc.mon.example.TransactionPlanExample.fill;
import static kd.tmc.mon.example.TransactionPlanExample.plan;
import static kd.tmc.mon.example.TransactionPlanExample.save;
import static kd.tmc.mon.example.TransactionPlanExample.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.constant.InvocationTaskVO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransactionPlanOpTest {

    /**
     * Each entry is the calling thread's name, a space, and params[0] as JSON.
     */
    private final List<String> ruleDataDealCalls = new CopyOnWriteArrayList<>();

    private final List<InvocationTaskVO> tasks = new CopyOnWriteArrayList<>();

    @BeforeEach
    void setUp() {
        BusinessDataServiceHelper.STORE.clear();
        fill();
        ruleDataDealAnswers(() -> "{\"success\":true}");
        // The submit service records the task and returns the boolean from add.
        DispatchServiceHelper.SERVICES.put("tmc.fbp.asyncInvocationTaskService.submit",
                params -> tasks.add((InvocationTaskVO) params[0]));
    }

    /** ruleDataDeal records its thread and params, then answers. */
    private void ruleDataDealAnswers(Supplier<Object> answer) {
        DispatchServiceHelper.SERVICES.put("fi.cas.BankJournalDataDealServiceImpl.ruleDataDeal", params -> {
            ruleDataDealCalls.add(Thread.currentThread().getName() + " " + JSON.toJSONString(params[0]));
            return answer.get();
        });
    }

    @Test
    void saveIsRefusedWhenAnOrgIsInAnotherEnabledPlan() throws Exception {
        save(plan(1L, "Plan One", true, 101L));
        save(plan(2L, "Plan Two", true, 102L));
        // The message names each clashing org with its plan; org 103 is free and is not listed.
        assertEquals(Collections.singletonList("保存失败，相同资金组织不允许设置多个交易监控方案，资金组织"
                + "[Org 101[方案名称：Plan One],Org 102[方案名称：Plan Two]]已启用，请先删除或禁用。"),
                save(plan(3L, "Plan Three", true, 101L, 102L, 103L)));
        // The refused save stored nothing, so only plans 1 and 2 remain.
        assertEquals("[1, 2]", BusinessDataServiceHelper.STORE.get(PLAN).keySet().toString());
    }

    @Test
    void disabledPlanAndOwnStoredCopyDoNotClash() throws Exception {
        // A disabled plan does not block an enabled plan on the same org.
        assertEquals("[]", save(plan(1L, "Disabled", false, 101L)).toString());
        assertEquals("[]", save(plan(2L, "Enabled", true, 101L)).toString());
        // Saving plan 2 again does not clash with its own stored copy.
        assertEquals("[]", save(plan(2L, "Enabled again", true, 101L)).toString());
    }

    @Test
    void saveClearsOrgsOfTheStoredAndTheSavedPlan() throws Exception {
        save(plan(1L, "Plan One", true, 101L));
        // Refilling restores orgs 101 and 102, so the next assertion shows only what the second
        // save cleared.
        fill();
        save(plan(1L, "Plan One", true, 102L));
        // Org 101 comes from the stored plan and org 102 from the saved plan; org 103 keeps one
        // row and all flags.
        assertEquals("{101=0 0000, 102=0 0000, 103=1 1111}", state().toString());
    }

    @Test
    void saveTriggersRuleDataDealOnAPoolThread() throws Exception {
        save(plan(7L, "Plan Seven", true, 101L));
        // The call ran on the thread named after the plug-in class, and its params[0] is a list
        // holding the single text "[7]".
        assertEquals("[" + TransactionPlanSaveOp.class.getName() + " [\"[7]\"]]", ruleDataDealCalls.toString());
        assertTrue(tasks.isEmpty());
    }

    @Test
    void retryTaskIsSubmittedWhenRuleDataDealFails() throws Exception {
        // The three failure forms are a false success flag, a null answer and a thrown exception.
        List<Supplier<Object>> failures = Arrays.asList(() -> "{\"success\":false}", () -> null, () -> {
            throw new IllegalStateException("cas is down");
        });
        for (Supplier<Object> failure : failures) {
            tasks.clear();
            // This replaces the earlier registration under the same key.
            ruleDataDealAnswers(failure);
            save(plan(7L, "Plan Seven", true, 101L));
            // Each failure submits exactly one retry task for cas ruleDataDeal, with 10 retries
            // and the same params.
            assertEquals("[{\"appId\":\"cas\",\"cloudId\":\"fi\",\"maxRetryCount\":10,\"methodName\":\"ruleDataDeal\","
                    + "\"params\":[\"[7]\"],\"serviceName\":\"BankJournalDataDealServiceImpl\"}]", JSON.toJSONString(tasks));
        }
    }

    @Test
    void deleteClearsOrgsOfTheDeletedPlans() throws Exception {
        DynamicObject planOne = plan(1L, "Plan One", true, 101L, 102L);
        save(planOne);
        fill();
        // An empty list means the delete was not refused.
        assertEquals("[]", delete(planOne).toString());
        assertEquals("{101=0 0000, 102=0 0000, 103=1 1111}", state().toString());
    }
}
