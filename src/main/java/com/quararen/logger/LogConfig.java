package com.quararen.logger;

import java.io.File;

/** How LogUtil logs: its tag, and a file to append every line to (null for none). */
public interface LogConfig {
    String getTag();

    File getLogFile();
}
