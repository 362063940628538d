/*
 * Callback with one method, benginUpdate, that receives an untyped message object.
 */
package com.zenrera.referee.utils;

public interface OnUpdateListenner {
    void benginUpdate(Object msg);
}
