// Stand-in for the host's marker of callable services.
package com.kingdee.abi.service;

/**
 * A service whose public methods the host may call by name.
 */
public interface IExecutable {
}
