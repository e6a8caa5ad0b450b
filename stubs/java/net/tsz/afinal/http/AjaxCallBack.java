/*
 * Replacement for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is served by no package
 * registry): only the members this project calls. FinalHttp calls them on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * @param count   the whole length in bytes (-1 when the server does not tell it)
     * @param current the bytes received so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status code, or 0 when no answer came
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
