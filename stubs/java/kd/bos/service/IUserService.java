// Stand-in for the host's user service interface.
package kd.bos.service;

/**
 * Type of the user service carried by list queries.
 */
public interface IUserService {
}
