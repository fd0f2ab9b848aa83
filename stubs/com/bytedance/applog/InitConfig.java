// Stand-in for ByteDance AppLog's init settings: keeps what it is given.
package com.bytedance.applog;

/**
 * Setters only store their values, which this stub's AppLog.init reads and logs.
 */
public class InitConfig {

    public interface Logger {
        void log(String message, Throwable throwable);
    }

    final String appId;
    final String channel;
    int uriConfig;
    Logger logger;
    boolean enablePlay;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
