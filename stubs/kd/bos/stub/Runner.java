// Stand-in for the host platform: the host's part of a run. Loads DATA into the store, signs in
// the user given by -Duserid (1 by default), runs OPERATION on the rows of ENTITY with the ids
// given, prints each message (or that it succeeded) and writes the store back to DATA.
// Usage: DATA ENTITY OPERATION ID...   or, for import: DATA ENTITY import BILLS.json new|override
package kd.bos.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Runner {

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: DATA ENTITY OPERATION ID...  |  DATA ENTITY import BILLS.json new|override");
            System.exit(2);
        }
        Path data = Paths.get(args[0]);
        String entity = args[1];
        String operation = args[2];
        Store.load(JSON.parseObject(read(data), Feature.OrderedField));
        RequestContext.signIn(Long.getLong("userid", 1L));
        if ("import".equals(operation)) {
            JSONArray bills = JSON.parseArray(read(Paths.get(args[3])));
            List<ImportBillData> billDatas = new ArrayList<>();
            for (int i = 0; i < bills.size(); i++) {
                billDatas.add(new ImportBillData(bills.getJSONObject(i), i));
            }
            ImportLogger logger = new ImportLogger();
            BatchImportPlugin plugIn = (BatchImportPlugin) OperationServiceHelper.newPlugIn(entity, operation);
            plugIn.importBills(entity, args.length > 4 ? args[4] : "new", billDatas, logger);
            logger.getFailures().forEach((index, message) -> System.out.println(index + ": " + message));
            System.out.println((bills.size() - logger.getFailures().size()) + " of " + bills.size() + " imported");
        } else {
            List<DynamicObject> bills = new ArrayList<>();
            for (int i = 3; i < args.length; i++) {
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(Long.parseLong(args[i]), entity);
                if (bill == null) {
                    System.out.println("no " + entity + " row with id " + args[i]);
                } else {
                    bills.add(bill);
                }
            }
            OperationResult result = OperationServiceHelper.executeOperate(operation, entity,
                    bills.toArray(new DynamicObject[0]), OperateOption.create());
            result.getMessages().forEach(System.out::println);
            System.out.println(result.isSuccess() ? operation + " succeeded" : operation + " failed");
        }
        Files.write(data, Store.toJsonText().getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
