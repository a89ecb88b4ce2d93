// Stand-in for the host's analysis box definition.
package com.kingdee.abi.data.model.designtime;

/**
 * A box (a prepared analysis model) built by a box generator.
 */
public class Box {
}
