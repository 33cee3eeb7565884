/*
 * Server reply callback: onSuccess gets the code, message and info strings; onError does nothing
 * unless overridden.
 */
package com.pelbelia.common.http;

public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    public void onError() {
    }
}
