// Stand-in for the platform's operation service: runs an operation's plug-in in the platform's order.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    /** Returns the validators' error messages; when there are any, nothing else is done. */
    public static List<String> executeOperation(String operationKey, String entityNumber,
            DynamicObject[] dataEntities, AbstractOperationServicePlugIn plugIn) {
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        ExtendedDataEntity[] extendedEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.setDataEntities(extendedEntities);
            validator.validate();
            errors.addAll(validator.getErrorMessages());
        }
        if (!errors.isEmpty()) {
            return errors;
        }
        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities));
        Map<Object, DynamicObject> stored = BusinessDataServiceHelper.STORE.computeIfAbsent(entityNumber,
                k -> new LinkedHashMap<>());
        for (DynamicObject dataEntity : dataEntities) {
            if ("save".equals(operationKey)) {
                // The saved entity is kept as a copy in an in-memory map, whereas the platform
                // writes it to its database.
                stored.put(dataEntity.getPkValue(), dataEntity.copy());
            } else {
                stored.remove(dataEntity.getPkValue());
            }
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities));
        return errors;
    }
}
