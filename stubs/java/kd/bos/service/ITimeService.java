// Stand-in for the host's time service interface.
package kd.bos.service;

/**
 * Type of the time service carried by list queries.
 */
public interface ITimeService {
}
