package com.renravio.stream;

/*
Enum for the results of a network reachability check
 */
public enum NetworkCheckResult {

    /**
     * One of three outcomes of a network reachability check.
     */
    Success,

    Failure,

    WifiOnly
}
