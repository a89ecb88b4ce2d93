// Stand-in for the host's time service object handed to list queries.
package kd.bos.service;

/**
 * The time service a list query carries; the queries of the code use no member of it.
 */
public class TimeService implements ITimeService {
}
