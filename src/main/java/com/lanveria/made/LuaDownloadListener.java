/*
 * Relays download events to Lua. Each callback posts a runnable through runOnLuaThread. The
 * runnable writes the callback's arguments into a dictionary named after the event, then calls the
 * matching NativeEvent function. The Lua handler therefore reads its arguments from that
 * dictionary, not from call parameters.
 */
package com.lanveria.made;

import com.lanveria.download.ResumableDownloadManager;

class LuaDownloadListener extends ResumableDownloadManager.DownloadEventListener {

    @Override
    public void onStart(final String url) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                // The entries are written before call_lua, so they are already in place when the
                // Lua function runs.
                AppActivity.dict_set_string("onDownloadStart", "url", url);

                AppActivity.call_lua("NativeEvent.onDownloadStart");
            }
        });
    }

    @Override
    public void onProgressUpdate(final String url, final int progress) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_string("onDownloadProgressUpdate", "url", url);
                AppActivity.dict_set_int("onDownloadProgressUpdate", "progress", progress);

                AppActivity.call_lua("NativeEvent.onDownloadProgressUpdate");
            }
        });
    }

    @Override
    public void onPause(final String url) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_string("onDownloadPause", "url", url);

                AppActivity.call_lua("NativeEvent.onDownloadPause");
            }
        });
    }

    @Override
    public void onFinish(final String url, final String fileName) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_string("onDownloadFinish", "url", url);
                // Finish carries two entries, the url and the file name passed in by the download
                // manager.
                AppActivity.dict_set_string("onDownloadFinish", "fileName", fileName);

                AppActivity.call_lua("NativeEvent.onDownloadFinish");
            }
        });
    }

    @Override
    public void onError(final String url, final int errorCode) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_string("onDownloadError", "url", url);
                // The error code is forwarded unchanged; this class gives it no meaning.
                AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);

                AppActivity.call_lua("NativeEvent.onDownloadError");
            }
        });
    }

}
