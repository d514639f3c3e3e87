/*
 * Three retry strategies: incremental, exponential, or none at all.
 */
package us.bravidex.clapphonefinder;

public enum RetryPolicy {
    INCREMENTAL ,
    EXPONENTIAL ,
    NONE
}
