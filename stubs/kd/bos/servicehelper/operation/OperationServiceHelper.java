// Stand-in for the host platform: runs an operation with the plug-in registered for it in the
// project's operation-plugins.properties (entity.operation=class), as the host does.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Store;

public class OperationServiceHelper {

    private static final Properties PLUGINS = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operation-plugins.properties")) {
            PLUGINS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new instance of the plug-in registered for the entity's operation, or null. */
    public static Object newPlugIn(String entity, String operationKey) {
        String name = PLUGINS.getProperty(entity + "." + operationKey);
        try {
            return name == null ? null : Class.forName(name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Validators first: a bill with an error message is left out. The rest go through the
     * transaction hooks around the operation's standard effect. An exception puts the store back
     * as it was and becomes the result's message.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] bills,
            OperateOption option) {
        List<String> messages = new ArrayList<>();
        Object snapshot = Store.snapshot();
        try {
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) newPlugIn(entity, operationKey);
            List<DynamicObject> passed = new ArrayList<>(Arrays.asList(bills));
            if (plugIn != null) {
                plugIn.onPreparePropertys(new PreparePropertysEventArgs());
                AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
                plugIn.onAddValidators(validatorsArgs);
                ExtendedDataEntity[] dataEntities = passed.stream().map(ExtendedDataEntity::new)
                        .toArray(ExtendedDataEntity[]::new);
                for (AbstractValidator validator : validatorsArgs.getValidators()) {
                    validator.initialize(operationKey, dataEntities);
                    validator.validate();
                    validator.getErrors().forEach((data, errors) -> {
                        passed.remove(data.getDataEntity());
                        messages.addAll(errors);
                    });
                }
            }
            if (passed.isEmpty()) {
                return new OperationResult(messages);
            }
            DynamicObject[] dataEntities = passed.toArray(new DynamicObject[0]);
            if (plugIn != null) {
                // The platform also calls beforeExecuteOperationTransaction before this hook and
                // afterExecuteOperationTransaction after the transaction. This stub calls neither,
                // so code in those two hooks does not run here.
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
            }
            standardEffect(operationKey, entity, dataEntities);
            if (plugIn != null) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
            }
        } catch (RuntimeException e) {
            Store.restore(snapshot);
            messages.add(String.valueOf(e.getMessage()));
        }
        return new OperationResult(messages);
    }

    private static void standardEffect(String operationKey, String entity, DynamicObject[] bills) {
        String field = "enable".equals(operationKey) ? "enable" : "billstatus";
        String value;
        switch (operationKey) {
            case "save":
                SaveServiceHelper.save(bills);
                return;
            case "delete":
                Arrays.stream(bills).forEach(bill -> Store.rows(entity).remove(Store.key(bill.getPkValue())));
                return;
            case "submit":
                value = "B";
                break;
            case "audit":
                value = "C";
                break;
            case "unsubmit":
            case "unaudit":
                value = "A";
                break;
            case "enable":
                value = "1";
                break;
            default:
                return;
        }
        for (DynamicObject bill : bills) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entity);
            if (stored != null) {
                stored.set(field, value);
                Store.put(stored);
            }
        }
    }
}
