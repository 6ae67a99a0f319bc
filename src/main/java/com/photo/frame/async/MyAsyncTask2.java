package com.photo.frame.async;

/**
 * The same task base under the name the gallery and collage screens use.
 */
public abstract class MyAsyncTask2<Params, Progress, Result> extends MyAsyncTask<Params, Progress, Result> {
}
