/*
 * Enumerates four status values: loading, success, error and warning.
 */
package com.soldanor.hogwarts.utils;

public enum Status {
    LOADING,
    SUCCESS,
    ERROR,
    WARN
}
