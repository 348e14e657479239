/*
 * Subclasses FileProvider unchanged, giving the logger a provider class of its own.
 */
package com.tencent.baseservice.cocoslogger;

import androidx.core.content.FileProvider;

public class LoggerFileProvider extends FileProvider {

    /**
     * 构建为Logger文件的Provider
     */
    public LoggerFileProvider() {
        super();
    }

}
