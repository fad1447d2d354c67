/*
 * Two report kinds with no string form; their constant names are all they carry.
 */
package com.bribetra.sdk.model;

public enum ReportType {
    FillRate,
    LoadingStatus
}
