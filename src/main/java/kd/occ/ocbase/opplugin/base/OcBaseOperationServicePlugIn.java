package kd.occ.ocbase.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * 操作插件基类
 */
public abstract class OcBaseOperationServicePlugIn extends AbstractOperationServicePlugIn {
}
