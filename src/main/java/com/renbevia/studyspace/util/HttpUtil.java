/*
 * Wraps xUtils HTTP calls into blocking helpers that return the response body as a String or a
 * saved File, plus one asynchronous download. Every request is first built by genRequestParams,
 * which puts key/value pairs in the query string, or by genBodyRequestParams, which puts them in
 * the body. The sync helpers then call x.http() and rewrap any Throwable in a checked Exception.
 * The two getServerFile helpers prefix a path with the resource server address, fetch it through
 * getStringSync and parse the text with JacksonUtil, returning null on any failure.
 */
package com.renbevia.studyspace.util;

import com.renbevia.studyspace.zconst.Config;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {

    /**
     * Blocks the calling thread until the response arrives, so it must not run on the UI thread;
     * args are alternating name/value pairs sent as query parameters.
     */
    public static String getStringSync(String url, String...args) throws Exception{
        RequestParams params = genRequestParams(url, args);
        try {
            return x.http().getSync(params, String.class);
        } catch (Throwable throwable) {
            // xUtils sync calls throw Throwable, so it is wrapped to fit the checked Exception
            // signature; the original stays available as the cause.
            throw new Exception(throwable);
        }
    }

    public static String postStringSync(String url, String...args) throws Exception{
        RequestParams params = genRequestParams(url, args);
        try {
            return x.http().postSync(params, String.class);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    /**
     * Same as postStringSync except the pairs go into the request body instead of the query
     * string.
     */
    public static String postBodyStringSync(String url, String...args) throws Exception{
        RequestParams params = genBodyRequestParams(url, args);
        try {
            return x.http().postSync(params, String.class);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    /**
     * The file is sent as a multipart part named "file"; a null file gives a plain POST carrying
     * only the query pairs.
     */
    public static String postFile(String url, File file, String...args)throws  Exception{
        RequestParams params = genRequestParams(url, args);
        if(file != null){
            params.setMultipart(true);
            params.addBodyParameter("file", file);
        }
        try {
            return x.http().postSync(params, String.class);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    public static String postFile(String url, List<File> files, String... args)throws Exception{
        RequestParams params = genRequestParams(url, args);
        // A null or empty list skips multipart and sends a plain POST; otherwise every file is
        // added under the same part name "files".
        if(files !=null && files.size() > 0){
            params.setMultipart(true);
            for (File file : files) {
                params.addBodyParameter("files", file);
            }
        }
        try {
            return x.http().postSync(params, String.class);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    /**
     * Returns at once; the result or error arrives through callback. It uses the same resume,
     * rename, executor and cancel options as downloadFileSync.
     */
    public static void downloadFile(String url, String downloadFilePath, Callback.CommonCallback<File> callback){
        RequestParams params = genRequestParams(url);
        params.setSaveFilePath(downloadFilePath);
        params.setAutoResume(true);
        params.setAutoRename(true);
        params.setExecutor(new PriorityExecutor(2, true));
        params.setCancelFast(true);
        x.http().get(params, callback);
    }

    /**
     * Saves to the absolute path of downloadFile and returns the File the library reports as
     * saved.
     */
    public static File downloadFileSync(String url, File downloadFile) throws Exception{
        RequestParams params = genRequestParams(url);
        params.setSaveFilePath(downloadFile.getAbsolutePath());
        params.setAutoResume(true);
        params.setAutoRename(true);
        params.setExecutor(new PriorityExecutor(2, true));
        params.setCancelFast(true);
        try {
            return x.http().getSync(params, File.class);
        } catch (Throwable throwable) {
            throw new Exception(throwable);
        }
    }

    public static <T> T getServerFileJSONObject(String serverFilePath, Class<T> clazz) {
        try {
            // serverFilePath is appended directly to Config.getResServer(), so it must fit that
            // prefix; network errors are logged and null is returned, and an empty or unparseable
            // body also gives null from JacksonUtil.
            return JacksonUtil.json2Object(getStringSync(Config.getResServer() + serverFilePath), clazz);
        } catch (Exception e) {
            LogUtil.E(e);
        }
        return null;
    }

    public static <T> List<T> getServerFileJSONArray(String serverFilePath) {
        try {
            // Parses with raw List.class, so elements are Jackson's default types (maps, strings,
            // numbers) rather than T.
            return JacksonUtil.json2Object(getStringSync(Config.getResServer() + serverFilePath), List.class);
        } catch (Exception e) {
            LogUtil.E(e);
        }
        return null;
    }

    /**
     * args are read as name, value, name, value. A pair is skipped when its value is null, empty
     * or the literal text "null". Example: ("page","1","q",null) adds only page=1.
     */
    private static RequestParams genRequestParams(String url, String...args) {
        RequestParams params = new RequestParams(url);
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i + 1] != null && !"null".equals(args[i + 1]) && !"".equals(args[i + 1])) {
                    params.addQueryStringParameter(args[i], args[i + 1]);
                }
                // Together with the loop's own i++ this advances two slots, to the next name.
                i = i + 1;
            }
        }
        return params;
    }

    private static RequestParams genBodyRequestParams(String url, String...args) {
        RequestParams params = new RequestParams(url);
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i + 1] != null && !"null".equals(args[i + 1]) &&
                        !"".equals(args[i + 1])) {
                    params.addBodyParameter(args[i], args[i + 1]);
                }
                i = i + 1;
            }
        }
        return params;
    }

}
