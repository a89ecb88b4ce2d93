/*
 * Combines five row processors into one, forwarding prepareParamDatas, processRow and dispose to
 * each in list order with the same arguments. They share one dataMap per row and run in sequence.
 * Each processor therefore sees the values left by those before it, starting with the enum labels
 * from EntityEnumFieldDataProcessor.
 */
package kd.bos.mservice.abi.macro.process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.abi.data.processor.AdminDivisionFieldDataProcessor;
import kd.bos.mservice.abi.data.processor.FlexFieldDataProcessor;
import kd.bos.mservice.abi.data.processor.ITableRowDataProcessor;
import kd.bos.mservice.abi.data.processor.ItemClassFieldDataProcessor;
import kd.bos.mservice.abi.data.processor.MulComboFieldDataProcessor;
import kd.bos.mservice.abi.data.processor.TableRowDataProcessorAdapter;

/** 预览表单模型数据处理器 */
public class EntityPreviewDataProcessor extends TableRowDataProcessorAdapter {

    private List<ITableRowDataProcessor> processorList = new ArrayList<>();

    /**
     * The add order fixes the run order for every later call. Changing it changes which rewritten
     * values each processor receives.
     */
    public EntityPreviewDataProcessor() {
        processorList.add(new EntityEnumFieldDataProcessor());
        processorList.add(new FlexFieldDataProcessor());
        processorList.add(new ItemClassFieldDataProcessor());
        processorList.add(new AdminDivisionFieldDataProcessor());
        processorList.add(new MulComboFieldDataProcessor());
    }

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        for (ITableRowDataProcessor processor : processorList) {
            processor.prepareParamDatas(params);
        }
    }

    @Override
    public void processRow(Row row, RowMeta rowMeta, Map<String, Object> dataMap) {
        for (ITableRowDataProcessor processor : processorList) {
            processor.processRow(row, rowMeta, dataMap);
        }
    }

    @Override
    public void dispose() {
        for (ITableRowDataProcessor processor : processorList) {
            processor.dispose();
        }
    }

}
