/*
 * Runs HTTP requests off the caller's thread on one shared cached thread pool and hands each
 * result string to a callback. execute wraps the parameters, request kind and callback in a Work
 * runnable. When it runs, Work picks the matching static HttpHandler call, then passes the
 * returned string to the callback on that pool thread.
 */
package com.ty.mapsdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    /**
     * A cached pool starts new threads as needed and reuses idle ones, so there is no fixed limit
     * on concurrent requests.
     */
    private ExecutorService service = Executors.newCachedThreadPool();

    private static ThreadPool instance;

    public static ThreadPool getInstance(){
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    private ThreadPool(){}

    public interface ThreadCallback<T> {
        void onResult(T result);
    }

    public void execute(RequestParams param, HttpType type, ThreadCallback<String> callback){
        service.execute(new Work<>(param, type, callback));
    }

    private class Work<T> implements Runnable{
        private HttpType type;
        private RequestParams param;
        private ThreadCallback<String> callback;

        public Work(RequestParams param, HttpType type, ThreadCallback<String> callback){
            this.param = param ;
            this.type = type ;
            this.callback = callback ;
        }

        @Override
        public void run() {
            // Stays empty when param is null, so the callback still fires, with an empty string.
            String result = "" ;
            switch (type){
                case GET:
                    if (param != null) {
                        result = HttpHandler.get(param);
                    }
                    break;
                case POST:
                    if (param != null) {
                        result = HttpHandler.post(param);
                    }
                    break;
                case DOWNLOAD:
                    if (param != null) {
                        result = HttpHandler.download(param);
                    }
                    break;
            }
            // onResult runs on the pool thread rather than on the thread that called execute.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

}
