package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (no registry serves RxFFmpeg): the callbacks of one
 * ffmpeg run, each delivered on the main thread by {@link RxFFmpegInvoke}.
 */
public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    /**
     * @param progress     percent of the input's duration done, 0 to 100
     * @param progressTime position reached in the output, in microseconds
     */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
