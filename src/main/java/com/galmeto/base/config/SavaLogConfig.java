package com.galmeto.base.config;

import com.quararen.logger.LogConfig;
import com.quararen.ut.constans.FileConstants;

import java.io.File;

/** Logs under the app tag and saves every line to the app's log file. */
public class SavaLogConfig implements LogConfig {
    @Override
    public String getTag() {
        return "galmeto";
    }

    @Override
    public File getLogFile() {
        return new File(FileConstants.LOG, "app.log");
    }
}
