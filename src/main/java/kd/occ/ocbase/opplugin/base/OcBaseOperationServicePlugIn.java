package kd.occ.ocbase.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * 渠道云操作插件基类
 */
public abstract class OcBaseOperationServicePlugIn extends AbstractOperationServicePlugIn {
}
