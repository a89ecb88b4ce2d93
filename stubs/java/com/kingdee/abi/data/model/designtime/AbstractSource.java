// Stand-in for the host's data source definition of a workbench.
package com.kingdee.abi.data.model.designtime;

public abstract class AbstractSource {
}
